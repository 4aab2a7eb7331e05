import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The running game (the scene): one current action at a time, taken from a queue; when nothing is
 * left the board's next turn starts, or the game ends. The statics are the statistics of finished
 * games by the people (not the tutorial) and the saved game.
 */
public final class GameStats {
    // wins, losses (a computer won), games, fish taken, floes taken; seconds played
    public static int hits, misses, total, chain, shots;
    public static long playTicks;
    // stat1..3 games with 2, 3, 4 players, stat4 games with two or more people, stat5 best score,
    // stat6..9 floes of types 2..5 taken, stat10 best win streak, stat11 wins in a row now,
    // stat12 moves made, stat13 most floes taken in one game
    public static int stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8, stat9, stat10, stat11, stat12, stat13;
    // bit k: a person has beaten computer character k; counts[k]: games against character k
    public static int unlockMask;
    public static int[] counts = new int[9];
    // awards: a win, 10 games, 100 fish, a win with 3 or 4 players, 3 wins in a row
    public static boolean hitsFlag, missesFlag, chainFlag, totalFlag, streakFlag;
    private static byte[] savedData;

    private final Board board;
    private final boolean tutorial;
    private Cursor cursor;
    private final Vector queue = new Vector();
    private Action current;
    private boolean playing = true, ending;
    private int tipPhase = -1;
    private long millis;

    public GameStats(Board board, boolean tutorial) {
        this.board = board;
        this.tutorial = tutorial;
    }

    public void prepare() {
        cursor = new Cursor(board);
    }

    public void begin() {
        Display2.setStatusText(null);
        if (!tutorial) {
            tip(board.getPhase());
        }
    }

    public void handleInput() {
        if (current == null) {
            return;
        }
        // these actions show the pause key and leave the right soft key to the scene: it opens the pause menu
        if (KeyInput.isPressed(10) && (current instanceof SelectAction || current instanceof Selection)) {
            cursor.clearTargets();
            cursor.hide();
            push(new PauseMenu(current, this));
            finishAction();
        } else {
            current.handleInput(this);
        }
    }

    public void update() {
        cursor.tick();
        if (current == null) {
            if (queue.isEmpty() && !moveOn()) {
                return;
            }
            if (!queue.isEmpty()) {
                current = (Action)queue.elementAt(0);
                queue.removeElementAt(0);
                current.enter();
            }
        }
        if (current != null) {
            current.update(this);
        }
        if (!tutorial && !(current instanceof PauseMenu)) {
            millis += Display2.timeStep;
            playTicks += millis / 1000;
            millis %= 1000;
        }
    }

    /** The next turn, or the game's end; false once the scene is gone. */
    private boolean moveOn() {
        ScoreEntry[] players = board.getPlayers();
        if (tutorial) {
            Display2.endGame(players, null, false);
            return false;
        }
        if (ending) {
            ScoreEntry winner = board.getWinner();
            record(players, winner);
            savedData = null;
            GameSettings.requestSave();
            Display2.endGame(players, winner, true);
            return false;
        }
        ScoreEntry player = board.nextTurn();
        if (player == null) {
            // nobody can move: each penguin takes its own floe
            ending = true;
            Display2.setStatusText(null);
            for (int i = 0; i < players.length; i++) {
                for (int slot = 0; slot < players[i].getPenguins(); slot++) {
                    Node node = players[i].nodeForSlot(slot);
                    if (node != null) {
                        countTaken(players[i], node);
                        enqueue(new SlideAnimation(cursor, players[i], node, node, node.type == 5 ? node.value : 0, false));
                    }
                }
            }
            return true;
        }
        int phase = board.getPhase();
        Display2.setStatusText(SettingsMenu.isHintsOn() ? LocaleStrings.formatPair(3 + phase, player.getName()) : null);
        if (phase == 0) {
            player.enqueueMove(this, board.getTargets(), (byte)board.nextSlot(player));
        } else {
            player.enqueueHold(this, null);
        }
        // pushed, so the tip comes before a move the computer may have pushed already
        tip(phase);
        return true;
    }

    private void tip(int phase) {
        if (phase > tipPhase) {
            tipPhase = phase;
            if (SettingsMenu.isTipsOn()) {
                push(new TimedMessage(LocaleStrings.getString(84), LocaleStrings.getString(85 + phase), true, false));
            }
        }
    }

    public void draw() {
        cursor.draw();
        Graphics g = Display2.screenGraphics;
        g.drawImage(Display2.getGuiImage(4), 0, 0, Graphics.TOP | Graphics.LEFT);
        ScoreEntry[] players = board.getPlayers();
        g.setClip(0, 0, 128, 14);
        for (int i = 0; i < players.length; i++) {
            int x = i * 32;
            g.drawImage(Display2.getPortraitImage(players[i].getKind(), false), x + 1, -1, Graphics.TOP | Graphics.LEFT);
            Display2.font.drawString(g, String.valueOf(players[i].getScore()), x + 19, 1, Graphics.TOP | Graphics.LEFT);
            if (players[i] == board.getCurrent()) {
                g.setColor(0xFFFFFF);
                g.drawRect(x, 0, 31, 13);
            }
        }
        g.setClip(0, 0, 128, 160);
        if (current != null) {
            current.paint();
        }
    }

    public void dispose() {
        queue.removeAllElements();
        current = null;
        Display2.setStatusText(null);
    }

    public Board getBoard() {
        return board;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void enqueue(Action action) {
        queue.addElement(action);
    }

    public void push(Action action) {
        queue.insertElementAt(action, 0);
    }

    public void finishAction() {
        current = null;
    }

    public void performMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {
        cursor.clearTargets();
        push(new SpriteAnimation(cursor, board, owner, from, x, y, penguin, false));
    }

    public void completeMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {
        Node to = board.getGrid().nodeAt(x, y);
        owner.assignMove(to, penguin);
        if (from != null) {
            to.facing = board.directionBetween(from.x, from.y, x, y);
            if (!tutorial && owner.getStatus() == 0) {
                stat12++;
            }
            countTaken(owner, from);
            push(new SlideAnimation(cursor, owner, to, from, from.type == 5 ? from.value : 0, to.type == 2 || to.type == 3));
        }
    }

    public void selectAt(ScoreEntry owner, Node from, int x, int y) {
        performMove(owner, from, x, y, slotOf(owner, from));
    }

    /** SlideAnimation's hand-back on a type 2 or 3 floe: at holds the penguin, left is the floe it came from. */
    public void select(ScoreEntry owner, Node at, Node left) {
        byte slot = slotOf(owner, at);
        if (at.type == 2) {
            Vector targets = board.findJumpTargets(board.getMode(), left, at, owner);
            if (targets != null && !targets.isEmpty()) {
                owner.enqueueSpawn(this, targets, slot);
            }
            return;
        }
        Node next = at.neighbor(board.directionBetween(left.x, left.y, at.x, at.y));
        if (next != null && !next.isOccupied()) {
            // the slide on is a walk, without the jump's arc
            push(new SpriteAnimation(cursor, board, owner, at, next.x, next.y, slot, true));
        } else if (next != null) {
            Vector[] groups = SelectAction.group(board, owner, at);
            if (groups != null) {
                owner.enqueueSplit(this, groups, slot);
            }
        }
    }

    /** The slot of the owner's penguin on node. */
    static byte slotOf(ScoreEntry owner, Node node) {
        int slot = owner.getPenguins() - 1;
        while (slot > 0 && owner.nodeForSlot(slot) != node) {
            slot--;
        }
        return (byte)slot;
    }

    public void returnTo(ScoreEntry winner) {
        if (hasProgress()) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                board.save(new DataOutputStream(bytes));
                savedData = bytes.toByteArray();
            } catch (IOException e) {
                throw new GameError("saving the game failed");
            }
            GameSettings.requestSave();
        }
        Display2.disposeCurrentScene();
    }

    public boolean hasProgress() {
        return !tutorial && !ending;
    }

    public GameStats getMusic() {
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            GameSettings.playRange(2, 3);
        } else {
            GameSettings.stopAll();
        }
    }

    public void setTutorial(TutorialScript script) {
        enqueue(script);
    }

    /** The tutorial's phase: the script explains it, so no tip is due up to it. */
    public void setTutorialState(int phase) {
        tipPhase = phase;
    }

    private void countTaken(ScoreEntry owner, Node node) {
        if (!tutorial && owner.getStatus() == 0) {
            switch (node.type) {
                case 2: stat6++; break;
                case 3: stat7++; break;
                case 4: stat8++; break;
                case 5: stat9++; break;
            }
        }
    }

    /** Counts a finished game that a person played in. */
    private static void record(ScoreEntry[] players, ScoreEntry winner) {
        int people = 0;
        for (int i = 0; i < players.length; i++) {
            people += players[i].getStatus() == 0 ? 1 : 0;
        }
        if (people == 0) {
            return;
        }
        boolean won = winner != null && winner.getStatus() == 0;
        total++;
        if (won) {
            hits++;
            stat11++;
        } else {
            stat11 = 0;
            misses += winner != null ? 1 : 0;
        }
        stat10 = Math.max(stat10, stat11);
        if (people > 1) {
            stat4++;
        }
        if (players.length == 2) {
            stat1++;
        } else if (players.length == 3) {
            stat2++;
        } else {
            stat3++;
        }
        for (int i = 0; i < players.length; i++) {
            ScoreEntry p = players[i];
            if (p.getStatus() == 0) {
                chain += p.getScore();
                shots += p.getExtra();
                stat5 = Math.max(stat5, p.getScore());
                stat13 = Math.max(stat13, p.getExtra());
            } else {
                counts[p.getKind()]++;
                if (won) {
                    unlockMask |= 1 << p.getKind();
                }
            }
        }
        hitsFlag |= won;
        missesFlag |= total >= 10;
        chainFlag |= chain >= 100;
        totalFlag |= won && players.length >= 3;
        streakFlag |= stat11 >= 3;
    }

    /** The defaults of the first start: no saved game, no statistics (GameSettings.reset). */
    static void reset() {
        savedData = null;
        hits = misses = total = chain = shots = 0;
        playTicks = 0;
        stat1 = stat2 = stat3 = stat4 = stat5 = stat6 = stat7 = stat8 = stat9 = stat10 = stat11 = stat12 = stat13 = unlockMask = 0;
        counts = new int[9];
        hitsFlag = missesFlag = chainFlag = totalFlag = streakFlag = false;
    }

    public static byte[] getSavedData() {
        return savedData;
    }

    public static void save(DataOutputStream stream) throws IOException {
        stream.writeInt(savedData == null ? -1 : savedData.length);
        if (savedData != null) {
            stream.write(savedData);
        }
        int[] values = {hits, misses, total, chain, shots};
        for (int i = 0; i < 5; i++) {
            stream.writeInt(values[i]);
        }
        stream.writeLong(playTicks);
        values = new int[] {stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8, stat9, stat10, stat11, stat12, stat13, unlockMask};
        for (int i = 0; i < 14; i++) {
            stream.writeInt(values[i]);
        }
        for (int i = 0; i < 9; i++) {
            stream.writeInt(counts[i]);
        }
        stream.writeBoolean(hitsFlag);
        stream.writeBoolean(missesFlag);
        stream.writeBoolean(chainFlag);
        stream.writeBoolean(totalFlag);
        stream.writeBoolean(streakFlag);
    }

    public static void load(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        savedData = null;
        if (length >= 0) {
            stream.readFully(savedData = new byte[length]);
        }
        hits = stream.readInt();
        misses = stream.readInt();
        total = stream.readInt();
        chain = stream.readInt();
        shots = stream.readInt();
        playTicks = stream.readLong();
        stat1 = stream.readInt();
        stat2 = stream.readInt();
        stat3 = stream.readInt();
        stat4 = stream.readInt();
        stat5 = stream.readInt();
        stat6 = stream.readInt();
        stat7 = stream.readInt();
        stat8 = stream.readInt();
        stat9 = stream.readInt();
        stat10 = stream.readInt();
        stat11 = stream.readInt();
        stat12 = stream.readInt();
        stat13 = stream.readInt();
        unlockMask = stream.readInt();
        for (int i = 0; i < 9; i++) {
            counts[i] = stream.readInt();
        }
        hitsFlag = stream.readBoolean();
        missesFlag = stream.readBoolean();
        chainFlag = stream.readBoolean();
        totalFlag = stream.readBoolean();
        streakFlag = stream.readBoolean();
    }
}

/*
 * Runs one game as a queue of actions. `update` takes the head of the queue as the current action
 * and feeds it updates, input and paints until it calls `finishAction`. When the queue runs dry,
 * `moveOn` either queues the next turn or ends the game. Actions call back through `enqueue` (to
 * the tail), `push` (to the head), `performMove`, `completeMove` and `select`, so a move goes on
 * as a sprite animation, then a slide animation, then any jump or further slide. The statics hold
 * the lifetime statistics and the saved board; `record` updates them at a game's end, and `save`
 * and `load` move them in one fixed order.
 */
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
    public static int wins, losses, games, fishTaken, floesTaken;
    public static long secondsPlayed;
    // gamesWithFriends: games with two or more people; jumpFloes..minusFloes: floes of types 2..5
    // taken; bestStreak: best win streak, winStreak: wins in a row now; mostFloes: most floes taken
    // in one game
    public static int twoPlayerGames, threePlayerGames, fourPlayerGames, gamesWithFriends, bestScore, jumpFloes, slideFloes, stopFloes, minusFloes, bestStreak, winStreak, movesMade, mostFloes;
    // bit k: a person has beaten computer character k; gamesAgainst[k]: games against character k
    public static int beatenMask;
    /**
     * Nine counters indexed by a computer player's `getCharacter`; `save`, `load` and `reset` all
     * assume this length.
     */
    public static int[] gamesAgainst = new int[9];
    // awards: a win, 10 games, 100 fish, a win with 3 or 4 players, 3 wins in a row
    public static boolean winnerAward, goodSportAward, bigCatchAward, bigGameAward, onARollAward;
    /**
     * The unfinished board as written by `Board.save`, or null when there is none; `save` writes a
     * length of -1 for null.
     */
    private static byte[] savedData;

    private final Board board;
    private final boolean tutorial;
    private Cursor cursor;
    private final Vector queue = new Vector();
    /**
     * Receives input, updates and paints; null between actions, and set back to null by
     * `finishAction`.
     */
    private Action current;
    /**
     * `ending` is set once nobody can move, and the next `moveOn` after that records and ends the
     * game.
     */
    private boolean playing = true, ending;
    /**
     * The highest phase whose tip has been handled; -1 lets phase 0's tip show first.
     */
    private int tipPhase = -1;
    /**
     * Milliseconds below one whole second, carried between frames so that `secondsPlayed` only
     * ever gains whole seconds.
     */
    private long millis;

    public GameStats(Board board, boolean tutorial) {
        this.board = board;
        this.tutorial = tutorial;
    }

    /**
     * The cursor is made here and not in the constructor; `update` and `draw` use it, so `prepare`
     * must run before them.
     */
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
            // When `moveOn` returns false the scene is gone, so this frame runs no action and
            // counts no time.
            if (queue.isEmpty() && !moveOn()) {
                return;
            }
            // `moveOn` can return true without queueing anything, so the queue is checked again.
            if (!queue.isEmpty()) {
                current = (Action)queue.elementAt(0);
                queue.removeElementAt(0);
                // `enter` runs once, when the action becomes current and before its first update.
                current.enter();
            }
        }
        if (current != null) {
            current.update(this);
        }
        // Time counts outside the tutorial and the pause menu only. For example, 700 ms stored
        // plus a 400 ms step gives 1,100: one second is added and 100 ms carry over.
        if (!tutorial && !(current instanceof PauseMenu)) {
            millis += Display2.timeStep;
            secondsPlayed += millis / 1000;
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
        // This branch is reached on the `moveOn` after the final slides have run. The statistics
        // are recorded, the saved board is cleared, and a settings save is requested.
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
                        // Each floe is taken in place: from and to are the same node, and a type 5
                        // floe passes its value while other types pass 0. The slides are enqueued,
                        // so they play in turn before the game ends.
                        enqueue(new SlideAnimation(cursor, players[i], node, node, node.type == 5 ? node.value : 0, false));
                    }
                }
            }
            return true;
        }
        int phase = board.getPhase();
        // With hints on, the status line shows string 3 plus the phase, formatted with the
        // player's name.
        Display2.setStatusText(SettingsMenu.isHintsOn() ? LocaleStrings.formatPair(3 + phase, player.getName()) : null);
        if (phase == 0) {
            // Phase 0 places a penguin on one of the board's targets in the player's next slot;
            // later phases pick a move.
            player.enqueuePlacement(this, board.getTargets(), (byte)board.nextSlot(player));
        } else {
            player.enqueuePick(this, null);
        }
        // pushed, so the tip comes before a move the computer may have pushed already
        tip(phase);
        return true;
    }

    private void tip(int phase) {
        // Each phase's tip is handled at most once, and only as phases rise. After phase 1's tip,
        // for example, calls with phase 0 or 1 do nothing.
        if (phase > tipPhase) {
            tipPhase = phase;
            if (SettingsMenu.isTipsOn()) {
                // The title is string 84 and the text is string 85 plus the phase.
                push(new TimedMessage(LocaleStrings.getString(84), LocaleStrings.getString(85 + phase), true, false));
            }
        }
    }

    public void draw() {
        cursor.draw();
        Graphics g = Display2.screenGraphics;
        g.drawImage(Display2.getGuiImage(4), 0, 0, Graphics.TOP | Graphics.LEFT);
        ScoreEntry[] players = board.getPlayers();
        // The header is 128 by 14 pixels in 32-pixel cells, one per player: the portrait goes at
        // x+1, the score at x+19, and the current player's cell gets a white frame.
        g.setClip(0, 0, 128, 14);
        for (int i = 0; i < players.length; i++) {
            int x = i * 32;
            g.drawImage(Display2.getPortraitImage(players[i].getCharacter(), false), x + 1, -1, Graphics.TOP | Graphics.LEFT);
            Display2.font.drawString(g, String.valueOf(players[i].getScore()), x + 19, 1, Graphics.TOP | Graphics.LEFT);
            if (players[i] == board.getCurrent()) {
                g.setColor(0xFFFFFF);
                g.drawRect(x, 0, 31, 13);
            }
        }
        // The full 128 by 160 clip is restored before the action paints.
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
        // The pushed action runs before everything already queued, though not before the current
        // one. Actions pushed in one step come out in reverse order.
        queue.insertElementAt(action, 0);
    }

    public void finishAction() {
        // The next update takes the queue's head; an action that never calls this stays current.
        current = null;
    }

    public void performMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {
        cursor.clearTargets();
        push(new SpriteAnimation(cursor, board, owner, from, x, y, penguin, false));
    }

    public void completeMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {
        // `completeMove` is called with the landing point. Without a `from` node it is a
        // placement, which only assigns the node to the slot.
        Node to = board.getGrid().nodeAt(x, y);
        owner.assignMove(to, penguin);
        if (from != null) {
            // The penguin faces the way it travelled. Only a person's moves (status 0) are
            // counted, and only outside the tutorial.
            to.facing = board.directionBetween(from.x, from.y, x, y);
            if (!tutorial && owner.getStatus() == 0) {
                movesMade++;
            }
            countTaken(owner, from);
            // The floe left behind slides away; the last flag is true when the landing floe is
            // type 2 or 3, the case `select` handles.
            push(new SlideAnimation(cursor, owner, to, from, from.type == 5 ? from.value : 0, to.type == 2 || to.type == 3));
        }
    }

    public void selectAt(ScoreEntry owner, Node from, int x, int y) {
        performMove(owner, from, x, y, slotOf(owner, from));
    }

    /** SlideAnimation's hand-back on a type 2 or 3 floe: at holds the penguin, left is the floe it came from. */
    public void select(ScoreEntry owner, Node at, Node left) {
        byte slot = slotOf(owner, at);
        // On type 2 the owner chooses among jump targets; with none found nothing is queued, and
        // the turn simply goes on.
        if (at.type == 2) {
            Vector targets = board.findJumpTargets(board.getMode(), left, at, owner);
            if (targets != null && !targets.isEmpty()) {
                owner.enqueueJump(this, targets, slot);
            }
            return;
        }
        // On type 3 the penguin keeps the direction from `left` to `at`. A free next floe gets a
        // walk, an occupied one makes the owner choose among `SelectAction` groups, and the board
        // edge (null) queues nothing.
        Node next = at.neighbor(board.directionBetween(left.x, left.y, at.x, at.y));
        if (next != null && !next.isOccupied()) {
            // the slide on is a walk, without the jump's arc
            push(new SpriteAnimation(cursor, board, owner, at, next.x, next.y, slot, true));
        } else if (next != null) {
            Vector[] groups = SelectAction.group(board, owner, at);
            if (groups != null) {
                owner.enqueueDestination(this, groups, slot);
            }
        }
    }

    /** The slot of the owner's penguin on node. */
    static byte slotOf(ScoreEntry owner, Node node) {
        // The search runs from the highest slot down and returns slot 0 without checking it, so
        // slot 0 is also the result when nothing matches. With 4 penguins and the node in slot 2,
        // slots 3 then 2 are tried and 2 is returned.
        int slot = owner.getPenguins() - 1;
        while (slot > 0 && owner.nodeForSlot(slot) != node) {
            slot--;
        }
        return (byte)slot;
    }

    public void returnTo(ScoreEntry winner) {
        if (hasProgress()) {
            // The board is kept only while `hasProgress` holds. A failed write becomes a
            // `GameError`, and the scene is left either way.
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
        // Playing starts sound range 2 to 3; stopping stops all sound.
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
        // Only a person's floes (status 0) outside the tutorial are counted, and types other than
        // 2 to 5 count nothing.
        if (!tutorial && owner.getStatus() == 0) {
            switch (node.type) {
                case 2: jumpFloes++; break;
                case 3: slideFloes++; break;
                case 4: stopFloes++; break;
                case 5: minusFloes++; break;
            }
        }
    }

    /** Counts a finished game that a person played in. */
    private static void record(ScoreEntry[] players, ScoreEntry winner) {
        // A game with no person in it changes no statistic.
        int people = 0;
        for (int i = 0; i < players.length; i++) {
            people += players[i].getStatus() == 0 ? 1 : 0;
        }
        if (people == 0) {
            return;
        }
        // A win needs a person as the winner. With no winner the game still counts and the streak
        // resets, but no loss is added.
        boolean won = winner != null && winner.getStatus() == 0;
        games++;
        if (won) {
            wins++;
            winStreak++;
        } else {
            winStreak = 0;
            losses += winner != null ? 1 : 0;
        }
        bestStreak = Math.max(bestStreak, winStreak);
        if (people > 1) {
            gamesWithFriends++;
        }
        // Any player count other than 2 or 3 is counted as a four-player game.
        if (players.length == 2) {
            twoPlayerGames++;
        } else if (players.length == 3) {
            threePlayerGames++;
        } else {
            fourPlayerGames++;
        }
        for (int i = 0; i < players.length; i++) {
            ScoreEntry p = players[i];
            if (p.getStatus() == 0) {
                fishTaken += p.getScore();
                floesTaken += p.getFloes();
                bestScore = Math.max(bestScore, p.getScore());
                mostFloes = Math.max(mostFloes, p.getFloes());
            } else {
                // Every computer opponent counts a game. When a person won, its bit is set too;
                // beating character 5 sets bit value 32.
                gamesAgainst[p.getCharacter()]++;
                if (won) {
                    beatenMask |= 1 << p.getCharacter();
                }
            }
        }
        // The awards are ORed, so once earned they stay set until `reset`.
        winnerAward |= won;
        goodSportAward |= games >= 10;
        bigCatchAward |= fishTaken >= 100;
        bigGameAward |= won && players.length >= 3;
        onARollAward |= winStreak >= 3;
    }

    /** The defaults of the first start: no saved game, no statistics (GameSettings.reset). */
    static void reset() {
        savedData = null;
        wins = losses = games = fishTaken = floesTaken = 0;
        secondsPlayed = 0;
        twoPlayerGames = threePlayerGames = fourPlayerGames = gamesWithFriends = bestScore = jumpFloes = slideFloes = stopFloes = minusFloes = bestStreak = winStreak = movesMade = mostFloes = beatenMask = 0;
        gamesAgainst = new int[9];
        winnerAward = goodSportAward = bigCatchAward = bigGameAward = onARollAward = false;
    }

    public static byte[] getSavedData() {
        return savedData;
    }

    public static void save(DataOutputStream stream) throws IOException {
        // The layout is a length (-1 for none), the saved bytes, five ints, a long, fourteen ints,
        // nine ints, then five booleans; `load` must read the same order.
        stream.writeInt(savedData == null ? -1 : savedData.length);
        if (savedData != null) {
            stream.write(savedData);
        }
        int[] values = {wins, losses, games, fishTaken, floesTaken};
        for (int i = 0; i < 5; i++) {
            stream.writeInt(values[i]);
        }
        stream.writeLong(secondsPlayed);
        values = new int[] {twoPlayerGames, threePlayerGames, fourPlayerGames, gamesWithFriends, bestScore, jumpFloes, slideFloes, stopFloes, minusFloes, bestStreak, winStreak, movesMade, mostFloes, beatenMask};
        for (int i = 0; i < 14; i++) {
            stream.writeInt(values[i]);
        }
        for (int i = 0; i < 9; i++) {
            stream.writeInt(gamesAgainst[i]);
        }
        stream.writeBoolean(winnerAward);
        stream.writeBoolean(goodSportAward);
        stream.writeBoolean(bigCatchAward);
        stream.writeBoolean(bigGameAward);
        stream.writeBoolean(onARollAward);
    }

    public static void load(DataInputStream stream) throws IOException {
        // A negative length leaves no saved game; any other value reads exactly that many bytes.
        int length = stream.readInt();
        savedData = null;
        if (length >= 0) {
            stream.readFully(savedData = new byte[length]);
        }
        wins = stream.readInt();
        losses = stream.readInt();
        games = stream.readInt();
        fishTaken = stream.readInt();
        floesTaken = stream.readInt();
        secondsPlayed = stream.readLong();
        twoPlayerGames = stream.readInt();
        threePlayerGames = stream.readInt();
        fourPlayerGames = stream.readInt();
        gamesWithFriends = stream.readInt();
        bestScore = stream.readInt();
        jumpFloes = stream.readInt();
        slideFloes = stream.readInt();
        stopFloes = stream.readInt();
        minusFloes = stream.readInt();
        bestStreak = stream.readInt();
        winStreak = stream.readInt();
        movesMade = stream.readInt();
        mostFloes = stream.readInt();
        beatenMask = stream.readInt();
        for (int i = 0; i < 9; i++) {
            gamesAgainst[i] = stream.readInt();
        }
        winnerAward = stream.readBoolean();
        goodSportAward = stream.readBoolean();
        bigCatchAward = stream.readBoolean();
        bigGameAward = stream.readBoolean();
        onARollAward = stream.readBoolean();
    }
}

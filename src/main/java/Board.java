/*
 * Holds one game's state (the players in seat order, the 60-node grid, the mode, the edge rule and
 * whose turn it is) and applies the rules to it. Play has two phases, given by getPhase: placing
 * penguins until every player has placed all of them, then moving them. nextTurn picks the next
 * seat that can act and records it through prepareTurn, which also clears the grid's marks;
 * setResumed and selectEntry decide whether that search may return the current player. save and
 * load write and read the same byte layout, and the static helpers read the shared progress in
 * GameStats.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/** The rules and the game state: the floes, the players and whose turn it is. */
public final class Board {
    public static final Random random = new Random();
    /**
     * Indexed by player count: two players get 4 penguins each, three get 3 and four get 2.
     */
    public static final int[] penguinsPerPlayer = {0, 0, 4, 3, 2};
    public static final int[] rankThresholds = {0, 50, 150, 400, 1000, 2500};
    private final int mode;
    private final ScoreEntry[] players;
    private final Geometry grid;
    private final boolean edgeRule;
    private ScoreEntry current;
    private int turn;
    // the next nextTurn may return the current player itself (a new or resumed game)
    private boolean includeCurrent = true;

    public Board(int mode, ScoreEntry[] players, Geometry geometry, boolean edgeRule) {
        this.mode = mode;
        this.players = players;
        this.grid = geometry;
        this.edgeRule = edgeRule;
    }

    public ScoreEntry entryAt(int index) { return players[index]; }
    public ScoreEntry[] getPlayers() { return players; }
    public ScoreEntry getCurrent() { return current; }
    public int getMode() { return mode; }
    public Geometry getGrid() { return grid; }
    public boolean hasEdgeRule() { return edgeRule; }
    public int nextSlot(ScoreEntry entry) { return entry.placed; }
    public void setResumed(boolean resumed) { includeCurrent = resumed; }
    public int getTutorialState() { return getPhase(); }

    public void selectEntry(ScoreEntry entry) {
        prepareTurn(entry);
        includeCurrent = true;
    }

    /** 0 while any player has a penguin left to place, else 1. */
    public int getPhase() {
        for (int i = 0; i < players.length; i++) {
            if (players[i].placed < players[i].getPenguins()) {
                return 0;
            }
        }
        return 1;
    }

    /** Free one-fish plain floes. */
    public Vector getTargets() {
        Vector targets = new Vector();
        // Scans all 60 nodes, the fixed board size that save and load also use.
        for (int i = 0; i < 60; i++) {
            Node node = grid.nodes[i];
            if (node.type == 0 && node.value == 1 && !node.isOccupied()) {
                targets.addElement(node);
            }
        }
        return targets;
    }

    /** Straight lines over free floes; holes, penguins and visited floes stop them; none from type 4. */
    public Vector findMoves(ScoreEntry owner, Node node, Vector targets) {
        return lines(node, null, targets);
    }

    /** The further jump from the type-2 floe via: its moves, none back over from. */
    public Vector findJumpTargets(int mode, Node from, Node via, ScoreEntry owner) {
        return lines(via, from, null);
    }

    private Vector lines(Node node, Node stop, Vector targets) {
        Vector moves = new Vector();
        // A type-4 floe yields no moves. Otherwise each of the six directions is walked outward
        // until the board ends or the walk meets the stop node, a visited node or an occupied one.
        // A node missing from targets is not added, but the walk still continues past it.
        for (int d = 0; node.type != 4 && d < 6; d++) {
            for (Node next = node.neighbor(d); next != null && next != stop && !next.visited && !next.isOccupied(); next = next.neighbor(d)) {
                if (targets == null || targets.contains(next)) {
                    moves.addElement(next);
                }
            }
        }
        return moves;
    }

    public byte directionBetween(int fromX, int fromY, int toX, int toY) {
        for (byte d = 0; d < 6; d++) {
            // Tries each direction for up to eight steps and returns the first one that reaches
            // the target. 0 is returned both for direction 0 and when no line within eight steps
            // reaches it.
            for (int i = 0, x = fromX, y = fromY; i < 8; i++) {
                y = Geometry.targetRow(x, y, d);
                x = Geometry.targetCol(x, d);
                if (x == toX && y == toY) {
                    return d;
                }
            }
        }
        return 0;
    }

    /** The line from node in direction runs over free floes off the board. */
    public boolean isEdgeOpen(ScoreEntry owner, Node node, int direction) {
        for (int x = node.x, y = node.y; ; ) {
            y = Geometry.targetRow(x, y, direction);
            x = Geometry.targetCol(x, direction);
            Node next = grid.nodeAt(x, y);
            if (next == null) {
                return true;
            }
            if (next.type == -1 || next.isOccupied()) {
                return false;
            }
        }
    }

    public void prepareTurn(ScoreEntry entry) {
        current = entry;
        // Finds the seat by identity; entry must be one of players, or the index runs past the end
        // of the array.
        for (turn = 0; players[turn] != entry; turn++) {
        }
        grid.clearMarks();
    }

    /** The next player in seat order who can act in this phase; null when nobody can. */
    public ScoreEntry nextTurn() {
        // i runs up to players.length inclusive, so the search comes back to the current seat
        // last. With three players, turn 1 and includeCurrent false, seats 2, 0 and then 1 are
        // checked; with includeCurrent true, seat 1 is checked first.
        for (int i = includeCurrent ? 0 : 1; i <= players.length; i++) {
            ScoreEntry entry = players[(turn + i) % players.length];
            if (canAct(entry)) {
                includeCurrent = false;
                prepareTurn(entry);
                return entry;
            }
        }
        // Cleared even when nobody can act, so the next call also tries the current seat last.
        includeCurrent = false;
        return null;
    }

    private boolean canAct(ScoreEntry entry) {
        // While placing, a player can act until all their penguins are placed. While moving, a
        // player can act only if some placed penguin has at least one move.
        if (getPhase() == 0) {
            return entry.placed < entry.getPenguins();
        }
        for (int i = 0; i < entry.getPenguins(); i++) {
            if (entry.slots[i] != null && !findMoves(entry, entry.slots[i], null).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Most fish wins, floes break a tie; null on a full tie. */
    public ScoreEntry getWinner() {
        ScoreEntry best = null;
        boolean tie = false;
        for (int i = 0; i < players.length; i++) {
            ScoreEntry player = players[i];
            // A strictly better player resets tie, while an equal player marks a tie only with the
            // best so far. Scores and floes of 10/3, 10/3, 12/1 give the third player; 10/3 and
            // 10/3 alone give null.
            if (best == null || player.score > best.score || player.score == best.score && player.floes > best.floes) {
                best = player;
                tie = false;
            } else if (player.score == best.score && player.floes == best.floes) {
                tie = true;
            }
        }
        return tie ? null : best;
    }

    public void save(DataOutputStream stream) throws IOException {
        // The layout is mode, edge rule, type and value of each of the 60 nodes, and the player
        // count. Then, per player: status, name, penguin count, character, score, floes, and an x,
        // y byte pair per penguin (-1, -1 for none). Last comes the seat whose turn it is.
        stream.writeByte(mode);
        stream.writeBoolean(edgeRule);
        for (int i = 0; i < 60; i++) {
            stream.writeByte(grid.nodes[i].type);
            stream.writeByte(grid.nodes[i].value);
        }
        stream.writeByte(players.length);
        for (int i = 0; i < players.length; i++) {
            ScoreEntry player = players[i];
            stream.writeByte(player.status);
            stream.writeUTF(player.name);
            stream.writeByte(player.getPenguins());
            stream.writeByte(player.character);
            stream.writeShort(player.score);
            stream.writeShort(player.floes);
            for (int slot = 0; slot < player.getPenguins(); slot++) {
                Node node = player.slots[slot];
                stream.writeByte(node == null ? -1 : node.x);
                stream.writeByte(node == null ? -1 : node.y);
            }
        }
        stream.writeByte(turn);
    }

    public static Board load(DataInputStream stream, int version) throws IOException {
        int mode = stream.readByte();
        boolean edgeRule = stream.readBoolean();
        Geometry grid = new Geometry();
        for (int i = 0; i < 60; i++) {
            grid.nodes[i].type = stream.readByte();
            grid.nodes[i].value = stream.readByte();
        }
        ScoreEntry[] players = new ScoreEntry[stream.readByte()];
        for (int i = 0; i < players.length; i++) {
            int status = stream.readByte();
            String name = stream.readUTF();
            int penguins = stream.readByte();
            int character = stream.readByte();
            // Status 0 makes a DefaultTile and any other value an ImageUnit; the penguin count
            // read here decides how many slot pairs follow.
            ScoreEntry player = players[i] = status == 0 ? (ScoreEntry)new DefaultTile(name, penguins, character) : new ImageUnit(name, penguins, character);
            player.score = stream.readShort();
            player.floes = stream.readShort();
            for (int slot = 0; slot < penguins; slot++) {
                // Java evaluates the two reads left to right, x then y, matching save. A slot
                // whose position nodeAt does not find stays empty.
                Node node = grid.nodeAt(stream.readByte(), stream.readByte());
                if (node != null) {
                    player.assignMove(node, slot);
                }
            }
        }
        Board board = new Board(mode, players, grid, edgeRule);
        board.turn = stream.readByte();
        // current comes straight from the saved seat, and includeCurrent keeps its initial true,
        // so the first nextTurn may return this same player.
        board.current = players[board.turn];
        return board;
    }

    /** The highest rank whose code is at most value. */
    public static int rankFor(int value) {
        // Scans down from the top threshold: 420 stops at index 3 because 400 <= 420 < 1000, and
        // any value below 50, negatives included, gives 0.
        int i = rankThresholds.length - 1;
        while (i > 0 && rankThresholds[i] > value) {
            i--;
        }
        return i;
    }

    public static int getBeatenCount() {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            // Counts the set bits among the low nine bits of beatenMask.
            count += GameStats.beatenMask >> i & 1;
        }
        return count;
    }

    public static int getMostPlayedCharacter() {
        int best = 0;
        for (int i = 1; i < 9; i++) {
            // Only a strictly greater count replaces best, so ties go to the lowest index and all
            // zeros give 0.
            if (GameStats.gamesAgainst[i] > GameStats.gamesAgainst[best]) {
                best = i;
            }
        }
        return best;
    }

    /**
     * True when bits 0..7 of beatenMask are all set; bit 8 plays no part.
     */
    public static boolean isNinthUnlocked() { return (GameStats.beatenMask & 0xFF) == 0xFF; }
}

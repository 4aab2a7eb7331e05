import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/** SKELETON: the rules and the game state. */
public final class Board {
    public static final Random random = new Random();
    public static final int[] countValues = {0, 0, 4, 3, 2};
    public static final int[] levelCodes = {0};

    public Board(int mode, ScoreEntry[] players, Geometry geometry, boolean edgeRule) {}
    public ScoreEntry entryAt(int index) { return null; }
    public void selectEntry(ScoreEntry entry) {}
    public int getMode() { return 0; }
    public int getPhase() { return 0; }
    public Geometry getGrid() { return null; }
    public Vector getTargets() { return null; }
    public Vector findMoves(ScoreEntry owner, Node node, Vector targets) { return null; }
    public Vector findJumpTargets(int mode, Node from, Node via, ScoreEntry owner) { return null; }
    public byte directionBetween(int fromX, int fromY, int toX, int toY) { return 0; }
    public boolean isEdgeOpen(ScoreEntry owner, Node node, int direction) { return false; }
    public boolean hasEdgeRule() { return false; }
    public void prepareTurn(ScoreEntry entry) {}
    public void setResumed(boolean resumed) {}
    public int getTutorialState() { return 0; }
    public void save(DataOutputStream stream) throws IOException {}
    public static Board load(DataInputStream stream, int version) throws IOException { return null; }
    public static int indexOf(int value) { return 0; }
    public static int getBonusCount() { return 0; }
    public static int getIconIndex() { return 0; }
    public static boolean isUnlocked() { return false; }
}

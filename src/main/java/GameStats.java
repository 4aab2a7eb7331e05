import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** SKELETON: the running game (the scene). */
public final class GameStats {
    public static int hits, misses, total, chain, shots;
    public static long playTicks;
    public static int stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8, stat9, stat10, stat11, stat12, stat13;
    public static int unlockMask;
    public static int[] counts = new int[9];
    public static boolean hitsFlag, missesFlag, chainFlag, totalFlag, streakFlag;
    private static byte[] savedData;

    public GameStats(Board board, boolean tutorial) {}
    public void prepare() {}
    public void begin() {}
    public void handleInput() {}
    public void update() {}
    public void draw() {}
    public void dispose() {}
    public Board getBoard() { return null; }
    public Cursor getCursor() { return null; }
    public void enqueue(Action action) {}
    public void push(Action action) {}
    public void finishAction() {}
    public void performMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {}
    public void completeMove(ScoreEntry owner, Node from, int x, int y, byte penguin) {}
    public void selectAt(ScoreEntry owner, Node from, int x, int y) {}
    public void select(ScoreEntry owner, Node from, Node to) {}
    public void returnTo(ScoreEntry winner) {}
    public boolean hasProgress() { return false; }
    public GameStats getMusic() { return this; }
    public boolean isPlaying() { return false; }
    public void setPlaying(boolean playing) {}
    public void setTutorial(TutorialScript script) {}
    public void setTutorialState(int state) {}
    public static byte[] getSavedData() { return savedData; }
    public static void save(DataOutputStream stream) throws IOException {}
    public static void load(DataInputStream stream) throws IOException {}
}

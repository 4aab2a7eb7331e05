import java.util.Vector;

/** SKELETON: a player. */
public abstract class ScoreEntry {
    public ScoreEntry(int status, String name, int penguins, int kind) {}
    public String getName() { return null; }
    public int getScore() { return 0; }
    public int getExtra() { return 0; }
    public int getKind() { return 0; }
    public int getStatus() { return 0; }
    public Node nodeForSlot(int slot) { return null; }
    public void assignMove(Node node, int slot) {}
    public void lift(Node node) {}
    public abstract void enqueueHold(GameStats game, Vector targets);
    public abstract void enqueueMove(GameStats game, Vector targets, byte mode);
    public abstract void enqueueSplit(GameStats game, Vector[] groups, byte mode);
    public abstract void enqueueSpawn(GameStats game, Vector targets, byte mode);
}

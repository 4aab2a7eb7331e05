import java.util.Vector;

/** SKELETON: the computer player. */
public final class ImageUnit extends ScoreEntry {
    public ImageUnit(String name, int penguins, int kind) { super(1, name, penguins, kind); }
    public Move chooseMove(Board board) { return null; }
    public void enqueueHold(GameStats game, Vector targets) {}
    public void enqueueMove(GameStats game, Vector targets, byte mode) {}
    public void enqueueSplit(GameStats game, Vector[] groups, byte mode) {}
    public void enqueueSpawn(GameStats game, Vector targets, byte mode) {}
}

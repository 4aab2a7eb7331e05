/** SKELETON: a floe. */
public final class Node {
    public int x, y, type;
    public byte value;
    public boolean visited, moving, seen, busy;
    public int distance = -1;
    public int facing;
    public Node neighbor(int direction) { return null; }
    public boolean isOccupied() { return false; }
    public ScoreEntry getOwner() { return null; }
    public boolean isAdjacent(Node other) { return false; }
}

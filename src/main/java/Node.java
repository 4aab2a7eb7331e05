/** A floe of the board: x is its row, y its place in the row; type -1 once it is gone. */
public final class Node {
    public int x, y, type;
    public byte value;
    public boolean visited, moving, seen, busy;
    /**
     * BoardTest checks this is back to -1 after every computer move.
     */
    public int distance = -1;
    public int facing;
    Geometry grid;
    ScoreEntry owner;

    public Node neighbor(int direction) {
        Node next = grid.nodeAt(Geometry.targetCol(x, direction), Geometry.targetRow(x, y, direction));
        // A gone floe counts as no neighbour, the same as a place off the board.
        return next == null || next.type == -1 ? null : next;
    }

    public boolean isOccupied() { return owner != null; }

    public ScoreEntry getOwner() { return owner; }

    public boolean isAdjacent(Node other) {
        for (int d = 0; d < 6; d++) {
            if (Geometry.targetCol(x, d) == other.x && Geometry.targetRow(x, y, d) == other.y) {
                return true;
            }
        }
        return false;
    }
}

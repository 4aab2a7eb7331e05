/** SKELETON: the board's cells. */
public final class Geometry {
    public static Geometry createDefault() { return null; }
    public static Geometry fromCounts(int[] counts) { return null; }
    public Node nodeAt(int x, int y) { return null; }
    public static int targetCol(int x, int direction) { return 0; }
    public static int targetRow(int x, int y, int direction) { return 0; }
}

/** The board's 60 floes: rows x of 7 (even x) or 8 (odd x) floes. */
public final class Geometry {
    final Node[] nodes = new Node[60];

    Geometry() {
        for (int x = 0, i = 0; x < 8; x++) {
            for (int y = 0; y < 7 + (x & 1); y++, i++) {
                Node node = nodes[i] = new Node();
                node.x = x;
                node.y = y;
                node.grid = this;
            }
        }
    }

    /** Plain floes: 30 with one fish, 20 with two, 10 with three, shuffled. */
    public static Geometry createDefault() {
        Geometry geometry = new Geometry();
        for (int i = 0; i < 60; i++) {
            // Before the shuffle, indexes 0..29 get 1, 30..49 get 2 and 50..59 get 3.
            geometry.nodes[i].value = (byte)(i < 30 ? 1 : i < 50 ? 2 : 3);
        }
        // Fisher-Yates shuffle: each order of the values is equally likely.
        for (int i = 59; i > 0; i--) {
            Node a = geometry.nodes[i], b = geometry.nodes[Board.random.nextInt(i + 1)];
            byte value = a.value;
            a.value = b.value;
            b.value = value;
        }
        return geometry;
    }

    /** counts[t] plain floes, t = 1..6, turned into type t at random places. */
    public static Geometry fromCounts(int[] counts) {
        Geometry geometry = createDefault();
        // counts[0] is unused. The counts together must stay at 60 or below, or the search for a
        // plain floe never ends. Values stay; only types change.
        for (int t = 1; t < 7; t++) {
            for (int c = counts[t]; c > 0; c--) {
                Node node;
                do {
                    node = geometry.nodes[Board.random.nextInt(60)];
                } while (node.type != 0);
                node.type = t;
            }
        }
        return geometry;
    }

    public Node nodeAt(int x, int y) {
        // Rows alternate 7 and 8 floes, so row x starts at x * 15 / 2: x = 3, y = 2 gives 22 + 2 =
        // 24. Off the board gives null.
        return x < 0 || x > 7 || y < 0 || y >= 7 + (x & 1) ? null : nodes[x * 15 / 2 + y];
    }

    public static int targetCol(int x, int direction) {
        // Directions 0 and 5 go to the column before, 1 and 4 stay, 2 and 3 go to the next.
        return direction == 0 || direction == 5 ? x - 1 : direction == 1 || direction == 4 ? x : x + 1;
    }

    public static int targetRow(int x, int y, int direction) {
        if (direction == 1 || direction == 4) {
            return direction == 1 ? y + 1 : y - 1;
        }
        // even rows are shifted half a floe right
        return direction < 3 ? y + 1 - (x & 1) : y - (x & 1);
    }

    void clearMarks() {
        for (int i = 0; i < 60; i++) {
            nodes[i].visited = false;
            // -1 marks a floe not yet measured.
            nodes[i].distance = -1;
        }
    }
}

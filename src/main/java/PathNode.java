import java.util.Vector;

/** PathFinder's region tree: children[dir] are the floes one line move away in that direction. */
public final class PathNode {
    public final Node node;
    public final int depth;
    public final PathNode[][] children = new PathNode[6][];
    public PathNode(Node node, int depth) { this.node = node; this.depth = depth; }

    /** Clears the visited marks the search left and drops the occupied floes: a region is free floes. */
    public void prune() {
        // Every node in the tree loses its mark, occupied ones included.
        node.visited = false;
        for (int d = 0; d < 6; d++) {
            PathNode[] line = children[d];
            if (line == null) {
                continue;
            }
            int kept = 0;
            for (int i = 0; i < line.length; i++) {
                // The child is pruned before the occupied check, so a dropped subtree's marks are
                // cleared too.
                line[i].prune();
                if (!line[i].node.isOccupied()) {
                    // Kept children are compacted in place; a shorter array is made only when
                    // something was dropped.
                    line[kept++] = line[i];
                }
            }
            if (kept < line.length) {
                children[d] = new PathNode[kept];
                System.arraycopy(line, 0, children[d], 0, kept);
            }
        }
    }

    /** The nodes down to the given depth (-1: all); with all false only those at that depth. */
    public Vector collectNodes(int limit, boolean all) {
        Vector nodes = new Vector();
        collect(nodes, limit, all);
        return nodes;
    }

    private void collect(Vector nodes, int limit, boolean all) {
        if (all || depth == limit) {
            nodes.addElement(node);
        }
        // With limit -1 nothing stops the recursion; otherwise it never goes below depth limit.
        if (limit != -1 && depth >= limit) {
            return;
        }
        for (int d = 0; d < 6; d++) {
            for (int i = 0; children[d] != null && i < children[d].length; i++) {
                children[d][i].collect(nodes, limit, all);
            }
        }
    }
}

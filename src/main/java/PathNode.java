import java.util.Vector;

/** SKELETON: PathFinder's region tree. */
public final class PathNode {
    public final Node node;
    public final int depth;
    public final PathNode[][] children = new PathNode[6][];
    public PathNode(Node node, int depth) { this.node = node; this.depth = depth; }
    public void prune() {}
    public Vector collectNodes(int depth, boolean all) { return new Vector(); }
}

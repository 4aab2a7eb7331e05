/*
 * Breadth-first and depth-first searches over a graph of Nodes, where a move runs in a straight
 * line in one of six directions until it meets the edge, an occupied node or a node already
 * visited. All methods share one static 60-slot queue and mark nodes through their visited flags,
 * so calls must not overlap. The breadth-first measurements clear their marks before returning and
 * report through the public total fields, which the next measuring call overwrites. findBestPath
 * runs a budgeted recursive search for the highest-scoring chain of moves.
 */
import java.util.Vector;

public final class PathFinder {
    /**
     * bestPath keeps the best chain found so far and path the chain being built; the length and
     * score fields track each of them.
     */
    private static final Node[] bestPath = new Node[60];
    private static int pathLength = 0;
    private static int pathScore = 0;
    private static final Node[] path = new Node[60];
    private static int bestLength = 0;
    private static int bestScore = 0;
    private static int budget = 0;
    private static final Node[] lineBuffer = new Node[8];
    private static int lineCount = 0;
    private static final PathNode[] treeQueue = new PathNode[60];
    private static int head = 0;
    private static int tail = 0;
    private static final Node[] queue = new Node[60];
    public static int totalFish = 0;
    public static int totalFloes = 0;
    public static int totalReach = 0;
    public static int totalDepth = 0;

    /**
     * Runs measureFrom from every non-null node and sums the four totals. Each run clears its
     * marks, so a floe reachable from two starts is counted once per start, whereas
     * measureEachGroup counts it once.
     */
    public static void measureGroup(Node[] nodes) {
        int cost = 0;
        int steps = 0;
        int depth = 0;
        int reach = 0;

        for(int index = 0; index < nodes.length; ++index) {
            if (nodes[index] != null) {
                measureFrom(nodes[index], -1);
                cost += totalFish;
                steps += totalFloes;
                reach += totalReach;
                depth += totalDepth;
            }
        }

        totalFish = cost;
        totalFloes = steps;
        totalReach = reach;
        totalDepth = depth;
    }

    /**
     * Breadth-first walk of the free floes reachable by straight lines from start. A maxProcessed
     * of -1 expands every node, while 1 expands only start, so the queue then holds start plus the
     * floes it can see. totalFish sums the values of every dequeued node, start included, and
     * subtracts the values of type 5 nodes; totalReach sums only the floes seen from start.
     */
    public static void measureFrom(Node start, int maxProcessed) {
        totalFish = 0;
        totalFloes = 0;
        totalReach = 0;
        totalDepth = 0;
        start.visited = true;
        queue[0] = start;
        head = 0;
        tail = 1;
        int processed = 0;

        while(head != tail) {
            Node current = queue[head++];
            totalFish += current.type != 5 ? current.value : -current.value;
            // When the second node is taken, head has passed start and that node, and only start's
            // lines have been queued, so tail - head + 1 is the number of floes visible from
            // start; with none visible it stays 0.
            if (processed == 1) {
                totalDepth = tail - head + 1;
            }

            if (maxProcessed == -1 || processed < maxProcessed) {
                for(int direction = 0; direction < 6; ++direction) {
                    for(Node next = current.neighbor(direction); next != null && !next.visited && !next.isOccupied(); next = next.neighbor(direction)) {
                        if (processed == 0) {
                            totalReach += next.value;
                        }

                        next.visited = true;
                        queue[tail++] = next;
                    }
                }
            }

            ++processed;
        }

        // head ends equal to the number of queued nodes, so this counts every reached floe except
        // start.
        totalFloes += head - 1;

        for(int index = 0; index < tail; ++index) {
            queue[index].visited = false;
        }

    }

    /**
     * Counts the directions from start whose line ends on a piece of another owner. Each direction
     * adds at most one, and a line that first meets an already visited node stops without
     * counting.
     */
    public static int countEnemyEdges(ScoreEntry owner, Node start, int unusedDepth) {
        int processed = 0;
        int count = 0;
        start.visited = true;
        queue[0] = start;
        head = 0;
        tail = 1;

        while(head != tail) {
            Node current = queue[head++];
            // only the lines leading out of the start node are scanned
            if (processed < 1) {
                for(int direction = 0; direction < 6; ++direction) {
                    for(Node next = current.neighbor(direction); next != null; next = next.neighbor(direction)) {
                        if (next.isOccupied()) {
                            count += next.getOwner() != owner ? 1 : 0;
                            break;
                        }

                        if (next.visited) {
                            break;
                        }

                        next.visited = true;
                        queue[tail++] = next;
                    }
                }
            }

            ++processed;
        }

        for(int index = 0; index < tail; ++index) {
            queue[index].visited = false;
        }

        return count;
    }

    /**
     * Unlike measureGroup, the marks persist across starts, so a floe reachable from several
     * starts is counted once. Each new start is written at queue[head], which after the previous
     * drain equals tail, so it is appended. totalFloes becomes all queued nodes minus one, however
     * many starts there are.
     */
    public static void measureEachGroup(Node[] nodes) {
        totalFloes = 0;
        totalFish = 0;
        head = 0;
        tail = 0;

        for(int index = 0; index < nodes.length; ++index) {
            if (nodes[index] != null) {
                Node start = nodes[index];
                queue[head] = start;
                ++tail;
                start.visited = true;

                while(head != tail) {
                    Node current = queue[head++];
                    totalFish += current.type != 5 ? current.value : -current.value;

                    for(int direction = 0; direction < 6; ++direction) {
                        for(Node next = current.neighbor(direction); next != null && !next.visited && !next.isOccupied(); next = next.neighbor(direction)) {
                            next.visited = true;
                            queue[tail++] = next;
                        }
                    }
                }
            }
        }

        for(int index = 0; index < tail; ++index) {
            queue[index].visited = false;
        }

        totalFloes = tail - 1;
    }

    /**
     * True when no straight line from the free floes reachable from start ends on another owner's
     * piece. When the board uses its edge rule, any edge open for owner returns false at once.
     */
    public static boolean isEnclosed(Board board, Node start, ScoreEntry owner) {
        if (board.hasEdgeRule()) {
            for(int direction = 0; direction < 6; ++direction) {
                if (board.isEdgeOpen(owner, start, direction)) {
                    return false;
                }
            }
        }

        queue[0] = start;
        head = 0;
        tail = 1;
        // distance counts line hops from start, so the adjacency exception below applies only to
        // lines leaving start itself; every queued node is reset to -1 at the end.
        start.distance = 0;
        boolean enclosed;
        search:
        while(true) {
            if (head == tail) {
                enclosed = true;
                break;
            }

            Node current = queue[head++];

            for(int direction = 0; direction < 6; ++direction) {
                Node next = current.neighbor(direction);

                while(next != null && !next.visited) {
                    if (!next.isOccupied()) {
                        next.distance = current.distance + 1;
                        next.visited = true;
                        queue[tail++] = next;
                        next = next.neighbor(direction);
                        continue;
                    }

                    // a foreign piece counts unless it sits right next to the start
                    if (next.getOwner() != owner && (current.distance > 0 || !start.isAdjacent(next))) {
                        enclosed = false;
                        break search;
                    }

                    break;
                }
            }
        }

        for(int index = 0; index < tail; ++index) {
            queue[index].distance = -1;
            queue[index].visited = false;
        }

        return enclosed;
    }

    /**
     * Splits the free floes around center into regions, one for each free neighbour not already
     * inside an earlier region. Each region is grown as a tree of PathNodes: a line collects its
     * unvisited nodes up to and including the first occupied one, but only free nodes are expanded
     * further, so occupied nodes end up as leaves.
     */
    public static Vector findRegions(Node center) {
        Vector regions = new Vector();

        for(int direction = 0; direction < 6; ++direction) {
            boolean known = false;
            Node first;
            if ((first = center.neighbor(direction)) != null && !first.isOccupied()) {
                for(int index = 0; index < regions.size(); ++index) {
                    if (((Vector)regions.elementAt(index)).contains(first)) {
                        known = true;
                        break;
                    }
                }

                if (!known) {
                    // center is marked so that lines crossing it never add it as a child, and it
                    // is also removed from the collected region below.
                    center.visited = true;
                    first.visited = true;
                    PathNode root = new PathNode(first, 0);
                    treeQueue[0] = root;
                    head = 0;
                    tail = 1;

                    while(head != tail) {
                        PathNode current = treeQueue[head++];

                        for(int lineDirection = 0; lineDirection < 6; ++lineDirection) {
                            lineCount = 0;

                            for(Node next = current.node.neighbor(lineDirection); next != null; next = next.neighbor(lineDirection)) {
                                if (!next.visited) {
                                    lineBuffer[lineCount++] = next;
                                }

                                if (next.isOccupied()) {
                                    break;
                                }
                            }

                            if (lineCount > 0) {
                                PathNode[] children = new PathNode[lineCount];

                                for(int index = 0; index < children.length; ++index) {
                                    Node reached;
                                    (reached = lineBuffer[index]).visited = true;
                                    PathNode child = new PathNode(reached, current.depth + 1);
                                    children[index] = child;
                                    if (!reached.isOccupied()) {
                                        treeQueue[tail++] = child;
                                    }
                                }

                                current.children[lineDirection] = children;
                            }
                        }
                    }

                    root.prune();
                    Vector region;
                    (region = root.collectNodes(-1, true)).removeElement(center);
                    regions.addElement(region);
                    center.visited = false;
                }
            }
        }

        return regions;
    }

    /**
     * Depth-first search over chains of moves. Each candidate extends the path, its successors
     * depend on its type, and an empty candidate list ends a chain. It returns true to stop the
     * whole search when the budget runs out or when a chain has as many nodes as there are
     * targets.
     */
    private static boolean search(Board board, ScoreEntry owner, Node from, Vector candidates, Vector targets) {
        if (candidates != null && !candidates.isEmpty()) {
            if (--budget <= 0) {
                return true;
            }

            for(int index = 0; index < candidates.size(); ++index) {
                Node next;
                Vector following;
                switch((next = (Node)candidates.elementAt(index)).type) {
                    // Type 2 continues with jump targets. Type 3 keeps sliding in the direction it
                    // was entered from: one step onto a free floe, normal moves from it if the
                    // next node is occupied, or nothing at the edge or on a visited node. Types 4
                    // and -1 end the chain, and any other type uses normal moves.
                    case 2:
                        following = board.findJumpTargets(board.getMode(), from, next, owner);
                        break;
                    case 3: {
                        byte direction = board.directionBetween(from.x, from.y, next.x, next.y);
                        Vector straight = new Vector();
                        Node beyond;
                        if ((beyond = next.neighbor(direction)) != null && !beyond.visited) {
                            if (beyond.isOccupied()) {
                                straight = board.findMoves(owner, next, null);
                            } else {
                                straight.addElement(beyond);
                            }
                        }

                        following = straight;
                        break;
                    }
                    case 4:
                    case -1:
                        following = new Vector();
                        break;
                    default:
                        following = board.findMoves(owner, next, targets);
                }

                path[pathLength++] = next;
                pathScore += next.type == 5 ? -next.value : next.value;
                next.visited = true;
                if (search(board, owner, next, following, targets)) {
                    // The mark is cleared even on an early stop, so findBestPath only has to clear
                    // start and the targets afterwards.
                    next.visited = false;
                    return true;
                }

                path[pathLength--] = null;
                pathScore -= next.type == 5 ? -next.value : next.value;
                next.visited = false;
            }
        } else if (bestScore < pathScore || bestScore == pathScore && bestLength < pathLength) {
            bestScore = pathScore;
            bestLength = pathLength;

            for(int index = 0; index < pathLength; ++index) {
                bestPath[index] = path[index];
            }

            if (bestLength == targets.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The placing floe with the most fish in sight (measureFrom's reach); Board.random breaks ties.
     */
    public static Node pickTarget(Vector targets) {
        Node best = null;
        int top = -1;
        int ties = 0;

        for(int index = 0; index < targets.size(); ++index) {
            Node candidate = (Node)targets.elementAt(index);
            measureFrom(candidate, 1);
            if (totalReach > top) {
                top = totalReach;
                ties = 1;
                best = candidate;
            } else if (totalReach == top && Board.random.nextInt(++ties) == 0) {
                best = candidate;
            }
        }

        return best;
    }

    public static Node[] findBestPath(Board board, Node start, ScoreEntry owner, Vector targets) {
        bestLength = 0;
        pathLength = 0;
        pathScore = 0;
        // Starting at the smallest int means the first finished chain always becomes the best one.
        bestScore = Integer.MIN_VALUE;
        start.visited = true;
        // The search may make 300 calls per target, for example 1200 for four targets, before it
        // stops with the best chain found so far.
        budget = targets.size() * 300;
        search(board, owner, start, board.findMoves(owner, start, targets), targets);
        start.visited = false;

        for(int index = 0; index < targets.size(); ++index) {
            ((Node)targets.elementAt(index)).visited = false;
        }

        // Only the best chain is copied out, because bestPath is reused by the next call.
        Node[] result = new Node[bestLength];

        for(int index = 0; index < bestLength; ++index) {
            result[index] = bestPath[index];
        }

        return result;
    }
}

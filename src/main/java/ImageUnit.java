import java.util.Vector;

/**
 * The computer player. Its strength follows the character: kind / 3 + 1, and 4 for character 8;
 * a stronger one rates a move with more of PathFinder's measures.
 */
public final class ImageUnit extends ScoreEntry {
    private Move best;
    private int top, ties;

    public ImageUnit(String name, int penguins, int kind) { super(1, name, penguins, kind); }

    /** A move of one of its penguins; a penguin alone in its region moves last, along its best path. */
    public Move chooseMove(Board board) {
        Move alone = null;
        start();
        for (byte i = 0; i < getPenguins(); i++) {
            Node from = nodeForSlot(i);
            Vector moves = from == null ? null : board.findMoves(this, from, null);
            if (moves == null || moves.isEmpty()) {
                continue;
            }
            if (!PathFinder.isEnclosed(board, from, this)) {
                consider(board, from, moves, i);
            } else if (alone == null) {
                alone = new Move();
                alone.from = from;
                alone.to = followPath(board, from);
                alone.kind = i;
            }
        }
        return best.to != null ? best : alone;
    }

    public void enqueueHold(GameStats game, Vector targets) {
        Move m = chooseMove(game.getBoard());
        game.performMove(this, m.from, m.to.x, m.to.y, m.kind);
    }

    public void enqueueMove(GameStats game, Vector targets, byte mode) {
        Node target = PathFinder.pickTarget(targets);
        game.performMove(this, null, target.x, target.y, mode);
    }

    public void enqueueSplit(GameStats game, Vector[] groups, byte mode) {
        Vector moves = new Vector();
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].size(); i++) {
                moves.addElement(groups[g].elementAt(i));
            }
        }
        Node to = pick(game.getBoard(), mode, moves);
        game.selectAt(this, nodeForSlot(mode), to.x, to.y);
    }

    public void enqueueSpawn(GameStats game, Vector targets, byte mode) {
        Node to = pick(game.getBoard(), mode, targets);
        game.performMove(this, nodeForSlot(mode), to.x, to.y, mode);
    }

    private Node pick(Board board, byte slot, Vector moves) {
        Node from = nodeForSlot(slot);
        if (PathFinder.isEnclosed(board, from, this)) {
            Node step = followPath(board, from);
            if (moves.contains(step)) {
                return step;
            }
        }
        start();
        consider(board, from, moves, slot);
        return best.to;
    }

    private void start() {
        best = new Move();
        top = Integer.MIN_VALUE;
    }

    /** Keeps the best rated move; Board.random breaks ties. */
    private void consider(Board board, Node from, Vector moves, byte slot) {
        for (int i = 0; i < moves.size(); i++) {
            Node to = (Node)moves.elementAt(i);
            int score = rate(board, from, to, kind == 8 ? 4 : kind / 3 + 1);
            if (score > top) {
                top = score;
                ties = 1;
            } else if (score < top || Board.random.nextInt(++ties) != 0) {
                continue;
            }
            best.from = from;
            best.to = to;
            best.kind = slot;
        }
    }

    /** The first step of PathFinder's best path through the penguin's regions. */
    private Node followPath(Board board, Node from) {
        Vector targets = new Vector();
        Vector regions = PathFinder.findRegions(from);
        for (int r = 0; r < regions.size(); r++) {
            Vector region = (Vector)regions.elementAt(r);
            for (int i = 0; i < region.size(); i++) {
                targets.addElement(region.elementAt(i));
            }
        }
        Node[] path = PathFinder.findBestPath(board, from, this, targets);
        return path[0];
    }

    /**
     * 1: the fish; 2: + the fish in sight; 3: + enemy contact and the largest region left;
     * 4: + the floes its penguins can still reach against the other players' (a deeper look).
     */
    private int rate(Board board, Node from, Node to, int level) {
        int score = 6 * (to.type == 5 ? -to.value : to.value);
        if (level == 1) {
            return score;
        }
        // the move is played out on the board for the measures and taken back after
        int type = from.type;
        from.type = -1;
        to.owner = this;
        if (to.type != 4) {
            PathFinder.measureFrom(to, 1);
            score += PathFinder.totalReach;
            if (level > 2) {
                score += 3 * PathFinder.countEnemyEdges(this, to, 0);
                Vector regions = PathFinder.findRegions(to);
                int space = 0;
                for (int r = 0; r < regions.size(); r++) {
                    // one start a region: measureEachGroup counts a start again when it was reached
                    PathFinder.measureEachGroup(new Node[] {(Node)((Vector)regions.elementAt(r)).elementAt(0)});
                    space = Math.max(space, PathFinder.totalCost);
                }
                score += space / 2;
            }
        }
        if (level > 3) {
            ScoreEntry[] players = board.getPlayers();
            for (int p = 0; p < players.length; p++) {
                Node[] nodes = new Node[players[p].getPenguins()];
                for (int k = 0; k < nodes.length; k++) {
                    Node node = players[p].nodeForSlot(k);
                    nodes[k] = node != from ? node : to.type != 4 ? to : null;
                }
                PathFinder.measureGroup(nodes);
                score += players[p] == this ? PathFinder.totalSteps : -PathFinder.totalSteps / (players.length - 1);
            }
        }
        to.owner = null;
        from.type = type;
        return score;
    }
}

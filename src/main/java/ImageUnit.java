import java.util.Vector;

/**
 * The computer player. Its strength follows the character: character / 3 + 1, and 4 for character 8;
 * a stronger one rates a move with more of PathFinder's measures.
 */
public final class ImageUnit extends ScoreEntry {
    private Move best;
    private int bestRating, ties;

    public ImageUnit(String name, int penguins, int character) { super(1, name, penguins, character); }

    /** A move of one of its penguins; a penguin alone in its region moves last, along its best path. */
    public Move chooseMove(Board board) {
        Move alone = null;
        resetBest();
        for (byte slot = 0; slot < getPenguins(); slot++) {
            Node from = nodeForSlot(slot);
            Vector moves = from == null ? null : board.findMoves(this, from, null);
            if (moves == null || moves.isEmpty()) {
                continue;
            }
            if (!PathFinder.isEnclosed(board, from, this)) {
                consider(board, from, moves, slot);
            } else if (alone == null) {
                alone = new Move();
                alone.from = from;
                alone.to = followPath(board, from);
                alone.slot = slot;
            }
        }
        // best wins over alone, so an enclosed penguin moves only when no other can. The result is
        // null when no penguin has a move.
        return best.to != null ? best : alone;
    }

    public void enqueuePick(GameStats game, Vector targets) {
        Move move = chooseMove(game.getBoard());
        game.performMove(this, move.from, move.to.x, move.to.y, move.slot);
    }

    public void enqueuePlacement(GameStats game, Vector targets, byte slot) {
        Node target = PathFinder.pickTarget(targets);
        game.performMove(this, null, target.x, target.y, slot);
    }

    public void enqueueDestination(GameStats game, Vector[] groups, byte slot) {
        Vector moves = new Vector();
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].size(); i++) {
                moves.addElement(groups[g].elementAt(i));
            }
        }
        // The groups are merged, and all their floes are rated alike.
        Node to = pick(game.getBoard(), slot, moves);
        game.selectAt(this, nodeForSlot(slot), to.x, to.y);
    }

    public void enqueueJump(GameStats game, Vector targets, byte slot) {
        Node to = pick(game.getBoard(), slot, targets);
        game.performMove(this, nodeForSlot(slot), to.x, to.y, slot);
    }

    private Node pick(Board board, byte slot, Vector moves) {
        Node from = nodeForSlot(slot);
        // An enclosed penguin keeps to its path when that step is allowed here. Otherwise its
        // moves are rated like any other.
        if (PathFinder.isEnclosed(board, from, this)) {
            Node step = followPath(board, from);
            if (moves.contains(step)) {
                return step;
            }
        }
        resetBest();
        consider(board, from, moves, slot);
        return best.to;
    }

    private void resetBest() {
        best = new Move();
        bestRating = Integer.MIN_VALUE;
    }

    /** Keeps the best rated move; Board.random breaks ties. */
    private void consider(Board board, Node from, Vector moves, byte slot) {
        for (int i = 0; i < moves.size(); i++) {
            Node to = (Node)moves.elementAt(i);
            // Level 1 for characters 0..2, 2 for 3..5, 3 for 6 and 7, 4 for 8.
            int rating = rate(board, from, to, character == 8 ? 4 : character / 3 + 1);
            if (rating > bestRating) {
                bestRating = rating;
                ties = 1;
            } else if (rating < bestRating || Board.random.nextInt(++ties) != 0) {
                continue;
            }
            best.from = from;
            best.to = to;
            best.slot = slot;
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
        // path[0] is the first step, not the start.
        return path[0];
    }

    /**
     * 1: the fish; 2: + the fish in sight; 3: + enemy contact and the largest region left;
     * 4: + the floes its penguins can still reach against the other players' (a deeper look).
     */
    private int rate(Board board, Node from, Node to, int level) {
        // A type 5 floe costs its value; the fish weigh 6 against the measures.
        int rating = 6 * (to.type == 5 ? -to.value : to.value);
        if (level == 1) {
            return rating;
        }
        // the move is played out on the board for the measures and taken back after
        int type = from.type;
        // from.type -1 takes the left floe away, and to.owner marks the new place. Both are put
        // back before returning, and level 1 returns before any change.
        from.type = -1;
        to.owner = this;
        // A move onto type 4 adds no reach or region measures.
        if (to.type != 4) {
            PathFinder.measureFrom(to, 1);
            rating += PathFinder.totalReach;
            if (level > 2) {
                rating += 3 * PathFinder.countEnemyEdges(this, to, 0);
                Vector regions = PathFinder.findRegions(to);
                int space = 0;
                for (int r = 0; r < regions.size(); r++) {
                    // one start a region: measureEachGroup counts a start again when it was reached
                    PathFinder.measureEachGroup(new Node[] {(Node)((Vector)regions.elementAt(r)).elementAt(0)});
                    space = Math.max(space, PathFinder.totalFish);
                }
                rating += space / 2;
            }
        }
        if (level > 3) {
            ScoreEntry[] players = board.getPlayers();
            for (int p = 0; p < players.length; p++) {
                Node[] nodes = new Node[players[p].getPenguins()];
                for (int slot = 0; slot < nodes.length; slot++) {
                    Node node = players[p].nodeForSlot(slot);
                    // The moved penguin counts at to, or is left out on type 4; its old floe never
                    // counts.
                    nodes[slot] = node != from ? node : to.type != 4 ? to : null;
                }
                PathFinder.measureGroup(nodes);
                // Each other player's floes are shared over the opponents: in a four-player game,
                // an opponent reaching 30 floes subtracts 10.
                rating += players[p] == this ? PathFinder.totalFloes : -PathFinder.totalFloes / (players.length - 1);
            }
        }
        to.owner = null;
        from.type = type;
        return rating;
    }
}

/*
 * Lets a person choose one of its penguins that still has a move, then hands the destination
 * choice to its owner. enter builds the list of movable penguins. handleInput moves the cursor
 * until a fire key lands on one of them. update then passes the moves from that floe, grouped by
 * direction, to owner.enqueueDestination and ends the action. picked stays set between the two
 * runs of a split instance, so the second run skips the search and ignores input.
 */
import java.util.Vector;

/**
 * A person picks one of its penguins that can move; the destination is then asked through
 * owner.enqueueDestination, the moves grouped by direction. Split (the tutorial queues the instance
 * twice): the first run ends once the penguin is picked, the second goes on from there.
 */
public final class SelectAction extends Action {
    private final ScoreEntry owner;
    private final Cursor cursor;
    private final Board board;
    private boolean split;
    private Node picked;
    private int slot;
    private Vector movable;

    public SelectAction(ScoreEntry owner, Cursor cursor, Board board, boolean split) {
        this.owner = owner;
        this.cursor = cursor;
        this.board = board;
        this.split = split;
    }

    /** The moves from node, one vector a direction; null when there is none. */
    static Vector[] group(Board board, ScoreEntry owner, Node node) {
        Vector moves = board.findMoves(owner, node, null);
        if (moves == null || moves.isEmpty()) {
            return null;
        }
        // Each of the six vectors holds the moves whose direction from node is its index. A
        // direction with no move gets an empty vector, not null.
        Vector[] groups = new Vector[6];
        for (int d = 0; d < 6; d++) {
            groups[d] = new Vector();
        }
        for (int i = 0; i < moves.size(); i++) {
            Node move = (Node)moves.elementAt(i);
            groups[board.directionBetween(node.x, node.y, move.x, move.y)].addElement(move);
        }
        return groups;
    }

    public void enter() {
        cursor.setVisible(true);
        cursor.hide();
        Display2.setIcons(0, 1);
        if (picked != null) {
            cursor.highlight(picked);
            return;
        }
        movable = new Vector();
        for (int i = 0; i < owner.getPenguins(); i++) {
            Node node = owner.nodeForSlot(i);
            // A penguin counts as movable only when group finds it at least one move.
            if (node != null && group(board, owner, node) != null) {
                movable.addElement(node);
            }
        }
        cursor.setTargets(movable);
        if (!movable.isEmpty() && !movable.contains(cursor.getSelectedNode())) {
            Node node = (Node)movable.elementAt(0);
            cursor.moveTo(node.x, node.y);
        }
        showIcon();
    }

    public void handleInput(GameStats game) {
        if (picked != null) {
            return;
        }
        Node node = cursor.getSelectedNode();
        if (!KeyInput.isPressed(4) && !KeyInput.isPressed(9)) {
            cursor.handleInput();
            showIcon();
        } else if (movable.contains(node)) {
            picked = node;
            slot = GameStats.slotOf(owner, node);
            cursor.clearTargets();
            cursor.highlight(node);
        } else {
            // Message 48 when the floe under the cursor holds the owner's own penguin that cannot
            // move, and 46 for any other floe or an empty cursor.
            Display2.showMessage(null, LocaleStrings.getString(node != null && node.getOwner() == owner ? 48 : 46));
        }
    }

    private void showIcon() {
        // Left icon 0 over a movable penguin, 4 anywhere else.
        Display2.setLeftIcon(movable.contains(cursor.getSelectedNode()) ? 0 : 4);
    }

    public void paint() {
    }

    public void update(GameStats game) {
        if (picked != null) {
            if (split) {
                split = false;
            } else {
                // The moves are grouped again from picked here, not kept from enter.
                owner.enqueueDestination(game, group(board, owner, picked), (byte)slot);
                picked = null;
            }
            game.finishAction();
        }
    }
}

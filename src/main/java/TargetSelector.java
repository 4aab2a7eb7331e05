/*
 * Cursor-driven action that lets the owner choose one target node and then places a penguin there.
 * enter highlights the targets and parks the cursor on the target nearest board position (4, 3).
 * handleInput then updates the left icon as the cursor moves, shows a warning when confirm lands
 * off the list, or calls performMove with the stored slot and finishes.
 */
import java.util.Vector;

/**
 * Lets the owner choose one target with the cursor, then places the penguin of the given slot.
 */
public final class TargetSelector extends Action {
    private final Cursor cursor;
    private final Board board;
    private final ScoreEntry owner;
    private final Vector targets;
    private final byte slot;

    public TargetSelector(ScoreEntry owner, Cursor cursor, Board board, Vector targets, byte slot) {
        this.cursor = cursor;
        this.board = board;
        this.owner = owner;
        this.targets = targets;
        this.slot = slot;
    }

    public final void enter() {
        this.cursor.setVisible(false);
        this.cursor.setTargets(this.targets);
        Node closest = null;
        int bestDistance = 99999;

        int distance;
        // start on the target nearest to the board position (4, 3)
        for(int index = this.targets.size() - 1; index >= 0; --index) {
            Node candidate;
            if ((distance = Math.abs((candidate = (Node)this.targets.elementAt(index)).x - 4) + Math.abs(candidate.y - 3)) < bestDistance) {
                bestDistance = distance;
                closest = candidate;
            }
        }

        this.cursor.placeAt(this.owner.getCharacter(), closest.x, closest.y);
        this.cursor.setOffset(0, 0);
        if (this.targets.contains(closest)) {
            Display2.setLeftIcon(0);
        } else {
            Display2.setLeftIcon(4);
        }

        Display2.setRightIcon(1);
    }

    public final void handleInput(GameStats game) {
        // Key 10 hides the highlights, opens the pause menu over this action and ends it.
        if (KeyInput.isPressed(10)) {
            this.hideCursor();
            game.push(new PauseMenu(this, game));
            game.finishAction();
        } else if (!KeyInput.isPressed(4) && !KeyInput.isPressed(9)) {
            this.cursor.handleInput();
            Node hovered;
            // Left icon 0 marks a valid target under the cursor, and 4 marks anything else,
            // including no node at all.
            if ((hovered = this.cursor.getSelectedNode()) == null || !this.targets.contains(hovered)) {
                Display2.setLeftIcon(4);
                return;
            }

            Display2.setLeftIcon(0);
        } else {
            Node chosen = this.cursor.getSelectedNode();
            String warning;
            if (!this.targets.contains(chosen)) {
                // An off-list confirm picks a warning: an occupied node gets string 54 in board
                // mode 2 or string 55 otherwise, and an empty spot or no node gets string 56. The
                // action stays active.
                if (chosen != null && chosen.isOccupied()) {
                    if (this.board.getMode() == 2) {
                        warning = LocaleStrings.getString(54);
                    } else {
                        warning = LocaleStrings.getString(55);
                    }
                } else {
                    warning = LocaleStrings.getString(56);
                }

                Display2.showMessage(null, warning);
                return;
            }

            this.hideCursor();
            // The cursor is made visible again, undoing enter, before the move is applied.
            this.cursor.setVisible(true);
            game.performMove(this.owner, null, chosen.x, chosen.y, this.slot);
            game.finishAction();
        }

    }

    private void hideCursor() {
        this.cursor.clearTargets();
        this.cursor.hide();
    }

    public final void paint() {
    }

    public final void update(GameStats game) {
    }
}

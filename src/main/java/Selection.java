/**
 * The tutorial lets the player move the cursor freely until select or the left soft key; the
 * cursor's movable and selectable flags are the script's. With needFloe a floe must be selected.
 */
public final class Selection extends Action {
    private final Cursor cursor;
    private final boolean needFloe;

    public Selection(Cursor cursor, boolean needFloe) {
        this.cursor = cursor;
        this.needFloe = needFloe;
    }

    public void enter() {
        cursor.setVisible(true);
        Display2.setIcons(0, 1);
    }

    public void handleInput(GameStats game) {
        if (!KeyInput.isPressed(4) && !KeyInput.isPressed(9)) {
            cursor.handleInput();
        } else if (!needFloe || cursor.getSelectedNode() != null) {
            game.finishAction();
        }
    }

    public void paint() {
    }

    public void update(GameStats game) {
    }
}

/** SKELETON */
public final class Selection extends Action {
    public Selection(Cursor cursor, boolean flag) {}
    public void enter() {}
    public void handleInput(GameStats game) {}
    public void paint() {}
    public void update(GameStats game) {}
}

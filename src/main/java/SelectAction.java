/** SKELETON */
public final class SelectAction extends Action {
    public SelectAction(ScoreEntry owner, Cursor cursor, Board board, boolean split) {}
    public void enter() {}
    public void handleInput(GameStats game) {}
    public void paint() {}
    public void update(GameStats game) {}
}

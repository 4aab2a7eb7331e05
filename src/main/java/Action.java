/**
 * One step of the running game. GameStats runs one current action at a time: enter once each time
 * it becomes current, then handleInput and update every frame, and paint while the scene draws.
 */
public abstract class Action {
    /**
     * Called again every time the action becomes current, not only the first time.
     */
    public abstract void enter();

    public abstract void handleInput(GameStats game);

    public abstract void paint();

    public abstract void update(GameStats game);
}

/** SKELETON: the help screen. */
public final class StoreScreen {
    public void open() {}
    public void handleInput() {}
    public boolean isFinished() { return false; }
}

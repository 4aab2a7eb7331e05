import java.util.Vector;

/**
 * Tile player that delegates every decision to cursor-driven actions, using type 0.
 */
public final class DefaultTile extends ScoreEntry {
    public DefaultTile(String name, int first, int second) {
        super(0, name, first, second);
    }

    public final void enqueueHold(GameStats game, Vector targets) {
        game.enqueue(new SelectAction(this, game.getCursor(), game.getBoard(), false));
    }

    public final void enqueueMove(GameStats game, Vector targets, byte mode) {
        game.enqueue(new TargetSelector(this, game.getCursor(), game.getBoard(), targets, mode));
    }

    /**
     * String 45 is the prompt for both the split and spawn choices.
     */
    public final void enqueueSplit(GameStats game, Vector[] groups, byte mode) {
        game.enqueue(new TileSelector(this, game.getCursor(), groups, LocaleStrings.getString(45), mode));
    }

    public final void enqueueSpawn(GameStats game, Vector targets, byte mode) {
        game.enqueue(new ItemCycler(game.getCursor(), this, targets, mode, LocaleStrings.getString(45)));
    }
}

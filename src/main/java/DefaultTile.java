import java.util.Vector;

/**
 * Tile player that delegates every decision to cursor-driven actions, using type 0.
 */
public final class DefaultTile extends ScoreEntry {
    public DefaultTile(String name, int penguins, int kind) {
        super(0, name, penguins, kind);
    }

    public final void enqueueHold(GameStats game, Vector targets) {
        game.enqueue(new SelectAction(this, game.getCursor(), game.getBoard(), false));
    }

    public final void enqueueMove(GameStats game, Vector targets, byte slot) {
        game.enqueue(new TargetSelector(this, game.getCursor(), game.getBoard(), targets, slot));
    }

    /**
     * String 45 is the prompt for both the split and spawn choices.
     */
    public final void enqueueSplit(GameStats game, Vector[] groups, byte slot) {
        game.enqueue(new TileSelector(this, game.getCursor(), groups, LocaleStrings.getString(45), slot));
    }

    public final void enqueueSpawn(GameStats game, Vector targets, byte slot) {
        game.enqueue(new ItemCycler(game.getCursor(), this, targets, slot, LocaleStrings.getString(45)));
    }
}

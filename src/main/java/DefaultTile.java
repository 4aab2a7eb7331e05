import java.util.Vector;

/**
 * A person: every decision is asked through cursor-driven actions (status 0).
 */
public final class DefaultTile extends ScoreEntry {
    public DefaultTile(String name, int penguins, int character) {
        super(0, name, penguins, character);
    }

    public final void enqueuePick(GameStats game, Vector targets) {
        game.enqueue(new SelectAction(this, game.getCursor(), game.getBoard(), false));
    }

    public final void enqueuePlacement(GameStats game, Vector targets, byte slot) {
        game.enqueue(new TargetSelector(this, game.getCursor(), game.getBoard(), targets, slot));
    }

    /**
     * String 45 is the prompt for both the destination and jump choices.
     */
    public final void enqueueDestination(GameStats game, Vector[] groups, byte slot) {
        game.enqueue(new TileSelector(this, game.getCursor(), groups, LocaleStrings.getString(45), slot));
    }

    public final void enqueueJump(GameStats game, Vector targets, byte slot) {
        game.enqueue(new ItemCycler(game.getCursor(), this, targets, slot, LocaleStrings.getString(45)));
    }
}

/**
 * An error the game cannot recover from; HeyFish's loop catches it and shows ErrorDisplayTask.
 */
public class GameError extends RuntimeException {
    /**
     * The message never reaches the player, because ErrorDisplayTask shows fixed text.
     */
    public GameError(String message) {
        super(message);
    }
}

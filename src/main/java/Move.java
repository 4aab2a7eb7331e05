/**
 * A move chosen by the computer: the penguin's floe, the floe it goes to, and the penguin's index.
 */
public final class Move {
    public Node from;
    public Node to;
    /**
     * An index into the mover's slots, as used by ScoreEntry.nodeForSlot.
     */
    public byte slot;
}

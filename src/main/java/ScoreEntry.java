import java.util.Vector;

/** A player: its fish (score), the floes it has taken and its penguins' floes by slot. */
public abstract class ScoreEntry {
    final int status, character;
    final String name;
    final Node[] slots;
    /**
     * placed is one more than the highest slot ever filled; clearing a slot never lowers it.
     */
    int score, floes, placed;

    public ScoreEntry(int status, String name, int penguins, int character) {
        this.status = status;
        this.name = name;
        this.slots = new Node[penguins];
        this.character = character;
    }

    public String getName() { return name; }
    public int getScore() { return score; }
    public int getFloes() { return floes; }
    public int getCharacter() { return character; }
    public int getStatus() { return status; }
    public int getPenguins() { return slots.length; }
    public Node nodeForSlot(int slot) { return slots[slot]; }

    public void assignMove(Node node, int slot) {
        // The old floe is released first; a null node just empties the slot.
        if (slots[slot] != null) {
            slots[slot].owner = null;
        }
        slots[slot] = node;
        if (node != null) {
            node.owner = this;
            placed = Math.max(placed, slot + 1);
        }
    }

    /** Takes the floe: its fish (type 5 counts them against the taker) and the floe itself. */
    public void takeFloe(Node node) {
        // A type 5 floe worth 3 takes 3 off. Taking 2 and then that gives -1, as BoardTest checks.
        score += node.type == 5 ? -node.value : node.value;
        floes++;
        // From now on neighbor() treats this floe as absent.
        node.type = -1;
        node.value = 0;
    }

    public abstract void enqueuePick(GameStats game, Vector targets);
    public abstract void enqueuePlacement(GameStats game, Vector targets, byte slot);
    public abstract void enqueueDestination(GameStats game, Vector[] groups, byte slot);
    public abstract void enqueueJump(GameStats game, Vector targets, byte slot);
}

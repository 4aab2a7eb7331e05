import java.util.Vector;

/** A player: its fish (score), floes taken (extra) and its penguins' floes by slot. */
public abstract class ScoreEntry {
    final int status, kind;
    final String name;
    final Node[] slots;
    int score, extra, placed;

    public ScoreEntry(int status, String name, int penguins, int kind) {
        this.status = status;
        this.name = name;
        this.slots = new Node[penguins];
        this.kind = kind;
    }

    public String getName() { return name; }
    public int getScore() { return score; }
    public int getExtra() { return extra; }
    public int getKind() { return kind; }
    public int getStatus() { return status; }
    public int getPenguins() { return slots.length; }
    public Node nodeForSlot(int slot) { return slots[slot]; }

    public void assignMove(Node node, int slot) {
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
    public void lift(Node node) {
        score += node.type == 5 ? -node.value : node.value;
        extra++;
        node.type = -1;
        node.value = 0;
    }

    public abstract void enqueueHold(GameStats game, Vector targets);
    public abstract void enqueueMove(GameStats game, Vector targets, byte slot);
    public abstract void enqueueSplit(GameStats game, Vector[] groups, byte slot);
    public abstract void enqueueSpawn(GameStats game, Vector targets, byte slot);
}

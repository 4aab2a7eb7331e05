/*
 * Lets the player choose a target node from grouped candidates and hands the choice to the game.
 * In free mode the cursor moves over the board, and a confirm only counts on a node in cells, the
 * flattened candidates. In list mode groupIndex and pos point at a node; keys step within a group
 * or jump to the nearest node of a neighbouring group. After each move the node for slot is
 * highlighted again. A valid confirm calls selectAt with that node and the target's position, then
 * finishAction.
 */
import java.util.Vector;

/*
 * Controller for tile selection actions.
 * Presents the player with a set of selectable tiles
 * and passes the chosen one on to the game.
 */
public final class TileSelector extends Action {
    /* Cursor that shows where the action is taking place */
    private final Cursor cursor;
    /* Player who makes the choice */
    private final ScoreEntry owner;
    /* Groups of nodes to select from */
    private final Vector[] groups;
    /* All nodes of every group */
    private Vector cells;
    /* Text for the Action title bar */
    private final String message;
    /* Slot of the moving penguin, used to look up its floe on the board */
    private final byte slot;
    /* Selected group */
    private int groupIndex = 0;
    /* Selected node in the group */
    private int pos = 0;
    
    public TileSelector(ScoreEntry owner, Cursor cursor, Vector[] groups, String message, byte slot) {
        this.cursor = cursor;
        this.owner = owner;
        this.groups = groups;
        this.cells = new Vector(20);

        int size;
        // Flattens all groups, in order, into one list that the cursor takes as its targets and
        // that confirm checks against.
        for(int group = 0; group < this.groups.length; ++group) {
           size = this.groups[group].size();
           for(int item = 0; item < size; ++item) {
              this.cells.addElement(this.groups[group].elementAt(item));
           }
        }
        
        this.message = message;
        this.slot = slot;
    }

    public final void enter() {
        this.cursor.setVisible(false);
        Display2.setIcons(0, -1);
        Display2.setStatusText(this.message);
        this.cursor.setTargets(this.cells);
        Node node;
        // List mode starts on the first non-empty group, at its first node.
        if (SettingsMenu.isListMode()) {
           for(int group = 0; group < this.groups.length; ++group) {
              if (!this.groups[group].isEmpty()) {
                 this.groupIndex = group;
                 this.pos = 0;
                 break;
              }
           }

           // If every group is empty, groupIndex stays at its last value and elementAt throws.
           node = (Node)this.groups[this.groupIndex].elementAt(this.pos);
           this.cursor.placeAt(this.owner.getCharacter(), node.x, node.y);
        } else {
           // Free mode starts the cursor on the first candidate; the left icon shows 0 on a valid
           // target and 4 otherwise.
           node = (Node)this.cells.elementAt(0);
           this.cursor.placeAt(this.owner.getCharacter(), node.x, node.y);
           this.cursor.setOffset(0, 0);
           Node selected;
           if ((selected = this.cursor.getSelectedNode()) != null && this.cells.contains(selected)) {
              Display2.setLeftIcon(0);
           } else {
              Display2.setLeftIcon(4);
           }
        }

        node = this.owner.nodeForSlot(this.slot);
        this.cursor.highlight(node);
    }
    
    public final void handleInput(GameStats game) {
        // Keys 4 and 9 confirm; any other input moves the selection.
        if (!KeyInput.isPressed(4) && !KeyInput.isPressed(9)) {
           if (!SettingsMenu.isListMode()) {
              this.cursor.handleInput();
              Node source = this.owner.nodeForSlot(this.slot);
              this.cursor.highlight(source);
              Node selected;
              if ((selected = this.cursor.getSelectedNode()) != null && this.cells.contains(selected)) {
                 Display2.setLeftIcon(0);
              } else {
                 Display2.setLeftIcon(4);
              }
              return;
           }

           // Keys 0 and 1 step back and forward within the group; keys 2 and 3 jump to the next
           // and previous group.
           if (KeyInput.isPressed(0)) {
              this.stepInGroup(true);
           } else if (KeyInput.isPressed(1)) {
              this.stepInGroup(false);
           } else if (KeyInput.isPressed(2)) {
              this.moveSelection(true);
           } else if (KeyInput.isPressed(3)) {
              this.moveSelection(false);
           }
        } else {
           Node target;
           if (SettingsMenu.isListMode()) {
              target = (Node)this.groups[this.groupIndex].elementAt(this.pos);
           } else {
              target = this.cursor.getSelectedNode();
              // A miss in free mode, including no node under the cursor, shows a message and keeps
              // the action open.
              if (!this.cells.contains(target)) {
                 Display2.showMessage(null, LocaleStrings.getString(47));
                 target = null;
              }
           }

           if (target != null) {
              Display2.setStatusText(null);
              this.cursor.setVisible(true);
              this.cursor.hide();
              this.cursor.refresh();
              Node source = this.owner.nodeForSlot(this.slot);
              game.selectAt(this.owner, source, target.x, target.y);
              game.finishAction();
           }
        }
    }

    public final void paint() {
    }
    
    public final void update(GameStats game) {
    }
    
    /**
     * Example: stepping back from group 0, the clamp keeps 0, which equals groupIndex, so the loop
     * ends at once and the selection stays.
     */
    private void moveSelection(boolean forward) {
        Node current = (Node)this.groups[this.groupIndex].elementAt(this.pos);
        int start = this.groupIndex;
        int group = this.groupIndex;
        int step = forward ? 1 : -1;
        int tries = 0;
        boolean found = false;

        // walk over the groups until a non-empty one is reached or the edge stops the walk
        while(tries++ < this.groups.length && !found
              && (group = Math.min(Math.max(group + step, 0), this.groups.length - 1)) != this.groupIndex) {
           // groupIndex moves with each group visited, so the loop condition stops once clamping
           // can move no further.
           this.groupIndex = group;
           if (this.groups[group] != null && !this.groups[group].isEmpty()) {
              Vector nodes = this.groups[group];
              // Picks the node nearest the old one by x plus y distance, with ties going to the
              // earliest. From (3,4), the node (5,4) at distance 2 beats (2,6) at distance 3.
              int best = 10000;
              int bestPos = 0;

              for(int item = 0; item < nodes.size(); ++item) {
                 Node candidate;
                 int distance;
                 if ((distance = Math.abs((candidate = (Node)nodes.elementAt(item)).x - current.x) + Math.abs(candidate.y - current.y)) < best) {
                    best = distance;
                    bestPos = item;
                 }
              }

              this.pos = bestPos;
              found = true;
           }
        }

        // No non-empty group was found in that direction, so the old group comes back, and pos is
        // still valid in it.
        if (!found) {
           this.groupIndex = start;
        }

        current = (Node)this.groups[this.groupIndex].elementAt(this.pos);
        this.cursor.placeAt(this.owner.getCharacter(), current.x, current.y);
        current = this.owner.nodeForSlot(this.slot);
        this.cursor.highlight(current);
    }

    private void stepInGroup(boolean backward) {
        Vector nodes = this.groups[this.groupIndex];
        int step = 1;
        if (backward) {
           // Adding size minus one steps back one place without going negative: with 4 nodes, pos
           // 0 goes to 3.
           step = nodes.size() - 1;
        }

        this.pos = (this.pos + step) % nodes.size();
        Node node = (Node)nodes.elementAt(this.pos);
        this.cursor.placeAt(this.owner.getCharacter(), node.x, node.y);
        node = this.owner.nodeForSlot(this.slot);
        this.cursor.highlight(node);
    }
}

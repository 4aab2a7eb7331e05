/*
 * Lets the acting player choose where the penguin in one slot moves, from a list of candidate
 * board nodes. enter hides the cursor, shows the title, puts the cursor on the candidate at the
 * current index and registers all candidates as targets. handleInput then runs once per frame:
 * without key 4 or 9 it only navigates, either by stepping through the list or by moving the free
 * cursor; with either key it commits a candidate through performMove and then finishAction. The
 * list must not be empty, since enter reads an entry from it at once.
 */
import java.util.Vector;

public final class ItemCycler extends Action
{

    private final Cursor cursor;
    private final Vector items;
    private final ScoreEntry actor;
    private final String title;
    private final byte slot;
    private int index;

    public ItemCycler(Cursor boardCursor, ScoreEntry owner, Vector candidates, byte slotIndex, String statusText)
    {
        index = 0;
        cursor = boardCursor;
        actor = owner;
        items = candidates;
        slot = slotIndex;
        title = statusText;
    }

    public final void enter()
    {
        cursor.setVisible(false);
        Display2.setIcons(0, -1);
        Display2.setStatusText(title);
        Node node = (Node)items.elementAt(index);
        cursor.placeAt(actor.getCharacter(), node.x, node.y);
        cursor.setTargets(items);
    }

    public final void handleInput(GameStats game)
    {
        if(!KeyInput.isPressed(4) && !KeyInput.isPressed(9))
        {
            if(SettingsMenu.isListMode())
            {
                if(KeyInput.isPressed(0))
                    moveIndex(-1);
                else
                if(KeyInput.isPressed(1))
                    moveIndex(1);
            } else
            {
                cursor.handleInput();
                Node selected;
                if((selected = cursor.getSelectedNode()) != null && items.contains(selected))
                    Display2.setLeftIcon(0);
                else
                    Display2.setLeftIcon(4);
            }
            // After every navigation step the slot's current node is highlighted again.
            Node target = actor.nodeForSlot(slot);
            cursor.highlight(target);
            return;
        }
        Node node;
        // A cursor pick outside the candidates, null included, shows a message and leaves the
        // action running.
        if(SettingsMenu.isListMode())
            node = (Node)items.elementAt(index);
        else
        if(!items.contains(node = cursor.getSelectedNode()))
            Display2.showMessage(null, LocaleStrings.getString(47));
        if(node != null && items.contains(node))
        {
            Display2.setStatusText(null);
            cursor.clearTargets();
            cursor.hide();
            cursor.setVisible(true);
            Node slotNode = actor.nodeForSlot(slot);
            game.performMove(actor, slotNode, node.x, node.y, slot);
            game.finishAction();
        }
    }

    public final void paint()
    {
    }

    public final void update(GameStats game)
    {
    }

    // cycles through the candidate nodes, wrapping at both ends
    private void moveIndex(int step)
    {
        // Adding the size keeps the dividend non-negative: with 5 items, index 0 and step -1 give
        // 4.
        index = (items.size() + index + step) % items.size();
        Node node = (Node)items.elementAt(index);
        cursor.placeAt(actor.getCharacter(), node.x, node.y);
        cursor.refresh();
    }
}

import java.util.Vector;

/**
 * Lets the player pick one of the candidate nodes, either by stepping through the list or by
 * moving the cursor freely, and then begins the actor's move there.
 */
public final class ItemCycler extends Action
{

    private final Cursor world;
    private final Vector items;
    private final ScoreEntry actor;
    private final String title;
    private final byte slot;
    private int index;

    public ItemCycler(Cursor cursor, ScoreEntry scoreentry, Vector vector, byte slotIndex, String s)
    {
        index = 0;
        world = cursor;
        actor = scoreentry;
        items = vector;
        slot = slotIndex;
        title = s;
    }

    public final void start()
    {
        world.setVisible(false);
        Display2.setSoftKeys(0, -1);
        Display2.setTitle(title);
        // The vector must not be empty; the marker starts on the first candidate.
        Node node = (Node)items.elementAt(index);
        world.showMarker(actor.getKind(), node.col, node.row);
        world.setHighlights(items);
    }

    public final void handleKeys(GameStats cursor)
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
                world.moveByKeys();
                Node selected;
                if((selected = world.getSelectedNode()) != null && items.contains(selected))
                    Display2.setHint(0);
                else
                    Display2.setHint(4);
            }
            // The target is refreshed every frame while the choice is still open.
            Node target = actor.nodeForSlot((int)slot);
            world.setTarget(target);
            return;
        }
        Object unused = null;
        Node node;
        if(SettingsMenu.isListMode())
            node = (Node)items.elementAt(index);
        else
        if(!items.contains(node = world.getSelectedNode()))
            Display2.showMessage(null, LocaleStrings.getString(47));
        if(node != null && items.contains(node))
        {
            Display2.setTitle(null);
            world.resetSelection();
            world.clearMarker();
            world.setVisible(true);
            Node slotNode = actor.nodeForSlot((int)slot);
            cursor.beginMove(actor, slotNode, node.col, node.row, slot);
            cursor.nextStep();
        }
    }

    public final void draw()
    {
    }

    public final void update(GameStats cursor)
    {
    }

    // cycles through the candidate nodes, wrapping at both ends
    private void moveIndex(int i1)
    {
        // Adding the size first keeps the index non-negative: from 0 with -1 over 5 items gives 4.
        index = (items.size() + index + i1) % items.size();
        Node node = (Node)items.elementAt(index);
        world.showMarker(actor.getKind(), node.col, node.row);
        world.refresh();
    }
}

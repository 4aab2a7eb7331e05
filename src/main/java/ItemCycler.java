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

    public final void enter()
    {
        world.setVisible(false);
        Display2.setIcons(0, -1);
        Display2.setStatusText(title);
        // The vector must not be empty; the marker starts on the first candidate.
        Node node = (Node)items.elementAt(index);
        world.placeAt(actor.getKind(), node.x, node.y);
        world.setTargets(items);
    }

    public final void handleInput(GameStats cursor)
    {
        if(!KeyInput.isPressed(4) && !KeyInput.isPressed(9))
        {
            if(SettingsMenu.isVibrationOn())
            {
                if(KeyInput.isPressed(0))
                    moveIndex(-1);
                else
                if(KeyInput.isPressed(1))
                    moveIndex(1);
            } else
            {
                world.handleInput();
                Node selected;
                if((selected = world.getSelectedNode()) != null && items.contains(selected))
                    Display2.setLeftIcon(0);
                else
                    Display2.setLeftIcon(4);
            }
            // The target is refreshed every frame while the choice is still open.
            Node target = actor.nodeForSlot((int)slot);
            world.highlight(target);
            return;
        }
        Object unused = null;
        Node node;
        if(SettingsMenu.isVibrationOn())
            node = (Node)items.elementAt(index);
        else
        if(!items.contains(node = world.getSelectedNode()))
            Display2.showMessage(null, LocaleStrings.getString(47));
        if(node != null && items.contains(node))
        {
            Display2.setStatusText(null);
            world.clearTargets();
            world.hide();
            world.setVisible(true);
            Node slotNode = actor.nodeForSlot((int)slot);
            cursor.performMove(actor, slotNode, node.x, node.y, slot);
            cursor.finishAction();
        }
    }

    public final void paint()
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
        world.placeAt(actor.getKind(), node.x, node.y);
        world.refresh();
    }
}

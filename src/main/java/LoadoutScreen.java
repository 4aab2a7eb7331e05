import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Edits four loadout slots; each slot has a kind (0 named with icon, 1 chosen option, 2 empty) and
 * the edit states hand values back to the static arrays when left.
 */
public final class LoadoutScreen
{

    private Menu mainMenu;
    private Menu dialogMenu;
    private Menu actionMenu;
    private Menu wheelMenu;
    private TextItem listItem;
    private TextItem cancelItem;
    private TextItem slots[] = new TextItem[4];
    // 0 slot list, 1 dialog, 2 kind choice, 3 option wheel, 4 icon wheel, 5 name entry
    private int state;
    private final TextPainter host;
    private String labels[];
    /**
     * Slot data is static so load, save and the builders work without an instance; all four arrays
     * must keep the same length.
     */
    private static int slotKinds[] = new int[4];
    private static String slotNames[] = new String[4];
    private static int slotValues[] = new int[4];
    private static String optionNames[];
    private static int slotIndices[] = new int[4];
    private final String pageNames[];
    private int cursor;
    private int wheelIndex;
    private String text;
    private int blinkTimer;
    private final int margin;
    private final int rowY;
    private final int labelX;
    private final int valueX;
    private final int rowTop;
    private final int labelY;

    public LoadoutScreen(Layout gamecontext, TextPainter textpainter)
    {
        cursor = -1;
        wheelIndex = -1;
        host = textpainter;
        labels = (new String[] {
            LocaleStrings.getString(127), LocaleStrings.getString(129), LocaleStrings.getString(130)
        });
        String defaults[] = LocaleStrings.getStringArray(101);
        // Only blank names take the defaults, so names kept from a load survive; the defaults
        // array must have at least four entries.
        for(int i1 = 0; i1 < slotNames.length; i1++)
            if(slotNames[i1].length() == 0)
                slotNames[i1] = defaults[i1];

        // optionNames and pageNames are read at wheelIndex and slotIndices, so both need at least
        // nine entries.
        optionNames = LocaleStrings.getStringArray(87);
        pageNames = LocaleStrings.getStringArray(102);
        Layout context = gamecontext;
        LoadoutScreen screen = this;
        Menu menu;
        (screen.mainMenu = menu = new Menu(null, 64, 80, 3, context)).style = 4;
        screen.listItem = TextItem.createIconItem(null, LocaleStrings.getString(125));
        screen.cancelItem = TextItem.createIconItem(null, LocaleStrings.getString(126));
        screen.slots[0] = TextItem.createListItem("", new String[1]);
        screen.slots[0].depth = 1;
        screen.slots[1] = TextItem.createListItem("", new String[1]);
        screen.slots[1].depth = 1;
        screen.slots[2] = TextItem.createListItem("", new String[1]);
        screen.slots[2].depth = 1;
        screen.slots[3] = TextItem.createListItem("", new String[1]);
        screen.slots[3].depth = 1;
        menu.addItem(screen.listItem);
        menu.addItem(screen.cancelItem);
        menu.addItem(screen.slots[0]);
        menu.addItem(screen.slots[1]);
        menu.addItem(screen.slots[2]);
        menu.addItem(screen.slots[3]);
        // With a line height of 12 the margin is 4 and rowTop is 20; the large icon row is centred
        // half an icon height below rowTop.
        margin = host.height / 3;
        rowTop = (margin << 1) + host.height;
        int j1 = Display2.getPortraitImage(0, true).getHeight() >> 1;
        rowY = rowTop + j1;
        labelY = rowY + j1 + margin;
        labelX = margin;
        valueX = 123;
        int i2 = labelY + host.height + margin;
        // The scroller fills the space from below the label row down to two pixels above image 5
        // at the bottom of a 160 pixel screen.
        wheelMenu = Menu.createScroller(null, 5, i2, 117, 160 - Display2.getGuiImage(5).getHeight() - 2 - i2, gamecontext);
        wheelMenu.style = 4;
        actionMenu = Menu.createPanel(null, 64, Menu.panelY, 117, 17, gamecontext);
        actionMenu.style = 4;
    }

    public static int getFirstValue()
    {
        return slotValues[0];
    }

    /**
     * Empty slots (kind 2) are skipped, so the result holds one name per used slot in slot order;
     * the first pass sizes the array exactly.
     */
    public static String[] getActiveNames()
    {
        Object unused = null;
        int i1 = 0;
        for(int j1 = 0; j1 < slotKinds.length; j1++)
            i1 += slotKinds[j1] != 2 ? 1 : 0;

        String names[] = new String[i1];
        int k1 = 0;
        for(int l1 = 0; l1 < slotKinds.length; l1++)
            switch(slotKinds[l1])
            {
            case 0:
                names[k1++] = slotNames[l1];
                break;

            case 1:
                names[k1++] = optionNames[slotIndices[l1]];
                break;
            }

        return names;
    }

    /**
     * Builds one entry per non-empty slot, all sharing the count value looked up for how many
     * slots are used; Board.countValues must cover indices 0 to 4.
     */
    public static ScoreEntry[] buildSlotItems()
    {
        int i1 = 0;
        for(int j1 = 0; j1 < slotKinds.length; j1++)
            i1 += slotKinds[j1] != 2 ? 1 : 0;

        int k1 = Board.countValues[i1];
        ScoreEntry entries[] = new ScoreEntry[i1];
        int l1 = 0;
        for(int i2 = 0; i2 < slotKinds.length; i2++)
        {
            Object unused = null;
            switch(slotKinds[i2])
            {
            case 0:
                DefaultTile tile = new DefaultTile(slotNames[i2], k1, slotValues[i2]);
                entries[l1++] = tile;
                break;

            case 1:
                ImageUnit unit = new ImageUnit(optionNames[slotIndices[i2]], k1, slotIndices[i2]);
                entries[l1++] = unit;
                break;
            }
        }

        return entries;
    }

    public final void openMain(int i1, boolean flag)
    {
        setState(0, flag);
    }

    /**
     * Reads names and values interleaved, then kinds, then indices; this order must match save
     * exactly.
     */
    public static void load(DataInputStream datainputstream)
        throws IOException
    {
        for(int i1 = 0; i1 < slotNames.length; i1++)
        {
            slotNames[i1] = datainputstream.readUTF();
            // Values, kinds and indices are stored as single signed bytes, so they must stay
            // within -128 to 127.
            slotValues[i1] = datainputstream.readByte();
        }

        for(int j1 = 0; j1 < slotKinds.length; j1++)
            slotKinds[j1] = datainputstream.readByte();

        for(int k1 = 0; k1 < slotIndices.length; k1++)
            slotIndices[k1] = datainputstream.readByte();

    }

    public static void save(DataOutputStream dataoutputstream)
        throws IOException
    {
        for(int i1 = 0; i1 < slotNames.length; i1++)
        {
            dataoutputstream.writeUTF(slotNames[i1]);
            dataoutputstream.writeByte(slotValues[i1]);
        }

        for(int j1 = 0; j1 < slotKinds.length; j1++)
            dataoutputstream.writeByte(slotKinds[j1]);

        for(int k1 = 0; k1 < slotIndices.length; k1++)
            dataoutputstream.writeByte(slotIndices[k1]);

    }

    public final void onKey()
    {
        switch(state)
        {
        case 0:
            if(KeyInput.isPressed(10))
            {
                leaveState();
                Display2.switchState(4, true);
                break;
            }
            // The item is read before handleKeys so the choice acts on the entry that was selected
            // when the key came in.
            TextItem item = mainMenu.getSelected();
            if(mainMenu.handleInput())
            {
                if(item == listItem)
                {
                    leaveState();
                    Display2.changeState(7);
                    break;
                }
                if(item == cancelItem)
                    setState(1, false);
                else
                    selectItem(item);
                break;
            }
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                selectItem(item);
                break;
            }
            if(item == listItem || item == cancelItem)
                Display2.setLeftIcon(0);
            else
                Display2.setLeftIcon(5);
            break;

        case 1:
            if(KeyInput.isPressed(10))
            {
                setState(0, true);
                break;
            }
            dialogMenu.handleInput();
            break;

        case 2:
            if(KeyInput.isPressed(10))
            {
                setState(0, true);
                break;
            }
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                // Kind 0 goes to the icon wheel (which then leads to name entry), kind 1 to the
                // option wheel, and an empty slot just returns to the list.
                switch(slotKinds[cursor])
                {
                case 0:
                    setState(4, false);
                    break;

                case 1:
                    setState(3, false);
                    break;

                case 2:
                    setState(0, true);
                    break;
                }
                break;
            }
            // the first two slots cannot be left empty (kind 2)
            if(KeyInput.isPressed(0))
            {
                // Cycling wraps within 0 to 1 for the first two slots and 0 to 2 for the rest, so
                // an existing kind above the limit is reset when stepped up.
                if(--slotKinds[cursor] < 0)
                    slotKinds[cursor] = cursor < 2 ? 1 : 2;
                refreshItem(slotKinds[cursor]);
                break;
            }
            if(KeyInput.isPressed(1))
            {
                if(++slotKinds[cursor] > (cursor < 2 ? 1 : 2))
                    slotKinds[cursor] = 0;
                refreshItem(slotKinds[cursor]);
                break;
            } else
            {
                actionMenu.handleInput();
                break;
            }

        case 3:
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                // Entry 8 can only be confirmed once the board is unlocked; until then confirming
                // just shows a message and the state stays put.
                if(wheelIndex == 8 && !Board.isUnlocked())
                    Display2.showMessage(LocaleStrings.getString(126), LocaleStrings.getString(134));
                else
                    setState(0, true);
                break;
            }
            if(moveWheel())
            {
                text = optionNames[wheelIndex];
                buildPageItems();
                if(wheelIndex == 8 && !Board.isUnlocked())
                    Display2.setLeftIcon(4);
                else
                    Display2.setLeftIcon(0);
            } else
            {
                wheelMenu.handleInput();
            }
            break;

        case 4:
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                if(wheelIndex == 8 && !Board.isUnlocked())
                    Display2.showMessage(LocaleStrings.getString(126), LocaleStrings.getString(131));
                else
                    setState(5, false);
                break;
            }
            if(moveWheel())
            {
                if(wheelIndex == 8 && !Board.isUnlocked())
                    Display2.setLeftIcon(4);
                else
                    Display2.setLeftIcon(0);
            }
            break;

        case 5:
            String s = KeyInput.getText();
            boolean flag;
            // While input is still changing or no confirm key is pressed, the hint tells whether
            // the text is empty; confirming an empty name shows a message instead of accepting it.
            if((flag = KeyInput.updateInput(Display2.timeStep)) || !KeyInput.isPressed(9) && !KeyInput.isPressed(4))
            {
                if(s.length() < 1)
                {
                    Display2.setLeftIcon(4);
                } else
                {
                    Display2.setLeftIcon(0);
                    return;
                }
            } else
            if(s.length() < 1)
                Display2.showMessage(LocaleStrings.getString(132), LocaleStrings.getString(133));
            else
            {
                // takeText ends the input; setState then leaves state 5, which writes text into
                // the slot name.
                text = KeyInput.takeText();
                setState(0, true);
            }
            break;
        }
    }

    private void selectItem(TextItem item)
    {
        // Slot 0 always goes straight to the icon wheel because its kind choice is never offered.
        for(int i1 = 0; i1 < slots.length; i1++)
            if(item == slots[i1])
            {
                cursor = i1;
                if(i1 == 0)
                    setState(4, false);
                else
                    setState(2, false);
            }

    }

    // steps the nine-entry wheel left or right
    private boolean moveWheel()
    {
        if(KeyInput.isPressed(0))
        {
            // Adding 9 before the modulo keeps the result non-negative: from 0, stepping left
            // gives 8.
            wheelIndex = (wheelIndex - 1 + 9) % 9;
            return true;
        }
        if(KeyInput.isPressed(1))
        {
            wheelIndex = (wheelIndex + 1) % 9;
            return true;
        }
        return false;
    }

    public final void paint()
    {
        Graphics graphics = Display2.screenGraphics;
        switch(state)
        {
        case 0:
        default:
            break;

        case 2:
            Display2.menuStyle.drawMenu(graphics, actionMenu);
            break;

        case 3:
            // Titles are centred at x 64, the middle of a 128 pixel wide screen.
            host.drawString(graphics, LocaleStrings.getString(138), 64, margin, 17);
            drawWheel(true);
            host.drawString(graphics, LocaleStrings.getString(139), labelX, labelY, 20);
            host.drawString(graphics, text, valueX, labelY, 24);
            break;

        case 4:
            host.drawString(graphics, LocaleStrings.getString(135), 64, margin, 17);
            drawWheel(true);
            break;

        case 5:
            host.drawString(graphics, LocaleStrings.getString(136), 64, margin, 17);
            drawWheel(false);
            int i1 = margin;
            // j1 is the field width inside both margins; mode names are right-aligned at its right
            // edge, one line below the text.
            int j1 = 128 - (margin << 1);
            int k1 = host.height + margin;
            int l1 = labelY;
            String s = KeyInput.getText();
            host.drawString(graphics, s, i1 << 1, l1, 20);
            // The pending character and caret follow the text, up to the field's right edge.
            int i2 = Math.min(host.textWidth(s), host.fieldWidth);
            if(KeyInput.getPendingChar() != null)
                host.drawString(graphics, KeyInput.getPendingChar(), (i1 << 1) + i2, l1, 20);
            // caret blinks with a 500 ms period
            blinkTimer += Display2.timeStep;
            if(blinkTimer > 500)
                blinkTimer -= 500;
            if(blinkTimer < 250)
                host.drawString(graphics, LocaleStrings.getString(137), (i1 << 1) + i2, l1, 20);
            host.drawString(graphics, KeyInput.modeNames[KeyInput.getMode()], i1 + j1, labelY + k1, 24);
            break;
        }
    }

    private void drawWheel(boolean flag)
    {
        Display2.screenGraphics.drawImage(Display2.getPortraitImage(wheelIndex, true), 64, rowY, 3);
        int i1 = Display2.getPortraitImage(0, true).getWidth() >> 1;
        if(flag)
        {
            Display2.screenGraphics.drawImage(Display2.getGuiImage(15), 64 - i1 - Display2.pulsePhase, rowY, 10);
            Display2.screenGraphics.drawImage(Display2.getGuiImage(16), 64 + i1 + Display2.pulsePhase, rowY, 6);
        }
        // Each side holds three neighbour icons spaced evenly over the space left of the centre
        // icon; with a 32 pixel icon, i1 is 16 and the spacing is 12.
        int j1 = (64 - i1) / 4;
        int k1 = margin + j1 / 2;
        for(int l1 = -3; l1 <= -1; l1++)
        {
            // Adding 9 keeps the index non-negative before the modulo for offsets down to -3.
            int j2 = (wheelIndex + l1 + 9) % 9;
            Display2.screenGraphics.drawImage(Display2.getPortraitImage(j2, false), k1, rowY, 3);
            k1 += j1;
        }

        k1 = 128 - margin - j1 / 2;
        for(int i2 = 3; i2 >= 1; i2--)
        {
            int k2 = (wheelIndex + i2 + 9) % 9;
            Display2.screenGraphics.drawImage(Display2.getPortraitImage(k2, false), k1, rowY, 3);
            k1 -= j1;
        }

    }

    private void buildPageItems()
    {
        wheelMenu.clear();
        TextItem item = TextItem.createIconItem(null, LocaleStrings.getString(141));
        int i1;
        // Entry 8 shows four markers; the others show 1, 2 or 3 by their third of the wheel, e.g.
        // index 5 gives 2.
        if(wheelIndex == 8)
            i1 = 4;
        else
            i1 = wheelIndex / 3 + 1;
        item.params = new Image[i1];
        for(int j1 = 0; j1 < i1; j1++)
            item.params[j1] = Display2.getGuiImage(19);

        wheelMenu.addItem(item);
        wheelMenu.addItem(TextItem.createTextItem(pageNames[wheelIndex]));
    }

    private void refreshItem(int i1)
    {
        actionMenu.title = labels[i1];
        actionMenu.clear();
        String s = null;
        switch(i1)
        {
        case 0:
            s = LocaleStrings.getString(142);
            break;

        case 1:
            s = LocaleStrings.getString(143);
            break;

        case 2:
            s = LocaleStrings.getString(145);
            break;
        }
        actionMenu.addItem(TextItem.createTextItem(s));
    }

    private void setState(int i1, boolean flag)
    {
        // Direction is set before leaving the old state so its close runs with the new transition
        // direction.
        Layout.direction = flag ? -1 : 1;
        // The old state stores its edit before the new one reads slot data.
        leaveState();
        switch(i1)
        {
        case 0:
            Display2.setIcons(0, 2);
            for(int j1 = 0; j1 < slots.length; j1++)
            {
                int k1 = j1;
                LoadoutScreen screen = this;
                String s = null;
                Image image = null;
                String s1 = null;
                String s2 = String.valueOf(k1 + 1);
                switch(slotKinds[k1])
                {
                case 0:
                    s = LocaleStrings.getString(127);
                    s1 = slotNames[k1];
                    image = Display2.getPortraitImage(slotValues[k1], false);
                    break;

                case 1:
                    s = LocaleStrings.getString(129);
                    s1 = optionNames[slotIndices[k1]];
                    image = Display2.getPortraitImage(slotIndices[k1], false);
                    break;

                case 2:
                    s = LocaleStrings.getString(140);
                    s1 = LocaleStrings.getString(130);
                    image = Display2.getGuiImage(17);
                    break;
                }
                String args[] = {
                    s2, s1
                };
                // The list row text is built from the slot number and its name or option, e.g. "2"
                // and the option name for slot index 1.
                String s3 = LocaleStrings.formatArgs(2, args);
                screen.slots[k1].text = s3;
                screen.slots[k1].icon = image;
                screen.slots[k1].args[0] = s;
            }

            mainMenu.open();
            break;

        case 1:
            dialogMenu = Display2.createDialog(LocaleStrings.getString(126), LocaleStrings.getString(146), false);
            dialogMenu.open();
            Display2.setIcons(-1, 2);
            break;

        case 2:
            refreshItem(slotKinds[cursor]);
            actionMenu.open();
            Display2.setIcons(0, -1);
            break;

        case 3:
            // The wheel starts at the slot's saved entry; leaveState writes it back on exit.
            wheelIndex = slotIndices[cursor];
            text = optionNames[slotIndices[cursor]];
            buildPageItems();
            wheelMenu.open();
            Display2.setIcons(0, -1);
            break;

        case 4:
            // In state 4 the wheel chooses the icon value, not the option index.
            wheelIndex = slotValues[cursor];
            text = slotNames[cursor];
            Display2.setIcons(0, -1);
            break;

        case 5:
            // The name starts from the current slot name, limited to 10 characters.
            KeyInput.beginInput(text, 10, 4);
            Display2.setIcons(0, 6);
            break;
        }
        // The state is changed only after setup, so leaveState above still saw the previous state.
        state = i1;
    }

    // stores the edited value of the current state and closes its menu
    private void leaveState()
    {
        switch(state)
        {
        case 0:
            mainMenu.close();
            break;

        case 1:
            dialogMenu.close();
            dialogMenu = null;
            break;

        case 2:
            actionMenu.close();
            break;

        case 3:
            // Leaving always commits the wheel position, even when backing out.
            slotIndices[cursor] = wheelIndex;
            wheelMenu.close();
            break;

        case 4:
            slotValues[cursor] = wheelIndex;
            break;

        case 5:
            slotNames[cursor] = text;
            break;
        }
        Display2.setIcons(-1, -1);
    }

    /**
     * Blank names make the constructor fill in localized defaults; slot 0 is named, slot 1 uses
     * option 0, and slots 2 and 3 start empty.
     */
    public static void resetDefaults()
    {
        for(int i1 = 0; i1 < slotNames.length; i1++)
            slotNames[i1] = "";

        slotValues[0] = 4;
        slotValues[1] = 5;
        slotValues[2] = 6;
        slotValues[3] = 7;
        slotKinds[0] = 0;
        slotKinds[1] = 1;
        slotKinds[2] = 2;
        slotKinds[3] = 2;
        slotIndices[0] = 0;
        slotIndices[1] = 0;
        slotIndices[2] = 1;
        slotIndices[3] = 2;
    }
}

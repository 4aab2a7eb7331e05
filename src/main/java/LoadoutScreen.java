/*
 * Runs the player setup screen as a six-state machine, with onKey handling input and paint
 * drawing. Every change of state goes through setState, which first calls leaveState so the value
 * edited in the old state is written to the static slot arrays before the new state reads them.
 * Those static arrays outlive any one screen: load and save stream them in a fixed order,
 * resetDefaults fills them, and getActiveNames and buildPlayers turn the non-empty slots into the
 * names and entries a game uses. The slot list leads to a dialog, a kind choice, a character wheel
 * and, for a person, name entry.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Edits the four player slots; each slot has a kind (0 a person, 1 the computer, 2 empty) and
 * the edit states hand values back to the static arrays when left.
 */
public final class LoadoutScreen
{

    private Menu mainMenu;
    private Menu infoDialog;
    private Menu kindMenu;
    private Menu wheelMenu;
    private TextItem nextItem;
    private TextItem infoItem;
    private TextItem slots[] = new TextItem[4];
    // 0 slot list, 1 dialog, 2 kind choice, 3 computer's character wheel, 4 person's character wheel, 5 name entry
    private int state;
    private final TextPainter font;
    /**
     * Row labels indexed by slot kind, read by refreshKindMenu for the kind panel's title.
     */
    private String kindLabels[];
    private static int slotKinds[] = new int[4];
    /**
     * Must hold four non-null strings before a screen is built, since the constructor reads their
     * lengths; resetDefaults and load both fill it.
     */
    private static String slotNames[] = new String[4];
    /**
     * Wheel positions 0 to 8 of each slot's person character; the computer character is kept apart
     * in computerCharacters, so switching kind keeps both.
     */
    private static int personCharacters[] = new int[4];
    private static String characterNames[];
    private static int computerCharacters[] = new int[4];
    private final String descriptions[];
    /**
     * -1 until a slot row is chosen; states 2 to 5 index the static arrays with it.
     */
    private int editedSlot;
    private int wheelIndex;
    /**
     * Working value of the current state: the computer's character name in state 3, the slot name
     * in states 4 and 5; leaveState copies it into slotNames only when leaving state 5.
     */
    private String text;
    private int blinkTimer;
    private final int margin;
    private final int rowY;
    private final int labelX;
    private final int valueX;
    private final int rowTop;
    private final int labelY;

    public LoadoutScreen(Layout layout, TextPainter painter)
    {
        editedSlot = -1;
        wheelIndex = -1;
        font = painter;
        kindLabels = (new String[] {
            LocaleStrings.getString(127), LocaleStrings.getString(129), LocaleStrings.getString(130)
        });
        String defaults[] = LocaleStrings.getStringArray(101);
        // Blank names are replaced by the localized defaults, so the default array needs at least
        // four entries.
        for(int slot = 0; slot < slotNames.length; slot++)
            if(slotNames[slot].length() == 0)
                slotNames[slot] = defaults[slot];

        // characterNames and descriptions are read at wheelIndex and computerCharacters, so both
        // need at least nine entries.
        characterNames = LocaleStrings.getStringArray(87);
        descriptions = LocaleStrings.getStringArray(102);
        (mainMenu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, layout)).align = Graphics.LEFT;
        nextItem = TextItem.createIconItem(null, LocaleStrings.getString(125));
        infoItem = TextItem.createIconItem(null, LocaleStrings.getString(126));
        // Each slot row carries one argument, filled with the kind label by setState(0).
        slots[0] = TextItem.createListItem("", new String[1]);
        slots[0].valueLines = 1;
        slots[1] = TextItem.createListItem("", new String[1]);
        slots[1].valueLines = 1;
        slots[2] = TextItem.createListItem("", new String[1]);
        slots[2].valueLines = 1;
        slots[3] = TextItem.createListItem("", new String[1]);
        slots[3].valueLines = 1;
        // Item order fixes the list: the next and info entries come before the four slot rows.
        mainMenu.addItem(nextItem);
        mainMenu.addItem(infoItem);
        mainMenu.addItem(slots[0]);
        mainMenu.addItem(slots[1]);
        mainMenu.addItem(slots[2]);
        mainMenu.addItem(slots[3]);
        // Vertical layout: with a font height of 12 and a 32 pixel portrait, margin is 4, rowTop
        // 20, rowY 36 and labelY 56.
        margin = font.height / 3;
        rowTop = (margin << 1) + font.height;
        int halfIcon = Display2.getPortraitImage(0, true).getHeight() >> 1;
        rowY = rowTop + halfIcon;
        labelY = rowY + halfIcon + margin;
        labelX = margin;
        valueX = 123;
        // The description scroller starts one line below the label and ends 2 pixels above the gui
        // image at the bottom of a 160 pixel high area.
        int scrollerTop = labelY + font.height + margin;
        wheelMenu = Menu.createScroller(null, 5, scrollerTop, 117, 160 - Display2.getGuiImage(5).getHeight() - 2 - scrollerTop, layout);
        wheelMenu.align = Graphics.LEFT;
        kindMenu = Menu.createPanel(null, 64, Menu.panelY, 117, 17, layout);
        kindMenu.align = Graphics.LEFT;
    }

    public static int getFirstCharacter()
    {
        // Reads slot 0's person character whatever that slot's kind is.
        return personCharacters[0];
    }

    public static String[] getActiveNames()
    {
        // Two passes: the first counts slots of kind 0 or 1, the second fills them in slot order,
        // so kinds {0, 1, 2, 2} give two names.
        int count = 0;
        for(int slot = 0; slot < slotKinds.length; slot++)
            count += slotKinds[slot] != 2 ? 1 : 0;

        String names[] = new String[count];
        int index = 0;
        for(int slot = 0; slot < slotKinds.length; slot++)
            switch(slotKinds[slot])
            {
            case 0:
                names[index++] = slotNames[slot];
                break;

            case 1:
                // A computer slot is named after its character, not after its stored slot name.
                names[index++] = characterNames[computerCharacters[slot]];
                break;
            }

        return names;
    }

    /**
     * Builds one entry per non-empty slot, all sharing the count value looked up for how many
     * slots are used; Board.penguinsPerPlayer must cover indices 0 to 4.
     */
    public static ScoreEntry[] buildPlayers()
    {
        int count = 0;
        for(int slot = 0; slot < slotKinds.length; slot++)
            count += slotKinds[slot] != 2 ? 1 : 0;

        int penguins = Board.penguinsPerPlayer[count];
        ScoreEntry entries[] = new ScoreEntry[count];
        int index = 0;
        for(int slot = 0; slot < slotKinds.length; slot++)
        {
            switch(slotKinds[slot])
            {
            // Person slots become a DefaultTile with the typed name and person character; computer
            // slots become an ImageUnit named after and built from the computer character.
            case 0:
                DefaultTile tile = new DefaultTile(slotNames[slot], penguins, personCharacters[slot]);
                entries[index++] = tile;
                break;

            case 1:
                ImageUnit unit = new ImageUnit(characterNames[computerCharacters[slot]], penguins, computerCharacters[slot]);
                entries[index++] = unit;
                break;
            }
        }

        return entries;
    }

    /**
     * The first argument is not read; backwards only sets the layout direction of the move into
     * the slot list.
     */
    public final void openMain(int ignored, boolean backwards)
    {
        setState(0, backwards);
    }

    /**
     * Reads four name and person character pairs, then four kinds, then four computer characters;
     * the order must match save byte for byte. Values come back as signed bytes, which holds their
     * 0 to 8 and 0 to 2 ranges.
     */
    public static void load(DataInputStream stream)
        throws IOException
    {
        for(int slot = 0; slot < slotNames.length; slot++)
        {
            slotNames[slot] = stream.readUTF();
            personCharacters[slot] = stream.readByte();
        }

        for(int slot = 0; slot < slotKinds.length; slot++)
            slotKinds[slot] = stream.readByte();

        for(int slot = 0; slot < computerCharacters.length; slot++)
            computerCharacters[slot] = stream.readByte();

    }

    /**
     * Writes the layout load expects; writeByte keeps only the low eight bits of each value.
     */
    public static void save(DataOutputStream stream)
        throws IOException
    {
        for(int slot = 0; slot < slotNames.length; slot++)
        {
            stream.writeUTF(slotNames[slot]);
            stream.writeByte(personCharacters[slot]);
        }

        for(int slot = 0; slot < slotKinds.length; slot++)
            stream.writeByte(slotKinds[slot]);

        for(int slot = 0; slot < computerCharacters.length; slot++)
            stream.writeByte(computerCharacters[slot]);

    }

    /**
     * Handles one round of input for the current state; keys 9 and 4 confirm and key 10 backs out
     * where the state supports it.
     */
    public final void onKey()
    {
        switch(state)
        {
        case 0:
            if(KeyInput.isPressed(10))
            {
                // leaveState closes the main menu before the screen switches away, since setState
                // is not used on this path.
                leaveState();
                Display2.switchState(Display2.STATE_PLAY_MENU, true);
                break;
            }
            // The item is read before handleInput so the choice acts on the entry that was selected
            // when the key came in.
            TextItem item = mainMenu.getSelected();
            if(mainMenu.handleInput())
            {
                if(item == nextItem)
                {
                    leaveState();
                    Display2.changeState(Display2.STATE_GAME_SETUP);
                    break;
                }
                if(item == infoItem)
                    setState(1, false);
                else
                    selectItem(item);
                break;
            }
            // Keys 9 and 4 also open a slot row when the menu did not act on them; on the next or
            // info entry selectItem does nothing.
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                selectItem(item);
                break;
            }
            if(item == nextItem || item == infoItem)
                Display2.setLeftIcon(0);
            else
                Display2.setLeftIcon(5);
            break;

        case 1:
            if(KeyInput.isPressed(10))
            {
                // Going back closes the dialog and drops it through leaveState.
                setState(0, true);
                break;
            }
            infoDialog.handleInput();
            break;

        case 2:
            if(KeyInput.isPressed(10))
            {
                setState(0, true);
                break;
            }
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                // Kind 0 goes to the person's character wheel (which then leads to name entry), kind 1
                // to the computer's character wheel, and an empty slot just returns to the list.
                switch(slotKinds[editedSlot])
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
                // Stepping down wraps below 0: slot 0 at kind 0 goes to 1, slot 3 at kind 0 goes
                // to 2.
                if(--slotKinds[editedSlot] < 0)
                    slotKinds[editedSlot] = editedSlot < 2 ? 1 : 2;
                refreshKindMenu(slotKinds[editedSlot]);
                break;
            }
            if(KeyInput.isPressed(1))
            {
                // Stepping up wraps to 0 past the slot's limit: slot 1 at kind 1 goes to 0, slot 2
                // at kind 2 goes to 0.
                if(++slotKinds[editedSlot] > (editedSlot < 2 ? 1 : 2))
                    slotKinds[editedSlot] = 0;
                refreshKindMenu(slotKinds[editedSlot]);
                break;
            } else
            {
                // Other keys go to the panel, which holds the kind's description.
                kindMenu.handleInput();
                break;
            }

        case 3:
            if(KeyInput.isPressed(9) || KeyInput.isPressed(4))
            {
                // Index 8 cannot be confirmed while Board.isNinthUnlocked is false; the state
                // stays and a message is shown, so a locked character never reaches
                // computerCharacters.
                if(wheelIndex == 8 && !Board.isNinthUnlocked())
                    Display2.showMessage(LocaleStrings.getString(126), LocaleStrings.getString(134));
                else
                    setState(0, true);
                break;
            }
            // A wheel step also changes the shown name and rebuilds the description page; other
            // keys scroll that page.
            if(moveWheel())
            {
                text = characterNames[wheelIndex];
                buildPageItems();
                if(wheelIndex == 8 && !Board.isNinthUnlocked())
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
                // Same lock check as the computer wheel; a confirmed choice moves on to name
                // entry, and leaving state 4 stores the character.
                if(wheelIndex == 8 && !Board.isNinthUnlocked())
                    Display2.showMessage(LocaleStrings.getString(126), LocaleStrings.getString(131));
                else
                    setState(5, false);
                break;
            }
            if(moveWheel())
            {
                if(wheelIndex == 8 && !Board.isNinthUnlocked())
                    Display2.setLeftIcon(4);
                else
                    Display2.setLeftIcon(0);
            }
            break;

        case 5:
            // name is read before updateInput, so the checks below use the text as it stood before
            // this call's input.
            String name = KeyInput.getText();
            // While updateInput returns true, or until a confirm key arrives, entry stays open and
            // only the left icon follows whether the name is empty.
            if(KeyInput.updateInput(Display2.timeStep) || !KeyInput.isPressed(9) && !KeyInput.isPressed(4))
            {
                if(name.length() < 1)
                {
                    Display2.setLeftIcon(4);
                } else
                {
                    Display2.setLeftIcon(0);
                    return;
                }
            } else
            if(name.length() < 1)
                Display2.showMessage(LocaleStrings.getString(132), LocaleStrings.getString(133));
            else
            {
                // The taken text is written to slotNames by leaveState inside setState; an empty
                // name never gets here, as it only raises a message.
                text = KeyInput.takeText();
                setState(0, true);
            }
            break;
        }
    }

    /**
     * Only the four slot rows react: slot 0 goes straight to the person wheel and never reaches
     * the kind choice, so its kind stays as loaded or reset.
     */
    private void selectItem(TextItem item)
    {
        for(int slot = 0; slot < slots.length; slot++)
            if(item == slots[slot])
            {
                editedSlot = slot;
                if(slot == 0)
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
            // Adding 9 keeps the result non-negative: 0 steps back to 8.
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
            Display2.menuStyle.drawMenu(graphics, kindMenu);
            break;

        case 3:
            // The computer wheel shows a title, the wheel with arrows, and the label with the
            // character name right-aligned at valueX.
            font.drawString(graphics, LocaleStrings.getString(138), 64, margin, Graphics.HCENTER | Graphics.TOP);
            drawWheel(true);
            font.drawString(graphics, LocaleStrings.getString(139), labelX, labelY, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, text, valueX, labelY, Graphics.RIGHT | Graphics.TOP);
            break;

        case 4:
            font.drawString(graphics, LocaleStrings.getString(135), 64, margin, Graphics.HCENTER | Graphics.TOP);
            drawWheel(true);
            break;

        case 5:
            font.drawString(graphics, LocaleStrings.getString(136), 64, margin, Graphics.HCENTER | Graphics.TOP);
            drawWheel(false);
            // innerWidth is the field width inside both margins; mode names are right-aligned at its right
            // edge, one line below the text.
            int innerWidth = 128 - (margin << 1);
            int lineStep = font.height + margin;
            String name = KeyInput.getText();
            font.drawString(graphics, name, margin << 1, labelY, Graphics.TOP | Graphics.LEFT);
            // The pending character and caret follow the text, up to the field's right edge.
            int textOffset = Math.min(font.textWidth(name), font.fieldWidth);
            if(KeyInput.getPendingChar() != null)
                font.drawString(graphics, KeyInput.getPendingChar(), (margin << 1) + textOffset, labelY, Graphics.TOP | Graphics.LEFT);
            // caret blinks with a 500 ms period
            blinkTimer += Display2.timeStep;
            // With steps of 40, the timer goes from 480 to 520, drops to 20 and shows the caret
            // again; it is drawn in the first 250 of every 500.
            if(blinkTimer > 500)
                blinkTimer -= 500;
            if(blinkTimer < 250)
                font.drawString(graphics, LocaleStrings.getString(137), (margin << 1) + textOffset, labelY, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, KeyInput.modeNames[KeyInput.getMode()], margin + innerWidth, labelY + lineStep, Graphics.RIGHT | Graphics.TOP);
            break;
        }
    }

    private void drawWheel(boolean withArrows)
    {
        // The selected portrait sits at the centre; the arrow images move outward by pulsePhase.
        Display2.screenGraphics.drawImage(Display2.getPortraitImage(wheelIndex, true), 64, rowY, Graphics.HCENTER | Graphics.VCENTER);
        int halfWidth = Display2.getPortraitImage(0, true).getWidth() >> 1;
        if(withArrows)
        {
            Display2.screenGraphics.drawImage(Display2.getGuiImage(15), 64 - halfWidth - Display2.pulsePhase, rowY, Graphics.VCENTER | Graphics.RIGHT);
            Display2.screenGraphics.drawImage(Display2.getGuiImage(16), 64 + halfWidth + Display2.pulsePhase, rowY, Graphics.VCENTER | Graphics.LEFT);
        }
        // Each side holds three neighbour icons spaced evenly over the space left of the centre
        // icon; with a 32 pixel icon, halfWidth is 16 and the spacing is 12.
        int spacing = (64 - halfWidth) / 4;
        // Left neighbours are drawn from the left margin inward and right ones from the right edge
        // inward, so offsets -1 and 1 end up next to the centre; with margin 4 and spacing 12 the
        // left icons sit at x 10, 22 and 34.
        int iconX = margin + spacing / 2;
        for(int offset = -3; offset <= -1; offset++)
        {
            // Adding 9 keeps the index non-negative: wheelIndex 0 with offset -3 gives 6.
            int index = (wheelIndex + offset + 9) % 9;
            Display2.screenGraphics.drawImage(Display2.getPortraitImage(index, false), iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
            iconX += spacing;
        }

        iconX = 128 - margin - spacing / 2;
        for(int offset = 3; offset >= 1; offset--)
        {
            int index = (wheelIndex + offset + 9) % 9;
            Display2.screenGraphics.drawImage(Display2.getPortraitImage(index, false), iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
            iconX -= spacing;
        }

    }

    private void buildPageItems()
    {
        wheelMenu.clear();
        TextItem item = TextItem.createIconItem(null, LocaleStrings.getString(141));
        int markers;
        // Marker count grows by one per three wheel positions: 0 to 2 give 1, 3 to 5 give 2, 6 and
        // 7 give 3, and 8 is set to 4.
        if(wheelIndex == 8)
            markers = 4;
        else
            markers = wheelIndex / 3 + 1;
        item.trailingImages = new Image[markers];
        for(int i = 0; i < markers; i++)
            item.trailingImages[i] = Display2.getGuiImage(19);

        wheelMenu.addItem(item);
        wheelMenu.addItem(TextItem.createTextItem(descriptions[wheelIndex]));
    }

    private void refreshKindMenu(int kind)
    {
        kindMenu.title = kindLabels[kind];
        kindMenu.clear();
        String description = null;
        switch(kind)
        {
        case 0:
            description = LocaleStrings.getString(142);
            break;

        case 1:
            description = LocaleStrings.getString(143);
            break;

        case 2:
            description = LocaleStrings.getString(145);
            break;
        }
        kindMenu.addItem(TextItem.createTextItem(description));
    }

    private void setState(int newState, boolean backwards)
    {
        // Layout.direction is set first, so it is already in place when leaveState closes the old
        // state's menu and the new menu opens.
        Layout.direction = backwards ? -1 : 1;
        leaveState();
        switch(newState)
        {
        // The list rows are rebuilt from the static arrays every time, so values stored by
        // leaveState just above show at once. Each row text is format 2 filled with the slot
        // number counted from 1 and the name; an empty slot shows the empty-kind label as its
        // name.
        case 0:
            Display2.setIcons(0, 2);
            for(int slot = 0; slot < slots.length; slot++)
            {
                String kindLabel = null;
                Image image = null;
                String name = null;
                String number = String.valueOf(slot + 1);
                switch(slotKinds[slot])
                {
                case 0:
                    kindLabel = LocaleStrings.getString(127);
                    name = slotNames[slot];
                    image = Display2.getPortraitImage(personCharacters[slot], false);
                    break;

                case 1:
                    kindLabel = LocaleStrings.getString(129);
                    name = characterNames[computerCharacters[slot]];
                    image = Display2.getPortraitImage(computerCharacters[slot], false);
                    break;

                case 2:
                    kindLabel = LocaleStrings.getString(140);
                    name = LocaleStrings.getString(130);
                    image = Display2.getGuiImage(17);
                    break;
                }
                String args[] = {
                    number, name
                };
                String rowText = LocaleStrings.formatArgs(2, args);
                slots[slot].text = rowText;
                slots[slot].icon = image;
                slots[slot].args[0] = kindLabel;
            }

            mainMenu.open();
            break;

        case 1:
            // The dialog is built anew on every entry, since leaving state 1 discards it.
            infoDialog = Display2.createDialog(LocaleStrings.getString(126), LocaleStrings.getString(146), false);
            infoDialog.open();
            Display2.setIcons(-1, 2);
            break;

        case 2:
            refreshKindMenu(slotKinds[editedSlot]);
            kindMenu.open();
            Display2.setIcons(0, -1);
            break;

        case 3:
            wheelIndex = computerCharacters[editedSlot];
            text = characterNames[computerCharacters[editedSlot]];
            buildPageItems();
            wheelMenu.open();
            Display2.setIcons(0, -1);
            break;

        case 4:
            wheelIndex = personCharacters[editedSlot];
            // text is loaded here so state 5 starts name entry from the stored name.
            text = slotNames[editedSlot];
            Display2.setIcons(0, -1);
            break;

        case 5:
            KeyInput.beginInput(text, 10, 4);
            Display2.setIcons(0, 6);
            break;
        }
        state = newState;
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
            infoDialog.close();
            infoDialog = null;
            break;

        case 2:
            kindMenu.close();
            break;

        case 3:
            computerCharacters[editedSlot] = wheelIndex;
            wheelMenu.close();
            break;

        case 4:
            personCharacters[editedSlot] = wheelIndex;
            break;

        case 5:
            // Reached only from a confirmed, non-empty name in state 5.
            slotNames[editedSlot] = text;
            break;
        }
        Display2.setIcons(-1, -1);
    }

    public static void resetDefaults()
    {
        // Blank names let the next constructor fill in localized defaults. The defaults give a
        // person in slot 0, the computer in slot 1 and two empty slots, with person characters 4
        // to 7.
        for(int slot = 0; slot < slotNames.length; slot++)
            slotNames[slot] = "";

        personCharacters[0] = 4;
        personCharacters[1] = 5;
        personCharacters[2] = 6;
        personCharacters[3] = 7;
        slotKinds[0] = 0;
        slotKinds[1] = 1;
        slotKinds[2] = 2;
        slotKinds[3] = 2;
        computerCharacters[0] = 0;
        computerCharacters[1] = 0;
        computerCharacters[2] = 1;
        computerCharacters[3] = 2;
    }
}

/*
 * Runs the game setup screens and holds the choices that the static getters expose: the starter,
 * the mode, the stage counts and the edge rule. handleInput dispatches on state. The main list
 * opens the mode picker or the stage picker, and the stage picker opens the count editor for the
 * custom stage. Every move between screens goes through changeState, which first lets leaveState
 * store what the old screen edited. selectMode and selectStage rebuild the picker and editor
 * menus. selectStage also sets stageIndex, the stage being browsed, and savedStage, the stage
 * actually played. The static fields are shared by all instances, and saveState and loadState
 * carry the custom row across runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game setup screen with four sub-screens: main list (state 0), mode picker (1), stage picker (2)
 * and the custom count editor (3). Mode, stage and edge rule are static so they survive new instances
 * and are written by saveState.
 */
public final class MainMenu {
    /**
     * Rows are stages and columns are entries; each cell is the count of that entry in the stage.
     * Row 6 is the custom stage, written by the editor and by loadState, and row 7 is refilled by
     * each roll of the random stage. Column 0 is never listed or edited, because the loops that
     * build the menus start at column 1.
     */
    private static final int[][] stageCounts = {
        { 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 7, 7, 7, 0 },
        { 0, 0, 0, 15, 0, 0, 0 }, { 0, 4, 0, 0, 0, 5, 10 },
        { 0, 5, 0, 0, 0, 0, 0 }, { 0, 0, 6, 6, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0 }
    };
    /**
     * Per column, whether mode 2 offers that entry; among the listed columns only 2, 3 and 4 are
     * offered.
     */
    private static final boolean[] visibleFlags = { true, false, true, true, true, false, false };
    /**
     * Per stage, whether mode 2 may play it: stages 0, 2, 5, 6 and 7. A disabled stage can still
     * be browsed, but it never becomes savedStage while mode 2 is on.
     */
    private static final boolean[] enabledFlags = { true, false, true, false, false, true, true, true };
    /**
     * The only columns that a random stage rolled in mode 2 can fill.
     */
    private static final int[] mode2RandomColumns = { 2, 3, 4 };
    /**
     * One count item per column, shared by the stage menu and the editor menu, so a value set by
     * selectStage is the value the editor starts from; each new instance rebuilds them.
     */
    private static final TextItem[] entries = new TextItem[7];
    private static TextItem startItem;
    private static TextItem starterItem;
    private static TextItem modeItem;
    private static TextItem stageItem;
    private static TextItem edgeRuleItem;
    private final Menu mainMenu;
    private final Menu editorMenu;
    private final Menu stageMenu;
    private final Menu modeMenu;
    private final String[] floeNames;
    private final String[] modeNames;
    private final String[] modeDescriptions;
    private final String[] stageNames;
    private final String[] stageDescriptions;
    /**
     * The stage the game plays and the one saveState writes; in mode 2 it only takes a stage that
     * enabledFlags allows.
     */
    private static int savedStage = 0;
    /**
     * The stage shown in the stage picker; it can differ from savedStage when mode 2 browses a
     * disabled stage.
     */
    private static int stageIndex = 0;
    private static int mode;
    /**
     * Stays -1 until the first changeState, so the leaveState inside that call closes nothing.
     */
    private int state = -1;
    private static boolean edgeRuleOn = false;

    public MainMenu(Layout context) {
        floeNames = LocaleStrings.getStringArray(88);
        modeNames = LocaleStrings.getStringArray(89);
        modeDescriptions = LocaleStrings.getStringArray(90);
        stageNames = LocaleStrings.getStringArray(91);
        stageDescriptions = LocaleStrings.getStringArray(92);
        startItem = TextItem.createIconItem(null, LocaleStrings.getString(101));
        starterItem = TextItem.createListItem(LocaleStrings.getString(102), new String[0]);
        // mode and stageIndex index the name arrays here, so after loadState they must already be
        // within the range of those arrays.
        modeItem = TextItem.createListItem(LocaleStrings.getString(103), new String[] { modeNames[mode] });
        modeItem.valueLines = 1;
        stageItem = TextItem.createListItem(LocaleStrings.getString(104), new String[] { stageNames[stageIndex] });
        stageItem.valueLines = 1;
        edgeRuleItem = TextItem.createListItem(LocaleStrings.getString(105), LocaleStrings.getStringArray(93));
        // Overwritten from edgeRuleOn each time changeState opens the main list.
        edgeRuleItem.value = 0;
        Menu menu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, context);
        menu.columns = 4;
        menu.addItem(startItem);
        menu.addItem(starterItem);
        menu.addItem(modeItem);
        menu.addItem(stageItem);
        menu.addItem(edgeRuleItem);
        mainMenu = menu;
        editorMenu = createEditorMenu(context);
        stageMenu = Menu.createBox(null, 64, 80, 117, Graphics.HCENTER | Graphics.VCENTER, context);
        stageMenu.columns = 4;
        modeMenu = Menu.createBox(null, 64, 80, 117, Graphics.HCENTER | Graphics.VCENTER, context);
        modeMenu.columns = 4;
        // These two calls must come after the three menus exist, because they clear and refill the
        // mode, stage and editor menus.
        selectMode(mode);
        selectStage(stageIndex);
    }
    
    /**
     * Builds the titled editor menu and the seven count items, each with its tile image, but adds
     * no item to the menu; selectStage fills it with the entries of the stage being browsed.
     */
    private Menu createEditorMenu(Layout context) {
        Menu menu;
        (menu = new Menu(LocaleStrings.getString(106), 64, 80, Graphics.HCENTER | Graphics.VCENTER, context)).titleId = 106;
        Image[] images;
        (images = new Image[entries.length])[0] = Display2.getTileImage(1, 0);
        images[1] = Display2.getTileImage(3, 1);
        images[2] = Display2.getTileImage(3, 2);
        images[3] = Display2.getTileImage(3, 3);
        images[4] = Display2.getTileImage(3, 4);
        images[5] = Display2.getTileImage(1, 0);
        images[6] = Display2.getTileImage(1, 0);

        for(int index = 0; index < entries.length; ++index) {
            entries[index] = TextItem.createCountItem(images[index], floeNames[index], 0, 20, 1);
        }

        entries[0].trailingImages = new Image[1];
        entries[0].trailingImages[0] = Display2.getTileImage(0, 0);
        entries[5].trailingImages = new Image[1];
        entries[5].trailingImages[0] = Display2.getTileImage(4, 0);
        return menu;
    }

    /**
     * The list starts with Random, so level 0 yields -1 and level 1 the first player.
     */
    public static int getStarter() { return starterItem.value - 1; }

    public static int getMode() { return mode; }

    /**
     * Returns the live row, not a copy, outside mode 2; writes by the caller change the table.
     */
    public static int[] getStageCounts() {
        int[] counts = stageCounts[savedStage];
        // Mode 2 plays no entry that it does not offer; the custom stage keeps those counts.
        if (mode == 2) {
            counts = new int[7];
            // Example in mode 2: a custom row {0,3,2,0,0,4,0} becomes {0,0,2,0,0,0,0}, because
            // only columns 2 to 4 are offered.
            for (int column = 1; column < 7; ++column) {
                counts[column] = visibleFlags[column] ? stageCounts[savedStage][column] : 0;
            }
        }
        return counts;
    }

    public static boolean isEdgeRuleOn() { return edgeRuleOn; }
    

    /**
     * Fills the starter choices with the label of string 107 followed by the numbered player
     * names, then opens the main list. For example, two names A and B give three choices: that
     * label, "1. A" and "2. B".
     */
    public final void setPlayerNames(String[] lines) {
        starterItem.args = new String[lines.length + 1];
        starterItem.args[0] = LocaleStrings.getString(107);

        for(int line = 0; line < lines.length; ++line) {
            starterItem.args[line + 1] = (new StringBuffer())
                    .append(line + 1).append(". ").append(lines[line]).toString();
        }
        // with fewer players than before, a starter past the end goes back to the random choice
        starterItem.value = starterItem.value < starterItem.args.length ? starterItem.value : 0;

        this.changeState(0, false);
    }

    /**
     * Dispatches on state. Each screen is left through leaveState, either directly or inside
     * changeState, so its edits are stored before the next screen opens.
     */
    public final void handleInput() {
        switch(this.state) {
        case 0:
            // Key 10 leaves setup and goes back to the player setup screen.
            if (KeyInput.isPressed(10)) {
                this.leaveState();
                Display2.switchState(Display2.STATE_PLAYER_SETUP, true);
                return;
            }
            // A true result acts on the selected item. The starter and edge rule items need
            // nothing here, because getStarter and leaveState read their values later.
            if (mainMenu.handleInput()) {
                TextItem selected;
                if ((selected = mainMenu.getSelected()) == startItem) {
                    this.leaveState();
                    Display2.startGame();
                    break;
                }
                if (selected == modeItem) {
                    this.changeState(1, false);
                    break;
                }
                if (selected == stageItem) {
                    this.changeState(2, false);
                }
                return;
            }
            // Refreshes the left icon on each call, since the selection may have moved onto or off
            // the start item.
            this.updateLeftIcon();
            return;
        case 1:
            if (!KeyInput.isPressed(9) && !KeyInput.isPressed(4)) {
                if (KeyInput.isPressed(0)) {
                    // Keys 0 and 1 cycle through the three modes. Adding 3 before subtracting
                    // keeps the result non-negative, so mode 0 steps back to 2. The change is
                    // stored at once, with no cancel.
                    this.selectMode((mode + 3 - 1) % 3);
                    return;
                }
                if (KeyInput.isPressed(1)) {
                    this.selectMode((mode + 1) % 3);
                    return;
                }
                this.modeMenu.handleInput();
                return;
            }
            // Keys 9 and 4 return to the main list; leaveState then moves savedStage onto a stage
            // that mode 2 allows.
            this.changeState(0, true);
            return;
        case 2:
            // Key 10 rerolls only on the random stage and otherwise does nothing here.
            if (KeyInput.isPressed(10)) {
                // the random stage is rolled again
                if (stageIndex == 7) {
                    this.selectStage(stageIndex);
                    return;
                }
                break;
            }
            if (!KeyInput.isPressed(9) && !KeyInput.isPressed(4)) {
                if (KeyInput.isPressed(0)) {
                    // Stages cycle over all eight, 0 to 7, so stepping back from 0 gives 7.
                    this.selectStage((stageIndex + 8 - 1) % 8);
                    return;
                }
                if (KeyInput.isPressed(1)) {
                    this.selectStage((stageIndex + 1) % 8);
                    return;
                }
                this.stageMenu.handleInput();
                return;
            }
            // Confirming on the custom stage opens its editor instead of returning; every other
            // stage goes back to the main list.
            if (stageIndex == 6) {
                this.changeState(3, false);
                return;
            }
            this.changeState(0, true);
            return;
        case 3:
            // Both exits store the edited counts into the custom row through leaveState. Keys 9
            // and 4 go to the main list, and key 10 goes back to the stage picker.
            if (KeyInput.isPressed(9) || KeyInput.isPressed(4)) {
                this.changeState(0, true);
                break;
            } else if (KeyInput.isPressed(10)) {
                this.changeState(2, true);
                break;
            } else if (this.editorMenu.handleInput()) {
                // Sum of all counts; each entry's total is attack plus value.
                int total = 0;

                for(int item = 0; item < this.editorMenu.size(); ++item) {
                    TextItem entry = this.editorMenu.get(item);
                    total += entry.attack + entry.value;
                }

                TextItem entry;
                // Example: the other entries sum to 16 and the selected one is raised from 4 to 5,
                // giving 21. The selected entry drops back to 4 and the total back to 20.
                if (total > 20) {
                    (entry = this.editorMenu.getSelected()).setValue(entry.value - 1);
                    --total;
                }

                // maxValue is the per-entry cap: pinned to the current value when the total is
                // exactly 20, otherwise reset to 20.
                if (total == 20) {
                    for(int item = 0; item < this.editorMenu.size(); ++item) {
                        (entry = this.editorMenu.get(item)).maxValue = entry.value;
                    }
                } else {
                    for(int item = 0; item < this.editorMenu.size(); ++item) {
                        (entry = this.editorMenu.get(item)).maxValue = 20;
                    }
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Shows left icon 0 only while the start item is selected; any other item gets -1.
     */
    private void updateLeftIcon() {
        if (mainMenu.getSelected() == startItem) {
            Display2.setLeftIcon(0);
            return;
        }
        Display2.setLeftIcon(-1);
    }

    /**
     * Writes mode, savedStage, the edge rule and the seven custom counts. loadState reads the same
     * fields in the same order, so both must change together. The browsed stageIndex is not
     * written.
     */
    public static void saveState(DataOutputStream stream) throws IOException {
        stream.writeByte(mode);
        stream.writeByte(savedStage);
        stream.writeBoolean(edgeRuleOn);

        for(int column = 0; column < stageCounts[6].length; ++column) {
            stream.writeInt(stageCounts[6][column]);
        }

    }

    /**
     * Reads back what saveState wrote, in the same order, and points the stage picker at the saved
     * stage.
     */
    public static void loadState(DataInputStream stream) throws IOException {
        mode = stream.readByte();
        savedStage = stream.readByte();
        edgeRuleOn = stream.readBoolean();

        for(int column = 0; column < stageCounts[6].length; ++column) {
            stageCounts[6][column] = stream.readInt();
        }

        stageIndex = savedStage;
    }

    /**
     * Draws only the mode and stage boxes; states 0 and 3 draw nothing here.
     */
    public final void paint() {
        Graphics graphics = Display2.screenGraphics;
        switch(this.state) {
        case 1:
            Display2.menuStyle.drawMenu(graphics, this.modeMenu);
            return;
        case 2:
            Display2.menuStyle.drawMenu(graphics, this.stageMenu);
        default:
        }
    }

    /**
     * Sets the slide direction, runs leaveState for the old state, then prepares and opens the new
     * screen. The main list takes its labels from mode and savedStage, so it shows the stage that
     * will be played, not one browsed but refused in mode 2. Entering the stage picker calls
     * selectStage again, which rerolls the random stage.
     */
    private void changeState(int newState, boolean back) {
        Layout.direction = back ? -1 : 1;
        this.leaveState();
        switch(newState) {
        case 0:
            stageItem.args[0] = stageNames[savedStage];
            modeItem.args[0] = modeNames[mode];
            edgeRuleItem.value = edgeRuleOn ? 0 : 1;
            this.updateLeftIcon();
            Display2.setRightIcon(2);
            this.mainMenu.open();
            break;
        case 1:
            Display2.setIcons(0, -1);
            this.selectMode(mode);
            this.modeMenu.open();
            break;
        case 2:
            this.selectStage(stageIndex);
            this.stageMenu.open();
            break;
        case 3:
            Display2.setIcons(0, 2);
            this.editorMenu.open();
            this.editorMenu.setSelection(0);
        }
        this.state = newState;
    }

    /**
     * Closes the current screen and stores its edits, then clears both icons, which the next
     * changeState sets again.
     */
    private void leaveState() {
        switch(this.state) {
        case 0:
            this.mainMenu.close();
            // Level 0 of the toggle means edge rule on, matching changeState case 0.
            edgeRuleOn = edgeRuleItem.value == 0;
            break;
        case 1:
            this.modeMenu.close();
            // Switching to mode 2 can leave savedStage on a stage that mode 2 does not allow. The
            // walk wraps over stages 0 to 5 only, which is enough because 6 and 7 are allowed. For
            // example, stage 3 moves to 4 and then stops at 5.
            if (mode == 2) {
                while(!enabledFlags[savedStage]) {
                    savedStage = (savedStage + 1) % (enabledFlags.length - 2);
                }

                // Rebuilds the menus so hidden entries drop out and a random stage is rerolled
                // from the mode 2 columns.
                this.selectStage(savedStage);
            }
            break;
        case 2:
            this.stageMenu.close();
            break;
        case 3:
            // The editor is only reached from stage 6, so stageIndex is the custom row here.
            // Entries that the editor does not list, the ones mode 2 hides, are stored as 0.
            for(int column = 1; column < 7; ++column) {
                if (this.editorMenu.contains(entries[column])) {
                    stageCounts[stageIndex][column] = entries[column].value;
                } else {
                    stageCounts[stageIndex][column] = 0;
                }
            }

            this.editorMenu.close();
            break;
        default:
        }
        Display2.setIcons(-1, -1);
    }

    /**
     * Stores the mode and shows its name and a single description item in the mode box.
     */
    private void selectMode(int newMode) {
        mode = newMode;
        this.modeMenu.clear();
        this.modeMenu.addItem(TextItem.createTextItem(modeDescriptions[mode]));
        this.modeMenu.subtitle = modeNames[mode];
    }

    /**
     * Rebuilds the stage box and the editor for the given stage and sets the counts of the shared
     * entries. Stage 7 is rolled first: its row is zeroed and ten picks each add one, over columns
     * 1 to 6 or, in mode 2, over columns 2 to 4. The row therefore always sums to 10.
     */
    private void selectStage(int stage) {
        editorMenu.clear();
        stageMenu.clear();
        int column;
        int[] counts;
        if (stage == 7) {
            byte rollCount = 10;
            counts = stageCounts[7];

            for(column = 0; column < counts.length; ++column) {
                counts[column] = 0;
            }

            int remaining = rollCount;

            while(remaining-- > 0) {
                if (mode != 2) {
                    ++counts[Board.random.nextInt(6) + 1];
                } else {
                    int choice = Board.random.nextInt(mode2RandomColumns.length);
                    ++counts[mode2RandomColumns[choice]];
                }
            }
        }

        // A stage that mode 2 refuses is still shown, headed by a notice built from string 12 and
        // the mode name.
        if (mode == 2 && stage < 6 && !enabledFlags[stage]) {
            stageMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(12, modeNames[2])));
        }

        counts = stageCounts[stage];

        for(column = 1; column < entries.length; ++column) {
            // Only columns with a count are listed, except on the custom stage, where all six are
            // listed so the editor can raise a zero. Example: stage 1 lists columns 3, 4 and 5,
            // each at 7.
            if (counts[column] > 0 || (stage == 6)) {
                // In mode 2 the custom stage box and the editor both omit hidden columns, but the
                // box of a fixed stage still lists them.
                if (mode != 2 || stage != 6 || visibleFlags[column]) {
                    stageMenu.addItem(entries[column]);
                }

                if (mode != 2 || visibleFlags[column]) {
                    editorMenu.addItem(entries[column]);
                }

                entries[column].setValue(counts[column]);
            }
        }

        stageMenu.addItem(TextItem.createTextItem(stageDescriptions[stage]));
        Display2.setIcons(0, -1);
        if (stage == 7) {
            Display2.setRightIcon(5);
        }

        stageIndex = stage;
        // savedStage only follows a stage that the current mode may play.
        if (mode != 2 || enabledFlags[stage]) {
            savedStage = stage;
        }

        stageMenu.subtitle = stageNames[stageIndex];
    }

    /**
     * Returns mode, the browsed stage and the saved stage to 0; the edge rule and the custom
     * counts are kept.
     */
    public static void resetProgress() {
        stageIndex = mode = savedStage = 0;
    }
}

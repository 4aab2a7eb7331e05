/*
 * Shows and handles the settings menu, which has eight items kept in static fields. It also holds
 * the stored settings behind the static getters. open copies the current values into the items.
 * handleInput then switches between a menu state and a help-dialog state. Volume, sound and the
 * restart-music action go to GameSettings at once, and in game state tune does too. commitValues,
 * called on key 10 or from close(), copies the tune, list-mode, animation, tips and hint items
 * into the static fields. load and save write the list, animation, tips and hint flags in a fixed
 * order, together with volume, tune and sound.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SettingsMenu {


    private static TextItem volumeItem;
    private static TextItem tuneItem;
    private static TextItem restartMusicItem;
    private static TextItem soundItem;
    private static TextItem listModeItem;
    private static TextItem animationItem;
    private static TextItem tipsItem;
    private static TextItem hintItem;
    /**
     * Only the menu belongs to each instance. The items are static, so a newly built SettingsMenu
     * replaces the items that the static commitValues reads.
     */
    private final Menu menu;
    /**
     * -1 matches neither state constant, so the leaveState call from the first open() closes
     * nothing.
     */
    private int state = -1;
    private Menu helpDialog;
    private static int tune = 0;
    private static boolean listMode;
    private static boolean normalAnimation;
    private static boolean tipsOn;
    private static boolean hintsOn; // Text hints on/off
    /**
     * Cleared by open() and set when key 10 leaves the menu; callers poll it through
     * isExitRequested.
     */
    private static boolean exitRequested = false;
   
    //--------------------------------------------------------------------------
    public SettingsMenu(Layout context) {

        // The animation item uses the labels from array 98, while the sound, list-mode, tips and hint
        // items use array 93.
        final String[] animationLabels = LocaleStrings.getStringArray(98);
        // Prepare options labels.
        final String[] volumeLabels = LocaleStrings.getStringArray(99);
        // An item's value is an index into its label list, so the volume from GameSettings is used
        // directly as that index.
        String[] volumeList = volumeLabels;

        // In mode 2, the volume list is cut down to two entries: the first regular volume label and
        // the first entry of array 93.
        if (GameSettings.getMode() == 2) {          
            String[] onOffLabels = LocaleStrings.getStringArray(93);
            volumeList = new String[2];
            volumeList[0] = volumeLabels[0];
            volumeList[1] = onOffLabels[0];
        }

        volumeItem = TextItem.createListItem(LocaleStrings.getString(108), 
                volumeList);

        // Only the first two tune labels are offered, so tuneItem.value is either 0 or 1.
        String[] tuneLabels = LocaleStrings.getStringArray(100);
        String[] tuneList = new String[2];
        tuneList[0] = tuneLabels[0];
        tuneList[1] = tuneLabels[1];
        
          
        tuneItem = TextItem.createListItem(LocaleStrings.getString(109), tuneList);              
        restartMusicItem = TextItem.createIconItem(null, LocaleStrings.getString(110));
        soundItem = TextItem.createListItem(LocaleStrings.getString(111), 
                LocaleStrings.getStringArray(93));
        listModeItem = TextItem.createListItem(LocaleStrings.getString(112), LocaleStrings.getStringArray(93));                            
        animationItem = TextItem.createListItem(LocaleStrings.getString(113), animationLabels);        
        tipsItem = TextItem.createListItem(LocaleStrings.getString(114), 
                LocaleStrings.getStringArray(93));
        hintItem = TextItem.createListItem(LocaleStrings.getString(115), 
                LocaleStrings.getStringArray(93));        

        // The add order fixes the indices. restartMusicItem goes in third, at index 2, which is
        // the slot insertItem uses in open().
        menu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, context);
        menu.columns = 4;
        menu.addItem(volumeItem);
        menu.addItem(tuneItem);
        menu.addItem(restartMusicItem);
        menu.addItem(soundItem);
        menu.addItem(listModeItem);
        menu.addItem(animationItem);
        menu.addItem(tipsItem);
        menu.addItem(hintItem);  
      
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }
    
    
    //--------------------------------------------------------------------------
    public final void open() {        
        exitRequested = false;
        // Each time the menu opens, focus starts on the restart-music item.
        menu.setSelection(restartMusicItem);
        // On STATE_GAME, restartMusicItem is placed again at index 2.
        if (Display2.state == Display2.STATE_GAME) {
            menu.insertItem(restartMusicItem, 2);            
        }

        // Copy the current settings into the items.
        volumeItem.value = GameSettings.getVolume();
        
       // The tune shown comes from the stored field, not from GameSettings.
       tuneItem.value = tune;
       
        // Every on/off item uses index 0 for on and 1 for off. commitValues and the handlers depend
        // on this mapping.
        soundItem.value = (GameSettings.isSoundOn() == true ? 0 : 1);
        listModeItem.value = (listMode == true ? 0 : 1);
        animationItem.value = (normalAnimation == true ? 0 : 1);
        tipsItem.value = (tipsOn == true ? 0 : 1);
        hintItem.value = (hintsOn == true ? 0 : 1);       
          
        // This is not a return, so Layout.direction is 1. If a previous session ended through
        // close(), state is still STATE_MENU, and leaveState closes the menu again before it
        // reopens.
        enterState(STATE_MENU, false);
    }

    //--------------------------------------------------------------------------
    private void enterState(int newState, boolean back) {
        // Set before leaving and entering, so both transitions see the same direction. It is -1
        // only for the key-10 return from the dialog.
        Layout.direction = (back == true ? -1 : 1);

        leaveState();

        switch (newState) {
            case STATE_DIALOG:
                // Open dialog.
                String helpText = null;
                
                // Items are matched by identity against the static fields.
                if (menu.getSelected() == volumeItem)  {
                    helpText = LocaleStrings.getString(117);
                }
                else if (menu.getSelected() == tuneItem) {
                    helpText = LocaleStrings.getString(118);
                }
                else if (menu.getSelected() == soundItem) {
                    helpText = LocaleStrings.getString(119);
                }
                else if (menu.getSelected() == listModeItem) {
                    helpText = LocaleStrings.getString(120);
                }
                else if (menu.getSelected() == animationItem) {
                    helpText = LocaleStrings.getString(121);
                }
                else if (menu.getSelected() == tipsItem) {
                    helpText = LocaleStrings.getString(122);
                }
                else {
                    helpText = LocaleStrings.getString(123);
                }
                        
                // The dialog text depends on which item is focused. Any item not matched above,
                // including restartMusicItem, gets string 123.
                helpDialog = Display2.createDialog(LocaleStrings.getString(124), helpText, false);           
               
                helpDialog.open();
                Display2.setIcons(-1, 2);
                break;

            case STATE_MENU:
                menu.open();
                Display2.setIcons(4, 2);
                break;
        }

        // The state is recorded only after entering, so the next enterState's leaveState closes
        // whatever was actually opened.
        this.state = newState;
    }

    //--------------------------------------------------------------------------
    private void leaveState() {
        switch (state) {
            case STATE_DIALOG:
                helpDialog.close();
                // Cleared so that each visit to the dialog state creates a fresh dialog for the
                // item focused at that time.
                helpDialog = null;
                break;

            case STATE_MENU:
                menu.close();
                break;
        }
    }

    //--------------------------------------------------------------------------
    public final void close() {       
        // Hide menu.
        menu.close();
        // Closing commits the values of the on/off and tune items into the static fields.
        commitValues();
    }

    //--------------------------------------------------------------------------
    public final void handleInput() {       
        switch (state) {
            case STATE_DIALOG:
                
                 // Returning here keeps the key-10 press from also reaching the dialog.
                 if (KeyInput.isPressed(10)) {
                    enterState(STATE_MENU, true);
                    return;
                }

                helpDialog.handleInput();  
                break;

            case STATE_MENU:
                // Currently focused item.
                final TextItem currentItem = menu.getSelected();

                 // Key 10 leaves the menu and commits the item values. Volume and sound are not
                 // part of this commit, because their changes go to GameSettings as soon as they
                 // are made.
                 if (KeyInput.isPressed(10)) {                    
                    // This closes the menu but leaves state at STATE_MENU. It is up to the caller
                    // to respond to exitRequested.
                    leaveState();
                    
                    commitValues();
                    exitRequested = true;                    
                    break;
                }

                // currentItem was read before menu.handleInput ran, and it decides which setting
                // reacts when the call returns true.
                if (menu.handleInput()) {
                    if (currentItem == volumeItem) {
                        GameSettings.setVolume(currentItem.value);                        
                        
                    } 
                    else if (currentItem == tuneItem)  {
                        
                        // The tune is pushed to GameSettings, and restartMusicItem's visibility updated,
                        // only on STATE_GAME. Elsewhere the tune is stored only when commitValues
                        // runs.
                        if (Display2.state == Display2.STATE_GAME) {
                            // Tune index 1 hides the restart item and index 0 shows it, so
                            // restarting the music is offered only for the first tune.
                            GameSettings.setLevel(currentItem.value);  
                            restartMusicItem.visible = (currentItem.value == 1 ? false : true);
                          
                        }
                    }
                    else if (currentItem == restartMusicItem) {
                        // The restart item has no value of its own; choosing it only calls
                        // GameSettings.apply().
                        GameSettings.apply();
                     } 
                     else if (currentItem == soundItem) {
                        // Index 0 means on, the same mapping open() uses.
                        GameSettings.setSound(currentItem.value == 0 ? true : false);
                     }
                }
                else if (KeyInput.isPressed(9)) {
                    // Key 9 opens the help text for the item that is focused now.
                    enterState(STATE_DIALOG, false);
                }            
                else {
                    // When nothing else happened, the left soft-key icon is updated to match the
                    // focused item's kind.
                    if (currentItem.kind == 0) {
                        Display2.setLeftIcon(0);
                    } else {                       
                        Display2.setLeftIcon(4);
                    }
                }                           
                break;
        }
    }

    //--------------------------------------------------------------------------
    public static int getTune() {
        return tune;
    }

    //--------------------------------------------------------------------------
    public static boolean isListMode() {
        return listMode;
    }

    //--------------------------------------------------------------------------
    public static int getAnimationStep() {
        // Returns 1 for normal animation and 2 for fast, not a boolean.
        return normalAnimation == true ? 1 : 2;
    }

    //--------------------------------------------------------------------------
    public static boolean isTipsOn() {
        return tipsOn;
    }

    //--------------------------------------------------------------------------
    public static boolean isHintsOn() {
        return hintsOn;
    }

    //--------------------------------------------------------------------------
    private static void commitValues() { 
        // The tune is copied as an index. The on/off items become true only when their index is 0.
        tune = tuneItem.value;
      
        listMode = (listModeItem.value == 0);
        normalAnimation = (animationItem.value == 0);
        tipsOn = (tipsItem.value == 0);
        hintsOn = (hintItem.value == 0);
    }

    //--------------------------------------------------------------------------
    public static void load(DataInputStream stream) throws IOException {
        // The read order must exactly match save(): four flags, volume byte, tune byte, sound
        // flag. Volume and sound go straight to GameSettings, while the rest stay in this class's
        // fields. readByte returns a signed value from -128 to 127.
        listMode = stream.readBoolean();
        normalAnimation = stream.readBoolean();
        tipsOn = stream.readBoolean();
        hintsOn = stream.readBoolean();
        GameSettings.setVolume(stream.readByte());
        tune = stream.readByte();
        GameSettings.setSound(stream.readBoolean());
    }

    //--------------------------------------------------------------------------
    public static void save(DataOutputStream stream) throws IOException {
        stream.writeBoolean(listMode);
        stream.writeBoolean(normalAnimation);
        stream.writeBoolean(tipsOn);
        stream.writeBoolean(hintsOn);
        // writeByte keeps only the low 8 bits, so volume and tune must fit in a byte to load back
        // unchanged.
        stream.writeByte(GameSettings.getVolume());
        stream.writeByte(tune);
        // Sound is written last, matching the last read in load().
        boolean sound = GameSettings.isSoundOn();
        stream.writeBoolean(sound);
    }

    //--------------------------------------------------------------------------
    public static void resetDefaults() {
        // Volume and sound are left unchanged. The items show these defaults only after the next
        // open() copies them in.
        tune = 0;
        listMode = false;
        normalAnimation = true;
        tipsOn = true;
        hintsOn = true;
    }
    
    /**
     * These values only need to be distinct from each other and from the initial -1 state.
     */
    private static final int STATE_MENU = 0;
    private static final int STATE_DIALOG = 1;
}

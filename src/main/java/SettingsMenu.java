import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Options screen. Most values live in static fields, so they persist across instances and are read
 * through the static getters.
 */
public final class SettingsMenu {


    private static TextItem speedItem;
    private static TextItem levelItem;
    private static TextItem backItem;
    private static TextItem soundItem;
    private static TextItem vibrationItem;
    private static TextItem musicItem;
    private static TextItem tipsItem;
    private static TextItem hintItem;
    private final Menu menu;
    /**
     * The state starts at -1, so the first leaveState call matches no case and hides nothing.
     */
    private int state = -1;
    private Menu subMenu;
    private static int level = 0;
    private static boolean vibrationOn;
    private static boolean musicOn;
    private static boolean tipsOn;
    private static boolean hintsOn; // Text hints on/off
    private static boolean exitRequested = false;
   
    //--------------------------------------------------------------------------
    public SettingsMenu(Layout gameContext) {

        // The music item uses the labels from array 98, while the sound, vibration, tips and hint
        // items use array 93.
        final String[] onOff = LocaleStrings.getStringArray(98);
        // Prepare options labels.
        final String[] speed = LocaleStrings.getStringArray(99);
        String[] speedList = speed;

        // In mode 2, the speed list is cut down to two entries: the first regular speed label and
        // the first entry of array 93.
        if (GameSettings.getMode() == 2) {          
            String[] speedArray = LocaleStrings.getStringArray(93);
            speedList = new String[2];
            speedList[0] = speed[0];
            speedList[1] = speedArray[0];
        }

        speedItem = TextItem.createListItem(LocaleStrings.getString(108), 
                speedList);

        // Only the first two level labels are offered, so levelItem.level is either 0 or 1.
        String[] level = LocaleStrings.getStringArray(100);
        String[] levelList = new String[2];
        levelList[0] = level[0];
        levelList[1] = level[1];
        
          
        levelItem = TextItem.createListItem(LocaleStrings.getString(109), levelList);              
        backItem = TextItem.createIconItem(null, LocaleStrings.getString(110));
        soundItem = TextItem.createListItem(LocaleStrings.getString(111), 
                LocaleStrings.getStringArray(93));
        vibrationItem = TextItem.createListItem(LocaleStrings.getString(112), LocaleStrings.getStringArray(93));                            
        musicItem = TextItem.createListItem(LocaleStrings.getString(113), onOff);        
        tipsItem = TextItem.createListItem(LocaleStrings.getString(114), 
                LocaleStrings.getStringArray(93));
        hintItem = TextItem.createListItem(LocaleStrings.getString(115), 
                LocaleStrings.getStringArray(93));        

        menu = new Menu(null, 64, 80, 3, gameContext);
        menu.columns = 4;
        menu.addItem(speedItem);
        menu.addItem(levelItem);
        menu.addItem(backItem);
        menu.addItem(soundItem);
        menu.addItem(vibrationItem);
        menu.addItem(musicItem);
        menu.addItem(tipsItem);
        menu.addItem(hintItem);  
      
    }

    /**
     * Set once the user backs out of the menu. It is cleared again on every open.
     */
    public static boolean isExitRequested() {
        return exitRequested;
    }
    
    
    //--------------------------------------------------------------------------
    public final void open() {        
        exitRequested = false;
        menu.setSelection(backItem);
        // On screen 10, backItem is placed again at index 2.
        if (Display2.state == 10) {
            menu.insertItem(backItem, 2);            
        }

        // Copy the current settings into the items.
        speedItem.level = GameSettings.getVolume();
        
       levelItem.level = level;
       
        // Every on/off item uses index 0 for on and 1 for off. loadValues and the handlers depend
        // on this mapping.
        soundItem.level = (GameSettings.isSoundOn() == true ? 0 : 1);
        vibrationItem.level = (vibrationOn == true ? 0 : 1);
        musicItem.level = (musicOn == true ? 0 : 1);
        tipsItem.level = (tipsOn == true ? 0 : 1);
        hintItem.level = (hintsOn == true ? 0 : 1);       
          
        enterState(STATE_MENU, false);
    }

    //--------------------------------------------------------------------------
    private void enterState(int state, boolean back) {
        Layout.direction = (back == true ? -1 : 1);

        leaveState();

        switch (state) {
            case STATE_DIALOG:
                // Open dialog.
                String n = null;
                
                if (menu.getSelected() == speedItem)  {
                    n = LocaleStrings.getString(117);
                }
                else if (menu.getSelected() == levelItem) {
                    n = LocaleStrings.getString(118);
                }
                else if (menu.getSelected() == soundItem) {
                    n = LocaleStrings.getString(119);
                }
                else if (menu.getSelected() == vibrationItem) {
                    n = LocaleStrings.getString(120);
                }
                else if (menu.getSelected() == musicItem) {
                    n = LocaleStrings.getString(121);
                }
                else if (menu.getSelected() == tipsItem) {
                    n = LocaleStrings.getString(122);
                }
                else {
                    n = LocaleStrings.getString(123);
                }
                        
                // The dialog text depends on which item is focused. Any item not matched above,
                // including backItem, gets string 123.
                subMenu = Display2.createDialog(LocaleStrings.getString(124), n, false);           
               
                subMenu.open();
                Display2.setIcons(-1, 2);
                break;

            case STATE_MENU:
                menu.open();
                Display2.setIcons(4, 2);
                break;
        }

        // The state is stored only after leaveState has run, so leaveState still sees the old
        // state.
        this.state = state;
    }

    //--------------------------------------------------------------------------
    private void leaveState() {
        switch (state) {
            case STATE_DIALOG:
                subMenu.close();
                subMenu = null;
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
        // Closing commits the values of the on/off and level items into the static fields.
        loadValues();
    }

    //--------------------------------------------------------------------------
    public final void handleInput() {       
        switch (state) {
            case STATE_DIALOG:
                
                 if (KeyInput.isPressed(10)) {
                    enterState(STATE_MENU, true);
                    return;
                }

                subMenu.handleInput();  
                break;

            case STATE_MENU:
                // Currently focused item.
                final TextItem currentItem = menu.getSelected();

                 // Key 10 leaves the menu and commits the item values. Speed and sound are not
                 // part of this commit, because their changes go to GameSettings as soon as they
                 // are made.
                 if (KeyInput.isPressed(10)) {                    
                    leaveState();
                    
                    loadValues();
                    exitRequested = true;                    
                    break;
                }

                if (menu.handleInput()) {
                    if (currentItem == speedItem) {
                        GameSettings.setVolume(currentItem.level);                        
                        
                    } 
                    else if (currentItem == levelItem)  {
                        
                        // The level is pushed to GameSettings, and backItem's visibility updated,
                        // only on screen 10. Elsewhere the level is stored only when loadValues
                        // runs.
                        if (Display2.state == 10) {
                            GameSettings.setLevel(currentItem.level);  
                            backItem.visible = (currentItem.level == 1 ? false : true);
                          
                        }
                    }
                    else if (currentItem == backItem) {
                        GameSettings.apply();
                     } 
                     else if (currentItem == soundItem) {
                        GameSettings.setSound(currentItem.level == 0 ? true : false);
                     }
                }
                else if (KeyInput.isPressed(9)) {
                    enterState(STATE_DIALOG, false);
                }            
                else {
                    // When the item does not consume the input, navigation goes one way for type-0
                    // items and the other way for all other types.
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
    public static int getLevel() {
        return level;
    }

    //--------------------------------------------------------------------------
    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    //--------------------------------------------------------------------------
    public static int getMusicMode() {
        // Returns 1 when music is on and 2 when it is off, not a boolean.
        return musicOn == true ? 1 : 2;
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
    private static void loadValues() { 
        level = levelItem.level;
      
        vibrationOn = (vibrationItem.level == 0);
        musicOn = (musicItem.level == 0);
        tipsOn = (tipsItem.level == 0);
        hintsOn = (hintItem.level == 0);
    }

    //--------------------------------------------------------------------------
    public static void load(DataInputStream s) throws IOException {
        vibrationOn = s.readBoolean();
        musicOn = s.readBoolean();
        tipsOn = s.readBoolean();
        hintsOn = s.readBoolean();
        GameSettings.setVolume(s.readByte());
        level = s.readByte();
        GameSettings.setSound(s.readBoolean());
    }

    //--------------------------------------------------------------------------
    public static void save(DataOutputStream s) throws IOException {
        s.writeBoolean(vibrationOn);
        s.writeBoolean(musicOn);
        s.writeBoolean(tipsOn);
        s.writeBoolean(hintsOn);
        // writeByte keeps only the low 8 bits, so speed and level must fit in a byte to load back
        // unchanged.
        s.writeByte(GameSettings.getVolume());
        s.writeByte(level);
        boolean sound = GameSettings.isSoundOn();
        s.writeBoolean(sound);
    }

    //--------------------------------------------------------------------------
    public static void resetDefaults() {
        level = 0;
        vibrationOn = false;
        musicOn = true;
        tipsOn = true;
        hintsOn = true;
    }
    
    private static final int STATE_MENU = 0;
    private static final int STATE_DIALOG = 1;
}

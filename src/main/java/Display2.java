/*
 * Acts as the game's full-screen MIDP canvas and the state machine that runs its screens: the
 * loading bar, sound prompt, logo, menus, set-up, help, about, scores, options, the winner's name
 * and the game itself. Nearly all of its state is static, so other classes drive it through static
 * calls such as switchState, showMessage, setIcons and endGame, while paint, tick and handleInput
 * each dispatch on the current state. switchState first runs the exit step of the old state and
 * then the entry step of the new one, and it loads or frees the shared title artwork to suit the
 * new state. All settings, progress, scores and the saved game are stored together in one
 * record-store record. A game starts in two phases: paint shows a loading text and sets a flag,
 * and the next tick then prepares the scene and enters STATE_GAME.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * The screen is assumed to be 128 by 160 pixels: the clip, the centre point (64, 80) and the
 * soft-key positions are all hard-coded to that size.
 */
public final class Display2 extends Canvas {
    private MIDlet midlet;
    /**
     * Set from application properties in the constructor. When true, web links are replaced by a
     * message instead of being opened.
     */
    private static boolean noPlatformRequest = false;
    private static boolean noMobi = false;
    /**
     * Base for the outgoing links. The constructor may replace it or extend it from application
     * properties.
     */
    private static String baseUrl = "http://r.publisher.example/i/?p=penguins&l=en&v=1.0.1&c=pub&g=K500&j=1";
    private static String moreUrl;
    /**
     * Maps a bank and an index to a slot in tileImages, so several entries can share one image.
     * For example, getTileImage(2, 3) reads tileMap[2][3] = 5 and returns tileImages[5].
     */
    public static int tileMap[][] = {{0,1,2}, {3}, {4,5,6,5}, {0,7,8,9,10}, {11,12,13}, {14,15}, {0}, {16,16,17,17,18,18,19,19,20,20,21,21}};
    private static GameStats currentScene = null;
    private static int leftIcon = -1;
    private static int rightIcon = -1;
    private static int savedLeftIcon = -1;
    private static int savedRightIcon = -1;
    private static Image[] portraitImages;
    private static Image[] titleImages;
    private static Image[] guiImages;
    public static Image[] tileImages;
    public static Image[] zoomImages;
    public static TextPainter font;
    public static TextPainter textFont;
    public static final int STATE_NONE = -1;
    public static final int STATE_LOADING = 0;
    public static final int STATE_SOUND_PROMPT = 1;
    public static final int STATE_LOGO = 2;
    public static final int STATE_MAIN_MENU = 3;
    public static final int STATE_PLAY_MENU = 4;
    public static final int STATE_REPLACE_SAVE = 5;
    public static final int STATE_PLAYER_SETUP = 6;
    public static final int STATE_GAME_SETUP = 7;
    public static final int STATE_HELP = 8;
    public static final int STATE_ABOUT = 9;
    public static final int STATE_GAME = 10;
    public static final int STATE_WINNER = 11;
    public static final int STATE_SCORES = 12;
    public static final int STATE_OPTIONS = 13;
    public static final int STATE_START_GAME = 14;
    public static final int STATE_SPLASH = 15;
    /**
     * Holds one of the STATE_ constants. Inside switchState it is briefly STATE_NONE, and paint
     * draws nothing for that value.
     */
    public static int state = STATE_NONE;
    private static Image titleImage;
    private static Image logoImage;
    private static long animTime;
    private static boolean startReady;
    /**
     * Frame time added to animTime while the logo is shown, and passed to Menu.update on every
     * paint.
     */
    public static long timeStep = 0L;
    /**
     * Starts at 1 so the loading-bar division always has a non-zero divisor. The constructor then
     * sets it to 16 steps.
     */
    private static int loadTotal = 1;
    protected static int loadProgress;
    /**
     * A small triangle value that tick advances and that other classes can read for pulsing
     * effects.
     */
    public static int pulsePhase;
    private static int pulseCounter;
    private static Menu mainMenu;
    private static TextItem playButton;
    private static TextItem optionsButton;
    private static TextItem helpButton;
    private static TextItem highScoresButton;
    private static TextItem aboutButton;
    private static TextItem moreButton;
    private static TextItem exitButton;
    private static Menu playMenu;
    private static TextItem newGameButton;
    private static TextItem continueButton;
    private static TextItem tutorialButton;
    private static Menu aboutMenu;
    private static ScoreScreen scoreScreen;
    private static StoreScreen helpScreen;
    private static SettingsMenu settingsMenu;
    private static LoadoutScreen playerSetup;
    private static MainMenu gameSetup;
    private static Menu alertDialog;
    private static Menu confirmDialog;
    private static ScoreEntry winner;
    private static ScoreEntry finishedPlayers[];
    /**
     * One half-wave of 17 amplitude percentages. getWobbleOffset flips its sign on alternate
     * passes, so 34 frames make one full wave.
     */
    private static final int[] wobbleTable = {100, 98, 95, 90, 80, 70, 55, 40, 20, 0, -20, -40, -55, -70, -80, -90, -95};
    private static int scrollOffset;
    private static int animSet;
    private static int animFrame;
    private static String[] letters;
    /**
     * Frame codes for the dancing sprites on the winner screen. The absolute value indexes
     * zoomImages, and a negative code means the image is drawn mirrored.
     */
    private static final int[] spriteFrames = {32, 33, 34, 33, -32, -33, -34, -33, -4, -7, -4, -7, 7, 4, 7, 4, 0, 6, 16, -16, -6, -24, 24, 6, 0, 25, 26, 27, 26, 25, 0, 6, 24, -24, -6, -25, -26, -27, -26, -25, -31, -6, -30, -6, -11, -9, -11, -9, 31, 6, 30, 6, 11, 9, 11, 9, 7, 0, 1, 2, 3, 4, 5, 6};
    private static String statusText;
    public static Layout menuStyle;
    public static Layout selectedMenuStyle;
    public static Graphics screenGraphics;
    public static Menu overlay = null;
    /**
     * The order matters here. The state must be set to STATE_LOADING before anything can paint,
     * and the URL flags must be final before buildMenus reads them. If the font fails to load, the
     * exception is swallowed and font stays null.
     */
    public Display2(MIDlet midlet) {
        super();
        this.midlet = midlet;
        setFullScreenMode(true);
        KeyInput.init(this);
        switchState(STATE_LOADING, false);
        String moreInfoUrl = midlet.getAppProperty("MIDlet-Info-URL");
        if(null != moreInfoUrl) {
            // MIDlet-Info-URL replaces the whole built-in base. "&j=1" is appended again so the
            // flag is still present.
            baseUrl = new StringBuffer().append(moreInfoUrl).append("&j=1").toString();
        }
        String affiliateId = midlet.getAppProperty("XozAffiliate");
        if(null != affiliateId) {
            baseUrl = new StringBuffer().append(baseUrl).append("&a=").append(affiliateId).toString();
        }
        if(null != midlet.getAppProperty("XozNoPlatformRequest") || null != midlet.getAppProperty("XozNoPlatformRequestHttp")) {
            // Either of the two properties turns off platform requests.
            noPlatformRequest = true;
        }
        if(null != midlet.getAppProperty("XozNoMobi")) {
            // This mode also implies no platform requests. The about screen then loses its link
            // key.
            noMobi = true;
            noPlatformRequest = true;
        }
        GameSettings.init(midlet, 5, 6);
        try {
            font = new TextPainter("/font");
        } catch(Exception e) {
        }
        loadProgress = 0;
        loadTotal = 16;
        // The loader runs on its own thread. The loading screen draws loadProgress out of these 16
        // steps until the state moves on.
        new LoaderThread(this).start();
    }
    public static SettingsMenu getSettingsMenu() {
        return settingsMenu;
    }
    public static StoreScreen getHelpScreen() {
        return helpScreen;
    }
    public static ScoreScreen getScoreScreen() {
        return scoreScreen;
    }
    public static Image getTileImage(int bank, int index) {
        // Throws ArrayIndexOutOfBoundsException when bank or index falls outside tileMap.
        return tileImages[tileMap[bank][index]];
    }
    public static Image getGuiImage(int index) {
        return guiImages[index];
    }
    /**
     * portraitImages is laid out as small portraits at 0 to 8, large ones at 9 to 17 and icons
     * from 18 on. For example, index 2 with large set returns slot 11.
     */
    public static Image getPortraitImage(int index, boolean large) {
        if(large) {
            return portraitImages[index + 9];
        }
        return portraitImages[index];
    }
    public static Image getIconImage(int index) {
        return portraitImages[index + 18];
    }
    /**
     * Must run after the image banks, menuStyle, font and textFont are ready, because the menus
     * and screens built here use them. The switchState call at the end also reads guiImages[5].
     */
    protected final void buildMenus() {
        try {
            LocaleStrings.loadLocale(LocaleStrings.language);
        } catch(IOException e) {
            // An IOException from the locale file becomes an unchecked GameError, which stops
            // start-up.
            throw new GameError(new StringBuffer().append("Error while loading locale file: ").append(e.getMessage()).toString());
        }
        Menu menu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, menuStyle);
        playButton = TextItem.createIconItem(null, LocaleStrings.getString(2));
        optionsButton = TextItem.createIconItem(null, LocaleStrings.getString(3));
        helpButton = TextItem.createIconItem(null, LocaleStrings.getString(4));
        highScoresButton = TextItem.createIconItem(null, LocaleStrings.getString(5));
        aboutButton = TextItem.createIconItem(null, LocaleStrings.getString(6));
        exitButton = TextItem.createIconItem(null, LocaleStrings.getString(7));
        menu.addItem(playButton);
        menu.addItem(optionsButton);
        menu.addItem(helpButton);
        menu.addItem(highScoresButton);
        menu.addItem(aboutButton);
        // The optional "more" entry sits just before exit. Its label is taken from the first of
        // these that exists: a language-specific property, a generic label property, then locale
        // string 8.
        if(midlet.getAppProperty("XozMoreEnable") != null) {
            if(midlet.getAppProperty(new StringBuffer().append("XozMoreLocLabel_").append(LocaleStrings.language).toString()) != null) {
                moreButton = TextItem.createIconItem(null, midlet.getAppProperty(new StringBuffer().append("XozMoreLocLabel_").append(LocaleStrings.language).toString()));
            } else if(midlet.getAppProperty("XozMoreLabel") != null) {
                moreButton = TextItem.createIconItem(null, midlet.getAppProperty("XozMoreLabel"));
            } else {
                moreButton = TextItem.createIconItem(null, LocaleStrings.getString(8));
            }
            menu.addItem(moreButton);
            if(midlet.getAppProperty("XozMoreURL") != null) {
                moreUrl = midlet.getAppProperty("XozMoreURL");
            } else if(midlet.getAppProperty("XozMorePURL") != null) {
                if((moreUrl = midlet.getAppProperty(midlet.getAppProperty("XozMorePURL"))) == null) {
                    moreUrl = new StringBuffer().append(baseUrl).append("&m=1&purl=0").toString();
                }
            } else {
                moreUrl = new StringBuffer().append(baseUrl).append("&m=1").toString();
            }
        }
        menu.addItem(exitButton);
        mainMenu = menu;
        menu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, menuStyle);
        newGameButton = TextItem.createIconItem(null, LocaleStrings.getString(9));
        menu.addItem(newGameButton);
        continueButton = TextItem.createIconItem(null, LocaleStrings.getString(11));
        menu.addItem(continueButton);
        tutorialButton = TextItem.createIconItem(null, LocaleStrings.getString(12));
        menu.addItem(tutorialButton);
        playMenu = menu;
        // The about text is built from the version property, using pattern 0 in the no-link mode
        // and pattern 1 otherwise.
        aboutMenu = noMobi ? createButtonMenu(LocaleStrings.getString(6), LocaleStrings.formatPair(0, midlet.getAppProperty("MIDlet-Version")), false) : createButtonMenu(LocaleStrings.getString(6), LocaleStrings.formatPair(1, midlet.getAppProperty("MIDlet-Version")), false);
        scoreScreen = new ScoreScreen(font, textFont);
        helpScreen = new StoreScreen();
        playerSetup = new LoadoutScreen(menuStyle, font);
        gameSetup = new MainMenu(menuStyle);
        settingsMenu = new SettingsMenu(menuStyle);
        // Loading ends here. Leaving STATE_LOADING for the sound prompt also frees any title
        // artwork.
        switchState(STATE_SOUND_PROMPT, false);
    }
    /**
     * Loads the four banks that stay resident: portraits, GUI pieces, overview tiles and zoom
     * sprites. The title bank is loaded separately by switchState.
     */
    protected static void loadImageBanks() {
        portraitImages = ImagePack.load("/portraits.xpak");
        guiImages = ImagePack.load("/gui.xpak");
        tileImages = ImagePack.load("/ov_tiles.xpak");
        zoomImages = ImagePack.load("/zoom_sprites.xpak");
        System.gc();
    }
    /**
     * Only the title bank is dropped. switchState loads it again the next time a menu state is
     * entered.
     */
    private static void releaseTitleImages() {
        if(titleImages != null) {
            titleImages = null;
        }
        System.gc();
    }
    /**
     * Builds a centred box 106 pixels wide around (64, 80) that holds one text item. The ok flag
     * picks the highlighted style.
     */
    public static Menu createDialog(String title, String text, boolean ok) {
        Menu dialog;
        (dialog = Menu.createBox(title, 64, 80, 106, Graphics.HCENTER | Graphics.VCENTER, ok ? selectedMenuStyle : menuStyle)).addItem(TextItem.createTextItem(text));
        return dialog;
    }
    /**
     * Same as createDialog, but the box is 117 pixels wide and its text is left-aligned.
     */
    public static Menu createButtonMenu(String title, String text, boolean ok) {
        Menu dialog;
        (dialog = Menu.createBox(title, 64, 80, 117, Graphics.HCENTER | Graphics.VCENTER, menuStyle)).addItem(TextItem.createTextItem(text));
        dialog.align = Graphics.LEFT;
        return dialog;
    }
    /**
     * Any alert that is already open is replaced rather than stacked. The soft-key icons are saved
     * first and restored by handleInput when the alert is dismissed.
     */
    public static void showMessage(String title, String text) {
        if(alertDialog != null && alertDialog.isOpen()) {
            alertDialog.close();
            alertDialog = null;
        }
        (alertDialog = createDialog(title, text, true)).open();
        savedLeftIcon = leftIcon;
        savedRightIcon = rightIcon;
        setIcons(0, -1);
    }
    public static void setIcons(int left, int right) {
        leftIcon = left;
        rightIcon = right;
    }
    public static void setLeftIcon(int left) {
        leftIcon = left;
    }
    public static void setRightIcon(int right) {
        rightIcon = right;
    }
    /**
     * Reads one record, "SETTINGS", in a fixed order that must match saveGameData field for field.
     * If the record does not exist, four modules are reset to defaults; GameStats is not reset on
     * that path.
     */
    public static void loadGameData() {
        try {
            byte[] data;
            if((data = RmsStorage.loadRecord("SETTINGS")) == null) {
                LoadoutScreen.resetDefaults();
                MainMenu.resetProgress();
                SettingsMenu.resetDefaults();
                ScoreScreen.resetScores();
                return;
            }
            DataInputStream stream;
            LoadoutScreen.load(stream = new DataInputStream(new ByteArrayInputStream(data)));
            MainMenu.loadState(stream);
            SettingsMenu.load(stream);
            ScoreScreen.loadScores(stream);
            GameStats.load(stream);
            stream.close();
        } catch(IOException e) {
            // Read errors become a GameError, so a corrupt record stops the game instead of
            // leaving settings half-loaded.
            throw new GameError(new StringBuffer().append("loading all from record store failed: ").append(e.getMessage()).toString());
        }
    }
    /**
     * Writes every module into one in-memory buffer and stores it as a whole. A failed store
     * throws GameError, and the previous record contents stay as they were before the call.
     */
    public static void saveGameData() {
        try {
            ByteArrayOutputStream bytes;
            DataOutputStream stream;
            LoadoutScreen.save(stream = new DataOutputStream(bytes = new ByteArrayOutputStream()));
            MainMenu.saveState(stream);
            SettingsMenu.save(stream);
            ScoreScreen.saveScores(stream);
            GameStats.save(stream);
            if(!RmsStorage.saveRecord("SETTINGS", bytes.toByteArray())) {
                throw new GameError("error while saving all to record store");
            }
            stream.close();
        } catch(IOException e) {
            throw new GameError(new StringBuffer().append("saving all to record store failed: ").append(e.getMessage()).toString());
        }
    }
    public static void startGame() {
        // Players, stage counts, game mode and the edge rule all come from the set-up screens'
        // static state.
        ScoreEntry players[] = LoadoutScreen.buildPlayers();
        int index;
        Geometry geometry = Geometry.fromCounts(MainMenu.getStageCounts());
        Board board = new Board(MainMenu.getMode(), players, geometry, MainMenu.isEdgeRuleOn());
        // A count of -1 picks a random entry. players must not be empty, since nextInt(0) throws.
        if((index = MainMenu.getStarter()) == -1) {
            index = Board.random.nextInt(players.length);
        }
        board.selectEntry(board.entryAt(index));
        setScene(board);
    }
    /**
     * Drops the running scene and goes back to the play menu. The later switchState from
     * STATE_GAME clears currentScene again, which has no extra effect.
     */
    public static void disposeCurrentScene() {
        currentScene.dispose();
        currentScene = null;
        System.gc();
        switchState(STATE_PLAY_MENU, false);
    }
    /**
     * Three outcomes: scores hidden leads to the main menu, no winner leads straight to the score
     * list, and a winner leads to the scrolling winner screen.
     */
    public static void endGame(ScoreEntry[] players, ScoreEntry winner, boolean showScores) {
        currentScene.dispose();
        currentScene = null;
        System.gc();
        if(showScores) {
            if(winner == null) {
                switchState(STATE_SCORES, false);
                // The scores are added after the switch, because entering STATE_SCORES rebuilds
                // the score menu.
                scoreScreen.addScores(players);
            } else {
                // winner must be set before switching, because entering STATE_WINNER
                // builds the letter strip from its name.
                Display2.winner = winner;
                finishedPlayers = players;
                switchState(STATE_WINNER, false);
            }
        } else {
            switchState(STATE_MAIN_MENU, false);
        }
    }
    /**
     * Only queues the scene. The scene starts in tick once paint has shown the loading text.
     */
    private static void setScene(Board board) {
        currentScene = new GameStats(board, false);
        switchState(STATE_START_GAME, false);
    }
    /**
     * A non-null screenGraphics means a paint is already running, so a nested call returns at
     * once. Painting is also skipped while the game is paused.
     */
    protected final void paint(Graphics g) {
        if(screenGraphics != null || HeyFish.paused) {
            return;
        }
        screenGraphics = g;
        screenGraphics.setClip(0, 0, 128, 160);
        switch(state) {
            case STATE_LOADING:
                screenGraphics.setColor(1153745);
                screenGraphics.fillRect(0, 0, 128, 160);
                if(LocaleStrings.isLoaded()) {
                    font.drawString(screenGraphics, LocaleStrings.getString(17), 64, 78, Graphics.HCENTER | Graphics.BOTTOM);
                }
                screenGraphics.setColor(13692408);
                screenGraphics.drawRect(10, 82, 108, 6);
                // Bar width is proportional to progress. For example, 4 of 16 steps gives 108 * 4
                // / 16 = 27 pixels.
                int filled = (108 * loadProgress) / loadTotal;
                screenGraphics.fillRect(10, 82, filled, 6);
            break;
            case STATE_SOUND_PROMPT:
                screenGraphics.setColor(1153745);
                g.fillRect(0, 0, 128, 160);
                font.drawString(g, LocaleStrings.getString(15), 64, 80, Graphics.HCENTER | Graphics.VCENTER);
            break;
            case STATE_LOGO:
                if(titleImage != null && logoImage != null) {
                    screenGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(logoImage, 64, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    screenGraphics.setColor(1153745);
                    g.fillRect(0, 0, 128, 160);
                }
                // Blinks the prompt with a two-second period. It shows while animTime mod 2000 is
                // above 1000, so at 1500 ms it is visible and at 500 ms it is hidden.
                if(animTime % 2000 > 1000) {
                    font.drawString(screenGraphics, LocaleStrings.getString(16), 64, 120, Graphics.HCENTER | Graphics.VCENTER);
                }
            break;
            case STATE_MAIN_MENU:
                drawBackground(false);
            break;
            case STATE_PLAY_MENU:
            case STATE_REPLACE_SAVE:
                drawBackground(false);
            break;
            case STATE_PLAYER_SETUP:
                drawBackground(false);
                playerSetup.paint();
            break;
            case STATE_GAME_SETUP:
                drawBackground(false);
                gameSetup.paint();
            break;
            case STATE_HELP:
                drawBackground(false);
            break;
            case STATE_ABOUT:
                drawBackground(false);
            break;
            case STATE_GAME:
                currentScene.draw();
            break;
            case STATE_WINNER:
                drawBackground(true);
                int letterX = textFont.charWidth('W');
                // letters scroll in from the right, each one bobbing on the wobble curve
                for(int x = 128 - ((scrollOffset << 7) / 80) % (128 + letters.length * letterX), i = 0; i < letters.length; i++) {
                    if(x >= -20 && x <= 148) {
                        textFont.drawString(screenGraphics, letters[i], x, 53 + getWobbleOffset(10, scrollOffset + (i << 1)), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    x += letterX;
                }
            break;
            case STATE_SCORES:
                drawBackground(false);
                scoreScreen.paint();
            break;
            case STATE_OPTIONS:
                drawBackground(false);
            break;
            case STATE_START_GAME:
                // Waits for menu transitions to finish. startReady is set only after the loading
                // text has been drawn, which lets tick begin the heavy set-up with that text on
                // screen.
                if(!Menu.isAnimating()) {
                    drawBackground(false);
                    font.drawString(screenGraphics, LocaleStrings.getString(17), 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    startReady = true;
                }
            break;
        }
        // Menus are updated and drawn after the state's own drawing, so they appear on top of the
        // background.
        Menu.update(timeStep);
        Menu.paintAll(g);
        // The soft-key bar is drawn in every state except these four. A held key 9 or key 10
        // shifts its icon down one pixel, as pressed feedback.
        if(state != STATE_NONE && state != STATE_LOADING && state != STATE_LOGO && state != STATE_START_GAME) {
            Image softKeyImage;
            screenGraphics.drawImage(softKeyImage = guiImages[5], 0, 160 - softKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            if(leftIcon != -1) {
                // Icon numbers are offsets from slot 6 in guiImages, and -1 means no icon on that
                // side.
                screenGraphics.drawImage(guiImages[6 + leftIcon], 3, KeyInput.isHeld(9) ? 161 : 160, Graphics.BOTTOM | Graphics.LEFT);
            }
            if(rightIcon != -1) {
                screenGraphics.drawImage(guiImages[6 + rightIcon], 125, KeyInput.isHeld(10) ? 161 : 160, Graphics.BOTTOM | Graphics.RIGHT);
            }
            if(statusText != null) {
                font.drawString(screenGraphics, statusText, 64, 160 - font.height / 8, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        screenGraphics = null;
    }
    /**
     * Returns amplitude percent of the table entry, with the sign flipping every 17 frames. For
     * example, amplitude 10 and frame 20 give sign -1 and entry 3 (90), so the result is -9. frame
     * must be non-negative, because a negative remainder would index outside the table.
     */
    public static int getWobbleOffset(int amplitude, int frame) {
        int sign;
        if(amplitude == 0) {
            return 0;
        }
        sign = (frame / wobbleTable.length) % 2;
        frame %= wobbleTable.length;
        if(sign == 0) {
            sign = 1;
        } else {
            sign = -1;
        }
        return sign * wobbleTable[frame] * amplitude / 100;
    }
    /**
     * Draws the sky image, then the water band, then four layers from back to front. winnerName
     * holds the front layer still in the centre with dancers on it, instead of letting it scroll
     * with the bouncing sprite.
     */
    private static void drawBackground(boolean winnerName) {
        int y;
        screenGraphics.drawImage(titleImages[4], 0, 0, Graphics.TOP | Graphics.LEFT);
        y = titleImages[4].getHeight();
        int backgroundHeight = titleImages[5].getHeight();
        int backgroundWidth = titleImages[5].getWidth();
        // Enough tiles to cover the width plus one spare. With a 32-pixel tile, 128 / 32 + 1 = 5
        // columns; the inner loop then runs from -1 to 5, so shifted strips never leave a gap.
        int columns = 128 / backgroundWidth + 1;
        if(128 % backgroundWidth > 0) {
            columns++;
        }
        // scrollOffset advances once per background draw, so every scrolling layer and the winner's name
        // strip move at the paint rate.
        scrollOffset++;
        // the water band is drawn in 2-pixel strips, each shifted by its own wobble
        for(int row = 0; row < backgroundHeight - 2 + 1; row += 2) {
            // The wobble amplitude grows with depth, from 0 at the top row to about 10 pixels at
            // the bottom. For example, with a 60-pixel band and row 30 it is 76800 / 60 / 240 = 5.
            // Each row also gets its own phase, so the rows do not move together.
            int wobble = getWobbleOffset((20 * row << 7) / backgroundHeight / 240, scrollOffset + ((backgroundHeight * 60) / (row + 1)));
            for(int column = -1; column < columns + 1; column++) {
                screenGraphics.drawRegion(titleImages[5], 0, row, backgroundWidth, 2, Sprite.TRANS_NONE, (column * backgroundWidth) + wobble, y + row, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Each layer has its own speed and direction. Layer 3 drifts right at half speed, layers 2
        // and 1 move left (layer 1 at double speed), and layer 0 moves right three times as fast.
        drawLayer(3, y + (backgroundHeight / 12), (scrollOffset / 2) % 2000, 1000, false, false);
        drawLayer(2, y + (backgroundHeight / 6), 800 - ((800 + scrollOffset) % 1600), 800, false, false);
        drawLayer(1, y + ((backgroundHeight << 1) / 6), 900 - (((100 + scrollOffset) << 1) % 1800), 900, false, false);
        if(winnerName) {
            // A partial scroll of 1 over a cycle of 2 places the layer's centre at -w/2 + (w +
            // 128) / 2 = 64, the middle of the screen.
            drawLayer(0, y + ((backgroundHeight * 3) / 6), 1, 2, false, true);
        } else {
            drawLayer(0, y + ((backgroundHeight * 3) / 6), ((1000 + scrollOffset) * 3) % 2000, 1000, true, false);
        }
    }
    /**
     * Maps partialScroll from 0 to cycle onto centre positions running from -w/2 to 128 + w/2, so
     * the image moves from just off the left edge to just off the right edge. Values outside that
     * range put it fully off screen.
     */
    private static void drawLayer(int layer, int y, int partialScroll, int cycle, boolean bounce, boolean dancers) {
        int layerWidth = titleImages[layer].getWidth();
        int x;
        x = -(layerWidth / 2) + ((partialScroll * (layerWidth + 128)) / cycle);
        screenGraphics.drawImage(titleImages[layer], x, y, Graphics.HCENTER | Graphics.TOP);
        // Sprites stand on the layer's vertical midpoint.
        y += titleImages[layer].getHeight() / 2;
        if(bounce) {
            // The bouncing sprite uses the animation two sets after the current idle set, at the
            // frame that tick advances.
            Image spriteImage = zoomImages[Cursor.animations[animSet + 2][animFrame]];
            screenGraphics.drawImage(spriteImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if(dancers) {
            // Three dancers stand a quarter of the layer width apart. The middle one is one frame
            // ahead, so it is out of step with the other two.
            layerWidth = titleImages[layer].getWidth() / 4;
            drawSprite(x - layerWidth, y, scrollOffset);
            drawSprite(x, y, scrollOffset + 1);
            drawSprite(x + layerWidth, y, scrollOffset);
        }
    }
    /**
     * Splits the formatted, upper-cased winner text into one-character strings. It also resets
     * scrollOffset so the strip starts again at the right edge.
     */
    private static void splitNameLetters() {
        String name;
        int length = (name = LocaleStrings.formatPair(2, winner.getName().toUpperCase())).length();
        letters = new String[length];
        for(int i = 0; i < length; i++) {
            letters[i] = name.substring(i, i + 1);
        }
        scrollOffset = 0;
        setIcons(0, -1);
    }
    private static void drawSprite(int x, int y, int frame) {
        // Each code is held for two frames because the index uses frame >> 1. Code 0 can only be
        // drawn unmirrored, since -0 equals 0.
        int code = spriteFrames[(frame >> 1) % spriteFrames.length];
        // negative frame codes are drawn mirrored
        Cursor.drawTransformed(zoomImages[Math.abs(code)], x, y, code < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }
    public static void setStatusText(String newCaption) {
        statusText = newCaption;
    }
    /**
     * Saves everything, stops all sound and frees the title artwork. The other image banks stay
     * loaded.
     */
    public static void release() {
        saveGameData();
        GameSettings.stopAll();
        releaseTitleImages();
    }
    /**
     * An open alert takes every key until key 4 or key 9 dismisses it and restores the saved
     * icons. Pressed flags are cleared at the end, so each press is handled only once.
     */
    public final void handleInput() {
        if(alertDialog != null) {
            if(KeyInput.isPressed(4) || KeyInput.isPressed(9)) {
                setIcons(savedLeftIcon, savedRightIcon);
                alertDialog.close();
                alertDialog = null;
            } else {
                alertDialog.handleInput();
            }
        } else {
            switch(state) {
                case STATE_SOUND_PROMPT:
                    // Key 10 (the right soft-key side) turns sound off. Key 4 or 9 turns it on and
                    // sets half the maximum only if the stored volume was zero.
                    if(KeyInput.isPressed(10)) {
                        GameSettings.setVolume(0);
                        switchState(STATE_LOGO, false);
                    } else if(KeyInput.isPressed(4) || KeyInput.isPressed(9)) {
                        if(GameSettings.getVolume() == 0) {
                            GameSettings.setVolume(GameSettings.getMaxVolume() / 2);
                        }
                        switchState(STATE_LOGO, false);
                    }
                break;
                case STATE_LOGO:
                    if(KeyInput.anyPressed()) {
                        switchState(STATE_MAIN_MENU, false);
                    }
                break;
                case STATE_MAIN_MENU:
                    // Key 10 goes back to the logo, with the transition running backwards.
                    if(KeyInput.isPressed(10)) {
                        switchState(STATE_LOGO, true);
                        break;
                    }
                    if(mainMenu.handleInput()) {
                        TextItem chosen;
                        if((chosen = mainMenu.getSelected()) == playButton) {
                            switchState(STATE_PLAY_MENU, false);
                        } else if(chosen == optionsButton) {
                            switchState(STATE_OPTIONS, false);
                        } else if(chosen == helpButton) {
                            switchState(STATE_HELP, false);
                        } else if(chosen == highScoresButton) {
                            switchState(STATE_SCORES, false);
                        } else if(chosen == aboutButton) {
                            switchState(STATE_ABOUT, false);
                        } else if(moreButton != null && chosen == moreButton) {
                            // Without platform requests the user gets a message, as on the about screen.
                            if(noPlatformRequest) {
                                showMessage(LocaleStrings.getString(18), LocaleStrings.getString(19));
                            } else {
                                openUrl(moreUrl);
                            }
                        } else if(chosen == exitButton) {
                            // Sound is stopped before the exit request.
                            GameSettings.stopAll();
                            HeyFish.requestExit();
                        }
                    }
                break;
                case STATE_PLAY_MENU:
                    if(KeyInput.isPressed(10)) {
                        switchState(STATE_MAIN_MENU, true);
                        break;
                    }
                    if(playMenu.handleInput()) {
                        TextItem chose;
                        if((chose = playMenu.getSelected()) == newGameButton) {
                            // When a saved game exists, a confirmation screen comes first. Keys 4
                            // or 9 there go on to the player set-up, and key 10 goes back.
                            if(GameStats.getSavedData() != null) {
                                switchState(STATE_REPLACE_SAVE, false);
                                break;
                            }
                            switchState(STATE_PLAYER_SETUP, false);
                        } else if(chose == tutorialButton) {
                            startTutorial();
                        } else if(chose == continueButton) {
                            byte[] buffer;
                            if((buffer = GameStats.getSavedData()) != null) {
                                try {
                                    DataInputStream stream;
                                    Board savedBoard;
                                    (savedBoard = Board.load(stream = new DataInputStream(new ByteArrayInputStream(buffer)), -1)).setResumed(true);
                                    stream.close();
                                    setScene(savedBoard);
                                } catch(Exception e) {
                                    switchState(STATE_MAIN_MENU, true);
                                }
                            }
                        }
                    }
                break;
                case STATE_REPLACE_SAVE:
                    if(KeyInput.isPressed(9) || KeyInput.isPressed(4)) {
                        switchState(STATE_PLAYER_SETUP, false);
                        break;
                    }
                    if(KeyInput.isPressed(10)) {
                        switchState(STATE_PLAY_MENU, true);
                        break;
                    }
                    confirmDialog.handleInput();
                break;
                case STATE_PLAYER_SETUP:
                    playerSetup.onKey();
                break;
                case STATE_GAME_SETUP:
                    gameSetup.handleInput();
                break;
                case STATE_HELP:
                    helpScreen.handleInput();
                    if(helpScreen.isFinished()) {
                        switchState(STATE_MAIN_MENU, true);
                    }
                break;
                case STATE_ABOUT:
                    // On the about screen an alert and a link confirmation can be open. The
                    // confirmation restores icons 4 and 2, and only keys 9 or 4 open the base URL.
                    if(alertDialog != null) {
                        if(KeyInput.isPressed(9) || KeyInput.isPressed(4)) {
                            alertDialog.close();
                            leftIcon = savedLeftIcon;
                            rightIcon = savedRightIcon;
                            alertDialog = null;
                        }
                    }
                    if(confirmDialog != null) {
                        if(KeyInput.isPressed(10)) {
                            confirmDialog.close();
                            confirmDialog = null;
                            setIcons(4, 2);
                            break;
                        }
                        if(KeyInput.isPressed(9) || KeyInput.isPressed(4)) {
                            confirmDialog.close();
                            confirmDialog = null;
                            setIcons(4, 2);
                            openUrl(baseUrl);
                            break;
                        }
                        confirmDialog.handleInput();
                        break;
                    }
                    if(KeyInput.isPressed(10)) {
                        switchState(STATE_MAIN_MENU, true);
                        break;
                    }
                    // The link key only works outside the no-link mode. When platform requests are
                    // off, a message is shown instead of the confirmation.
                    if(KeyInput.isPressed(9) && !noMobi) {
                        if(noPlatformRequest) {
                            showMessage(LocaleStrings.getString(18), LocaleStrings.getString(19));
                        } else {
                            (confirmDialog = createDialog(LocaleStrings.getString(18), LocaleStrings.getString(20), true)).open();
                            setIcons(0, 3);
                        }
                    } else {
                        aboutMenu.handleInput();
                    }
                break;
                case STATE_GAME:
                    currentScene.handleInput();
                break;
                case STATE_WINNER:
                    if(KeyInput.isPressed(4) || KeyInput.isPressed(9)) {
                        // The switch opens the list, which is then refilled with the entries kept
                        // by endGame.
                        switchState(STATE_SCORES, false);
                        scoreScreen.addScores(finishedPlayers);
                        finishedPlayers = null;
                        winner = null;
                    }
                break;
                case STATE_SCORES:
                    scoreScreen.handleKey();
                    if(scoreScreen.isDone()) {
                        switchState(STATE_MAIN_MENU, true);
                    }
                break;
                case STATE_OPTIONS:
                    settingsMenu.handleInput();
                    if(SettingsMenu.isExitRequested()) {
                        switchState(STATE_MAIN_MENU, true);
                    }
                break;
                default:
            }
        }
        // Runs on every path, including when an alert swallowed the input.
        KeyInput.clearPressed();
    }
    /**
     * Does nothing while loading. Otherwise it advances the pulse, then either the logo timer, the
     * running scene, the deferred game start or the idle title animation.
     */
    public final void tick() {
        if(state == STATE_LOADING) {
            return;
        }
        // The counter runs from 0 to 7, giving pulsePhase values 0,0,1,1,2,2,1,1.
        if(++pulseCounter >= 8) {
            pulseCounter = 0;
        }
        if(pulseCounter < 4) {
            pulsePhase = pulseCounter / 2;
        } else {
            pulsePhase = 4 - pulseCounter / 2;
        }
        switch(state) {
            case STATE_LOGO:
                animTime += timeStep;
            return;
            case STATE_GAME:
                currentScene.update();
            return;
            case STATE_START_GAME:
                // Set-up happens here and not in paint, so the heavy work runs only after the
                // loading text has been shown.
                if(startReady) {
                    releaseTitleImages();
                    currentScene.prepare();
                    currentScene.begin();
                    switchState(STATE_GAME, false);
                    System.gc();
                    return;
                }
            break;
            default:
                // When the idle animation finishes, one of five sets (3, 6, 9, 12 or 15) is picked
                // at random and played from frame 0.
                if(++animFrame >= Cursor.animations[animSet].length) {
                    animFrame = 0;
                    switch(Board.random.nextInt(5)) {
                        case 0:
                            animSet = 3;
                            return;
                        case 1:
                            animSet = 6;
                            return;
                        case 2:
                            animSet = 15;
                            return;
                        case 3:
                            animSet = 12;
                            return;
                        case 4:
                            animSet = 9;
                            return;
                    }
                }
            break;
        }
    }
    public static void changeState(int newState) {
        switchState(newState, false);
    }
    /**
     * STATE_LOADING is set directly, with no exit or entry work and no use of guiImages. Every
     * other target runs the exit step of the old state, resets the icons and menu area, and then
     * the entry step of the new one. guiImages must already be loaded.
     */
    public static void switchState(int newState, boolean backwards) {
        if(newState == STATE_LOADING) {
            state = newState;
            return;
        }
        switch(state) {
            case STATE_SOUND_PROMPT:
            break;
            case STATE_LOGO:
                titleImage = null;
                logoImage = null;
                System.gc();
            break;
            case STATE_MAIN_MENU:
                mainMenu.close();
            break;
            case STATE_PLAY_MENU:
                playMenu.close();
            break;
            case STATE_REPLACE_SAVE:
                // Entering STATE_REPLACE_SAVE creates confirmDialog, and it is closed and
                // dropped here on leaving.
                confirmDialog.close();
                confirmDialog = null;
            break;
            case STATE_PLAYER_SETUP:
            break;
            case STATE_GAME_SETUP:
            break;
            case STATE_HELP:
            break;
            case STATE_ABOUT:
                aboutMenu.close();
            break;
            case STATE_GAME:
                currentScene = null;
                GameSettings.stopAll();
            break;
            case STATE_WINNER:
                letters = null;
            break;
            case STATE_SCORES:
            break;
            case STATE_OPTIONS:
                settingsMenu.close();
            break;
            case STATE_START_GAME:
            break;
            default:
        }
        setIcons(-1, -1);
        // While the switch is in progress the state is STATE_NONE, so a paint at that moment shows
        // no screen content or soft keys. Because of this, the later check only skips the entry
        // step when newState is itself STATE_NONE.
        state = STATE_NONE;
        // The default menu area is the whole screen above the soft-key bar, with a 2-pixel margin.
        Menu.setArea(2, 2, 125, 160 - guiImages[5].getHeight() - 3);
        // Tells menu transitions which way to slide: -1 when going back, 1 when going forward.
        Layout.direction = backwards ? -1 : 1;
        if(state != newState) {
            // These states do not draw the title background, so its artwork is freed. Every other
            // state loads it once, on first need.
            if(newState == STATE_SPLASH || newState == STATE_SOUND_PROMPT || newState == STATE_LOGO || newState == STATE_GAME) {
                releaseTitleImages();
            } else {
                try {
                    if(titleImages == null) {
                        titleImages = ImagePack.load("/title.xpak");
                    }
                } catch(Exception e) {
                    throw new GameError(new StringBuffer().append("error loading menu resources: ").append(e.getMessage()).toString());
                }
            }
            switch(newState) {
                case STATE_LOADING:
                break;
                case STATE_SOUND_PROMPT:
                    setIcons(0, 3);
                break;
                case STATE_LOGO:
                    try {
                        titleImage = Image.createImage("/title.png");
                        // If the logo images are missing, paint falls back to a plain fill.
                        logoImage = Image.createImage(LocaleStrings.identity("/logo.png"));
                    } catch(Exception e) {
                        titleImage = null;
                        logoImage = null;
                    }
                    animTime = 0;
                    GameSettings.loadBank(2);
                    GameSettings.play(0, true);
                break;
                case STATE_MAIN_MENU:
                    mainMenu.open();
                    leftIcon = 0;
                    rightIcon = 2;
                    GameSettings.loadBank(2);
                    GameSettings.play(0, true);
                break;
                case STATE_PLAY_MENU:
                    // Continue is removed and inserted again at the top only when a saved game
                    // exists, so it never appears twice or when it cannot be used.
                    playMenu.removeItem(continueButton);
                    if(GameStats.getSavedData() != null) {
                        playMenu.insertItem(continueButton, 0);
                    }
                    playMenu.setSelection(0);
                    playMenu.open();
                    setIcons(0, 2);
                break;
                case STATE_REPLACE_SAVE:
                    (confirmDialog = createDialog(LocaleStrings.getString(21), LocaleStrings.getString(22), false)).open();
                    setIcons(0, 3);
                break;
                case STATE_PLAYER_SETUP:
                    playerSetup.openMain(0, backwards);
                break;
                case STATE_GAME_SETUP:
                    gameSetup.setPlayerNames(LoadoutScreen.getActiveNames());
                break;
                case STATE_HELP:
                    helpScreen.open();
                break;
                case STATE_ABOUT:
                    aboutMenu.open();
                    if(noMobi) {
                        setIcons(-1, 2);
                    } else {
                        setIcons(4, 2);
                    }
                break;
                case STATE_GAME:
                    // In game, the menu area starts below three quarters of the top GUI piece's
                    // height.
                    Menu.setArea(2, guiImages[4].getHeight() * 3 / 4 + 2, 125, 160 - guiImages[5].getHeight() - 3);
                    GameSettings.loadBank(SettingsMenu.getTune());
                    GameSettings.playRange(2, 3);
                break;
                case STATE_WINNER:
                    splitNameLetters();
                    GameSettings.loadBank(2);
                    GameSettings.play(1, true);
                break;
                case STATE_SCORES:
                    scoreScreen.buildStatsMenu();
                    GameSettings.loadBank(2);
                    GameSettings.play(0, true);
                break;
                case STATE_OPTIONS:
                    settingsMenu.open();
                break;
                case STATE_START_GAME:
                    GameSettings.stopAll();
                    startReady = false;
                    setIcons(-1, -1);
                break;
            }
        }
        state = newState;
    }
    protected final void keyPressed(int key) {
        KeyInput.keyPressed(key);
    }
    protected final void keyReleased(int key) {
        KeyInput.keyReleased(key);
    }
    /**
     * The tutorial always pits the first chosen character against fixed entry 8 of the same name
     * list. It uses mode 0, the default geometry and the edge rule off.
     */
    private void startTutorial() {
        int character = LoadoutScreen.getFirstCharacter();
        ScoreEntry players[];
        (players = new ScoreEntry[2])[0] = new DefaultTile(LocaleStrings.getStringArray(87)[character], 4, character);
        players[1] = new ImageUnit(LocaleStrings.getStringArray(87)[8], 4, 8);
        Board board = new Board(0, players, Geometry.createDefault(), false);
        currentScene = new GameStats(board, true);
        TutorialScript script = new TutorialScript(board, currentScene);
        currentScene.setTutorial(script);
        currentScene.setTutorialState(board.getTutorialState());
        switchState(STATE_START_GAME, false);
    }
    /**
     * In MIDP, platformRequest returning true means the MIDlet must exit before the request is
     * carried out, so exit is requested. If the request throws, the fallback message is shown.
     */
    private void openUrl(String url) {
        try {
            if(midlet.platformRequest(url)) {
                HeyFish.requestExit();
            }
        } catch(Exception e) {
            showMessage(LocaleStrings.getString(18), LocaleStrings.getString(19));
        }
    }
    static {
        // All menus, screens, dialogs and winner data start empty. buildMenus and the state
        // changes fill them in.
        mainMenu = null;
        playButton = null;
        optionsButton = null;
        helpButton = null;
        highScoresButton = null;
        aboutButton = null;
        moreButton = null;
        exitButton = null;
        playMenu = null;
        newGameButton = null;
        continueButton = null;
        tutorialButton = null;
        aboutMenu = null;
        scoreScreen = null;
        helpScreen = null;
        settingsMenu = null;
        playerSetup = null;
        gameSetup = null;
        alertDialog = null;
        confirmDialog = null;
        winner = null;
        finishedPlayers = null;
        letters = null;
        statusText = null;
    }
}

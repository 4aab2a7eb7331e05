import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Loads everything the menus need, in order, moving Display2.loadProgress up to 16. An error here
 * reaches the player as in HeyFish's loop: the error screen, and the saved data reset.
 */
public final class LoaderThread extends Thread {
    private final Display2 display;

    public LoaderThread(Display2 display) {
        this.display = display;
    }

    /**
     * The steps run in this order, and loadProgress is raised only after each one completes: 4, 8,
     * 10, 13, then 16.
     */
    public void run() {
        try {
            Display2.loadImageBanks();
            Display2.loadProgress = 4;
            try {
                LocaleStrings.loadLocale(LocaleStrings.language);
            } catch (IOException e) {
                throw new GameError("Error while loading locale file: " + e.getMessage());
            }
            Display2.loadProgress = 8;
            Display2.textFont = new TextPainter("/font2");
            Display2.menuStyle = new Layout(Display2.font, 0x1A3C6E);
            Display2.selectedMenuStyle = new Layout(Display2.font, 0x6E1A1A);
            Display2.loadProgress = 10;
            Display2.loadGameData();
            Display2.loadProgress = 13;
            display.buildMenus();
            Display2.loadProgress = 16;
        } catch (Throwable t) {
            t.printStackTrace();
            Display errorDisplay = Display.getDisplay(GameSettings.midlet);
            errorDisplay.callSerially(new ErrorDisplayTask(GameSettings.midlet, errorDisplay));
            // flush saves nothing while loading, so the defaults are saved here
            GameSettings.reset();
            Display2.saveGameData();
        }
    }
}

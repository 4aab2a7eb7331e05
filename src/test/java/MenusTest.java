/*
 * Checks the main menu's screens by pressing keys through Emu. Each test reads Display2's state,
 * and screen() reads the state field of the screen object it was given. Emu.mainMenu(n) opens item
 * n from a fresh main menu. The options and data tests change values, save, reset them, load
 * again, and check that the changed values come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's options, help and scores screens, driven by keys. */
public class MenusTest {
    private static int screen(Object owner) throws Exception {
        return ((Integer) Emu.get(owner, "state")).intValue();
    }

    @Test
    public void optionsChangeTakeEffectAndAreSaved() throws Exception {
        Emu.mainMenu(1);
        // State 13 is the options screen that item 1 opens.
        assertEquals(13, Emu.state());
        Object options = Emu.call("Display2", "getSettingsMenu");
        Emu.press(Emu.UP, 2);
        Emu.press(Emu.RIGHT);
        // the emulator's WAV players give no volume control: the volume is off or on
        assertEquals(2, ((String[]) Emu.get(Emu.get("SettingsMenu", "volumeItem"), "args")).length);
        // After RIGHT on the volume item, which has just two args, the volume reads 0.
        assertEquals(0, ((Integer) Emu.call("GameSettings", "getVolume")).intValue());
        // Six rows down and RIGHT turn tips off, checked once back at the main menu.
        Emu.press(Emu.DOWN, 6);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.SOFT1);
        assertEquals(1, screen(options));
        Emu.press(Emu.SOFT2);
        assertEquals(0, screen(options));
        Emu.press(Emu.SOFT2);
        assertEquals(3, Emu.state());
        assertFalse(((Boolean) Emu.call("SettingsMenu", "isTipsOn")).booleanValue());
        // The defaults and a volume of 1 are set after the save, so the load must bring back tips
        // off and volume 0 from the saved data.
        Emu.call("Display2", "saveGameData");
        Emu.call("SettingsMenu", "resetDefaults");
        Emu.call("GameSettings", "setVolume", new Object[] {new Integer(1)});
        Emu.call("Display2", "loadGameData");
        assertFalse(((Boolean) Emu.call("SettingsMenu", "isTipsOn")).booleanValue());
        assertEquals(0, ((Integer) Emu.call("GameSettings", "getVolume")).intValue());
    }

    @Test
    public void helpShowsATopicAndGoesBack() throws Exception {
        Emu.mainMenu(2);
        assertEquals(8, Emu.state());
        Object help = Emu.call("Display2", "getHelpScreen");
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // DOWN and a select open the second topic, so its text is open; two backs return to the
        // main menu.
        assertTrue(((Boolean) Emu.call(Emu.get(help, "text"), "isOpen")).booleanValue());
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        assertEquals(3, Emu.state());
    }

    @Test
    public void scoresShowTablesStatisticsAndAwards() throws Exception {
        Emu.mainMenu(3);
        assertEquals(12, Emu.state());
        Object scores = Emu.call("Display2", "getScoreScreen");
        Emu.press(Emu.FIRE);
        assertEquals(1, screen(scores));
        Emu.press(Emu.LEFT);
        // LEFT leaves the tables at index 2.
        assertEquals(2, ((Integer) Emu.get(scores, "tableIndex")).intValue());
        Emu.press(Emu.DOWN, 8);
        int offset = ((Integer) Emu.get(scores, "scrollOffset")).intValue();
        // Eight rows down keeps the cursor on the last visible row, so the offset is 8 minus the
        // visible rows; with 5 visible rows it would be 3.
        assertEquals(offset, 8 - ((Integer) Emu.get(scores, "visibleRows")).intValue());
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // One back returns to the score menu; its second item opens screen 2, and four rows down
        // there opens screen 6.
        assertEquals(2, screen(scores));
        Emu.press(Emu.DOWN, 4);
        Emu.press(Emu.FIRE);
        assertEquals(6, screen(scores));
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertEquals(3, screen(scores));
        // a first start lists all eight awards; one not yet earned says so first
        Object awards = Emu.get(scores, "awardsMenu");
        Emu.press(Emu.DOWN, 7);
        // Seven rows down selects item 7, the eighth award; its select opens the detail dialog,
        // screen 8.
        assertSame(Emu.call(awards, "get", new Object[] {new Integer(7)}), Emu.call(awards, "getSelected"));
        Emu.press(Emu.FIRE);
        assertEquals(8, screen(scores));
        String detail = (String) Emu.get(Emu.call(Emu.get(scores, "currentDialog"), "get", new Object[] {new Integer(0)}), "text");
        // The first text of that dialog starts with locale string 160.
        assertTrue(detail.startsWith((String) Emu.call("LocaleStrings", "getString", new Object[] {new Integer(160)})));
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        assertEquals(3, Emu.state());
    }

    @Test
    public void localeFormatsAndAllDataRoundTrip() throws Exception {
        Emu.toMainMenu();
        // formatArgs fills the pattern of string 2 with the args in order; formatPair puts its one
        // argument into string 39.
        assertEquals("2. Bo", Emu.call("LocaleStrings", "formatArgs", new Object[] {new Integer(2), new String[] {"2", "Bo"}}));
        assertEquals("3 players", Emu.call("LocaleStrings", "formatPair", new Object[] {new Integer(39), "3"}));
        // the locale file also loads here, on this JVM's class path, outside the emulator
        LocaleStrings.loadLocale("en");
        assertTrue(LocaleStrings.isLoaded());
        // Wins, mode and one score are changed, saved, and then cleared by direct set and the
        // reset calls, so only the load can bring the values back.
        Emu.set("GameStats", "wins", new Integer(7));
        Emu.set("MainMenu", "mode", new Integer(2));
        ((int[][]) Emu.get("ScoreScreen", "scores"))[1][0] = 99;
        Emu.call("Display2", "saveGameData");
        Emu.set("GameStats", "wins", new Integer(0));
        Emu.call("MainMenu", "resetProgress");
        Emu.call("ScoreScreen", "resetScores");
        Emu.call("Display2", "loadGameData");
        assertEquals(new Integer(7), Emu.get("GameStats", "wins"));
        assertEquals(new Integer(2), Emu.get("MainMenu", "mode"));
        assertEquals(99, ((int[][]) Emu.get("ScoreScreen", "scores"))[1][0]);
    }
}

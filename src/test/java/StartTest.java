/*
 * Runs the game from a fresh start, where no SETTINGS record exists yet, through the sound
 * question, title and main menu. It then exits through menu item 5 and checks that data set before
 * the exit was written to storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start (sound question, title, main menu) and the exit, which saves all data. */
public class StartTest {
    @Test
    public void startsThroughTheSoundQuestionAndExitsSaving() throws Exception {
        Emu.start();
        assertEquals(16, ((Integer) Emu.get("Display2", "loadProgress")).intValue());
        assertNull(Emu.call("RmsStorage", "loadRecord", new Object[] {"SETTINGS"}));
        Emu.press(Emu.SOFT2);
        assertEquals(0, ((Integer) Emu.call("GameSettings", "getVolume")).intValue());
        assertEquals(2, Emu.state());
        Emu.press(Emu.FIRE);
        assertEquals(3, Emu.state());
        Emu.set("LoadoutScreen", "slotNames", new String[] {"Ann", "Bo", "Cy", "Di"});
        Emu.mainMenu(5);
        // The pause gives the exit time to finish before the MIDlet and the stored record are
        // checked.
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("HeyFish"));
        assertNotNull(Emu.call("RmsStorage", "loadRecord", new Object[] {"SETTINGS"}));
        // Resetting and then reloading can only bring back Ann if the names set before the exit
        // were saved.
        Emu.call("LoadoutScreen", "resetDefaults");
        Emu.call("Display2", "loadGameData");
        assertEquals("Ann", ((String[]) Emu.get("LoadoutScreen", "slotNames"))[0]);
    }
}

/*
 * Drives the emulated game through its new-game screens with key presses, and checks each result
 * by reading fields and calling methods of the game's classes through Emu. Both tests start from
 * the first main-menu item. Each press sequence depends on where the cursor stands after the one
 * before, so adding or dropping a press shifts every later selection. The helpers screen, kind and
 * dismissMessage turn repeated reflective reads into short checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Play > New game: the player set-up and the game set-up screens. */
public class SetupTest {
    /**
     * Reads the integer state of the Display2 object stored in the named field, so one helper
     * serves both playerSetup and gameSetup.
     */
    private static int screen(String field) throws Exception {
        return ((Integer) Emu.get(Emu.get("Display2", field), "state")).intValue();
    }

    /**
     * A message must be open before FIRE and gone after it, so a missing or still-open dialog
     * fails the test here.
     */
    private static void dismissMessage() throws Exception {
        assertNotNull(Emu.get("Display2", "alertDialog"));
        Emu.press(Emu.FIRE);
        assertNull(Emu.get("Display2", "alertDialog"));
    }

    @Test
    public void playerSetUp() throws Exception {
        Emu.mainMenu(0);
        Emu.press(Emu.FIRE);
        assertEquals(6, Emu.state());
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        assertEquals(4, screen("playerSetup"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertEquals(5, ((int[]) Emu.get("LoadoutScreen", "personCharacters"))[0]);
        Emu.press(-8, 12);
        Emu.press(Emu.FIRE);
        dismissMessage();
        // Two presses of '2' then one of '6' must give the name Bm checked below, as with
        // multi-tap keypad entry.
        Emu.press('2', 2);
        Emu.press('6');
        Thread.sleep(1200);
        Emu.press(Emu.FIRE);
        assertEquals(0, screen("playerSetup"));
        assertEquals("Bm", ((String[]) Emu.get("LoadoutScreen", "slotNames"))[0]);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        assertEquals(0, kind(1));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertEquals(3, screen("playerSetup"));
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        dismissMessage();
        Emu.press(Emu.RIGHT, 3);
        Emu.press(Emu.FIRE);
        assertEquals(2, ((int[]) Emu.get("LoadoutScreen", "computerCharacters"))[1]);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT, 3);
        assertEquals(2, kind(2));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.UP, 3);
        Emu.press(Emu.FIRE);
        assertEquals(1, screen("playerSetup"));
        // Two SOFT2 presses are needed to leave the set-up and get back to state 4.
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        assertEquals(4, Emu.state());
    }

    /**
     * Reads the array from LoadoutScreen on every call, so each check sees the value after the
     * latest press.
     */
    private static int kind(int slot) throws Exception {
        return ((int[]) Emu.get("LoadoutScreen", "slotKinds"))[slot];
    }

    @Test
    public void gameSetUp() throws Exception {
        Emu.mainMenu(0);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.UP, 6);
        Emu.press(Emu.FIRE);
        assertEquals(7, Emu.state());
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        assertEquals(0, ((Integer) Emu.call("MainMenu", "getStarter")).intValue());
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        assertEquals(1, screen("gameSetup"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertEquals(1, ((Integer) Emu.call("MainMenu", "getMode")).intValue());
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.LEFT);
        assertEquals(7, ((Integer) Emu.get("MainMenu", "stageIndex")).intValue());
        Emu.press(Emu.SOFT2);
        int[] random = (int[]) Emu.call("MainMenu", "getStageCounts");
        // Index 0 is left out of the sum, and the counts at indices 1 to 6 must total 10 after
        // SOFT2.
        assertEquals(10, random[1] + random[2] + random[3] + random[4] + random[5] + random[6]);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals(3, screen("gameSetup"));
        Emu.press(Emu.RIGHT, 21);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        int[] custom = (int[]) Emu.call("MainMenu", "getStageCounts");
        // After the custom stage is set, the same six counts must total 20.
        assertEquals(20, custom[1] + custom[2] + custom[3] + custom[4] + custom[5] + custom[6]);
        assertEquals(0, screen("gameSetup"));
        // the simple mode plays no blue floes; the custom stage keeps its 20 for mode 1
        Emu.press(Emu.UP);
        Emu.press(Emu.RIGHT, 2);
        Emu.press(Emu.FIRE);
        assertEquals(2, ((Integer) Emu.call("MainMenu", "getMode")).intValue());
        assertEquals(0, ((int[]) Emu.call("MainMenu", "getStageCounts"))[1]);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals(1, ((Integer) Emu.call("MainMenu", "getMode")).intValue());
        assertEquals(20, ((int[]) Emu.call("MainMenu", "getStageCounts"))[1]);
        Emu.press(Emu.SOFT2);
        assertEquals(6, Emu.state());
        // four players, the fourth starts; with seats 3 and 4 emptied, the starter is random again
        int[] kinds = (int[]) Emu.get("LoadoutScreen", "slotKinds");
        // Sets the seats at indices 2 and 3 directly in the array read from LoadoutScreen, instead
        // of pressing keys on the player screen.
        kinds[2] = kinds[3] = 1;
        Emu.press(Emu.UP, 6);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.UP, 4);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.LEFT, 2);
        assertEquals(3, ((Integer) Emu.call("MainMenu", "getStarter")).intValue());
        Emu.press(Emu.SOFT2);
        // Changing the same two seats to kind 2 must turn the starter back to -1 when the game
        // set-up is opened again.
        kinds[2] = kinds[3] = 2;
        Emu.press(Emu.UP, 6);
        Emu.press(Emu.FIRE);
        assertEquals(-1, ((Integer) Emu.call("MainMenu", "getStarter")).intValue());
    }
}

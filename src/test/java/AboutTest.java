/*
 * Runs the emulator on a freshly written .jad and checks that the main menu has seven items, then
 * walks through the about screen. The version from MIDlet-Version shows in its first item. SOFT1
 * gives an alert while noPlatformRequest holds, and a confirmation once the test clears it. Two
 * SOFT2 presses then leave it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;

import org.junit.Test;

/** About, started from a .jad that turns on the extra main-menu item and forbids web requests. */
public class AboutTest {
    @Test
    public void aboutShowsTheVersionAndTheLinkAsksFirst() throws Exception {
        FileWriter jad = new FileWriter("target/heyfish.jad");
        jad.write("MIDlet-1: HeyFish, , HeyFish\nMIDlet-Jar-URL: heyfish.jar\nMIDlet-Name: HeyFish\n"
                + "MIDlet-Vendor: HeyFish\nMIDlet-Version: 1.0.1\nXozMoreEnable: 1\nXozNoPlatformRequest: 1\n");
        jad.close();
        Emu.start("target/heyfish.jad");
        Emu.toMainMenu();
        assertEquals(7, ((Integer) Emu.call(Emu.get("Display2", "mainMenu"), "size")).intValue());
        // Item 5 brings up an alert, which fire dismisses before item 4 opens the about state.
        Emu.mainMenu(5);
        assertNotNull(Emu.get("Display2", "alertDialog"));
        Emu.press(Emu.FIRE);
        Emu.mainMenu(4);
        assertEquals(9, Emu.state());
        Object text = Emu.call(Emu.get("Display2", "aboutMenu"), "get", new Object[] {new Integer(0)});
        assertTrue(((String) Emu.get(text, "text")).indexOf("1.0.1") >= 0);
        Emu.press(Emu.SOFT1);
        assertNotNull(Emu.get("Display2", "alertDialog"));
        Emu.press(Emu.FIRE);
        Emu.set("Display2", "noPlatformRequest", Boolean.FALSE);
        Emu.press(Emu.SOFT1);
        assertNotNull(Emu.get("Display2", "confirmDialog"));
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.SOFT2);
        assertEquals(3, Emu.state());
    }
}

/*
 * Tests Menu's key handling with TextItems. The key helper clears KeyInput's pressed keys, presses
 * one code and returns what handleInput reports, so each assertion sees that key alone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    private static boolean key(Menu m, int code) {
        KeyInput.clearPressed();
        KeyInput.keyPressed(code);
        return m.handleInput();
    }

    /** A menu with a layout, as the game builds each (the phone's font needs the emulator's device). */
    private static Menu menu() throws Exception {
        Emu.start();
        return new Menu(null, 64, 80, 3, new Layout(new TextPainter("/font"), 0));
    }

    @Test
    public void listStepsAndWraps() throws Exception {
        Menu m = menu();
        TextItem list = TextItem.createListItem("a", new String[] {"x", "y", "z"});
        m.addItem(list);
        // From value 0, '4' wraps to the last entry, 2, and '6' from 2 wraps back to 0.
        assertTrue(key(m, '4'));
        assertEquals(2, list.value);
        assertTrue(key(m, '6'));
        assertEquals(0, list.value);
    }

    @Test
    public void countStopsAtDefenseAndZero() throws Exception {
        Menu m = menu();
        TextItem count = TextItem.createCountItem(null, "c", 0, 0, 0);
        count.maxValue = 1;
        m.addItem(count);
        // '4' leaves the count at its minimum of 0; two '6' presses stop at maxValue 1, and
        // args[0] holds that value as text.
        key(m, '4');
        assertEquals(0, count.value);
        key(m, '6');
        key(m, '6');
        assertEquals(1, count.value);
        assertEquals("1", count.args[0]);
    }

    @Test
    public void selectChoosesIconNotText() throws Exception {
        Menu text = menu();
        text.addItem(TextItem.createTextItem("t"));
        // '5' on a plain text item reports false; on an icon item, both '5' and -6 report true.
        assertFalse(key(text, '5'));
        Menu m = menu();
        m.addItem(TextItem.createIconItem(null, "i"));
        assertTrue(key(m, '5'));
        assertTrue(key(m, -6));
    }

    @Test
    public void itemsNotVisibleAreListedAndPicked() throws Exception {
        Menu m = menu();
        TextItem hidden = TextItem.createIconItem(null, "h");
        hidden.visible = false;
        m.addItem(TextItem.createIconItem(null, "f"));
        m.addItem(hidden);
        // Moving onto the hidden item reports false, yet it becomes the selected item and '5'
        // picks it.
        assertFalse(key(m, '8'));
        assertSame(hidden, m.getSelected());
        assertTrue(key(m, '5'));
    }
}

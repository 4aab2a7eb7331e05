import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    private static boolean key(Menu m, int code) {
        KeyInput.clearPressed();
        KeyInput.keyPressed(code);
        return m.handleInput();
    }

    @Test
    public void listStepsAndWraps() {
        Menu m = new Menu(null, 64, 80, 3, null);
        TextItem list = TextItem.createListItem("a", new String[] {"x", "y", "z"});
        m.addItem(list);
        assertTrue(key(m, '4'));
        assertEquals(2, list.level);
        assertTrue(key(m, '6'));
        assertEquals(0, list.level);
    }

    @Test
    public void countStopsAtDefenseAndZero() {
        Menu m = new Menu(null, 64, 80, 3, null);
        TextItem count = TextItem.createStatItem(null, "c", 0, 0, 0);
        count.defense = 1;
        m.addItem(count);
        key(m, '4');
        assertEquals(0, count.level);
        key(m, '6');
        key(m, '6');
        assertEquals(1, count.level);
        assertEquals("1", count.args[0]);
    }

    @Test
    public void selectChoosesIconNotText() {
        Menu text = new Menu(null, 64, 80, 3, null);
        text.addItem(TextItem.createTextItem("t"));
        assertFalse(key(text, '5'));
        Menu m = new Menu(null, 64, 80, 3, null);
        m.addItem(TextItem.createIconItem(null, "i"));
        assertTrue(key(m, '5'));
        assertTrue(key(m, -6));
    }

    @Test
    public void invisibleItemsAreSkipped() {
        Menu m = new Menu(null, 64, 80, 3, null);
        TextItem hidden = TextItem.createIconItem(null, "h");
        TextItem last = TextItem.createIconItem(null, "l");
        hidden.visible = false;
        m.addItem(TextItem.createIconItem(null, "f"));
        m.addItem(hidden);
        m.addItem(last);
        assertFalse(key(m, '8'));
        assertSame(last, m.getSelected());
    }
}

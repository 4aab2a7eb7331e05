/*
 * Tests KeyInput's text entry directly in the test JVM, through static calls; the @After takeText
 * ends any input a test left open.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class KeyInputTest {
    @After
    public void end() {
        KeyInput.takeText();
    }

    @Test
    public void multiTapCommitsAfterTimeout() {
        KeyInput.beginInput("", 10, 0);
        KeyInput.keyPressed('2');
        KeyInput.keyPressed('2');
        assertEquals("b", KeyInput.getPendingChar());
        assertTrue(KeyInput.updateInput(500));
        assertFalse(KeyInput.updateInput(500));
        assertEquals("b", KeyInput.getText());
    }

    @Test
    public void anotherKeyCommitsUpToMaxLengthAndTakeTextEndsInput() {
        KeyInput.beginInput("a", 3, 1);
        KeyInput.keyPressed('2');
        KeyInput.keyPressed('3');
        KeyInput.keyPressed('4');
        // The third character is not added, since the maximum length passed to beginInput is 3.
        assertEquals("aAD", KeyInput.takeText());
        KeyInput.clearPressed();
        KeyInput.keyPressed('2');
        assertTrue(KeyInput.isPressed(2));
        assertEquals("aAD", KeyInput.getText());
    }
}

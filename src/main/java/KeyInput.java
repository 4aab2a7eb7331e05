/*
 * Keeps held and pressed flags per key index, set by `keyPressed` and `keyReleased` from the
 * canvas. A pressed flag stays set until `clearPressed`. Between `beginInput` and `takeText`, the
 * number, star, pound and clear keys edit a text buffer. Repeated presses of one digit cycle its
 * letters, and a different digit or a second's wait in `updateInput` commits the pending letter.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Key state by index (0 left, 1 right, 2 up, 3 down, 4 select, 9 left soft key, 10 right soft key)
 * and multi-tap text entry by the number keys.
 */
public final class KeyInput {
    /** 0 lower case, 1 upper case, 2 digits, 3 first letter upper case, 4 each word's first letter upper case. */
    public static String[] modeNames = {"abc", "ABC", "123", "Abc", "Ab Cd"};
    /**
     * Indexed by digit; each string is that key's cycle, ending with the digit itself.
     */
    private static final String[] letters = {" 0", ".,-'!?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private static Canvas canvas;
    private static final boolean[] held = new boolean[11];
    private static final boolean[] pressed = new boolean[11];
    private static boolean any;
    private static boolean inputActive;
    private static StringBuffer text;
    private static int maxLength, mode;
    /**
     * `pendingKey` is -1 when no letter is pending; `pendingIndex` is the place in that digit's
     * cycle.
     */
    private static int pendingKey = -1, pendingIndex;
    private static long pendingTime;

    public static void init(Canvas c) {
        canvas = c;
    }

    public static void keyPressed(int key) {
        any = true;
        // A key used by text entry sets no held or pressed flag.
        if(inputActive && textKey(key)) {
            return;
        }
        int i = keyIndex(key);
        if(i >= 0) {
            held[i] = pressed[i] = true;
        }
    }

    public static void keyReleased(int key) {
        int i = keyIndex(key);
        if(i >= 0) {
            held[i] = false;
        }
    }

    private static int keyIndex(int key) {
        switch(key) {
            case -6: case -21: return 9;
            case -7: case -22: return 10;
            case Canvas.KEY_NUM4: return 0;
            case Canvas.KEY_NUM6: return 1;
            case Canvas.KEY_NUM2: return 2;
            case Canvas.KEY_NUM8: return 3;
            case Canvas.KEY_NUM5: return 4;
        }
        // Keys not listed above go through the canvas, so `init` must have run first.
        switch(canvas.getGameAction(key)) {
            case Canvas.LEFT: return 0;
            case Canvas.RIGHT: return 1;
            case Canvas.UP: return 2;
            case Canvas.DOWN: return 3;
            case Canvas.FIRE: return 4;
        }
        return -1;
    }

    // true when the key belongs to the text entry
    private static boolean textKey(int key) {
        if(key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            int digit = key - Canvas.KEY_NUM0;
            // A different digit commits the pending letter first. In digit mode the digit is
            // appended at once; when the text is full the key is dropped. Pressing the same digit
            // again advances and wraps, so pressing 2 gives a, b, c, 2, then a again.
            if(digit != pendingKey) {
                commit();
                if(text.length() < maxLength) {
                    if(mode == 2) {
                        text.append((char)key);
                    } else {
                        pendingKey = digit;
                        pendingIndex = 0;
                    }
                }
            } else {
                pendingIndex = (pendingIndex + 1) % letters[digit].length();
            }
            // The one-second commit timer restarts with each press.
            pendingTime = 0;
            return true;
        }
        if(key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
            commit();
            // Star and pound both step through the five modes.
            mode = (mode + 1) % modeNames.length;
            return true;
        }
        if(key == -8 || key == -7 || key == -22) {
            // clear, and the right soft key (LoadoutScreen shows the delete icon there)
            if(pendingKey >= 0) {
                pendingKey = -1;
            } else if(text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        }
        // Clear keys fall through to false, so the right soft key is still recorded as pressed.
        return false;
    }

    private static void commit() {
        String letter = getPendingChar();
        if(letter != null) {
            text.append(letter);
            pendingKey = -1;
        }
    }

    public static boolean isPressed(int index) {
        return pressed[index];
    }

    public static boolean isHeld(int index) {
        return held[index];
    }

    public static boolean anyPressed() {
        return any;
    }

    public static void clearPressed() {
        for(int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
        any = false;
    }

    public static void beginInput(String initialText, int max, int inputMode) {
        text = new StringBuffer(initialText);
        maxLength = max;
        mode = inputMode;
        pendingKey = -1;
        inputActive = true;
    }

    /** Commits the pending letter after a second; true while a letter is pending. */
    public static boolean updateInput(long time) {
        // Each call adds the frame's time; once it reaches 1000 ms the pending letter is
        // committed.
        if(pendingKey >= 0 && (pendingTime += time) >= 1000) {
            commit();
        }
        return pendingKey >= 0;
    }

    public static String getText() {
        return text.toString();
    }

    public static String takeText() {
        commit();
        inputActive = false;
        return text.toString();
    }

    public static String getPendingChar() {
        if(pendingKey < 0) {
            return null;
        }
        String letter = letters[pendingKey].substring(pendingIndex, pendingIndex + 1);
        int length = text.length();
        // Mode 1 is always upper case, modes 3 and 4 for the first letter, and mode 4 also after a
        // space. In mode 4, "ab " followed by key 2 shows "A".
        boolean upper = mode == 1 || mode >= 3 && (length == 0 || mode == 4 && text.charAt(length - 1) == ' ');
        return upper ? letter.toUpperCase() : letter;
    }

    public static int getMode() {
        return mode;
    }
}

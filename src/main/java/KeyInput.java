import javax.microedition.lcdui.Canvas;

/** SKELETON */
public final class KeyInput {
    public static String[] modeNames = {"", "", "", "", ""};
    public static void init(Canvas canvas) {}
    public static void keyPressed(int key) {}
    public static void keyReleased(int key) {}
    public static boolean isPressed(int index) { return false; }
    public static boolean isHeld(int index) { return false; }
    public static boolean anyPressed() { return false; }
    public static void clearPressed() {}
    public static void beginInput(String text, int maxLength, int mode) {}
    public static boolean updateInput(long time) { return false; }
    public static String getText() { return ""; }
    public static String takeText() { return ""; }
    public static String getPendingChar() { return null; }
    public static int getMode() { return 0; }
}

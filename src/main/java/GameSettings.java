import javax.microedition.midlet.MIDlet;

/** SKELETON: sound and the saving of data. */
public final class GameSettings {
    public static void init(MIDlet midlet, int a, int b) {}
    public static int getVolume() { return 0; }
    public static void setVolume(int volume) {}
    public static int getMaxVolume() { return 0; }
    public static boolean isSoundOn() { return false; }
    public static void setSound(boolean on) {}
    public static int getMode() { return 0; }
    public static void setLevel(int level) {}
    public static void loadBank(int bank) {}
    public static void play(int track, boolean loop) {}
    public static void playRange(int first, int last) {}
    public static void playSound(int sound) {}
    public static void stopAll() {}
    public static void setFrameDelay(int delay) {}
    public static void apply() {}
    public static void flush() {}
    public static void reset() {}
}

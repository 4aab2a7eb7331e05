import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet suite target/heyfish.jar in MicroEmulator, headless, inside the test JVM: the
 * game's classes come from the emulator's MIDlet class loader (which serves the jar's resources),
 * so the tests reach them by name. Keys go in through Display2's keyPressed, as the phone sends them.
 */
public final class Emu {
    public static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    private static ClassLoader loader;

    public static void start() throws Exception {
        start("target/heyfish.jar");
    }

    /** Starts the suite from the jar, or from a .jad that names it and adds properties. */
    public static synchronized void start(String suite) throws Exception {
        // Only the first call starts the emulator; every later call returns at once, so all tests
        // in this JVM share one running suite and its static game state.
        if (loader != null) {
            return;
        }
        Headless.main(new String[] {suite});
        // Polls up to 100 times at 100 ms, about 10 s; if no MIDlet appears by then, the next line
        // throws a NullPointerException.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(100);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor("Display2", "state", new Integer(1), 20000);
    }

    public static Class cls(String name) throws Exception {
        // Initialization is requested, so a class's static initializer runs in the emulator's
        // loader the first time it is looked up here.
        return Class.forName(name, true, loader);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of a game class, or a field of the given object. */
    public static Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            return field(cls((String) target), name).get(null);
        }
        // Searches the class, then each superclass in turn; if none declares the field, the
        // NoSuchFieldException from the topmost class is thrown.
        for (Class c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                return field(c, name).get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls(cls), name).set(null, value);
    }

    /** Calls a method by name and argument count, static (target a class name) or on an object. */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        // The first declared method with that name and argument count wins, subclass before
        // superclass; overloads with the same count are not told apart.
        Class c = target instanceof String ? cls((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object call(Object target, String name) throws Exception {
        return call(target, name, new Object[0]);
    }

    public static int state() throws Exception {
        return ((Integer) get("Display2", "state")).intValue();
    }

    /** Presses and releases a key, then lets the game loop run two frames. */
    public static void press(int keyCode) throws Exception {
        Object canvas = get("HeyFish", "game");
        call(canvas, "keyPressed", new Object[] {new Integer(keyCode)});
        Thread.sleep(60);
        call(canvas, "keyReleased", new Object[] {new Integer(keyCode)});
        // The release comes 60 ms after the press, then 250 ms pass before anything else runs.
        Thread.sleep(250);
    }

    public static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** From the start or a menu screen, back to the main menu, its first item selected. */
    public static void toMainMenu() throws Exception {
        start();
        for (int i = 0; i < 6 && state() != 3; i++) {
            // Uses SOFT1 from state 1, FIRE from state 2 and SOFT2 from any other state, for at
            // most six presses.
            press(state() == 1 ? SOFT1 : state() == 2 ? FIRE : SOFT2);
        }
        waitFor("Display2", "state", new Integer(3), 3000);
        // Seven presses up are relied on to reach the first item from wherever the selection
        // stands.
        press(UP, 7);
    }

    /** Opens the main menu's item at that index. */
    public static void mainMenu(int index) throws Exception {
        toMainMenu();
        press(DOWN, index);
        press(FIRE);
    }

    /** Waits until a static field equals the value; fails the test after the timeout. */
    public static void waitFor(String cls, String name, Object value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The value must not be null. The field is read again on each pass, and the deadline is
        // checked only after a mismatch, so a wait can overrun it by up to 50 ms.
        while (!value.equals(get(cls, name))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(cls + "." + name + " is " + get(cls, name) + ", expected " + value);
            }
            Thread.sleep(50);
        }
    }
}

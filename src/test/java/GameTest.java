/*
 * Plays whole games in the emulator through Emu, choosing menu items by key presses and reading or
 * changing the game's objects by reflection. Menu items are reached by stepping from the selected
 * item toward a target item. newGame goes through Play > New game and the player and game set-up,
 * then returns the board once Display2 reaches state 10. Each test then plays on by select taps,
 * and some change a field while the game waits on a person. All tests share the one emulator
 * started once, so play and open first bring the app back from whatever screen the last test left.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The running game, set up and played by keys as a player does it (select takes each step). */
public class GameTest {
    static {
        // a phone of its own: no record of other runs
        System.setProperty("user.home", new File("target/home" + System.nanoTime()).getAbsolutePath());
    }

    private static Integer n(int i) {
        return new Integer(i);
    }

    private static int i(Object o) {
        return ((Integer) o).intValue();
    }

    /**
     * Emu.call matches a method by name and argument count, so one boxed int fits any one-argument
     * method of that name.
     */
    private static Object call(Object target, String method, int arg) throws Exception {
        return Emu.call(target, method, new Object[] {n(arg)});
    }

    private static Object scene() throws Exception {
        return Emu.get("Display2", "currentScene");
    }

    private static Object turn(Object board) throws Exception {
        return Emu.call(board, "getCurrent");
    }

    /**
     * Gives "" when there is no scene or no current action, so the loops that compare against a
     * class name keep going instead of failing on null.
     */
    private static String current() throws Exception {
        Object s = scene(), a = s == null ? null : Emu.get(s, "current");
        return a == null ? "" : a.getClass().getName();
    }

    private static void set(Object target, String name, int value) throws Exception {
        Class c = target.getClass();
        // The field is looked up on Node itself, or else one class up from the object's own class;
        // a field declared any deeper up would throw NoSuchFieldException.
        Field f = (c.getName().equals("Node") ? c : c.getSuperclass()).getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(target, value);
    }

    /** A select press, for the game's next frame. */
    private static void tap() throws Exception {
        // Unlike Emu.press, which waits 60 ms and then 250 ms, press and release come in one go
        // and only 120 ms follow, so a long run of taps stays short.
        Object canvas = Emu.get("HeyFish", "game");
        Emu.call(canvas, "keyPressed", new Object[] {n(Emu.FIRE)});
        Emu.call(canvas, "keyReleased", new Object[] {n(Emu.FIRE)});
        Thread.sleep(120);
    }

    /** Select until a person is asked for this action. */
    private static void playUntil(String action) throws Exception {
        // At most 400 taps, about 48 seconds at 120 ms each; the assertion after the loop shows
        // the action actually reached.
        for (int k = 0; k < 400 && !current().equals(action); k++) {
            tap();
        }
        assertEquals(action, current());
    }

    /** Select to the end, which the person asked first to move wins; its name scrolls. */
    private static Object win(Object board) throws Exception {
        playUntil("SelectAction");
        // Taken at SelectAction, so the current turn belongs to the person and the 100 added
        // points should make them finish ahead.
        Object person = turn(board);
        // set while the game waits for the person
        set(person, "score", i(Emu.call(person, "getScore")) + 100);
        // Taps until the scene has its ending flag set and an empty queue, at most 2000 times;
        // only then should Display2 reach state 11, whose winner is checked. The select press at
        // the end moves on from that screen.
        for (int k = 0; k < 2000 && !(((Boolean) Emu.get(scene(), "ending")).booleanValue() && ((Vector) Emu.get(scene(), "queue")).isEmpty()); k++) {
            tap();
        }
        Emu.waitFor("Display2", "state", n(11), 10000);
        assertSame(person, Emu.get("Display2", "winner"));
        Emu.press(Emu.FIRE);
        return person;
    }

    private static void select(Object menu, Object item) throws Exception {
        Vector items = (Vector) Emu.get(menu, "items");
        // Both items must be in the items vector. Example: selected at index 1 and target at 4
        // gives d = 3, so three DOWN presses; with the target at 0 it gives d = -1, so one UP.
        int d = items.indexOf(item) - items.indexOf(Emu.call(menu, "getSelected"));
        Emu.press(d > 0 ? Emu.DOWN : Emu.UP, Math.abs(d));
    }

    /** To the main menu (quitting a game by the pause menu), Play, and the item. */
    private static void play(String item) throws Exception {
        if (Emu.state() == 10) {
            for (int k = 0; k < 20 && !current().equals("PauseMenu"); k++) {
                // a move's destination has no pause key: select takes it
                Emu.press(current().equals("TileSelector") ? Emu.FIRE : Emu.SOFT2);
            }
            // From the first pause item, three steps down and two selects lead to state 4; the
            // pause test shows this item's phase is the quit question.
            Emu.press(Emu.DOWN, 3);
            Emu.press(Emu.FIRE, 2);
            assertEquals(4, Emu.state());
        }
        // Up to six backs reach the main menu (state 3) from the nested menus.
        for (int k = 0; k < 6 && Emu.state() != 3; k++) {
            Emu.press(Emu.SOFT2);
        }
        select(Emu.get("Display2", "mainMenu"), Emu.get("Display2", "playButton"));
        Emu.press(Emu.FIRE);
        select(Emu.get("Display2", "playMenu"), Emu.get("Display2", item));
        Emu.press(Emu.FIRE);
    }

    /** Opens a slot of the player set-up (-1: on to the game set-up), from Play > New game. */
    private static Object open(int slot) throws Exception {
        if (Emu.state() != 6) {
            play("newGameButton");
            // State 5 appears when a game is saved (see the quit test); one select goes on from
            // it, and otherwise no key is pressed.
            Emu.press(Emu.FIRE, Emu.state() == 5 ? 1 : 0);
        }
        Object levels = Emu.get("Display2", "playerSetup");
        // A negative slot chooses the set-up's next item instead of an entry of slots.
        select(Emu.get(levels, "mainMenu"), slot < 0 ? Emu.get(levels, "nextItem") : ((Object[]) Emu.get(levels, "slots"))[slot]);
        Emu.press(Emu.FIRE);
        return levels;
    }

    /** Steps the computer's character wheel to the character and confirms it. */
    private static void wheel(int to) throws Exception {
        Object levels = open(1);
        Emu.press(Emu.FIRE);
        // At most nine RIGHT steps, stopping once wheelIndex equals the target; the extra select
        // before the loop is what opens the wheel for slot 1.
        for (int k = 0; k < 9 && i(Emu.get(levels, "wheelIndex")) != to; k++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
    }

    /** A new game on the stage, of the players set up (at first a person and a computer). */
    private static Object newGame(int stage) throws Exception {
        Emu.start();
        open(-1);
        Object menu = Emu.get(Emu.get("Display2", "gameSetup"), "mainMenu");
        select(menu, Emu.get("MainMenu", "stageItem"));
        // RIGHT is pressed at least once whatever stageIndex already is, and then until it equals
        // stage, at most nine presses in all; after that the stage item is confirmed and startItem
        // is chosen.
        for (int k = 0; k < 9 && (k == 0 || i(Emu.get("MainMenu", "stageIndex")) != stage); k++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
        select(menu, Emu.get("MainMenu", "startItem"));
        Emu.press(Emu.FIRE);
        Emu.waitFor("Display2", "state", n(10), 10000);
        return Emu.call(scene(), "getBoard");
    }

    @Test
    public void aGameOfPeopleAndComputerEndsInTheHighScores() throws Exception {
        Object board = newGame(1);
        Object[] nodes = (Object[]) Emu.get(Emu.call(board, "getGrid"), "nodes");
        int[] fish = new int[60];
        for (int k = 0; k < 60; k++) {
            // Records each of the 60 nodes' fish before play, negative for type 5 nodes.
            fish[k] = ((Byte) Emu.get(nodes[k], "value")).intValue() * (i(Emu.get(nodes[k], "type")) == 5 ? -1 : 1);
        }
        int total = i(Emu.get("GameStats", "games")), hits = i(Emu.get("GameStats", "wins"));
        Object person = win(board);
        // Starts at -100 to cancel the bonus that win added. Example: if two floes go, worth 3 and
        // a type 5 worth 2, the sum becomes -100 - 3 + 2, and the players' scores, 100 + 3 - 2,
        // bring it to 0.
        int sum = -100, floes = 0;
        for (int k = 0; k < 60; k++) {
            boolean gone = i(Emu.get(nodes[k], "type")) == -1;
            sum -= gone ? fish[k] : 0;
            // Type -1 marks a floe gone; each one counts against the floes the two players hold.
            floes -= gone ? 1 : 0;
        }
        for (int s = 0; s < 2; s++) {
            Object p = call(board, "entryAt", s);
            sum += i(Emu.call(p, "getScore"));
            floes += i(Emu.call(p, "getFloes"));
        }
        // each floe gone went to one player, with its fish (type 5: against the player)
        assertEquals(0, sum);
        assertEquals(0, floes);
        Object scores = Emu.call("Display2", "getScoreScreen");
        // Score screen state 1 shows the tables; the loop finds the highlighted row, the new
        // entry, and would run off the array if no row were highlighted.
        assertEquals(1, i(Emu.get(scores, "state")));
        int row = 0;
        while (!((boolean[]) Emu.get(scores, "highlighted"))[row]) {
            row++;
        }
        assertEquals(Emu.call(person, "getName"), ((String[][]) Emu.get("ScoreScreen", "playerNames"))[0][row]);
        assertEquals(total + 1, i(Emu.get("GameStats", "games")));
        assertEquals(hits + 1, i(Emu.get("GameStats", "wins")));
    }

    @Test
    public void pauseMenuOptionsHelpStatisticsQuitAndBackToTheGame() throws Exception {
        Object board = newGame(0);
        playUntil("TargetSelector");
        // The action that waits for the person and the person whose turn it is, both kept to check
        // that leaving the pause menu returns to them.
        Object waiting = Emu.get(scene(), "current"), person = turn(board);
        Emu.press(Emu.SOFT2);
        Object pause = Emu.get(scene(), "current");
        // Selects the first pause item, toggles the setting five rows down with RIGHT, and backs
        // out; the assertion that follows shows that setting is hints.
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, 5);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.SOFT2);
        assertFalse(((Boolean) Emu.call("SettingsMenu", "isHintsOn")).booleanValue());
        int[] phases = new int[3];
        for (int k = 0; k < 3; k++) {
            Emu.press(Emu.DOWN);
            Emu.press(Emu.FIRE);
            phases[k] = i(Emu.get(pause, "phase"));
            // Help and statistics each take a select and two backs to return; the quit question
            // takes a single back.
            Emu.press(k == 2 ? Emu.SOFT2 : Emu.FIRE);
            Emu.press(Emu.SOFT2, k == 2 ? 0 : 2);
        }
        // help, statistics and the quit question, each back to the menu
        assertArrayEquals(new int[] {1, 3, 4}, phases);
        assertEquals(0, i(Emu.get(pause, "phase")));
        Emu.press(Emu.SOFT2);
        assertSame(waiting, Emu.get(scene(), "current"));
        tap();
        // Waits up to two seconds for the turn to pass from the person, so statusText is read
        // after the next turn began.
        for (int k = 0; k < 40 && turn(board) == person; k++) {
            Thread.sleep(50);
        }
        // hints off: the next turn is not named
        assertNull(Emu.get("Display2", "statusText"));
        // a move's destination or follow-up shows no pause key: the right soft key leaves it on screen
        playUntil("TileSelector");
        Emu.press(Emu.SOFT2);
        assertEquals("TileSelector", current());
    }

    private static byte[] save(Object board) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Emu.call(board, "save", new Object[] {new DataOutputStream(bytes)});
        return bytes.toByteArray();
    }

    /** Also the save and resume of a game in progress, over a restart of the app. */
    @Test
    public void quitSavesTheGameContinueResumesItAndNewGameWarnsFirst() throws Exception {
        Object board = newGame(0);
        playUntil("SelectAction");
        // The tap takes the first choice, so the saved game is one that has moved on from its
        // start.
        tap();
        playUntil("SelectAction");
        byte[] game = save(board);
        play("newGameButton");
        assertEquals(5, Emu.state());
        Emu.press(Emu.SOFT2);
        // The quit done by play stored the same bytes that board.save gives for the live game.
        assertArrayEquals(game, (byte[]) Emu.call("GameStats", "getSavedData"));
        // Clearing the stored copy and loading it back from the record store stands for the
        // restart of the app.
        Emu.set("GameStats", "savedData", null);
        Emu.call("Display2", "loadGameData");
        assertArrayEquals(game, (byte[]) Emu.call("GameStats", "getSavedData"));
        Emu.press(Emu.FIRE);
        Emu.waitFor("Display2", "state", n(10), 10000);
        for (int k = 0; k < 20 && !current().equals("SelectAction"); k++) {
            // Only timed messages are tapped away; the loop waits up to two seconds for the
            // resumed game to ask the person again.
            if (current().equals("TimedMessage")) {
                tap();
            }
            Thread.sleep(100);
        }
        assertArrayEquals(game, save(Emu.call(scene(), "getBoard")));
    }

    @Test
    public void tutorialRunsFromItsFirstMessageToItsLast() throws Exception {
        Emu.start();
        play("tutorialButton");
        Emu.waitFor("Display2", "state", n(10), 10000);
        Object board = Emu.call(scene(), "getBoard"), student = call(board, "entryAt", 0), tutor = call(board, "entryAt", 1);
        // Taps until the tutor holds four floes, at most 400 times, before the closing message.
        for (int k = 0; k < 400 && i(Emu.call(tutor, "getFloes")) < 4; k++) {
            tap();
        }
        // the last message is left
        for (int k = 0; k < 50 && !current().equals("TimedMessage"); k++) {
            Thread.sleep(100);
        }
        tap();
        Emu.waitFor("Display2", "state", n(3), 5000);
        assertNotNull(call(student, "nodeForSlot", 3));
        assertNotNull(call(tutor, "nodeForSlot", 3));
        assertEquals(4, i(Emu.call(student, "getFloes")));
    }

    @Test
    public void beatingTheEightComputerCharactersUnlocksTheNinth() throws Exception {
        // characters 0..6 beaten before: a game against each would take too long
        Emu.start();
        // 0x7F sets bits 0 to 6, the seven characters marked beaten.
        Emu.set("GameStats", "beatenMask", n(0x7F));
        wheel(8);
        // Character 8 is still locked, so an alert shows; the select dismisses it, LEFT goes back
        // to character 7, and the select confirms it.
        assertNotNull(Emu.get("Display2", "alertDialog"));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        Object board = newGame(5);
        assertEquals(n(7), Emu.call(call(board, "entryAt", 1), "getCharacter"));
        win(board);
        Object scores = Emu.call("Display2", "getScoreScreen");
        Emu.press(Emu.SOFT2);
        Emu.press(Emu.DOWN, 2);
        Emu.press(Emu.FIRE);
        // Two steps down the score menu lead to its state 3, the awards, where the ninth
        // character's item has become visible.
        assertEquals(3, i(Emu.get(scores, "state")));
        assertTrue(((Boolean) Emu.get(Emu.get(scores, "ninthPenguinItem"), "visible")).booleanValue());
        wheel(8);
        assertNull(Emu.get("Display2", "alertDialog"));
        assertEquals(8, ((int[]) Emu.get("LoadoutScreen", "computerCharacters"))[1]);
    }

    private static Object make(String cls, Object[] args) throws Exception {
        // Java leaves the order of getConstructors unspecified, so each class built this way needs
        // one public constructor.
        return Emu.cls(cls).getConstructors()[0].newInstance(args);
    }

    @Test
    public void anActionPushedRunsBeforeTheQueuedScriptStep() throws Exception {
        Emu.start();
        Object[] players = (Object[]) Emu.call("LoadoutScreen", "buildPlayers");
        // The board, game and tutorial script are built directly here, outside any scene, and
        // advanced by calling update.
        Object board = make("Board", new Object[] {n(0), players, Emu.call("Geometry", "createDefault"), Boolean.FALSE}), student = players[0];
        Object game = make("GameStats", new Object[] {board, Boolean.TRUE}), script = make("TutorialScript", new Object[] {board, game});
        Emu.call(game, "prepare");
        Emu.call(game, "setTutorial", new Object[] {script});
        Object from = Emu.call(Emu.call(board, "getGrid"), "nodeAt", new Object[] {n(3), n(3)});
        // Puts the student's first penguin, slot 0, on node (3, 3), then moves it to the first
        // destination findMoves returns.
        Emu.call(student, "assignMove", new Object[] {from, n(0)});
        Object to = ((Vector) Emu.call(board, "findMoves", new Object[] {student, from, null})).elementAt(0);
        Emu.call(game, "performMove", new Object[] {student, from, Emu.get(to, "x"), Emu.get(to, "y"), new Byte((byte) 0)});
        String ran = "";
        for (int k = 0; k < 40 && i(Emu.get(script, "step")) == 0; k++) {
            Emu.call(game, "update");
            Object a = Emu.get(game, "current");
            // Each action class is noted once, the first time it is current, while the script's
            // step is still 0 and for at most 40 frames.
            ran += a == null || ran.indexOf(a.getClass().getName()) >= 0 ? "" : a.getClass().getName() + " ";
        }
        // the jump, and the reel-in its end pushes, before the script's step
        assertEquals("SpriteAnimation SlideAnimation ", ran);
        assertEquals(1, i(Emu.call(student, "getFloes")));
    }

    @Test
    public void aPlayerWithNoMoveSitsOut() throws Exception {
        Object board = newGame(0), person = call(board, "entryAt", 0), computer = call(board, "entryAt", 1);
        playUntil("SelectAction");
        // while the game waits for the person, the floes around the computer's penguins sink
        for (int s = 0; s < 24; s++) {
            // Four penguin slots times six neighbours: s / 6 gives the slot and s % 6 the
            // direction, so 24 covers each neighbour of each of the computer's penguins.
            Object next = call(call(computer, "nodeForSlot", s / 6), "neighbor", s % 6);
            if (next != null && !((Boolean) Emu.call(next, "isOccupied")).booleanValue()) {
                set(next, "type", -1);
            }
        }
        // the person's choice is asked again, of the penguins that can still move
        Emu.call(Emu.get(scene(), "current"), "enter");
        Object floes = Emu.call(computer, "getFloes");
        // Each move of the person takes one floe, so two more floes mean two moves in a row while
        // the computer's count stays the same.
        int moves = i(Emu.call(person, "getFloes")) + 2;
        for (int k = 0; k < 100 && i(Emu.call(person, "getFloes")) < moves; k++) {
            tap();
        }
        assertEquals(moves, i(Emu.call(person, "getFloes")));
        assertEquals(floes, Emu.call(computer, "getFloes"));
        assertTrue(((Boolean) Emu.call(scene(), "hasProgress")).booleanValue());
    }
}

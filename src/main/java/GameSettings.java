import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Sound and the saving of data. Each bank holds `tracks` music tracks (0..tracks-1); the sound
 * effects are numbered after them and shared by all banks. Track t of bank b is the resource
 * /m(b*tracks+t).wav, effect i is /s(i).wav. Requests are carried out by flush, once a frame;
 * every media failure is ignored.
 */
public final class GameSettings implements PlayerListener {
    /**
     * One instance serves as the listener for every player and as the class used for resource
     * lookups.
     */
    private static final GameSettings listener = new GameSettings();
    static MIDlet midlet;
    private static int tracks;
    private static int volume;
    private static int mode;
    private static boolean soundOn = true;
    private static int bank;
    private static int musicBank;
    // the music asked for: tracks first..last played in turn (first -1: none)
    private static int first = -1;
    private static int last;
    private static int track;
    private static boolean loop;
    private static boolean restart;
    private static boolean next;
    private static int sound = -1;
    private static boolean save;
    private static int frameDelay;
    private static Player music;
    private static Player effect;

    /** tracks: music tracks a bank holds; effects: sound effects, numbered tracks..tracks+effects-1. */
    public static void init(MIDlet owner, int musicTracks, int effects) {
        midlet = owner;
        tracks = musicTracks;
        // asked once of a player of the first sound effect, as start asks for the control
        Player probe = open("/s" + musicTracks);
        mode = probe != null && probe.getControl("VolumeControl") != null ? 0 : 2;
        close(probe);
    }

    public static int getVolume() {
        return volume;
    }

    /** 0 is silence; the steps are the volume labels of locale array 99, in mode 2 only off and on. */
    public static void setVolume(int level) {
        // Mode 2 has only off and on, so level 3 becomes 1. Any change restarts the music at the
        // next flush.
        level = mode == 2 ? Math.min(level, 1) : level;
        if (level != volume) {
            volume = level;
            save = true;
            restart = true;
        }
    }

    public static int getMaxVolume() {
        return LocaleStrings.getStringArray(99).length - 1;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSound(boolean on) {
        if (on != soundOn) {
            soundOn = on;
            save = true;
        }
    }

    /** 2 on a phone that gives no volume control for the game's sounds, else 0. */
    public static int getMode() {
        return mode;
    }

    /** The in-game tune: switches the bank and the music playing now. */
    public static void setLevel(int level) {
        loadBank(level);
        restart = true;
    }

    public static void loadBank(int newBank) {
        bank = newBank;
    }

    public static void play(int newTrack, boolean loops) {
        // the same music already playing goes on
        if (music != null && first == newTrack && last == newTrack && loop == loops && bank == musicBank) {
            return;
        }
        first = last = newTrack;
        loop = loops;
        restart = true;
    }

    public static void playRange(int firstTrack, int lastTrack) {
        first = firstTrack;
        last = lastTrack;
        loop = true;
        restart = true;
    }

    public static void playSound(int index) {
        // Requests made while sound is off or volume is 0 are dropped, not kept for later.
        if (soundOn && volume > 0) {
            sound = index;
        }
    }

    public static void stopAll() {
        first = -1;
        sound = -1;
        // Clearing restart keeps a pending flush from starting the music again.
        restart = false;
        stopMusic();
        close(effect);
        effect = null;
    }

    public static void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public static void apply() {
        restart = true;
    }

    public static void requestSave() {
        save = true;
    }

    public static void flush() {
        // A restart wins over a pending next and cancels it.
        if (restart) {
            restart = false;
            next = false;
            track = first;
            startMusic();
        } else if (next) {
            next = false;
            // A range wraps around: 2..4 plays 2, 3, 4, 2 and so on.
            track = track < last ? track + 1 : first;
            startMusic();
        }
        if (sound >= 0) {
            // Only one effect plays at a time, so a new one closes the one before.
            close(effect);
            effect = start("/s" + sound, false);
            sound = -1;
        }
        // not while the loader is still reading the saved data
        if (save && Display2.state != Display2.STATE_LOADING) {
            save = false;
            Display2.saveGameData();
        }
    }

    /** Back to the defaults, as loading with no saved record gives; saved at the next flush. */
    public static void reset() {
        LoadoutScreen.resetDefaults();
        MainMenu.resetProgress();
        SettingsMenu.resetDefaults();
        ScoreScreen.resetScores();
        GameStats.reset();
        save = true;
    }

    public void playerUpdate(Player player, String event, Object data) {
        // a range moves on to its next track when one ends
        if (player == music && first != last && PlayerListener.END_OF_MEDIA.equals(event)) {
            // A single looping track loops on the player itself, and a single non-looping track
            // just stops.
            next = true;
        }
    }

    private static void startMusic() {
        stopMusic();
        // Volume 0 starts no player at all. musicBank records the bank so that play can recognise
        // the same music.
        if (first >= 0 && volume > 0) {
            musicBank = bank;
            // Only a single looping track loops on the player. A range advances through
            // playerUpdate.
            music = start("/m" + (bank * tracks + track), first == last && loop);
        }
    }

    private static void stopMusic() {
        Player old = music;
        // music is cleared first so that a late END_OF_MEDIA from the old player no longer matches
        // it in playerUpdate.
        music = null;
        close(old);
    }

    /** A realized player of the sound resource, or null where the phone cannot make one. */
    private static Player open(String name) {
        try {
            Player player = Manager.createPlayer(listener.getClass().getResourceAsStream(name + ".wav"), "audio/x-wav");
            player.realize();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Player start(String name, boolean forever) {
        try {
            // When open gives null the next line throws into the catch, so start returns null too.
            Player player = open(name);
            player.addPlayerListener(listener);
            VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
            if (control != null) {
                // Scales the volume to 0..100: volume 2 of a maximum of 4 gives 50.
                control.setLevel(volume * 100 / getMaxVolume());
            }
            if (forever) {
                // A loop count of -1 repeats without end.
                player.setLoopCount(-1);
            }
            player.start();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    private static void close(Player player) {
        // Failures on close are ignored, like every media failure here.
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable e) {
        }
    }
}

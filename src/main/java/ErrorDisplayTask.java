import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Shows that the game stopped on an error, with an exit command. The text is fixed: the locale
 * may be what failed.
 */
public final class ErrorDisplayTask implements Runnable, CommandListener {
    private final MIDlet midlet;
    private final Display display;

    public ErrorDisplayTask(MIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
    }

    /**
     * Replaces whatever screen is showing with the error form.
     */
    public void run() {
        Form form = new Form("HeyFish");
        form.append("Sorry, an error stopped the game.");
        form.addCommand(new Command("Exit", Command.EXIT, 1));
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Exit is the only command added, so any command ends the MIDlet.
        midlet.notifyDestroyed();
    }
}

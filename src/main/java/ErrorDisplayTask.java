import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** SKELETON */
public final class ErrorDisplayTask implements Runnable {
    public ErrorDisplayTask(MIDlet midlet, Display display) {}
    public void run() {}
}

/** SKELETON */
public final class LoaderThread extends Thread {
    public LoaderThread(Display2 display) {}
}

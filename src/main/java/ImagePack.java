import javax.microedition.lcdui.Image;

/** SKELETON */
public final class ImagePack {
    public static Image[] load(String name) { return null; }
}

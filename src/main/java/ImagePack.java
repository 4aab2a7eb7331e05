/*
 * Reads a named resource as a count followed by length-prefixed PNG data, and decodes each image
 * in order. Any failure, such as a missing resource or a bad image, becomes a `GameError` naming
 * the resource.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * An image pack resource: int count, then per image int length and the PNG bytes.
 */
public final class ImagePack {
    public static Image[] load(String name) {
        try {
            DataInputStream input = new DataInputStream(ImagePack.class.getResourceAsStream(name));
            Image[] images = new Image[input.readInt()];
            for (int index = 0; index < images.length; index++) {
                byte[] data = new byte[input.readInt()];
                input.readFully(data);
                images[index] = Image.createImage(data, 0, data.length);
            }
            input.close();
            return images;
        } catch (Exception e) {
            throw new GameError("error loading " + name + ": " + e);
        }
    }
}

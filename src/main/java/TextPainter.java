import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws text with the phone's own font; the resource holds face, style, size (bytes) and colour (int). */
public final class TextPainter {
    public int height, fieldWidth;
    private final Font font;
    private final int colour;

    public TextPainter(String resource) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
            // The fields are read in order: face, style, size bytes, then the colour as a
            // big-endian int.
            font = Font.getFont(in.readByte(), in.readByte(), in.readByte());
            colour = in.readInt();
            in.close();
        } catch(IOException e) {
            throw new GameError("font " + resource + ": " + e.getMessage());
        }
        // A font 12 high gives fieldWidth 128 - 4 * 4 = 112.
        height = font.getHeight();
        // LoadoutScreen's name field: the screen less two margins of height / 3 on each side
        fieldWidth = 128 - 4 * (height / 3);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        // Font anchors have no VCENTER
        if((anchor & Graphics.VCENTER) != 0) {
            // The minus is applied before the |, so the VCENTER bit is swapped for TOP, and y
            // moves up half a line to keep the text centred.
            anchor = anchor - Graphics.VCENTER | Graphics.TOP;
            y -= height / 2;
        }
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    public int textWidth(String text) {
        return font.stringWidth(text);
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }
}

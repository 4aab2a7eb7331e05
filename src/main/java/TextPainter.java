import javax.microedition.lcdui.Graphics;

/** SKELETON */
public final class TextPainter {
    public int height, fieldWidth;
    public TextPainter(String resource) {}
    public void drawString(Graphics g, String text, int x, int y, int anchor) {}
    public int textWidth(String text) { return 0; }
    public int charWidth(char c) { return 0; }
}

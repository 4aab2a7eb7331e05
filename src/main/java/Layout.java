import javax.microedition.lcdui.Graphics;

/** SKELETON: the menu painter. */
public final class Layout {
    public static int direction = 1;
    public static int mode;
    public void drawMenu(Graphics g, Menu menu) {}
    public static int getContentTop(Menu menu) { return 0; }
}

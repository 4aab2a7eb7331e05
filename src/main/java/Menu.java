import javax.microedition.lcdui.Graphics;

/** SKELETON: the menu widget. */
public final class Menu {
    public String title, subtitle;
    public int titleId, style, columns, spacing, margin, width, height, top, contentHeight, viewHeight;
    public static int menuTop, menuBottom, panelY;
    public Menu(String title, int x, int y, int anchor, Layout layout) {}
    public static Menu createBox(String title, int x, int y, int width, int anchor, Layout layout) { return null; }
    public static Menu createPanel(String title, int x, int y, int width, int height, Layout layout) { return null; }
    public static Menu createScroller(String title, int x, int y, int width, int height, Layout layout) { return null; }
    public void addItem(TextItem item) {}
    public void insertItem(TextItem item, int index) {}
    public void removeItem(TextItem item) {}
    public void open() {}
    public void close() {}
    public boolean handleInput() { return false; }
    public TextItem getSelected() { return null; }
    public void setSelection(int index) {}
    public void setSelection(TextItem item) {}
    public void clear() {}
    public boolean contains(TextItem item) { return false; }
    public int size() { return 0; }
    public TextItem get(int index) { return null; }
    public boolean isOpen() { return false; }
    public void reset() {}
    public static void setArea(int left, int top, int right, int bottom) {}
    public static boolean isAnimating() { return false; }
    public static void update(long time) {}
    public static void paintAll(Graphics g) {}
}

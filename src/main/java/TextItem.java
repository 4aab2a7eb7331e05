import javax.microedition.lcdui.Image;

/**
 * The kind values are 0 icon, 1 list, 2 stat, 3 text and 4 image.
 */
public final class TextItem {
    public final int kind;
    public boolean visible = true;
    public Image icon;
    public Image selectedIcon;
    public String text;
    public String[] args;
    public Object[] params;
    public int level;
    public int attack;
    public int defense;
    public int depth;
    public int offsetX;
    public int offsetY;

    private TextItem(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public static TextItem createIconItem(Image icon, String text) {
        TextItem item;
        (item = new TextItem(0, text)).icon = icon;
        return item;
    }

    public static TextItem createListItem(String text, String[] args) {
        TextItem item;
        (item = new TextItem(1, text)).icon = null;
        item.args = args;
        return item;
    }

    // the numeric arguments are not used; the item starts with fixed stats
    public static TextItem createStatItem(Image icon, String text, int first, int second, int third) {
        TextItem item;
        (item = new TextItem(2, text)).icon = icon;
        item.level = 0;
        item.attack = 0;
        item.defense = 20;
        item.depth = 1;
        item.args = new String[3];
        // Args must exist before refreshStats writes into them; only stat items create them.
        item.refreshStats();
        return item;
    }

    public static TextItem createTextItem(String text) {
        return new TextItem(3, text);
    }

    // the int argument is not used; the level is always 5
    public static TextItem createImageItem(Image icon, int ignored) {
        TextItem item;
        (item = new TextItem(4, null)).icon = icon;
        item.level = 5;
        return item;
    }

    /**
     * Calling setLevel on a non-stat item throws, because args is null there or too short for
     * refreshStats.
     */
    public final void setLevel(int level) {
        if (level != this.level) {
            this.level = level;
            this.refreshStats();
        }
    }

    private void refreshStats() {
        this.args[0] = String.valueOf(this.level);
        this.args[1] = String.valueOf(this.attack);
        this.args[2] = String.valueOf(this.defense);
    }
}

import javax.microedition.lcdui.Image;

/**
 * The kind values are 0 icon, 1 list, 2 count, 3 text and 4 image.
 */
public final class TextItem {
    public final int kind;
    public boolean visible = true;
    public Image icon;
    public Image selectedIcon;
    public String text;
    public String[] args;
    public Object[] trailingImages;
    public int value;
    public int attack;
    public int maxValue;
    public int valueLines;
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
    public static TextItem createCountItem(Image icon, String text, int first, int second, int third) {
        TextItem item;
        (item = new TextItem(2, text)).icon = icon;
        item.value = 0;
        item.attack = 0;
        item.maxValue = 20;
        item.valueLines = 1;
        item.args = new String[3];
        // Args must exist before refreshArgs writes into them; only count items create them.
        item.refreshArgs();
        return item;
    }

    public static TextItem createTextItem(String text) {
        return new TextItem(3, text);
    }

    // the int argument is not used; the value is always 5
    public static TextItem createImageItem(Image icon, int ignored) {
        TextItem item;
        (item = new TextItem(4, null)).icon = icon;
        item.value = 5;
        return item;
    }

    /**
     * Calling setValue on a non-count item throws, because args is null there or too short for
     * refreshArgs.
     */
    public final void setValue(int value) {
        if (value != this.value) {
            this.value = value;
            this.refreshArgs();
        }
    }

    private void refreshArgs() {
        this.args[0] = String.valueOf(this.value);
        this.args[1] = String.valueOf(this.attack);
        this.args[2] = String.valueOf(this.maxValue);
    }
}

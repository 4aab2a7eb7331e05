import javax.microedition.lcdui.Graphics;

/**
 * The help screen: a menu of topics (locale strings 37, 39, 41, 43), each opening its text (the
 * string after it) in a dialog. The right soft key goes back from a text, and from the topics
 * leaves.
 */
public final class StoreScreen {
    private final Menu topics = new Menu(LocaleStrings.getString(4), 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
    private final TextItem[] items = new TextItem[4];
    private Menu text;
    private boolean finished;

    public StoreScreen() {
        for (int index = 0; index < items.length; index++) {
            // Topic i is string 37 + 2 * i, and its text is the string that follows, 38 + 2 * i.
            topics.addItem(items[index] = TextItem.createIconItem(null, LocaleStrings.getString(37 + 2 * index)));
        }
    }

    public void open() {
        finished = false;
        topics.open();
        Display2.setIcons(0, 2);
    }

    public void handleInput() {
        if (text != null) {
            if (KeyInput.isPressed(10)) {
                // Set before close and open, so the text slides out and the topics come back from
                // the other side.
                Layout.direction = -1;
                text.close();
                text = null;
                // Also sets finished back to false and restores the icons.
                open();
            } else {
                text.handleInput();
            }
        } else if (KeyInput.isPressed(10)) {
            Layout.direction = -1;
            topics.close();
            finished = true;
        } else if (topics.handleInput()) {
            Layout.direction = 1;
            topics.close();
            for (int index = 0; index < items.length; index++) {
                if (topics.getSelected() == items[index]) {
                    text = Display2.createDialog(items[index].text, LocaleStrings.getString(38 + 2 * index), false);
                }
            }
            // The topics menu holds only these items, so a true handleInput leaves text set by the
            // loop.
            text.open();
            Display2.setIcons(-1, 2);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}

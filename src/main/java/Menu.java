import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The menu widget: items by TextItem.kind, a selection, a scrolled view, and the slide in and out.
 * Fields: width is the box's width without its margins (the box is width + 2 * margin wide), top and
 * height its outer bounds; align Graphics.LEFT left-aligns the rows (otherwise centred); columns
 * other than 0 puts list and count values in a right-aligned column; valueLines 1 on an item puts its
 * value on a second line.
 */
public final class Menu {
    /**
     * Inner padding inside the box, applied on every side and below the title lines.
     */
    static final int PAD = 3;
    public String title, subtitle;
    public int titleId, align, columns, spacing = 2, margin, width, height, top, contentHeight, viewHeight;
    public static int menuTop = 2, menuBottom = 145, panelY = 160;
    private static int areaLeft = 2, areaRight = 125;
    /**
     * Menus being painted, open or still sliding out, in paint order: later ones are drawn on top.
     */
    private static final Vector shown = new Vector();
    final Vector items = new Vector();
    final Layout layout;
    private final int x, y, anchor;
    private int fixed, fixedView; // 0 fits content, 1 box (fixed width), 2 panel, 3 scroller
    private TextItem selected;
    private boolean open;
    private int exitSlide, lineHeight;
    int left, slide, scroll, viewTop;
    int[] tops;
    Vector[] lines;

    public Menu(String title, int x, int y, int anchor, Layout layout) {
        this.title = title;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.layout = layout;
    }

    private static Menu create(String title, int x, int y, int width, int anchor, Layout layout, int fixed) {
        Menu menu = new Menu(title, x, y, anchor, layout);
        menu.width = width;
        menu.fixed = fixed;
        menu.top = y;
        return menu;
    }

    public static Menu createBox(String title, int x, int y, int width, int anchor, Layout layout) {
        return create(title, x, y, width, anchor, layout, 1);
    }

    /** Centred on x, top at y (kept inside the area); height is that of the items' view. */
    public static Menu createPanel(String title, int x, int y, int width, int height, Layout layout) {
        Menu menu = create(title, x, y, width, Graphics.HCENTER | Graphics.TOP, layout, 2);
        menu.fixedView = height;
        return menu;
    }

    /** Left at x, top at y; height is the whole box's. */
    public static Menu createScroller(String title, int x, int y, int width, int height, Layout layout) {
        Menu menu = create(title, x, y, width, Graphics.LEFT | Graphics.TOP, layout, 3);
        menu.height = height;
        return menu;
    }

    public void addItem(TextItem item) {
        insertItem(item, items.size());
    }

    public void insertItem(TextItem item, int index) {
        // Removing the item first makes a re-inserted item move rather than appear twice; index
        // counts positions after that removal.
        items.removeElement(item);
        items.insertElementAt(item, index);
        // The first selectable item becomes the selection only while there is none.
        if(selected == null) {
            selected = next(-1, 1);
        }
    }

    public void removeItem(TextItem item) {
        items.removeElement(item);
    }

    public void open() {
        // A menu still sliding out is reopened from its current slide, with no jump back to the
        // edge.
        if(!shown.contains(this)) {
            shown.addElement(this);
            // Starts 128 units off to the Layout.direction side; update brings slide to 0.
            slide = Layout.direction * 128;
        }
        open = true;
        fixSelection();
        measure();
        show(selected);
    }

    public void close() {
        if(open) {
            open = false;
            // Leaves to the side opposite the current Layout.direction.
            exitSlide = -Layout.direction * 128;
        }
    }

    // text items are rows to pick only beside icon items (ScoreScreen's stats); elsewhere they scroll
    private boolean selectable(TextItem item) {
        // Kind 4 items are never selectable.
        if(item.kind == 4) {
            return false;
        }
        // A kind 3 item is selectable only when the menu also holds a kind 0 item.
        for(int i = 0; item.kind == 3 && i < items.size(); i++) {
            if(get(i).kind == 0) {
                return true;
            }
        }
        return item.kind < 3;
    }

    private void fixSelection() {
        if(selected == null || !items.contains(selected) || !selectable(selected)) {
            selected = next(-1, 1);
        }
    }

    // the next selectable item from index i in the given direction (1 or -1), or null
    private TextItem next(int i, int direction) {
        // The scan starts at i + direction, so next(-1, 1) begins with the first item.
        for(i += direction; i >= 0 && i < items.size(); i += direction) {
            if(selectable(get(i))) {
                return get(i);
            }
        }
        return null;
    }

    private void show(TextItem item) {
        int i = items.indexOf(item);
        if(i >= 0) {
            // tops[i + 1] - spacing is the item's bottom. The top check runs second, so an item
            // taller than the view keeps its top visible.
            if(tops[i + 1] - spacing > scroll + viewHeight) {
                scroll = tops[i + 1] - spacing - viewHeight;
            }
            if(tops[i] < scroll) {
                scroll = tops[i];
            }
        }
    }

    /**
     * Up and down move the selection, or scroll where the next selectable item is out of view.
     * True when select or the left soft key chooses an icon (or selectable text) item, or left/right
     * steps a list or count item (even where its value cannot change).
     */
    public boolean handleInput() {
        fixSelection();
        measure();
        int step = KeyInput.isPressed(3) ? 1 : KeyInput.isPressed(2) ? -1 : 0;
        if(step != 0) {
            TextItem candidate = next(items.indexOf(selected), step);
            int candidateIndex = items.indexOf(candidate);
            // The candidate is taken only if it at least touches the view. Otherwise the view
            // scrolls one line, and candidateIndex (-1 for null) is never read.
            if(candidate != null && (step > 0 ? tops[candidateIndex] <= scroll + viewHeight : tops[candidateIndex + 1] >= scroll)) {
                selected = candidate;
                show(candidate);
            } else {
                // measure clamps this scroll to 0..contentHeight - viewHeight.
                scroll += step * lineHeight;
                measure();
            }
            return false;
        }
        TextItem item = selected;
        if(item == null) {
            return false;
        }
        if(item.kind == 0 || item.kind == 3) {
            return KeyInput.isPressed(4) || KeyInput.isPressed(9);
        }
        step = KeyInput.isPressed(1) ? 1 : KeyInput.isPressed(0) ? -1 : 0;
        if(step == 0) {
            return false;
        }
        if(item.kind == 1) {
            // Lists wrap around: value 0 stepped by -1 with 3 args gives (0 - 1 + 3) % 3 = 2.
            item.value = (item.value + step + item.args.length) % item.args.length;
        } else if(item.value + step >= 0 && item.value + step <= item.maxValue) {
            item.setValue(item.value + step);
        }
        return true;
    }

    /** Lays the menu out: its size, position, the items' tops and wrapped lines, the scroll. */
    void measure() {
        TextPainter painter = layout.font;
        int h = lineHeight = painter.height;
        int n = items.size();
        if(fixed == 0) {
            int w = title == null ? 0 : painter.textWidth(title);
            for(int i = 0; i < n; i++) {
                w = Math.max(w, Layout.naturalWidth(painter, get(i)));
            }
            // Capped to the area less the margins: the area 2..125 is 124 wide, so with margin 4
            // the width is at most 116.
            width = Math.min(w + 2 * PAD, areaRight - areaLeft + 1 - 2 * margin);
        }
        // tops holds n + 1 entries. tops[n] is the total including the last spacing, so tops[i +
        // 1] marks item i's end.
        tops = new int[n + 1];
        lines = new Vector[n];
        int itemTop = 0;
        for(int i = 0; i < n; i++) {
            TextItem item = get(i);
            tops[i] = itemTop;
            if(item.kind == 3) {
                lines[i] = Layout.wrap(painter, item.text, width - 2 * PAD);
            }
            itemTop += Layout.itemHeight(painter, item, lines[i]) + spacing;
        }
        tops[n] = itemTop;
        // The trailing spacing is not content; with no items this is 0.
        contentHeight = Math.max(0, itemTop - spacing);
        // Chrome is the top PAD, plus h + 2 for the title line and h + 2 for the subtitle line
        // when present.
        int chrome = PAD + (title == null ? 0 : h + 2) + (subtitle == null ? 0 : h + 2);
        int outer = width + 2 * margin;
        if(fixed == 3) {
            // A scroller keeps its given height, and the view gets what the chrome and bottom PAD
            // leave.
            viewHeight = Math.max(0, height - chrome - PAD);
            left = x;
        } else {
            // Other menus fit their content, but no taller than the area allows.
            viewHeight = fixed == 2 ? fixedView : Math.min(contentHeight, menuBottom - menuTop - chrome - PAD);
            height = chrome + viewHeight + PAD;
            left = (anchor & Graphics.HCENTER) != 0 ? x - outer / 2 : (anchor & Graphics.RIGHT) != 0 ? x - outer : x;
            top = (anchor & Graphics.VCENTER) != 0 ? y - height / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
            // Math.max runs last, so a menu taller than the area is pinned at menuTop.
            top = Math.max(menuTop, Math.min(top, menuBottom - height));
        }
        viewTop = top + chrome;
        // Math.max runs last, so content shorter than the view always gives scroll 0.
        scroll = Math.max(0, Math.min(scroll, contentHeight - viewHeight));
    }

    public TextItem getSelected() {
        return selected;
    }

    /**
     * No selectable check is made here; fixSelection may replace this choice on the next open or
     * handleInput.
     */
    public void setSelection(int index) {
        selected = get(index);
    }

    public void setSelection(TextItem item) {
        selected = item;
    }

    public void clear() {
        items.removeAllElements();
        selected = null;
        scroll = 0;
    }

    public boolean contains(TextItem item) {
        return items.contains(item);
    }

    public int size() {
        return items.size();
    }

    public TextItem get(int index) {
        return (TextItem)items.elementAt(index);
    }

    public boolean isOpen() {
        return open;
    }

    public void reset() {
        scroll = 0;
        selected = next(-1, 1);
    }

    public static void setArea(int left, int top, int right, int bottom) {
        areaLeft = left;
        areaRight = right;
        menuTop = top;
        menuBottom = bottom;
        // Panels are placed at the bottom of the area.
        panelY = bottom;
    }

    public static boolean isAnimating() {
        for(int i = 0; i < shown.size(); i++) {
            Menu menu = (Menu)shown.elementAt(i);
            // True while any menu is still sliding, or closed but not yet gone.
            if(menu.slide != 0 || !menu.open) {
                return true;
            }
        }
        return false;
    }

    /** Slides open menus in and closed ones out (to the side opposite Layout.direction). */
    public static void update(long time) {
        // 128 units per 250 ms; for example, 50 ms gives a step of 25.
        int step = (int)(time * 128 / 250);
        // Runs backwards so that removeElementAt does not skip the next menu.
        for(int i = shown.size() - 1; i >= 0; i--) {
            Menu menu = (Menu)shown.elementAt(i);
            int target = menu.open ? 0 : menu.exitSlide;
            menu.slide = menu.slide < target ? Math.min(target, menu.slide + step) : Math.max(target, menu.slide - step);
            if(!menu.open && menu.slide == target) {
                shown.removeElementAt(i);
            }
        }
    }

    public static void paintAll(Graphics g) {
        for(int i = 0; i < shown.size(); i++) {
            Menu menu = (Menu)shown.elementAt(i);
            menu.layout.drawMenu(g, menu);
        }
    }
}

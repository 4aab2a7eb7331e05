/*
 * Paints a `Menu` after it measures itself. The panel and border are drawn at its slide offset
 * with a centred title and subtitle, then each item overlapping the scrolled view, clipped to that
 * view, with the selected item on a lighter bar. Items draw by kind: 3 is wrapped text, 4 a lone
 * icon, 0 a label, 1 a label with a value from `args` by index, and 2 a label with its first arg.
 * The static helpers give item widths, heights and wrapped lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Paints a Menu: a filled panel with a light border, the title and subtitle, the items, scroll arrows. */
public final class Layout {
    private static final int ARROW = 8; // room for a list arrow beside a value
    /** 1: menus opened next slide in from the right (closed ones leave to the left); -1 the other way. */
    public static int direction = 1;
    public static int mode; // set by TimedMessage; menus draw alike in every mode
    final TextPainter font;
    private final int fill;

    public Layout(TextPainter font, int fillColour) {
        this.font = font;
        this.fill = fillColour;
    }

    public void drawMenu(Graphics g, Menu menu) {
        menu.measure();
        // The panel width adds the margin on both sides of the content width.
        int x = getContentLeft(menu), w = menu.width + 2 * menu.margin, h = font.height, pad = Menu.PAD;
        g.setColor(fill);
        g.fillRect(x, menu.top, w, menu.height);
        g.setColor(0xD0E0F0);
        g.drawRect(x, menu.top, w - 1, menu.height - 1);
        int y = menu.top + pad;
        if(menu.title != null) {
            font.drawString(g, menu.title, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += h + 2;
        }
        if(menu.subtitle != null) {
            font.drawString(g, menu.subtitle, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        // The clip is saved, narrowed to the view for the items, then restored so the scroll
        // arrows outside the view still draw.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.clipRect(x, menu.viewTop, w, menu.viewHeight);
        for(int i = 0; i < menu.size(); i++) {
            TextItem item = menu.get(i);
            // An item's screen top is `viewTop` plus its offset minus `scroll`, and its height
            // leaves out the spacing. With tops 0 and 14, spacing 2 and scroll 0, that is
            // `viewTop` and 12.
            int iy = menu.viewTop + menu.tops[i] - menu.scroll, ih = menu.tops[i + 1] - menu.spacing - menu.tops[i];
            if(iy + ih > menu.viewTop && iy < menu.viewTop + menu.viewHeight) {
                if(item == menu.getSelected()) {
                    g.setColor(fill + 0x303030);
                    g.fillRect(x + 2, iy - 1, w - 4, ih + 2);
                }
                drawItem(g, menu, item, menu.lines[i], x + menu.margin + pad, iy, menu.width - 2 * pad, item == menu.getSelected());
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // The up arrow shows once scrolled; the down arrow shows while content remains below the
        // view. Both move by `pulsePhase`.
        if(menu.scroll > 0) {
            g.drawImage(Display2.getGuiImage(13), x + w - 2, menu.viewTop - Display2.pulsePhase, Graphics.TOP | Graphics.RIGHT);
        }
        if(menu.scroll < menu.contentHeight - menu.viewHeight) {
            g.drawImage(Display2.getGuiImage(14), x + w - 2, menu.viewTop + menu.viewHeight + Display2.pulsePhase, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawItem(Graphics g, Menu menu, TextItem item, Vector lines, int x, int y, int w, boolean selected) {
        int h = font.height;
        boolean left = menu.align == Graphics.LEFT;
        if(item.kind == 3) {
            for(int k = 0; k < lines.size(); k++) {
                font.drawString(g, (String)lines.elementAt(k), left ? x : x + w / 2, y + k * h, Graphics.TOP | (left ? Graphics.LEFT : Graphics.HCENTER));
            }
            return;
        }
        Image icon = selected && item.selectedIcon != null ? item.selectedIcon : item.icon;
        if(item.kind == 4) {
            if(icon != null) {
                g.drawImage(icon, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        String valueText = value(item);
        int valueWidth = valueText == null ? 0 : font.textWidth(valueText);
        int rowHeight = Math.max(h, icon == null ? 0 : icon.getHeight());
        int centreY = y + rowHeight / 2;
        // A menu with columns always lays items out from the left.
        left |= menu.columns != 0;
        // A centred item centres its label plus any inline value with its gap and arrows. With w
        // 100, label 40 and value 20, the total is 40+4+16+20 = 80, so `labelX` is x+10.
        int labelX = left ? x : x + (w - labelWidth(font, item) - (item.valueLines == 0 && valueText != null ? 4 + 2 * ARROW + valueWidth : 0)) / 2;
        if(icon != null) {
            // an item not visible (an award not yet earned) keeps its row without the icon
            if(item.visible) {
                g.drawImage(icon, labelX, centreY, Graphics.VCENTER | Graphics.LEFT);
            }
            labelX += icon.getWidth() + 2;
        }
        font.drawString(g, item.text, labelX, centreY, Graphics.VCENTER | Graphics.LEFT);
        labelX += font.textWidth(item.text);
        for(int k = 0; item.trailingImages != null && k < item.trailingImages.length; k++) {
            Image trailingImage = (Image)item.trailingImages[k];
            g.drawImage(trailingImage, labelX + 1, centreY, Graphics.VCENTER | Graphics.LEFT);
            labelX += trailingImage.getWidth() + 1;
        }
        if(valueText == null) {
            return;
        }
        int valueX;
        // In columns the value is right-aligned with arrow room. Inline it follows the label after
        // 4+`ARROW`. Otherwise it sits on its own line below the row.
        if(menu.columns != 0) {
            valueX = x + w - ARROW - valueWidth;
        } else if(item.valueLines == 0) {
            valueX = labelX + 4 + ARROW;
        } else {
            valueX = left ? x + ARROW : x + (w - valueWidth) / 2;
        }
        if(item.valueLines > 0) {
            centreY = y + rowHeight + h / 2;
        }
        font.drawString(g, valueText, valueX, centreY, Graphics.VCENTER | Graphics.LEFT);
        if(selected) {
            // A selected item gets arrow images on both sides of its value, moving with
            // `pulsePhase`.
            g.drawImage(Display2.getGuiImage(15), valueX - 2 - Display2.pulsePhase, centreY, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(Display2.getGuiImage(16), valueX + valueWidth + 2 + Display2.pulsePhase, centreY, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /** The menu's left edge now, its slide included. */
    public static int getContentLeft(Menu menu) {
        return menu.left + menu.slide;
    }

    private static String value(TextItem item) {
        return item.kind == 1 ? item.args[item.value] : item.kind == 2 ? item.args[0] : null;
    }

    private static int labelWidth(TextPainter painter, TextItem item) {
        int w = painter.textWidth(item.text) + (item.icon == null ? 0 : item.icon.getWidth() + 2);
        for(int k = 0; item.trailingImages != null && k < item.trailingImages.length; k++) {
            w += ((Image)item.trailingImages[k]).getWidth() + 1;
        }
        return w;
    }

    static int naturalWidth(TextPainter painter, TextItem item) {
        int w = 0;
        if(item.kind == 3) {
            // The unlimited width means only backslashes break the lines.
            Vector lines = wrap(painter, item.text, Integer.MAX_VALUE);
            for(int k = 0; k < lines.size(); k++) {
                w = Math.max(w, painter.textWidth((String)lines.elementAt(k)));
            }
            return w;
        }
        if(item.kind == 4) {
            return item.icon == null ? 0 : item.icon.getWidth();
        }
        int lw = labelWidth(painter, item);
        if(item.kind == 0) {
            return lw;
        }
        for(int k = 0; k < item.args.length; k++) {
            w = Math.max(w, painter.textWidth(item.args[k]));
        }
        w += 2 * ARROW;
        // The value part is the widest arg plus two arrows. On its own line the widest of label
        // and value wins; inline they add up with a 4-pixel gap.
        return item.valueLines > 0 ? Math.max(lw, w) : lw + 4 + w;
    }

    static int itemHeight(TextPainter painter, TextItem item, Vector lines) {
        if(item.kind == 3) {
            return lines.size() * painter.height;
        }
        int iconHeight = item.icon == null ? 0 : item.icon.getHeight();
        // Kinds 1 and 2 add one font line for each value line below the row.
        return item.kind == 4 ? iconHeight : Math.max(painter.height, iconHeight) + (item.kind > 0 ? item.valueLines * painter.height : 0);
    }

    /** Splits text at backslashes and word-wraps each part to the width. */
    static Vector wrap(TextPainter painter, String text, int maxWidth) {
        Vector lines = new Vector();
        for(int start = 0; start < text.length(); ) {
            // Each backslash ends a part, and words split at single spaces. The first word of a
            // line is always kept, even when too wide. With room for "ab cd", the text "ab cd\ef"
            // gives "ab cd" and "ef"; an empty text gives no lines.
            int end = text.indexOf('\\', start);
            if(end < 0) {
                end = text.length();
            }
            String line = "";
            for(int wordStart = start; wordStart < end; ) {
                int wordEnd = text.indexOf(' ', wordStart);
                if(wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                String candidate = wordStart == start ? word : line + " " + word;
                if(wordStart > start && painter.textWidth(candidate) > maxWidth) {
                    lines.addElement(line);
                    candidate = word;
                }
                line = candidate;
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }
}

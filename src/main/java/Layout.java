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

    public void drawMenu(Graphics g, Menu m) {
        m.measure();
        int x = getContentTop(m), w = m.width + 2 * m.margin, h = font.height, pad = Menu.PAD;
        g.setColor(fill);
        g.fillRect(x, m.top, w, m.height);
        g.setColor(0xD0E0F0);
        g.drawRect(x, m.top, w - 1, m.height - 1);
        int y = m.top + pad;
        if(m.title != null) {
            font.drawString(g, m.title, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += h + 2;
        }
        if(m.subtitle != null) {
            font.drawString(g, m.subtitle, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, m.viewTop, w, m.viewHeight);
        for(int i = 0; i < m.size(); i++) {
            TextItem item = m.get(i);
            int iy = m.viewTop + m.tops[i] - m.scroll, ih = m.tops[i + 1] - m.spacing - m.tops[i];
            if(iy + ih > m.viewTop && iy < m.viewTop + m.viewHeight) {
                if(item == m.getSelected()) {
                    g.setColor(fill + 0x303030);
                    g.fillRect(x + 2, iy - 1, w - 4, ih + 2);
                }
                drawItem(g, m, item, m.lines[i], x + m.margin + pad, iy, m.width - 2 * pad, item == m.getSelected());
            }
        }
        g.setClip(cx, cy, cw, ch);
        if(m.scroll > 0) {
            g.drawImage(Display2.getGuiImage(13), x + w - 2, m.viewTop - Display2.pulsePhase, Graphics.TOP | Graphics.RIGHT);
        }
        if(m.scroll < m.contentHeight - m.viewHeight) {
            g.drawImage(Display2.getGuiImage(14), x + w - 2, m.viewTop + m.viewHeight + Display2.pulsePhase, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawItem(Graphics g, Menu m, TextItem item, Vector lines, int x, int y, int w, boolean selected) {
        int h = font.height;
        boolean left = m.style == Graphics.LEFT;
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
        String v = value(item);
        int vw = v == null ? 0 : font.textWidth(v);
        int r = Math.max(h, icon == null ? 0 : icon.getHeight());
        int vy = y + r / 2;
        left |= m.columns != 0;
        int lx = left ? x : x + (w - labelWidth(font, item) - (item.depth == 0 && v != null ? 4 + 2 * ARROW + vw : 0)) / 2;
        if(icon != null) {
            // an item not visible (an award not yet earned) keeps its row without the icon
            if(item.visible) {
                g.drawImage(icon, lx, vy, Graphics.VCENTER | Graphics.LEFT);
            }
            lx += icon.getWidth() + 2;
        }
        font.drawString(g, item.text, lx, vy, Graphics.VCENTER | Graphics.LEFT);
        lx += font.textWidth(item.text);
        for(int k = 0; item.params != null && k < item.params.length; k++) {
            Image p = (Image)item.params[k];
            g.drawImage(p, lx + 1, vy, Graphics.VCENTER | Graphics.LEFT);
            lx += p.getWidth() + 1;
        }
        if(v == null) {
            return;
        }
        int vx;
        if(m.columns != 0) {
            vx = x + w - ARROW - vw;
        } else if(item.depth == 0) {
            vx = lx + 4 + ARROW;
        } else {
            vx = left ? x + ARROW : x + (w - vw) / 2;
        }
        if(item.depth > 0) {
            vy = y + r + h / 2;
        }
        font.drawString(g, v, vx, vy, Graphics.VCENTER | Graphics.LEFT);
        if(selected) {
            g.drawImage(Display2.getGuiImage(15), vx - 2 - Display2.pulsePhase, vy, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(Display2.getGuiImage(16), vx + vw + 2 + Display2.pulsePhase, vy, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /** The menu's left edge now, its slide included. */
    public static int getContentTop(Menu menu) {
        return menu.left + menu.slide;
    }

    private static String value(TextItem item) {
        return item.kind == 1 ? item.args[item.level] : item.kind == 2 ? item.args[0] : null;
    }

    private static int labelWidth(TextPainter f, TextItem item) {
        int w = f.textWidth(item.text) + (item.icon == null ? 0 : item.icon.getWidth() + 2);
        for(int k = 0; item.params != null && k < item.params.length; k++) {
            w += ((Image)item.params[k]).getWidth() + 1;
        }
        return w;
    }

    static int naturalWidth(TextPainter f, TextItem item) {
        int w = 0;
        if(item.kind == 3) {
            Vector v = wrap(f, item.text, Integer.MAX_VALUE);
            for(int k = 0; k < v.size(); k++) {
                w = Math.max(w, f.textWidth((String)v.elementAt(k)));
            }
            return w;
        }
        if(item.kind == 4) {
            return item.icon == null ? 0 : item.icon.getWidth();
        }
        int lw = labelWidth(f, item);
        if(item.kind == 0) {
            return lw;
        }
        for(int k = 0; k < item.args.length; k++) {
            w = Math.max(w, f.textWidth(item.args[k]));
        }
        w += 2 * ARROW;
        return item.depth > 0 ? Math.max(lw, w) : lw + 4 + w;
    }

    static int itemHeight(TextPainter f, TextItem item, Vector lines) {
        if(item.kind == 3) {
            return lines.size() * f.height;
        }
        int ih = item.icon == null ? 0 : item.icon.getHeight();
        return item.kind == 4 ? ih : Math.max(f.height, ih) + (item.kind > 0 ? item.depth * f.height : 0);
    }

    /** Splits text at backslashes and word-wraps each part to the width. */
    static Vector wrap(TextPainter f, String s, int w) {
        Vector v = new Vector();
        for(int start = 0; start < s.length(); ) {
            int end = s.indexOf('\\', start);
            if(end < 0) {
                end = s.length();
            }
            String line = "";
            for(int p = start; p < end; ) {
                int sp = s.indexOf(' ', p);
                if(sp < 0 || sp > end) {
                    sp = end;
                }
                String word = s.substring(p, sp);
                String t = p == start ? word : line + " " + word;
                if(p > start && f.textWidth(t) > w) {
                    v.addElement(line);
                    t = word;
                }
                line = t;
                p = sp + 1;
            }
            v.addElement(line);
            start = end + 1;
        }
        return v;
    }
}

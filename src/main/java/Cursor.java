import java.util.Vector;
import javax.microedition.lcdui.Image;

/** SKELETON: the board view. */
public final class Cursor {
    public static int[][] animations = new int[18][1];
    public void placeAt(int kind, int x, int y) {}
    public void setVisible(boolean visible) {}
    public void hide() {}
    public void setTargets(Vector targets) {}
    public void clearTargets() {}
    public void highlight(Node node) {}
    public Node getSelectedNode() { return null; }
    public void handleInput() {}
    public void setOffset(int x, int y) {}
    public int screenX(int x, int y) { return 0; }
    public int screenY(int x) { return 0; }
    public int getRise() { return 0; }
    public static int anchor(int direction) { return 0; }
    public void moveTo(int x, int y) {}
    public void refresh() {}
    public void setMovable(boolean movable) {}
    public void setSelectable(boolean selectable) {}
    public void clearCell(int x, int y) {}
    public boolean isInverted() { return false; }
    public Image getTile(int index) { return null; }
    public int[] getFrames(int set) { return null; }
    public Image getSprite(int set, int facing, int frame, int kind) { return null; }
    public Image getOverlaySprite(int set, int frame, boolean inverted) { return null; }
    public void drawSprite(Image image, int x, int y, int anchor) {}
    public static void drawTransformed(Image image, int x, int y, int transform) {}
}

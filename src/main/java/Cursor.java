import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board view: the camera offset, the cursor cell, a penguin marker, the highlighted cells and
 * the sinking floes. screenX/screenY give the centre of a floe, where a penguin's feet stand.
 */
public final class Cursor {
    /**
     * Rows of frame codes. The game reads 9 (jump steps), 12 (reel-in frames) and 15 (walk cycle)
     * by length; the title reads rows 0..17, timing on row n and drawing zoom sprites from row n + 2.
     */
    public static int[][] animations = {
        {0}, {0}, {0},
        {0, 1, 2, 3, 4, 5, 6}, {0}, {0, 1, 2, 3, 4, 5, 6},
        {0, 1, 2, 3, 4, 5, 6}, {0}, {7, 8, 9, 10, 11, 12, 13},
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {0}, {14, 15, 16, 17, 18, 19, 20, 19, 18, 17, 16, 15},
        {0, 1, 2, 3, 4, 5, 6, 7}, {0}, {21, 22, 23, 24, 25, 26, 27, 26},
        {0, 1, 2, 3, 4, 5}, {0}, {28, 29, 30, 31, 32, 33, 34}
    };
    // screen y of row 0's floe centre: the board sits below the 14-pixel top bar
    private static final int TOP = 43;
    private final Geometry grid;
    private int cellX = 4, cellY = 3;
    private int camX, camY;
    private int marker = -1;
    private Node lit;
    private Vector targets;
    private final Vector sinking = new Vector();
    private boolean visible = true, movable = true, selectable = true;
    private int ticks;

    public Cursor(Board board) {
        grid = board.getGrid();
    }

    public void placeAt(int character, int x, int y) {
        marker = character;
        moveTo(x, y);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void hide() {
        marker = -1;
    }

    public void setTargets(Vector targets) {
        this.targets = targets;
    }

    public void clearTargets() {
        targets = null;
        lit = null;
    }

    public void highlight(Node node) {
        lit = node;
    }

    public Node getSelectedNode() {
        Node node = grid.nodeAt(cellX, cellY);
        // Null while selection is off, and on a cell with no node or with a hole (type -1).
        return selectable && node != null && node.type != -1 ? node : null;
    }

    /** Arrow keys move to the nearest floe in that direction (up and down: the nearest row). */
    public void handleInput() {
        // dr steps x, which screenY turns into the row. dc steps y along the row.
        int dr = KeyInput.isPressed(2) ? -1 : KeyInput.isPressed(3) ? 1 : 0;
        int dc = KeyInput.isPressed(0) ? -1 : KeyInput.isPressed(1) ? 1 : 0;
        if (!movable || dr == 0 && dc == 0) {
            return;
        }
        int fromX = screenX(cellX, cellY), best = 99999, bestX = 0, bestY = 0;
        for (int i = 0; i < 60; i++) {
            Node node = grid.nodes[i];
            // For up or down, the distance is rows away in that direction. For left or right only
            // the same row counts, by columns away. Anything not ahead scores 0 and is skipped.
            int d = dr != 0 ? (node.x - cellX) * dr : node.x == cellX ? (node.y - cellY) * dc : 0;
            // Each row weighs 1000 and pixels across break ties: one row up and 8 pixels aside
            // scores 1008, which beats two rows straight up at 2000.
            if (node.type != -1 && d > 0 && (d = d * 1000 + Math.abs(screenX(node.x, node.y) - fromX)) < best) {
                best = d;
                bestX = node.x;
                bestY = node.y;
            }
        }
        // With no floe ahead, the cursor stays where it is.
        if (best < 99999) {
            moveTo(bestX, bestY);
        }
    }

    public void setOffset(int x, int y) {
        camX = x;
        camY = y;
    }

    public int screenX(int x, int y) {
        // Each step of y is 16 pixels, and rows with odd x sit 8 pixels left of even rows. x 1, y
        // 2 gives 40 before the camera offset.
        return 16 * y + ((x & 1) == 0 ? 16 : 8) - camX;
    }

    public int screenY(int x) {
        // Each row is 12 pixels: row 0 is at 43 and row 1 at 55, before the camera offset.
        return 12 * x + TOP - camY;
    }

    public int getRise() {
        return 16;
    }

    public static int anchor(int direction) {
        // Every direction gets the same anchor, with the sprite's bottom centre at the point.
        return Graphics.HCENTER | Graphics.BOTTOM;
    }

    /** The whole board fits the screen, so the camera keeps its offset and only the cell moves. */
    public void moveTo(int x, int y) {
        cellX = x;
        cellY = y;
    }

    /** Restarts the blink so the cursor and targets show at once. */
    public void refresh() {
        ticks = 0;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void sinkFloe(int x, int y) {
        sinking.addElement(new int[] {x, y, 0});
    }

    public boolean isInverted() {
        return false;
    }

    public Image getTile(int index) {
        return Display2.getTileImage(1, index);
    }

    public int[] getFrames(int set) {
        return animations[set];
    }

    public Image getSprite(int set, int facing, int frame, int character) {
        return Display2.getIconImage(character);
    }

    public Image getOverlaySprite(int set, int frame, boolean inverted) {
        return Display2.getTileImage(0, 0);
    }

    public void drawSprite(Image image, int x, int y, int anchor) {
        Display2.screenGraphics.drawImage(image, x, y, anchor);
    }

    public static void drawTransformed(Image image, int x, int y, int transform) {
        Display2.screenGraphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** One frame: water and blink advance, sinking floes go down four frames of two ticks. */
    public void tick() {
        ticks++;
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = sinking.size() - 1; i >= 0; i--) {
            // The count reaches 8 after 8 ticks. draw shows frame count / 2, so only frames 0..3
            // appear.
            if (++((int[])sinking.elementAt(i))[2] >= 8) {
                sinking.removeElementAt(i);
            }
        }
    }

    /**
     * The drawing order sets the layering: water, floes, sinking floes, targets, highlight,
     * cursor, standing penguins, then the marker on top.
     */
    public void draw() {
        Graphics g = Display2.screenGraphics;
        Image water = Display2.getTileImage(7, ticks % 12);
        for (int y = 0; y < 160; y += 16) {
            for (int x = 0; x < 128; x += 16) {
                g.drawImage(water, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int i = 0; i < 60; i++) {
            Node node = grid.nodes[i];
            // A sinking floe is drawn by the sinking loop below instead.
            if (node.type != -1 && !isSinking(node.x, node.y)) {
                draw(node.type >= 1 && node.type <= 4 ? Display2.getTileImage(3, node.type) : getTile(0), node.x, node.y, 0);
                // Fish counts 1..3 are drawn 4 pixels lower, and type 5 takes its fish images from
                // set 4.
                if (node.value > 0 && node.value <= 3) {
                    draw(Display2.getTileImage(node.type == 5 ? 4 : 0, node.value - 1), node.x, node.y, 4);
                }
            }
        }
        for (int i = 0; i < sinking.size(); i++) {
            int[] cell = (int[])sinking.elementAt(i);
            draw(Display2.getTileImage(2, cell[2] / 2), cell[0], cell[1], 0);
        }
        Image frame = Display2.getTileImage(5, 1);
        // Targets show for 4 ticks and hide for 4. refresh zeroes ticks so they show at once.
        if (targets != null && (ticks & 4) == 0) {
            for (int i = 0; i < targets.size(); i++) {
                Node node = (Node)targets.elementAt(i);
                draw(frame, node.x, node.y, 0);
            }
        }
        if (lit != null) {
            draw(frame, lit.x, lit.y, 0);
        }
        if (visible) {
            draw(Display2.getTileImage(5, 0), cellX, cellY, 0);
        }
        for (int i = 0; i < 60; i++) {
            Node node = grid.nodes[i];
            // moving and busy penguins are drawn by the running animation
            if (node.isOccupied() && !node.moving && !node.busy) {
                drawSprite(Display2.getIconImage(node.getOwner().getCharacter()), screenX(node.x, node.y), screenY(node.x), anchor(node.facing));
            }
        }
        if (marker >= 0) {
            // The marker bobs above its cell by pulsePhase.
            drawSprite(Display2.getIconImage(marker), screenX(cellX, cellY), screenY(cellX) - Display2.pulsePhase, anchor(0));
        }
    }

    private void draw(Image image, int x, int y, int dy) {
        Display2.screenGraphics.drawImage(image, screenX(x, y), screenY(x) + dy, Graphics.HCENTER | Graphics.VCENTER);
    }

    private boolean isSinking(int x, int y) {
        for (int i = 0; i < sinking.size(); i++) {
            int[] cell = (int[])sinking.elementAt(i);
            if (cell[0] == x && cell[1] == y) {
                return true;
            }
        }
        return false;
    }
}

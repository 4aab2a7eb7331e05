import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Action that plays an animation from one node toward another,
 * optionally showing a floating badge above the starting node.
 */
public final class SlideAnimation extends Action {
    /* Height of the moving sprite above its path per frame, in percent of the sprite height */
    private static final int[] liftSteps = { 10, 20, 40, 70, 90, 100, 95 };
    /* Lateral displacement per frame when both nodes share the same x position */
    private static final int[] offsetSteps = { 10, 30, 40, 50, 50, 30, 10 };
    /* Line points relative to the starting node, the first pair fixed, then one pair per frame */
    private static final int[] arcPoints = { 10, -30, 51, -75, 67, -107, 58, -126, 42, -137, 16, -144, -7, -144, -17, -137 };
    /* Floating texts shown above the starting node */
    private static final String[] badgeTexts = { "-1", "-2", "-3" };
    /* Cursor that shows where the action is taking place */
    private final Cursor cursor;
    /* Player whose penguin takes the floe */
    private final ScoreEntry owner;
    /* Starting node */
    private final Node fromCell;
    /* Ending node */
    private final Node toCell;
    /* Current animation frame */
    private int frame = 0;
    /* Number of frames this animation uses */
    private int frameCount;
    /* Index of floating text indicator rendered with the animation, plus one; 0 for none */
    private final int badgeIndex;
    /* Whether to pass both nodes on to the game when the animation is over */
    private final boolean returnAfter;

    public SlideAnimation(Cursor cursor, ScoreEntry owner, Node fromCell, Node toCell, int badgeIndex, boolean returnAfter) {
        this.cursor = cursor;
        this.owner = owner;
        this.fromCell = fromCell;
        this.toCell = toCell;
        this.badgeIndex = badgeIndex;
        this.returnAfter = returnAfter;
    }

    public final void handleInput(GameStats stats) {
        if (KeyInput.isPressed(4) || KeyInput.isPressed(9) || KeyInput.isPressed(10)) {
           this.frame = this.frameCount;
        }
    }

    public final void enter() {
        this.owner.takeFloe(this.toCell);
        this.fromCell.moving = true;
        if (this.owner.getStatus() != 0) {
           this.cursor.setVisible(false);
        }

        this.frame = 0;
        // One frame per sprite image of set 12.
        this.frameCount = this.cursor.getFrames(12).length;
        Display2.setIcons(-1, -1);
        if (this.badgeIndex != 0) {
           GameSettings.playSound(9);
        } else {
           GameSettings.playSound(6);
        }
    }

    public final void paint() {
        int startX = this.cursor.screenX(this.fromCell.x, this.fromCell.y);
        int startY = this.cursor.screenY(this.fromCell.x);
        int baseY = startY;
        if (!this.cursor.isInverted()) {
           // On a non-inverted view the line starts 7/24 of the rise lower.
           baseY = startY + this.cursor.getRise() * 7 / 24;
        }

        Image sprite;
        int height = (sprite = this.cursor.getSprite(12, fromCell.facing, 0, 0)).getHeight();
        int shotX = 0;
        int shotY = 0;
        int endX;
        int endY;
        if (this.frame < liftSteps.length) {
           endX = this.cursor.screenX(this.toCell.x, this.toCell.y);
           endY = this.cursor.screenY(this.toCell.x);
           int lift = liftSteps[this.frame] * height;
           int offset = 0;
           if (startX == endX) {
              offset = offsetSteps[this.frame] * this.cursor.getTile(0).getWidth();
              if (this.fromCell.facing >= 3) {
                 offset = -offset;
              }
           }

           // The shot moves linearly from the end node back toward the start over seven frames,
           // raised by lift. Both are scaled by 100 because the tables hold percents.
           shotX = endX + (startX - endX) * this.frame / liftSteps.length + offset / 100;
           shotY = endY + (baseY - endY) * this.frame / liftSteps.length - lift / 100;
           sprite = this.cursor.getOverlaySprite(0, 0, this.cursor.isInverted());
           Display2.screenGraphics.drawImage(sprite, shotX, shotY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // arcPoints has 8 pairs: the fixed start pair plus one per lift frame, so frame is
        // bounded by liftSteps.length.
        if (this.fromCell != this.toCell && this.frame < liftSteps.length) {
        // Facings 3 and up mirror the line horizontally.
        int direction = this.fromCell.facing < 3 ? 1 : -1;
        int lineStartX = startX + direction * arcPoints[0] * height / 100;
        int lineStartY = baseY + arcPoints[1] * height / 100;
        int lineEndX = startX + direction * arcPoints[2 + (this.frame << 1)] * height / 100;
        int lineEndY = baseY + arcPoints[3 + (this.frame << 1)] * height / 100;
        Display2.screenGraphics.setColor(8930304);
        Display2.screenGraphics.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);
        Display2.screenGraphics.drawLine(lineStartX + 1, lineStartY, lineEndX + 1, lineEndY);
        Display2.screenGraphics.setColor(0);
        Display2.screenGraphics.drawLine(lineEndX, lineEndY, shotX, shotY);
     }

        sprite = this.cursor.getSprite(12, this.fromCell.facing, this.frame, this.owner.getCharacter());
        this.cursor.drawSprite(sprite, startX, startY, Cursor.anchor(this.fromCell.facing));
        if (this.badgeIndex != 0) {
           // The badge rises 128/12, about 10 pixels, over the whole animation.
           int badgeY = baseY - height - (this.frame << 7) / 12 / this.frameCount;
           Display2.font.drawString(Display2.screenGraphics, badgeTexts[this.badgeIndex - 1], startX, badgeY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    public final void update(GameStats stats) {
        // Frames advance by the setting's value, so a larger value skips frames. Any key in
        // handleInput jumps to the end.
        this.frame += SettingsMenu.getAnimationStep();
        if (this.frame >= this.frameCount) {
           this.fromCell.moving = false;
           if (this.returnAfter) {
              stats.select(this.owner, this.fromCell, this.toCell);
           }
           stats.finishAction();
        }
    }
}

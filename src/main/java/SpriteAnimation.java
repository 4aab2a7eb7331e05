import javax.microedition.lcdui.Image;

/**
 * Moves an actor from a source tile (or from off-screen when there is none) to a target cell over
 * a fixed number of animation steps, pushing any occupant aside.
 */
public final class SpriteAnimation extends Action
{

    // horizontal progress in percent per step
    private static final int easeTable[] = {
        0, 0, 10, 20, 30, 40, 50, 60, 70, 80, 
        90, 100, 100, 100
    };
    // height of the jump arc in percent per step
    private static final int arcTable[] = {
        0, 0, 20, 40, 50, 65, 70, 65, 50, 40, 
        20, 0, 0, 0
    };
    private final Cursor world;
    private final Board stage;
    private final ScoreEntry actor;
    private final Node tile;
    private final int tileX;
    private final int tileY;
    private final byte moveIndex;
    private final boolean isEnemy;
    private ScoreEntry target;
    private final int pathLength;
    private int frameOffset;
    private int step;
    private int totalSteps;

    public SpriteAnimation(Cursor cursor, Board board, ScoreEntry scoreentry, Node node, int col, int row, byte move, boolean enemy)
    {
        frameOffset = 0;
        step = 0;
        world = cursor;
        stage = board;
        actor = scoreentry;
        tile = node;
        tileX = col;
        tileY = row;
        moveIndex = move;
        isEnemy = enemy;
        if(node != null)
            pathLength = board.directionBetween(node.x, node.y, col, row);
        else
            pathLength = 1;
    }

    public final void enter()
    {
        if(tile != null)
        {
            actor.assignMove(null, moveIndex);
        }
        world.moveTo(tileX, tileY);
        if(actor.getStatus() != 0)
            world.setVisible(false);
        step = 0;
        totalSteps = world.getFrames(9).length;
        frameOffset = Cursor.anchor(pathLength);
        Node node;
        // The destination is marked seen only in phase 1.
        if((node = stage.getGrid().nodeAt(tileX, tileY)) != null && stage.getPhase() == 1)
            node.seen = true;
        if(node != null && node.isOccupied())
        {
            target = node.getOwner();
            // The occupied cell stays busy until the move completes in update.
            node.busy = true;
        }
        Display2.setIcons(-1, -1);
        if(isEnemy)
        {
            GameSettings.playSound(8);
            return;
        }
        if(tile != null && tile.type == 2)
        {
            GameSettings.playSound(8);
            return;
        } else
        {
            GameSettings.playSound(5);
            return;
        }
    }

    public final void handleInput(GameStats cursor)
    {
        if(KeyInput.isPressed(4) || KeyInput.isPressed(9) || KeyInput.isPressed(10))
            step = totalSteps;
    }

    public final void update(GameStats cursor)
    {
        step += SettingsMenu.getMusicMode();
        // The step may overshoot totalSteps when the increment is larger than 1; completion still
        // fires once the step reaches the end.
        if(step >= totalSteps)
        {
            if(tile != null)
                world.clearCell(tile.x, tile.y);
            cursor.completeMove(actor, tile, tileX, tileY, moveIndex);
            cursor.finishAction();
            if(target != null)
            {
                Node node;
                (node = stage.getGrid().nodeAt(tileX, tileY)).busy = false;
            }
        }
    }

    public final void paint()
    {
        int i1 = 0;
        int j1 = 0;
        int k1 = world.screenX(tileX, tileY);
        int l1 = world.screenY(tileX);
        // With no source tile the sprite starts 16 pixels left of the screen at the destination
        // row.
        int i2 = tile != null ? world.screenX(tile.x, tile.y) : -16;
        int j2 = tile != null ? world.screenY(tile.x) : l1;
        // Eased progress toward the destination: at step 5, 40 percent of a 50 pixel gap is 20
        // pixels.
        int k2 = (easeTable[step] * (k1 - i2)) / 100;
        int l2 = (easeTable[step] * (l1 - j2)) / 100;
        int i3 = (arcTable[step] * world.getRise()) / 100;
        int j3 = i2 + k2;
        int k3 = j2 + l2;
        if(!isEnemy)
            k3 -= i3;
        if(target != null)
        {
            int l3 = world.screenX(tileX, tileY);
            int j4 = world.screenY(tileX);
            int l4 = Geometry.targetCol(tileX, pathLength);
            int j5 = Geometry.targetRow(tileX, tileY, pathLength);
            int i6 = world.screenX(l4, j5);
            int k6 = world.screenY(l4);
            // The displaced sprite moves linearly from the target cell toward the cell the path
            // pushes it to.
            i1 = l3 + ((i6 - l3) * step) / totalSteps;
            j1 = j4 + ((k6 - j4) * step) / totalSteps;
        }
        // the displaced sprite is drawn behind or in front depending on its height
        if(target != null && j1 < k3)
            drawTrail(i1, j1);
        int k4 = k3;
        int i5 = j3;
        SpriteAnimation anim = this;
        // Enemy frames loop every 6 steps; the player's frame follows the step directly.
        Image image = anim.world.getSprite(anim.isEnemy ? 15 : 9, anim.pathLength, anim.isEnemy ? anim.step % 6 : anim.step, anim.actor.getKind());
        anim.world.drawSprite(image, i5, k4, anim.frameOffset);
        if(target != null && j1 >= k3)
            drawTrail(i1, j1);
    }

    private void drawTrail(int i1, int j1)
    {
        Image image = world.getSprite(15, pathLength, step % 6, target.getKind());
        world.drawSprite(image, i1, j1, frameOffset);
    }
}

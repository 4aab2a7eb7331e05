/*
 * Animates one penguin jumping or sliding from its source node to a destination cell, or coming in
 * from the left edge when there is no source, and pushes any penguin already there one cell along
 * the move's direction. enter prepares the move: it clears the penguin's pending move, points the
 * cursor at the destination, takes the step count from frame set 9, marks the target node and
 * plays a sound. update advances step and, once it reaches totalSteps, calls sinkFloe on the
 * source cell and reports through completeMove and finishAction; paint places the sprites from
 * step.
 */
import javax.microedition.lcdui.Image;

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
    private final Node source;
    private final int destX;
    private final int destY;
    private final byte penguin;
    private final boolean sliding;
    private ScoreEntry displaced;
    private final int direction;
    private int anchor;
    private int step;
    private int totalSteps;

    public SpriteAnimation(Cursor cursor, Board board, ScoreEntry owner, Node node, int col, int row, byte slot, boolean slide)
    {
        anchor = 0;
        step = 0;
        world = cursor;
        stage = board;
        actor = owner;
        source = node;
        destX = col;
        destY = row;
        penguin = slot;
        sliding = slide;
        if(node != null)
            direction = board.directionBetween(node.x, node.y, col, row);
        else
            direction = 1;
    }

    public final void enter()
    {
        if(source != null)
        {
            actor.assignMove(null, penguin);
        }
        world.moveTo(destX, destY);
        if(actor.getStatus() != 0)
            world.setVisible(false);
        step = 0;
        // The step count is the length of frame set 9, the same set paint draws while jumping, so
        // jump frames and table rows advance together.
        totalSteps = world.getFrames(9).length;
        anchor = Cursor.anchor(direction);
        Node node;
        if((node = stage.getGrid().nodeAt(destX, destY)) != null && stage.getPhase() == 1)
            node.seen = true;
        // An occupant is remembered and its node marked busy; update clears the flag when the move
        // completes.
        if(node != null && node.isOccupied())
        {
            displaced = node.getOwner();
            node.busy = true;
        }
        Display2.setIcons(-1, -1);
        // Slides and moves from a type 2 node play sound 8, all others sound 5.
        if(sliding)
        {
            GameSettings.playSound(8);
            return;
        }
        if(source != null && source.type == 2)
        {
            GameSettings.playSound(8);
            return;
        } else
        {
            GameSettings.playSound(5);
            return;
        }
    }

    public final void handleInput(GameStats game)
    {
        // Any of keys 4, 9 or 10 skips ahead: the next update sees step at totalSteps and
        // completes the move.
        if(KeyInput.isPressed(4) || KeyInput.isPressed(9) || KeyInput.isPressed(10))
            step = totalSteps;
    }

    public final void update(GameStats game)
    {
        step += SettingsMenu.getAnimationStep();
        if(step >= totalSteps)
        {
            if(source != null)
                world.sinkFloe(source.x, source.y);
            game.completeMove(actor, source, destX, destY, penguin);
            game.finishAction();
            if(displaced != null)
            {
                stage.getGrid().nodeAt(destX, destY).busy = false;
            }
        }
    }

    public final void paint()
    {
        int displacedX = 0;
        int displacedY = 0;
        int toX = world.screenX(destX, destY);
        int toY = world.screenY(destX);
        // With no source the sprite starts at x -16 on the destination's row height, so it comes
        // in from the left.
        int fromX = source != null ? world.screenX(source.x, source.y) : -16;
        int fromY = source != null ? world.screenY(source.x) : toY;
        // Both tables have 14 entries indexed directly by step. Example: fromX 20, toX 60 and step
        // 5 give 40 percent, so dx is 16 and the sprite is at x 36.
        int dx = (easeTable[step] * (toX - fromX)) / 100;
        int dy = (easeTable[step] * (toY - fromY)) / 100;
        // The arc is a percentage of getRise; at step 6 the sprite is lifted by 70 percent of it,
        // and a slide ignores the lift.
        int lift = (arcTable[step] * world.getRise()) / 100;
        int spriteX = fromX + dx;
        int spriteY = fromY + dy;
        if(!sliding)
            spriteY -= lift;
        if(displaced != null)
        {
            int occupantX = world.screenX(destX, destY);
            int occupantY = world.screenY(destX);
            int pushCol = Geometry.targetCol(destX, direction);
            int pushRow = Geometry.targetRow(destX, destY, direction);
            int pushX = world.screenX(pushCol, pushRow);
            int pushY = world.screenY(pushCol);
            // The displaced sprite moves linearly from the destination cell toward the cell the path
            // pushes it to.
            displacedX = occupantX + ((pushX - occupantX) * step) / totalSteps;
            displacedY = occupantY + ((pushY - occupantY) * step) / totalSteps;
        }
        // the displaced sprite is drawn behind or in front depending on its height
        if(displaced != null && displacedY < spriteY)
            drawDisplaced(displacedX, displacedY);
        // Sliding frames loop every 6 steps; the jump's frame follows the step directly.
        Image image = world.getSprite(sliding ? 15 : 9, direction, sliding ? step % 6 : step, actor.getCharacter());
        world.drawSprite(image, spriteX, spriteY, anchor);
        if(displaced != null && displacedY >= spriteY)
            drawDisplaced(displacedX, displacedY);
    }

    private void drawDisplaced(int x, int y)
    {
        // The pushed penguin uses the sliding frame set 15, looping every 6 steps, with the
        // mover's anchor.
        Image image = world.getSprite(15, direction, step % 6, displaced.getCharacter());
        world.drawSprite(image, x, y, anchor);
    }
}

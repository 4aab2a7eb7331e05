/*
 * Scripted tutorial game between the student, entry 0 of the board, and the tutor, entry 1. Each
 * step's enter queues messages and input actions or applies a tutor move directly, then queues the
 * script again after them, and update ends each turn of the script at once. Steps 3 to 18
 * alternate placements, the student choosing through a TargetSelector and the tutor taking the
 * floe picked by PathFinder.pickTarget. Steps 20 to 35 alternate moves, the student through a
 * SelectAction and the tutor through its own chooseMove; step 37 queues a closing message.
 */
import java.util.Vector;

/**
 * Scripted tutorial that re-queues itself once per step; each call to enter runs one step and
 * then increments the step counter.
 */
public final class TutorialScript extends Action {
    private final GameStats game;
    private final Board board;
    private int step = 0;
    private final ScoreEntry student;
    private final ImageUnit tutor;
    private SelectAction pendingSelect;

    public TutorialScript(Board board, GameStats game) {
        this.board = board;
        this.game = game;
        this.student = this.board.entryAt(0);
        this.tutor = (ImageUnit)this.board.entryAt(1);
    }

    public final void handleInput(GameStats stats) {
    }

    public final void paint() {
    }

    public final void enter() {
        int current = this.step;
        Cursor cursor;
        (cursor = this.game.getCursor()).setMovable(true);
        cursor.setSelectable(true);
        switch(current) {
            case 0:
                // The intro locks the cursor while three messages are read; the first of them
                // shows the tutor's portrait.
                cursor.setSelectable(false);
                cursor.setMovable(false);
                this.game.enqueue(new TimedMessage(Display2.getPortraitImage(this.tutor.getCharacter(), true), LocaleStrings.getString(58), LocaleStrings.getString(59), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(60), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(61), true, false));
                break;
            case 1:
                cursor.setSelectable(false);
                // Steps 1 and 2 let the student move the cursor through a Selection action; step 1
                // still blocks selecting.
                this.game.enqueue(new Selection(cursor, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(62), true, false));
                break;
            case 2:
                this.game.enqueue(new Selection(cursor, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(63), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(64), true, false));
                break;
            case 3: {
                // The student's first placement may go on any current target of the board.
                Vector targets = this.board.getTargets();
                // The last argument is the penguin's slot passed on to performMove. Steps 3, 8, 12 and
                // 16 use slots 0 to 3 in turn, and the tutor's replies use the same slot.
                TargetSelector selector = new TargetSelector(this.student, cursor, this.board, targets, (byte)0);
                this.game.enqueue(selector);
                break;
            }
            case 4:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
            case 19:
            case 22:
            case 24:
            case 26:
            case 28:
            case 30:
            case 32:
            case 34:
            case 36:
                // These steps do nothing except queue the script again and advance the counter.
                break;
            case 5:
                // The cursor is hidden while the tutor's first placement is announced.
                this.game.getCursor().setVisible(false);
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(65), true, false));
                break;
            case 6: {
                Node target = PathFinder.pickTarget(this.board.getTargets());
                // The tutor places at once through performMove instead of through a queued action,
                // on the floe pickTarget rates best.
                this.game.performMove(this.tutor, null, target.x, target.y, (byte)0);
                break;
            }
            case 8: {
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(66), true, false));
                Vector targets = this.board.getTargets();
                TargetSelector selector = new TargetSelector(this.student, cursor, this.board, targets, (byte)1);
                this.game.enqueue(selector);
                break;
            }
            case 10: {
                this.game.getCursor().setVisible(false);
                Node target = PathFinder.pickTarget(this.board.getTargets());
                // The message is queued first, but the tutor's move itself takes effect during
                // this call.
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(67), true, false));
                this.game.performMove(this.tutor, null, target.x, target.y, (byte)1);
                break;
            }
            case 12: {
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(68), true, false));
                Vector targets = this.board.getTargets();
                TargetSelector selector = new TargetSelector(this.student, cursor, this.board, targets, (byte)2);
                this.game.enqueue(selector);
                break;
            }
            case 14: {
                this.game.getCursor().setVisible(false);
                Node target = PathFinder.pickTarget(this.board.getTargets());
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(69), true, false));
                this.game.performMove(this.tutor, null, target.x, target.y, (byte)2);
                break;
            }
            case 16: {
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(70), true, false));
                Vector targets = this.board.getTargets();
                TargetSelector selector = new TargetSelector(this.student, cursor, this.board, targets, (byte)3);
                this.game.enqueue(selector);
                break;
            }
            case 18: {
                this.game.getCursor().setVisible(false);
                Node target = PathFinder.pickTarget(this.board.getTargets());
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(71), true, false));
                this.game.performMove(this.tutor, null, target.x, target.y, (byte)3);
                break;
            }
            case 20:
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(72), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(73), true, false));
                // The SelectAction is kept so that step 21 can queue the very same instance again
                // after message 74, then drop the reference.
                this.pendingSelect = new SelectAction(this.student, cursor, this.board, true);
                this.game.enqueue(this.pendingSelect);
                break;
            case 21:
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(74), true, false));
                this.game.enqueue(this.pendingSelect);
                this.pendingSelect = null;
                break;
            case 23: {
                this.game.getCursor().setVisible(false);
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(75), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(76), true, false));
                // prepareTurn runs before every chooseMove in this script, and the returned move
                // supplies the origin, destination and slot for performMove.
                this.board.prepareTurn(this.tutor);
                Move move = this.tutor.chooseMove(this.board);
                this.game.performMove(this.tutor, move.from, move.to.x, move.to.y, move.slot);
                break;
            }
            case 25:
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(77), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(78), true, false));
                // From step 25 on, each student turn is a new SelectAction with the flag false,
                // the same flag DefaultTile uses for a normal pick.
                this.game.enqueue(new SelectAction(this.student, cursor, this.board, false));
                break;
            case 27: {
                this.game.getCursor().setVisible(false);
                this.board.prepareTurn(this.tutor);
                // Steps 27, 31 and 35 repeat the tutor move of step 23 without its messages.
                Move move = this.tutor.chooseMove(this.board);
                this.game.performMove(this.tutor, move.from, move.to.x, move.to.y, move.slot);
                break;
            }
            case 29:
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(79), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(80), true, false));
                this.game.enqueue(new SelectAction(this.student, cursor, this.board, false));
                break;
            case 31: {
                this.game.getCursor().setVisible(false);
                this.board.prepareTurn(this.tutor);
                Move move = this.tutor.chooseMove(this.board);
                this.game.performMove(this.tutor, move.from, move.to.x, move.to.y, move.slot);
                break;
            }
            case 33:
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(81), true, false));
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(82), true, false));
                this.game.enqueue(new SelectAction(this.student, cursor, this.board, false));
                break;
            case 35: {
                this.game.getCursor().setVisible(false);
                this.board.prepareTurn(this.tutor);
                Move move = this.tutor.chooseMove(this.board);
                this.game.performMove(this.tutor, move.from, move.to.x, move.to.y, move.slot);
                break;
            }
            case 37:
                // The last step only queues the closing message; the script is still queued once
                // more and ends on its next enter.
                this.game.enqueue(new TimedMessage(LocaleStrings.getString(58), LocaleStrings.getString(83), true, false));
                break;
            // The counter is not advanced here either, so any later call to enter returns at once.
            default:
                // past the last step the script is not queued again
                return;
        }

        // The script is queued after this step's actions and the counter rises only afterwards, so
        // each enter runs exactly one step.
        this.game.enqueue(this);
        ++this.step;
    }

    /**
     * Every call reports the action as finished; the script continues only because enter queued
     * it again.
     */
    public final void update(GameStats stats) {
        stats.finishAction();
    }
}

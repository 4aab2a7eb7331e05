/*
 * Action that shows a Display2 dialog and stays current until the dialog closes, which update
 * detects and reports with finishAction. Keys 4, 9 or 10 close it, and key 10 pushes the pause
 * menu only when allowMenu is set. In auto-close mode it also closes once the time steps
 * subtracted from remainingTime add up to 4000.
 */
import javax.microedition.lcdui.Image;

public final class TimedMessage extends Action {
    private final Menu message;
    private final boolean allowMenu;
    private boolean autoClose;
    private int remainingTime;

    // the last flag is ignored; this form never closes by itself
    public TimedMessage(String title, String text, boolean allowMenu, boolean timed) {
        this.remainingTime = 4000;
        this.allowMenu = allowMenu;
        this.autoClose = false;
        this.message = Display2.createDialog(title, text, true);
    }

    public TimedMessage(Image image, String title, String text, boolean allowMenu, boolean autoClose) {
        this.remainingTime = 4000;
        this.allowMenu = allowMenu;
        this.autoClose = autoClose;
        this.message = Display2.createDialog(title, text, true);
        // The image item is inserted as the dialog's first item.
        this.message.insertItem(TextItem.createImageItem(image, 5), 0);
    }

    public final void enter() {
        Layout.mode = 1;
        this.message.open();
        // text longer than the visible area has to be closed by the player
        if (this.autoClose && this.message.contentHeight > this.message.viewHeight) {
            this.autoClose = false;
        }

        Display2.setLeftIcon(this.autoClose ? -1 : 0);
        Display2.setRightIcon(this.allowMenu ? 1 : -1);
        GameSettings.setFrameDelay(10);
    }

    public final void dismiss() {
        this.message.close();
        Display2.setIcons(-1, -1);
    }

    public final void handleInput(GameStats game) {
        if (!this.autoClose) {
            // Without allowMenu, key 10 falls through to the last branch and only closes the
            // dialog.
            if (KeyInput.isPressed(10) && this.allowMenu) {
                this.dismiss();
                game.push(new PauseMenu(this, game));
            } else if (!KeyInput.isPressed(9) && !KeyInput.isPressed(4) && !KeyInput.isPressed(10)) {
                // Any other input goes to the dialog itself.
                this.message.handleInput();
            } else {
                this.dismiss();
            }
        } else if (this.remainingTime <= 0 || KeyInput.isPressed(9) || KeyInput.isPressed(4) || KeyInput.isPressed(10)) {
            this.dismiss();
            return;
        } else {
            this.message.handleInput();
        }

    }

    public final void paint() {
    }

    public final void update(GameStats game) {
        if (this.autoClose) {
            // The countdown runs only in auto-close mode, and handleInput closes the dialog once
            // it reaches zero.
            this.remainingTime = (int)(this.remainingTime - Display2.timeStep);
        }

        if (!this.message.isOpen()) {
            game.finishAction();
        }
    }
}

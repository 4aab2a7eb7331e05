/*
 * Pauses the game behind a four-item list that leads to options, help, scores and a quit
 * confirmation. phase records which screen is open. changePhase closes the old screen through
 * exitPhase before opening the new one, and handleInput polls each sub-screen until it reports
 * done, then returns to the list. enter records whether music was playing and silences it.
 * Resuming restores that flag; quitting stops all sounds instead.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Action that pauses board interaction.
 */
public final class PauseMenu extends Action {
    private final Menu menu;
    private final TextItem optionsItem;
    private final TextItem helpItem;
    private final TextItem scoresItem;
    private final TextItem quitItem;
    private final Action returnScreen;
    private final SettingsMenu optionsPanel;
    private final ScoreScreen scorePanel;
    private final StoreScreen helpPanel;
    private Menu quitDialog;
    private int phase;
    private final GameStats owner;
    private boolean prevMusic;

    public PauseMenu(Action screen, GameStats owner) {
        this.optionsPanel = Display2.getSettingsMenu();
        this.scorePanel = Display2.getScoreScreen();
        this.helpPanel = Display2.getHelpScreen();
        this.phase = 0;
        this.returnScreen = screen;
        this.menu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.owner = owner;
        this.optionsItem = TextItem.createIconItem(null, LocaleStrings.getString(3));
        this.helpItem = TextItem.createIconItem(null, LocaleStrings.getString(4));
        this.scoresItem = TextItem.createIconItem(null, LocaleStrings.getString(5));
        // The quit label is fixed here, based on whether the owner had progress when the menu was
        // built.
        if (!owner.hasProgress()) {
           this.quitItem = TextItem.createIconItem(null, LocaleStrings.getString(49));
        } else {
           this.quitItem = TextItem.createIconItem(null, LocaleStrings.getString(50));
        }

        this.menu.addItem(this.optionsItem);
        this.menu.addItem(this.helpItem);
        this.menu.addItem(this.scoresItem);
        this.menu.addItem(this.quitItem);
    }

    public final void enter() {
        // Stored so that resuming turns music back on only if it was playing before.
        this.prevMusic = this.owner.getMusic().isPlaying();
        this.owner.getMusic().setPlaying(false);
        this.changePhase(0, false);
    }
    
    /**
     * Phase 3 builds the stats menu instead of opening a panel, and exitPhase has nothing to close
     * for it.
     */
    private void changePhase(int phase, boolean back) {
        Layout.direction = back ? -1 : 1;
        this.exitPhase();
        switch(phase) {
        case 0:
           this.menu.open();
           Display2.setIcons(0, 2);
           break;
        case 1:
           this.helpPanel.open();
           break;
        case 2:
           this.optionsPanel.open();
           break;
        case 3:
           this.scorePanel.buildStatsMenu();
           break;
        case 4:
           // Unlike the list label, the dialog text is chosen from the owner's progress each time
           // the dialog opens.
           if (this.owner.hasProgress()) {
              this.quitDialog = Display2.createDialog(null, LocaleStrings.getString(51), false);
           } else {
              this.quitDialog = Display2.createDialog(null, LocaleStrings.getString(52), false);
           }

           this.quitDialog.open();
           Display2.setIcons(0, 3);
        }

        this.phase = phase;
    }

    /**
     * Only the list, the options panel and the quit dialog are closed; help and scores need
     * nothing here. The dialog reference is dropped so that each visit builds a new one.
     */
    private void exitPhase() {
        switch(this.phase) {
        case 0:
           this.menu.close();
           return;
        case 1:
        default:
           return;
        case 2:
           this.optionsPanel.close();
           return;
        case 3:
           return;
        case 4:
           this.quitDialog.close();
           this.quitDialog = null;
        }
    }
    
    public final void handleInput(GameStats stats) {
        switch(this.phase) {
        case 0:
           // Key 10 resumes only when a return screen was given; that screen is pushed before
           // finishAction ends this action.
           if (KeyInput.isPressed(10)) {
              if (this.returnScreen != null) {
                 Layout.direction = -1;
                 this.exitPhase();
                 stats.push(this.returnScreen);
                 stats.finishAction();
                 this.owner.getMusic().setPlaying(this.prevMusic);
              }
              return;
           }

           if (this.menu.handleInput()) {
              TextItem selected;
              if ((selected = menu.getSelected()) == this.optionsItem) {
                 this.changePhase(2, false);
              } else if (selected == this.helpItem) {
                 this.changePhase(1, false);
              } else if (selected == this.scoresItem) {
                 this.changePhase(3, false);
              } else if (selected == this.quitItem) {
                 this.changePhase(4, false);
              }
           }
           break;
        case 1:
           this.helpPanel.handleInput();
           if (this.helpPanel.isFinished()) {
              this.changePhase(0, true);
           }
           break;
        case 2:
           this.optionsPanel.handleInput();
           if (SettingsMenu.isExitRequested()) {
              this.changePhase(0, true);
           }
           break;
        case 3:
           this.scorePanel.handleKey();
           if (this.scorePanel.isDone()) {
              this.changePhase(0, true);
           }
           break;
        case 4:
           // Key 10 cancels back to the list. Keys 9 and 4 confirm: they stop all sounds and close
           // the dialog before calling returnTo with null.
           if (KeyInput.isPressed(10)) {
              this.changePhase(0, true);
           } else if (KeyInput.isPressed(9) || KeyInput.isPressed(4)) {
              GameSettings.stopAll();
              this.exitPhase();
              stats.returnTo(null);
           }
           break;
        default:
           break;
        }
    }
    
    /**
     * Only the scores screen is drawn here.
     */
    public final void paint() {
        if (this.phase == 3) {
           this.scorePanel.paint();
        }
     }
    
    public final void update(GameStats stats) {
    }
}

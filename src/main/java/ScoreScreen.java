import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen {

    private static final int STATE_MAIN = 0;
    private static final int STATE_MAIN_TRANS = 1;
    private static final int STATE_STATS = 2;
    private static final int STATE_INFO = 3;
    private static final int STATE_INFO_DETAIL = 4;
    private static final int STATE_STATS_DETAIL = 5;
    private static final int STATE_OPTIONS = 6;
    private static final int STATE_SETTINGS = 7;
    private static final int STATE_IBOX_DETAIL = 8;

    
    private static final String[] rankLabels = { "1.", "2.", "3.", "4.", "5.", "6.", "7.", "8." };

    
    private final Menu mainMenu;
    private final TextItem playItem;
    private final TextItem statsItem;
    private final TextItem quitItem;

    
    private int state = 0;    
    private boolean finished = false;

    private int tableIndex = 0;

    
    private Menu detailMenu;

    
    // Per-table score arrays: [table][entry]
    private static int[][] scores = new int[3][8];

    
    private static int[][] scoreExtras = new int[3][8];

    
    private static String[][] playerNames = new String[3][8];

    
    private final String[] scoreTexts = new String[8];
    private final String[] extraTexts = new String[8];

    private boolean[] highlighted = new boolean[8];
    private int highlightRow = -1;

    
    private final Menu statsMenu;

    
    private TextItem bestItem;
    private TextItem timeItem;
    private TextItem rankItem;

    
    private final Menu optionsMenu;

    
    private final Menu settingsMenu;

    
    private final Menu infoMenu;

    
    private TextItem levelItem;
    private TextItem modeItem;

    
    private final TextItem accuracyItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(27));
    private final TextItem hitsItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(30));
    private final TextItem missesItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(32));
    private final TextItem chainItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(34));
    private final TextItem totalItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(29));
    private final TextItem streakItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(36));

    
    private Menu currentDialog = null;

    
    private final TextPainter smallFont;
    private final TextPainter largeFont;

    
    private final int gap;
    private final int rowHeight;
    private final int listHeight;

    
    private int visibleRows;
    private boolean scrollable;
    private int scrollOffset;

    
    private final int columnX;

    
    private int drawX;
    private int drawY;

    
    public ScoreScreen(TextPainter smallFont, TextPainter largeFont) {
        this.smallFont = smallFont;
        this.largeFont = largeFont;
        // The width of "22" is the horizontal step used after the rank label and between the two
        // score columns.
        this.gap = this.smallFont.textWidth("22");
        // Each row is as tall as whichever is taller, the small font or image 21, so the icons
        // drawn in a row never overlap the next row.
        this.rowHeight = this.smallFont.height > Display2.getGuiImage(21).getHeight() ? this.smallFont.height : Display2.getGuiImage(21).getHeight();
        this.listHeight = 8 * this.rowHeight;
        this.mainMenu = new Menu((String)null, 64, 80, 3, Display2.menuStyle);
        this.playItem = TextItem.createIconItem((Image)null, LocaleStrings.getString(147));
        this.statsItem = TextItem.createIconItem((Image)null, LocaleStrings.getString(148));
        this.quitItem = TextItem.createIconItem((Image)null, LocaleStrings.getString(149));
        this.mainMenu.addItem(this.playItem);
        this.mainMenu.addItem(this.statsItem);
        this.mainMenu.addItem(this.quitItem);
        this.detailMenu = Menu.createScroller((String)null, 0, 0, 0, this.smallFont.height * 3 / 2, Display2.menuStyle);
        this.detailMenu.spacing = 4;
        this.detailMenu.margin = this.smallFont.textWidth("1");
        this.detailMenu.width = 128 - (this.detailMenu.margin << 1);
        // The score and extra columns are aligned against the right edge of the 128-pixel-wide
        // layout. This subtracts two margins, two gaps and the widths of images 21 and 20, so the
        // row's rightmost column ends inside the right margin.
        this.columnX = 128 - this.detailMenu.margin - this.gap - Display2.getGuiImage(21).getWidth() - this.detailMenu.margin - this.gap - Display2.getGuiImage(20).getWidth();
        String[] names = LocaleStrings.getStringArray(87);
        
        // Empty name slots get a default name, cut to 10 characters
        int table;
        int entry;
        for(table = 0; table < scores.length; ++table) {
            for(entry = 0; entry < scores[table].length; ++entry) {
                // This runs after loadScores or resetScores has filled playerNames. A null slot
                // would throw here. Names come from the localized array in reverse order, so entry
                // 0 takes the last name, and any name longer than 10 characters is cut to its
                // first 10.
                if(playerNames[table][entry].length() == 0) {
                    if(names[names.length - 1 - entry].length() > 10) {
                        playerNames[table][entry] = names[names.length - 1 - entry].substring(0, 10);
                    } else {
                        playerNames[table][entry] = names[names.length - 1 - entry];
                    }
                }
            }
        }

        this.statsMenu = Menu.createBox(LocaleStrings.getString(148), 64, 80, 115, 3, Display2.menuStyle);
        this.statsMenu.spacing = 4;
        this.optionsMenu = new Menu(LocaleStrings.getString(150), 64, 80, 3, Display2.menuStyle);
        this.optionsMenu.spacing = 4;
        this.settingsMenu = new Menu(LocaleStrings.getString(151), 64, 80, 3, Display2.menuStyle);
        this.settingsMenu.spacing = 4;
        this.infoMenu = new Menu(LocaleStrings.getString(149), 64, 80, 3, Display2.menuStyle);
        this.infoMenu.spacing = 4;
        this.accuracyItem.selectedIcon = Display2.getGuiImage(18);
        this.hitsItem.selectedIcon = Display2.getGuiImage(18);
        this.missesItem.selectedIcon = Display2.getGuiImage(18);
        this.chainItem.selectedIcon = Display2.getGuiImage(18);
        this.totalItem.selectedIcon = Display2.getGuiImage(18);
        this.streakItem.selectedIcon = Display2.getGuiImage(18);
    }

    
    public final boolean isDone() {
        return finished;
    }

    
    public final void buildStatsMenu() {
        this.detailMenu.top = Menu.menuTop;
        // Space left below the table's header. When all 8 rows of height rowHeight do not fit, the
        // list becomes scrollable and shows as many rows of rowHeight as fit.
        int available = Menu.menuBottom - Menu.menuTop - this.detailMenu.height;
        this.scrollable = available < this.listHeight;
        this.visibleRows = this.scrollable ? available / this.rowHeight : 8;
        this.finished = false;
        int hits = GameStats.hits;
        int total = GameStats.total;
        int bonusCount = Board.getBonusCount();
        int misses = GameStats.misses;
        int others = total - hits - misses;
        int chain = GameStats.chain;
        int shots = GameStats.shots;
        // The ratio is kept as an integer scaled by 100 so it can be shown with two decimals
        // without floating point. For example, chain 7 and shots 3 give 233, shown as "2" +
        // separator + "33". A ratio of 205 gives a fraction of 5, which is padded to "05".
        int ratio = shots > 0 ? chain * 100 / shots : 0;
        int ratioWhole = ratio / 100;
        int ratioFraction = ratio - ratioWhole * 100;
        // playTicks is divided by 60 to get the play time value. perGame is this value divided by
        // total and stays 0 when total is 0, which avoids division by zero.
        long playTime = GameStats.playTicks / 60L;
        int perGame = total > 0 ? (int)(playTime / (long)total) : 0;
        int stat1 = GameStats.stat1;
        int stat2 = GameStats.stat2;
        int stat3 = GameStats.stat3;
        int stat4 = GameStats.stat4;
        int stat5 = GameStats.stat5;
        int stat6 = GameStats.stat6;
        int stat7 = GameStats.stat7;
        int stat8 = GameStats.stat8;
        int stat9 = GameStats.stat9;
        this.statsMenu.clear();
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(14, hits + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(15, misses + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(16, others + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(17, total + "")));
        this.bestItem = TextItem.createTextItem(LocaleStrings.formatPair(18, bonusCount + ""));
        this.statsMenu.addItem(this.bestItem);
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(19, chain + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(20, shots + "")));
        if(ratioFraction < 10) {
            this.timeItem = TextItem.createTextItem(LocaleStrings.formatPair(21, ratioWhole + LocaleStrings.getString(0) + "0" + ratioFraction));
        } else {
            this.timeItem = TextItem.createTextItem(LocaleStrings.formatPair(21, ratioWhole + LocaleStrings.getString(0) + ratioFraction));
        }

        this.statsMenu.addItem(this.timeItem);
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(22, playTime + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(23, perGame + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.getString(152)));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(24, stat1 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(25, stat2 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(26, stat3 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(27, stat4 + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(28, stat5 + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.getString(153)));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(29, stat6 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(30, stat7 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(31, stat8 + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(32, stat9 + "")));
        int stat10 = GameStats.stat10;
        int stat11 = GameStats.stat11;
        int stat12 = GameStats.stat12;
        int stat13 = GameStats.stat13;
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(33, stat10 + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(34, stat11 + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(35, stat12 + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(36, stat13 + "")));
        this.rankItem = TextItem.createIconItem(Display2.getPortraitImage(Board.getIconIndex(), false), LocaleStrings.getString(154));
        this.statsMenu.addItem(this.rankItem);
        // This value is random, from 0 to 10, and is chosen again every time the menu is built.
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(37, Board.random.nextInt(11) + "")));
        this.optionsMenu.clear();
        // With no bonuses, a single placeholder item is shown. Otherwise one item is shown for
        // each of the 9 icon bits set in unlockMask.
        if(bonusCount == 0) {
            this.optionsMenu.addItem(TextItem.createIconItem((Image)null, LocaleStrings.getString(155)));
        } else {
            String[] names = LocaleStrings.getStringArray(87);

            for(int i = 0; i < 9; ++i) {
                if((1 << i & GameStats.unlockMask) > 0) {
                    this.optionsMenu.addItem(TextItem.createIconItem(Display2.getPortraitImage(i, false), names[i]));
                }
            }
        }

        this.settingsMenu.clear();

        for(int i = 0; i < 9; ++i) {
            this.settingsMenu.addItem(TextItem.createIconItem(Display2.getPortraitImage(i, false), LocaleStrings.formatPair(38, GameStats.counts[i] + "")));
        }

        this.infoMenu.clear();
        // Board.indexOf must return an index that fits inside the localized label array, because
        // the result is used to index it directly.
        this.levelItem = TextItem.createIconItem(Display2.getGuiImage(20), LocaleStrings.getStringArray(22)[Board.indexOf(chain)]);
        this.infoMenu.addItem(this.levelItem);
        this.modeItem = TextItem.createIconItem(Display2.getGuiImage(21), LocaleStrings.getStringArray(23)[Board.indexOf(shots)]);
        this.infoMenu.addItem(this.modeItem);
        this.accuracyItem.visible = Board.isUnlocked();
        this.infoMenu.addItem(this.accuracyItem);
        this.hitsItem.visible = GameStats.hitsFlag;
        this.infoMenu.addItem(this.hitsItem);
        this.missesItem.visible = GameStats.missesFlag;
        this.infoMenu.addItem(this.missesItem);
        this.chainItem.visible = GameStats.chainFlag;
        this.infoMenu.addItem(this.chainItem);
        this.totalItem.visible = GameStats.totalFlag;
        this.infoMenu.addItem(this.totalItem);
        this.streakItem.visible = GameStats.streakFlag;
        this.infoMenu.addItem(this.streakItem);
        // Every rebuild starts on the main menu.
        this.changeState(0, false);
    }

    public final void addScores(ScoreEntry[] entries) {
        for(int i = 0; i < scores[this.tableIndex].length; ++i) {
            this.highlighted[i] = false;
        }

        // The table is chosen by the number of entries
        this.tableIndex = entries.length - 2;

        for(int i = 0; i < entries.length; ++i) {
            // Only entries whose rank is 0 are candidates. Each one replaces the first row it
            // beats on score, or on extra when the scores are equal, and it stops there so it is
            // inserted at most once. A score that beats no row is dropped.
            if(entries[i].getStatus() == 0) {
                for(int pos = 0; pos < scores[this.tableIndex].length; ++pos) {
                    if(entries[i].getScore() > scores[this.tableIndex][pos]) {
                        this.insertScore(entries[i], this.tableIndex, pos);
                        break;
                    }

                    if(entries[i].getScore() == scores[this.tableIndex][pos] && entries[i].getExtra() > scoreExtras[this.tableIndex][pos]) {
                        this.insertScore(entries[i], this.tableIndex, pos);
                        break;
                    }
                }
            }
        }

        this.changeState(1, false);
    }

    private void insertScore(ScoreEntry entry, int table, int pos) {
        // Rows from pos to 6 move down by one, and row 7 falls off the table. The highlight flags
        // move with their rows, so entries inserted earlier in the same call stay highlighted
        // after a later insertion lands above them.
        for(int i = scores[table].length - 1; i > pos; --i) {
            scores[table][i] = scores[table][i - 1];
            scoreExtras[table][i] = scoreExtras[table][i - 1];
            playerNames[table][i] = playerNames[table][i - 1];
            this.highlighted[i] = this.highlighted[i - 1];
        }

        scores[table][pos] = entry.getScore();
        scoreExtras[table][pos] = entry.getExtra();
        playerNames[table][pos] = entry.getName();
        this.highlighted[pos] = true;
        // highlightRow holds a table index, not a row. paint only highlights rows when the table
        // on screen is the one that was last inserted into.
        this.highlightRow = table;
    }

    private void showTable(int table) {
        this.detailMenu.title = LocaleStrings.formatPair(39, table + 2 + "");
        this.detailMenu.reset();
        this.tableIndex = table;

        for(int i = 0; i < 8; ++i) {
            this.scoreTexts[i] = "" + scores[this.tableIndex][i];
            this.extraTexts[i] = "" + scoreExtras[this.tableIndex][i];
        }

        this.scrollOffset = 0;
    }

    /**
     * leaveState runs before state is updated, so it hides whatever was showing under the old
     * state.
     */
    private void changeState(int newState, boolean back) {
        Layout.direction = back ? -1 : 1;
        this.leaveState();

        switch(newState) {
            case STATE_MAIN:
                this.mainMenu.open();
                Display2.setIcons(0, 2);
                break;
            case STATE_MAIN_TRANS:
                this.showTable(this.tableIndex);
                this.detailMenu.open();
                Display2.setIcons(4, 2);
                break;
            case STATE_STATS:
                this.statsMenu.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_INFO:
                this.infoMenu.open();
                Display2.setIcons(4, 2);
                break;
            case STATE_INFO_DETAIL:
            case STATE_STATS_DETAIL:
            case STATE_IBOX_DETAIL:
                if(newState == STATE_INFO_DETAIL) {
                    this.currentDialog = Display2.createDialog(LocaleStrings.getString(156), LocaleStrings.getString(157), false);
                } else {
                    String text;
                    String[] labels;
                    String[] args;
                    if(newState == STATE_STATS_DETAIL) {
                        if(this.statsMenu.getSelected() == this.timeItem) {
                            this.currentDialog = Display2.createDialog((String)null, LocaleStrings.getString(158), false);
                        }
                    } else if(newState == STATE_IBOX_DETAIL) {
                        TextItem selected = this.infoMenu.getSelected();
                        String prefix = "";
                        if(selected.visible) {
                            prefix = prefix + LocaleStrings.getString(159);
                        } else {
                            prefix = prefix + LocaleStrings.getString(160);
                        }

                        if(selected == this.levelItem) {
                            labels = LocaleStrings.getStringArray(22);
                            args = new String[]{labels[Board.indexOf(GameStats.chain)], GameStats.chain + ""};
                            // A backslash in the text appears to act as the line separator inside
                            // dialogs. This builds the current-value line, a blank line, and then
                            // one line for each level code and its label.
                            text = LocaleStrings.formatArgs(3, args) + "\\ \\";

                            for(int i = 0; i < Board.levelCodes.length; ++i) {
                                args[0] = Board.levelCodes[i] + "";
                                args[1] = labels[i];
                                text = text + LocaleStrings.formatArgs(4, args) + "\\";
                            }

                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(161), text, false);
                        } else if(selected == this.modeItem) {
                            labels = LocaleStrings.getStringArray(23);
                            args = new String[]{labels[Board.indexOf(GameStats.shots)], GameStats.shots + ""};
                            text = LocaleStrings.formatArgs(3, args) + "\\ \\";

                            for(int i = 0; i < Board.levelCodes.length; ++i) {
                                args[0] = Board.levelCodes[i] + "";
                                args[1] = labels[i];
                                text = text + LocaleStrings.formatArgs(4, args) + "\\";
                            }

                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(162), text, false);
                        } else if(selected == this.accuracyItem) {
                            text = prefix + LocaleStrings.getString(134);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(27), text, false);
                        } else if(selected == this.hitsItem) {
                            text = prefix + LocaleStrings.getString(163);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(30), text, false);
                        } else if(selected == this.missesItem) {
                            text = prefix + LocaleStrings.getString(164);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(32), text, false);
                        } else if(selected == this.chainItem) {
                            text = prefix + LocaleStrings.getString(165);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(34), text, false);
                        } else if(selected == this.totalItem) {
                            text = prefix + LocaleStrings.getString(166);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(29), text, false);
                        } else if(selected == this.streakItem) {
                            text = prefix + LocaleStrings.getString(167);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(36), text, false);
                        }
                    }
                }

                // For the stats detail state, a dialog is created only when the selected item is
                // timeItem. For the info detail state, a dialog is created only when the selected
                // item is one of the known items. If neither applies, currentDialog is still null
                // at this point.
                this.currentDialog.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_OPTIONS:
                this.optionsMenu.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_SETTINGS:
                this.settingsMenu.open();
                Display2.setIcons(-1, 2);
        }

        // The new state is recorded only after the new view has been shown.
        this.state = newState;
    }

    
    private void leaveState() {
        switch(this.state) {
            case STATE_MAIN:
                this.mainMenu.close();
                return;
            case STATE_MAIN_TRANS:
                this.detailMenu.close();
                return;
            case STATE_STATS:
                this.statsMenu.close();
                return;
            case STATE_INFO:
                this.infoMenu.close();
                return;
            case STATE_INFO_DETAIL:
            case STATE_STATS_DETAIL:
            case STATE_IBOX_DETAIL:
                this.currentDialog.close();
                this.currentDialog = null;
                return;
            case STATE_OPTIONS:
                this.optionsMenu.close();
                return;
            case STATE_SETTINGS:
                this.settingsMenu.close();
        }
    }

    
    /**
     * Scrolling only applies when the table is taller than the space available.
     */
    private boolean canScrollUp() {
        if(this.scrollable && this.scrollOffset > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean canScrollDown() {
        // Rows run from scrollOffset to scrollOffset + visibleRows - 1 and must stay below 8, so
        // scrollOffset can be at most 8 - visibleRows.
        if(this.scrollable && 8 - this.scrollOffset > this.visibleRows) {
            return true;
        } else {
            return false;
        }
    }

    public final void paint() {
        Graphics g = Display2.screenGraphics;
        if(this.state == STATE_MAIN_TRANS) {
            Display2.menuStyle.drawMenu(Display2.screenGraphics, this.detailMenu);
            this.drawY = this.detailMenu.top + this.detailMenu.height + (this.rowHeight >> 1);
            int left = Layout.getContentTop(this.detailMenu);

            // When the list is not scrollable, visibleRows is 8 and scrollOffset is 0, so the loop
            // draws every row.
            for(int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; ++row) {
                this.drawX = this.columnX;
                this.drawX = this.drawX + left;
                g.drawImage(Display2.getGuiImage(20), this.drawX, this.drawY, 6);
                this.drawX = this.drawX + Display2.getGuiImage(20).getWidth();
                this.smallFont.drawString(g, this.scoreTexts[row], this.drawX, this.drawY, 6);
                this.drawX = this.drawX + this.gap + this.detailMenu.margin;
                g.drawImage(Display2.getGuiImage(21), this.drawX, this.drawY, 6);
                this.drawX = this.drawX + Display2.getGuiImage(21).getWidth();
                this.smallFont.drawString(g, this.extraTexts[row], this.drawX, this.drawY, 6);
                this.drawX = this.detailMenu.margin + left;
                if(this.tableIndex == this.highlightRow && this.highlighted[row]) {
                    this.largeFont.drawString(g, rankLabels[row], this.drawX, this.drawY, 6);
                    this.drawX += this.gap;
                    this.largeFont.drawString(g, playerNames[this.tableIndex][row], this.drawX, this.drawY, 6);
                } else {
                    this.smallFont.drawString(g, rankLabels[row], this.drawX, this.drawY, 6);
                    this.drawX += this.gap;
                    this.smallFont.drawString(g, playerNames[this.tableIndex][row], this.drawX, this.drawY, 6);
                }

                this.drawY += this.rowHeight;
            }

            if(this.canScrollUp()) {
                g.drawImage(Display2.getGuiImage(13), 64, this.drawY, 10);
            }

            if(this.canScrollDown()) {
                g.drawImage(Display2.getGuiImage(14), 64, this.drawY + Display2.pulsePhase, 6);
            }
        }

    }

    public final void handleKey() {
        boolean showsDetail;
        switch(this.state) {
            case STATE_MAIN:
                // On the main menu, key 10 hides the menu and marks the screen finished. It does
                // not call changeState, so state stays at 0.
                if(KeyInput.isPressed(10)) {
                    this.leaveState();
                    this.finished = true;
                } else if(this.mainMenu.handleInput()) {
                    TextItem selected;
                    if((selected = this.mainMenu.getSelected()) == this.playItem) {
                        this.changeState(1, false);
                    } else if(selected == this.statsItem) {
                        this.changeState(2, false);
                    } else if(selected == this.quitItem) {
                        this.changeState(3, false);
                    }
                }
                break;
            case STATE_MAIN_TRANS:
                if(KeyInput.isPressed(9)) {
                    this.changeState(4, false);
                } else if(KeyInput.isPressed(10)) {
                    this.changeState(0, true);
                } else {
                    if(KeyInput.isPressed(0)) {
                        // Adding scores.length before taking the remainder keeps the
                        // previous-table index non-negative. Going back from table 0 leads to
                        // table 2. Each table switch resets scrollOffset through showTable.
                        this.showTable((this.tableIndex + scores.length - 1) % scores.length);
                        return;
                    }

                    if(KeyInput.isPressed(1)) {
                        this.showTable((this.tableIndex + 1) % scores.length);
                    } else if(this.canScrollUp() && KeyInput.isPressed(2)) {
                        --this.scrollOffset;
                    } else if(this.canScrollDown() && KeyInput.isPressed(3)) {
                        ++this.scrollOffset;
                    }
                }
                break;
            case STATE_STATS:
                if(KeyInput.isPressed(10)) {
                    this.changeState(0, true);
                } else {
                    if(this.statsMenu.handleInput()) {
                        if(this.statsMenu.getSelected() == this.bestItem) {
                            this.changeState(6, false);
                        } else if(this.statsMenu.getSelected() == this.timeItem) {
                            this.changeState(5, false);
                        } else if(this.statsMenu.getSelected() == this.rankItem) {
                            this.changeState(7, false);
                        }
                    }

                    // The soft-key screen depends on whether the highlighted stats item opens a
                    // detail view. This runs after a possible state change, so it checks that the
                    // state is still the stats menu.
                    showsDetail = this.state == 2 && (this.statsMenu.getSelected() == this.bestItem || this.statsMenu.getSelected() == this.timeItem || this.statsMenu.getSelected() == this.rankItem);
                    if(showsDetail) {
                        Display2.setIcons(4, 2);
                    } else {
                        Display2.setIcons(-1, 2);
                    }
                }
                break;
            case STATE_INFO:
                if(KeyInput.isPressed(10)) {
                    this.changeState(0, true);
                } else if(this.infoMenu.handleInput()) {
                    this.changeState(8, false);
                }
                break;
            case STATE_INFO_DETAIL:
                if(KeyInput.isPressed(10)) {
                    // Going back from this dialog returns to state 1, not to the view that opened
                    // it.
                    this.changeState(1, true);
                } else {
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_STATS_DETAIL:
                if(KeyInput.isPressed(10)) {
                    this.changeState(2, true);
                } else {
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_IBOX_DETAIL:
                if(KeyInput.isPressed(10)) {
                    this.changeState(3, true);
                } else {
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_OPTIONS:
                if(KeyInput.isPressed(10)) {
                    this.changeState(2, true);
                } else {
                    this.optionsMenu.handleInput();
                }
                break;
            case STATE_SETTINGS:
                if(KeyInput.isPressed(10)) {
                    this.changeState(2, true);
                } else {
                    this.settingsMenu.handleInput();
                }
        }

    }

    // Writes all score tables to the stream.
    // Format per entry: int score, int extra, UTF name.
    public static void saveScores(DataOutputStream out) throws IOException {
        for(int table = 0; table < scores.length; ++table) {
            for(int entry = 0; entry < scores[table].length; ++entry) {
                out.writeInt(scores[table][entry]);
                out.writeInt(scoreExtras[table][entry]);
                out.writeUTF(playerNames[table][entry]);
            }
        }

    }

    
    /**
     * This replaces every entry in place. A stream that is too short throws partway through,
     * leaving some tables loaded and others not.
     */
    public static void loadScores(DataInputStream in) throws IOException {
        for(int table = 0; table < scores.length; ++table) {
            for(int entry = 0; entry < scores[table].length; ++entry) {
                scores[table][entry] = in.readInt();
                scoreExtras[table][entry] = in.readInt();
                playerNames[table][entry] = in.readUTF();
            }
        }

    }

    // Reset high scores with default values.
    public static void resetScores() {
        // Each default row holds 10 values but only the first 8 are read, since every table has 8
        // entries. Extras are half the score, truncated: 45 gives 22, 5 gives 2. Names are set to
        // "" so the constructor fills them from the localized name list.
        byte[][] defaults = new byte[][]{{50, 45, 40, 35, 30, 25, 20, 15, 10, 5}, {40, 36, 32, 28, 24, 20, 16, 12, 8, 4}, {33, 30, 27, 24, 21, 18, 15, 12, 9, 6}};

        for(int table = 0; table < scores.length; ++table) {
            for(int entry = 0; entry < scores[table].length; ++entry) {
                playerNames[table][entry] = "";
                scores[table][entry] = defaults[table][entry];
                scoreExtras[table][entry] = (byte)(defaults[table][entry] / 2);
            }
        }

    }
}

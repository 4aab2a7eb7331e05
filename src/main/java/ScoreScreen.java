/*
 * Runs a records screen as a small state machine: a main menu leads to three high-score tables, a
 * statistics list and an awards list, and each of these can open a further menu or a text dialog.
 * handleKey reads input for the current state and moves between states through changeState, which
 * first closes whatever leaveState finds open and then opens the new menu or builds the new
 * dialog. buildStatsMenu reads the shared game counters into fresh menu items and then opens the
 * main menu. addScores merges finished-game results into one table and jumps straight to it. The
 * score tables are static arrays shared by every instance, stored and restored by saveScores and
 * loadScores in one fixed order, while paint draws only the table view with its own column layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen {

    /**
     * State codes held in state. changeState opens the view for a code and leaveState closes it.
     * Codes 4, 5 and 8 all show currentDialog.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_TABLE = 1;
    private static final int STATE_STATS = 2;
    private static final int STATE_AWARDS = 3;
    private static final int STATE_TABLE_HELP = 4;
    private static final int STATE_RATIO_HELP = 5;
    private static final int STATE_BEATEN = 6;
    private static final int STATE_OPPONENTS = 7;
    private static final int STATE_AWARD_DETAIL = 8;

    
    /**
     * Rank prefixes for the eight table rows. paint indexes this array by row, so it must have at
     * least 8 entries.
     */
    private static final String[] rankLabels = { "1.", "2.", "3.", "4.", "5.", "6.", "7.", "8." };

    
    /**
     * The main menu's three items are compared by identity in handleKey to pick the next state.
     */
    private final Menu mainMenu;
    private final TextItem highScoresItem;
    private final TextItem statsItem;
    private final TextItem awardsItem;

    
    /**
     * Current view code. It is set only at the end of changeState, after the new view has been
     * opened.
     */
    private int state = STATE_MAIN;    
    /**
     * Set when key 10 is pressed on the main menu and cleared again by buildStatsMenu. isDone
     * reports it.
     */
    private boolean finished = false;

    /**
     * Table shown or last filled: 0, 1 or 2, matching 2, 3 or 4 entries in addScores.
     */
    private int tableIndex = 0;

    
    private Menu tableMenu;

    
    // Per-table score arrays: [table][entry]
    private static int[][] scores = new int[3][8];

    
    /**
     * Second value of each row. It comes from ScoreEntry.getFloes and breaks ties between equal
     * scores. The layout is the same [table][entry] as scores.
     */
    private static int[][] scoreExtras = new int[3][8];

    
    /**
     * Name for each row in the same [table][entry] layout. The constructor calls length() on every
     * slot, so resetScores or loadScores must have filled all 24 names first.
     */
    private static String[][] playerNames = new String[3][8];

    
    /**
     * Cached text of the current table's numbers. showTable rebuilds them so paint does no
     * number-to-string work on each frame.
     */
    private final String[] scoreTexts = new String[8];
    private final String[] extraTexts = new String[8];

    /**
     * Rows to draw in the large font. Flags move with their rows in insertScore. They count only
     * while highlightTable equals the table on screen.
     */
    private boolean[] highlighted = new boolean[8];
    /**
     * -1 until the first insert, so no row is highlighted before any scores are added.
     */
    private int highlightTable = -1;

    
    /**
     * Rebuilt by each buildStatsMenu call. Only beatenItem, ratioItem and favouriteItem lead
     * anywhere from it.
     */
    private final Menu statsMenu;

    
    /**
     * These references from the latest buildStatsMenu are what handleKey and changeState compare
     * the selection against.
     */
    private TextItem beatenItem;
    private TextItem ratioItem;
    private TextItem favouriteItem;

    
    private final Menu beatenMenu;

    
    private final Menu opponentsMenu;

    
    private final Menu awardsMenu;

    
    /**
     * Rank items rebuilt in buildStatsMenu. They reuse images 20 and 21, the same icons drawn
     * beside the score and the second value in the table.
     */
    private TextItem fishRankItem;
    private TextItem floeRankItem;

    
    /**
     * Award items are built once with image 19 and given image 18 as selectedIcon in the
     * constructor. buildStatsMenu only resets their visible flag before adding them again.
     */
    private final TextItem ninthPenguinItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(27));
    private final TextItem winnerItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(30));
    private final TextItem goodSportItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(32));
    private final TextItem bigCatchItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(34));
    private final TextItem bigGameItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(29));
    private final TextItem onARollItem = TextItem.createIconItem(Display2.getGuiImage(19), LocaleStrings.getString(36));

    
    /**
     * Dialog for states 4, 5 and 8. leaveState closes it and sets it back to null, so each visit
     * to one of these states builds a new dialog.
     */
    private Menu currentDialog = null;

    
    private final TextPainter smallFont;
    private final TextPainter largeFont;

    
    /**
     * Width of "22", used as room for a two-digit number and as the step from a rank label to its
     * name.
     */
    private final int gap;
    /**
     * Each row is as tall as the taller of the small font and image 21, so text and icon both fit.
     */
    private final int rowHeight;
    private final int listHeight;

    
    /**
     * Rows drawn at once: 8 unless the list must scroll. scrollOffset is the first row drawn and
     * stays within 0 to 8 minus visibleRows.
     */
    private int visibleRows;
    private boolean scrollable;
    private int scrollOffset;

    
    /**
     * Left x of the number columns, worked back from the right edge of a 128-wide area. Tracing
     * paint, the second value's text starts at 128 - margin - gap, which leaves one gap of width
     * before the right margin.
     */
    private final int columnX;

    
    /**
     * Scratch drawing position, reset for each row in paint.
     */
    private int drawX;
    private int drawY;

    
    public ScoreScreen(TextPainter smallFont, TextPainter largeFont) {
        this.smallFont = smallFont;
        this.largeFont = largeFont;
        // Measured once here, so a later font change does not update the layout.
        this.gap = this.smallFont.textWidth("22");
        this.rowHeight = this.smallFont.height > Display2.getGuiImage(21).getHeight() ? this.smallFont.height : Display2.getGuiImage(21).getHeight();
        // Height of the full 8-row list, compared in buildStatsMenu with the space below the table
        // header.
        this.listHeight = 8 * this.rowHeight;
        this.mainMenu = new Menu(null, 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.highScoresItem = TextItem.createIconItem(null, LocaleStrings.getString(147));
        this.statsItem = TextItem.createIconItem(null, LocaleStrings.getString(148));
        this.awardsItem = TextItem.createIconItem(null, LocaleStrings.getString(149));
        this.mainMenu.addItem(this.highScoresItem);
        this.mainMenu.addItem(this.statsItem);
        this.mainMenu.addItem(this.awardsItem);
        // The table view uses the menu only for its header and frame. paint draws the rows itself
        // below tableMenu.height.
        this.tableMenu = Menu.createScroller(null, 0, 0, 0, this.smallFont.height * 3 / 2, Display2.menuStyle);
        this.tableMenu.spacing = 4;
        this.tableMenu.margin = this.smallFont.textWidth("1");
        // Uses an equal margin on both sides of a 128-pixel width. columnX below depends on the
        // same margin.
        this.tableMenu.width = 128 - (this.tableMenu.margin << 1);
        this.columnX = 128 - this.tableMenu.margin - this.gap - Display2.getGuiImage(21).getWidth() - this.tableMenu.margin - this.gap - Display2.getGuiImage(20).getWidth();
        // Name slot entry takes the localized name at index length-1-entry, so row 0 gets the last
        // name in the array. The array must hold at least 8 names.
        String[] names = LocaleStrings.getStringArray(87);
        
        // Empty name slots get a default name, cut to 10 characters
        int table;
        int entry;
        for(table = 0; table < scores.length; ++table) {
            for(entry = 0; entry < scores[table].length; ++entry) {
                if(playerNames[table][entry].length() == 0) {
                    // Names longer than 10 characters are cut, so a 12-character name keeps its
                    // first 10.
                    if(names[names.length - 1 - entry].length() > 10) {
                        playerNames[table][entry] = names[names.length - 1 - entry].substring(0, 10);
                    } else {
                        playerNames[table][entry] = names[names.length - 1 - entry];
                    }
                }
            }
        }

        this.statsMenu = Menu.createBox(LocaleStrings.getString(148), 64, 80, 115, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.statsMenu.spacing = 4;
        this.beatenMenu = new Menu(LocaleStrings.getString(150), 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.beatenMenu.spacing = 4;
        this.opponentsMenu = new Menu(LocaleStrings.getString(151), 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.opponentsMenu.spacing = 4;
        this.awardsMenu = new Menu(LocaleStrings.getString(149), 64, 80, Graphics.HCENTER | Graphics.VCENTER, Display2.menuStyle);
        this.awardsMenu.spacing = 4;
        this.ninthPenguinItem.selectedIcon = Display2.getGuiImage(18);
        this.winnerItem.selectedIcon = Display2.getGuiImage(18);
        this.goodSportItem.selectedIcon = Display2.getGuiImage(18);
        this.bigCatchItem.selectedIcon = Display2.getGuiImage(18);
        this.bigGameItem.selectedIcon = Display2.getGuiImage(18);
        this.onARollItem.selectedIcon = Display2.getGuiImage(18);
    }

    
    public final boolean isDone() {
        return finished;
    }

    
    public final void buildStatsMenu() {
        // The header is moved to the current menu top first, because the space calculation below
        // depends on it.
        this.tableMenu.top = Menu.menuTop;
        // Space left below the table's header. When all 8 rows of height rowHeight do not fit, the
        // list becomes scrollable and shows as many rows of rowHeight as fit.
        int available = Menu.menuBottom - Menu.menuTop - this.tableMenu.height;
        // Example: available 70 and rowHeight 12 give listHeight 96, so the list scrolls with 70 /
        // 12 = 5 visible rows.
        this.scrollable = available < this.listHeight;
        this.visibleRows = this.scrollable ? available / this.rowHeight : 8;
        // Clears the finish flag so isDone turns false again for a new visit.
        this.finished = false;
        int wins = GameStats.wins;
        int games = GameStats.games;
        int beaten = Board.getBeatenCount();
        int losses = GameStats.losses;
        // Ties are derived and not stored. For example, 10 games with 6 wins and 3 losses give 1
        // tie.
        int ties = games - wins - losses;
        int fish = GameStats.fishTaken;
        int floes = GameStats.floesTaken;
        // The ratio is kept as an integer scaled by 100 so it can be shown with two decimals
        // without floating point. For example, fish 7 and floes 3 give 233, shown as "2" +
        // separator + "33". A ratio of 205 gives a fraction of 5, which is padded to "05".
        int ratio = floes > 0 ? fish * 100 / floes : 0;
        // Example: ratio 233 splits into whole 2 and fraction 33.
        int ratioWhole = ratio / 100;
        int ratioFraction = ratio - ratioWhole * 100;
        // secondsPlayed is divided by 60 to get playMinutes. minutesPerGame is this value divided by
        // games and stays 0 when games is 0, which avoids division by zero.
        long playMinutes = GameStats.secondsPlayed / 60L;
        int minutesPerGame = games > 0 ? (int)(playMinutes / games) : 0;
        int twoPlayerGames = GameStats.twoPlayerGames;
        int threePlayerGames = GameStats.threePlayerGames;
        int fourPlayerGames = GameStats.fourPlayerGames;
        int friendGames = GameStats.gamesWithFriends;
        int bestScore = GameStats.bestScore;
        int jumpFloes = GameStats.jumpFloes;
        int slideFloes = GameStats.slideFloes;
        int stopFloes = GameStats.stopFloes;
        int minusFloes = GameStats.minusFloes;
        // Every list is cleared before it is refilled, so repeated calls never add the same rows
        // twice.
        this.statsMenu.clear();
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(14, wins + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(15, losses + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(16, ties + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(17, games + "")));
        // Kept in a field because selecting it opens the beaten-characters menu.
        this.beatenItem = TextItem.createTextItem(LocaleStrings.formatPair(18, beaten + ""));
        this.statsMenu.addItem(this.beatenItem);
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(19, fish + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(20, floes + "")));
        // A fraction below 10 gets a leading "0", so 205 shows as 2, separator, 05 and not 2,
        // separator, 5.
        if(ratioFraction < 10) {
            this.ratioItem = TextItem.createTextItem(LocaleStrings.formatPair(21, ratioWhole + LocaleStrings.getString(0) + "0" + ratioFraction));
        } else {
            this.ratioItem = TextItem.createTextItem(LocaleStrings.formatPair(21, ratioWhole + LocaleStrings.getString(0) + ratioFraction));
        }

        this.statsMenu.addItem(this.ratioItem);
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(22, playMinutes + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(23, minutesPerGame + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.getString(152)));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(24, twoPlayerGames + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(25, threePlayerGames + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(26, fourPlayerGames + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(27, friendGames + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(28, bestScore + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.getString(153)));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(29, jumpFloes + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(30, slideFloes + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(31, stopFloes + "")));
        this.statsMenu.addItem(TextItem.createTextItem("-" + LocaleStrings.formatPair(32, minusFloes + "")));
        int bestStreak = GameStats.bestStreak;
        int currentStreak = GameStats.winStreak;
        int moves = GameStats.movesMade;
        int mostFloes = GameStats.mostFloes;
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(33, bestStreak + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(34, currentStreak + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(35, moves + "")));
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(36, mostFloes + "")));
        // The favourite item shows the most-played character's portrait. Selecting it opens the
        // games-against menu.
        this.favouriteItem = TextItem.createIconItem(Display2.getPortraitImage(Board.getMostPlayedCharacter(), false), LocaleStrings.getString(154));
        this.statsMenu.addItem(this.favouriteItem);
        this.statsMenu.addItem(TextItem.createTextItem(LocaleStrings.formatPair(37, Board.random.nextInt(11) + "")));
        this.beatenMenu.clear();
        // With no character beaten, a single placeholder item is shown. Otherwise one item is shown for
        // each of the 9 character bits set in beatenMask.
        if(beaten == 0) {
            this.beatenMenu.addItem(TextItem.createIconItem(null, LocaleStrings.getString(155)));
        } else {
            String[] names = LocaleStrings.getStringArray(87);

            for(int i = 0; i < 9; ++i) {
                // Shift binds tighter than &, so this tests bit i of beatenMask. A mask of 5 (bits
                // 0 and 2) lists characters 0 and 2.
                if((1 << i & GameStats.beatenMask) > 0) {
                    this.beatenMenu.addItem(TextItem.createIconItem(Display2.getPortraitImage(i, false), names[i]));
                }
            }
        }

        this.opponentsMenu.clear();

        // All 9 characters are always listed, each with its games-against count, including counts
        // of zero.
        for(int i = 0; i < 9; ++i) {
            this.opponentsMenu.addItem(TextItem.createIconItem(Display2.getPortraitImage(i, false), LocaleStrings.formatPair(38, GameStats.gamesAgainst[i] + "")));
        }

        this.awardsMenu.clear();
        // Board.rankFor must return an index that fits inside the localized label array, because
        // the result is used to index it directly.
        this.fishRankItem = TextItem.createIconItem(Display2.getGuiImage(20), LocaleStrings.getStringArray(22)[Board.rankFor(fish)]);
        this.awardsMenu.addItem(this.fishRankItem);
        this.floeRankItem = TextItem.createIconItem(Display2.getGuiImage(21), LocaleStrings.getStringArray(23)[Board.rankFor(floes)]);
        this.awardsMenu.addItem(this.floeRankItem);
        // Each award's visible flag follows its unlock state. The item is added either way, and
        // the detail dialog uses visible to choose its opening text.
        this.ninthPenguinItem.visible = Board.isNinthUnlocked();
        this.awardsMenu.addItem(this.ninthPenguinItem);
        this.winnerItem.visible = GameStats.winnerAward;
        this.awardsMenu.addItem(this.winnerItem);
        this.goodSportItem.visible = GameStats.goodSportAward;
        this.awardsMenu.addItem(this.goodSportItem);
        this.bigCatchItem.visible = GameStats.bigCatchAward;
        this.awardsMenu.addItem(this.bigCatchItem);
        this.bigGameItem.visible = GameStats.bigGameAward;
        this.awardsMenu.addItem(this.bigGameItem);
        this.onARollItem.visible = GameStats.onARollAward;
        this.awardsMenu.addItem(this.onARollItem);
        // Opens the main menu only after every list has been rebuilt, with forward direction.
        this.changeState(STATE_MAIN, false);
    }

    public final void addScores(ScoreEntry[] entries) {
        // Clears all highlight flags, so only rows inserted by this call are marked.
        for(int i = 0; i < scores[this.tableIndex].length; ++i) {
            this.highlighted[i] = false;
        }

        // The table is chosen by the number of entries
        this.tableIndex = entries.length - 2;

        for(int i = 0; i < entries.length; ++i) {
            // Only entries whose status is 0 (people) are candidates. Each one replaces the first row it
            // beats on score, or on extra when the scores are equal, and it stops there so it is
            // inserted at most once. A score that beats no row is dropped.
            if(entries[i].getStatus() == 0) {
                for(int pos = 0; pos < scores[this.tableIndex].length; ++pos) {
                    if(entries[i].getScore() > scores[this.tableIndex][pos]) {
                        this.insertScore(entries[i], this.tableIndex, pos);
                        break;
                    }

                    // A tie on both score and second value does not win, so the new entry goes
                    // below existing equal rows. Example: score 45 with second value 30 beats a
                    // row of 45 with 22 and is placed at that row.
                    if(entries[i].getScore() == scores[this.tableIndex][pos] && entries[i].getFloes() > scoreExtras[this.tableIndex][pos]) {
                        this.insertScore(entries[i], this.tableIndex, pos);
                        break;
                    }
                }
            }
        }

        // Opens the table that was just filled. showTable refreshes its cached texts from the
        // updated arrays.
        this.changeState(STATE_TABLE, false);
    }

    private void insertScore(ScoreEntry entry, int table, int pos) {
        // Copies from the bottom upward, so each value is moved before it is overwritten. The old
        // last row is dropped, and highlight flags move with their rows.
        for(int i = scores[table].length - 1; i > pos; --i) {
            scores[table][i] = scores[table][i - 1];
            scoreExtras[table][i] = scoreExtras[table][i - 1];
            playerNames[table][i] = playerNames[table][i - 1];
            this.highlighted[i] = this.highlighted[i - 1];
        }

        scores[table][pos] = entry.getScore();
        scoreExtras[table][pos] = entry.getFloes();
        playerNames[table][pos] = entry.getName();
        this.highlighted[pos] = true;
        // highlightTable holds a table index, not a row. paint only highlights rows when the table
        // on screen is the one that was last inserted into.
        this.highlightTable = table;
    }

    private void showTable(int table) {
        // table + 2 is added as numbers before the string is joined, so table 1 gives "3", the
        // number of players.
        this.tableMenu.title = LocaleStrings.formatPair(39, table + 2 + "");
        this.tableMenu.reset();
        this.tableIndex = table;

        for(int i = 0; i < 8; ++i) {
            this.scoreTexts[i] = "" + scores[this.tableIndex][i];
            this.extraTexts[i] = "" + scoreExtras[this.tableIndex][i];
        }

        // Each table change starts at the top of the list.
        this.scrollOffset = 0;
    }

    private void changeState(int newState, boolean back) {
        // The direction is set before the old view closes and the new one opens, so both see the
        // same value. back gives -1, forward gives 1.
        Layout.direction = back ? -1 : 1;
        // The old view is closed before the new one opens, using state while it still holds the
        // old code.
        this.leaveState();

        switch(newState) {
            case STATE_MAIN:
                this.mainMenu.open();
                Display2.setIcons(0, 2);
                break;
            case STATE_TABLE:
                this.showTable(this.tableIndex);
                this.tableMenu.open();
                Display2.setIcons(4, 2);
                break;
            case STATE_STATS:
                this.statsMenu.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_AWARDS:
                this.awardsMenu.open();
                Display2.setIcons(4, 2);
                break;
            case STATE_TABLE_HELP:
            case STATE_RATIO_HELP:
            case STATE_AWARD_DETAIL:
                if(newState == STATE_TABLE_HELP) {
                    this.currentDialog = Display2.createDialog(LocaleStrings.getString(156), LocaleStrings.getString(157), false);
                } else {
                    String text;
                    String[] labels;
                    String[] args;
                    if(newState == STATE_RATIO_HELP) {
                        // The dialog is built only when the ratio item is selected.
                        if(this.statsMenu.getSelected() == this.ratioItem) {
                            this.currentDialog = Display2.createDialog(null, LocaleStrings.getString(158), false);
                        }
                    } else if(newState == STATE_AWARD_DETAIL) {
                        TextItem selected = this.awardsMenu.getSelected();
                        String prefix = "";
                        // Opening text depends on whether the award is shown as won. The two rank
                        // items ignore it.
                        if(selected.visible) {
                            prefix = prefix + LocaleStrings.getString(159);
                        } else {
                            prefix = prefix + LocaleStrings.getString(160);
                        }

                        if(selected == this.fishRankItem) {
                            labels = LocaleStrings.getStringArray(22);
                            // args is reused. First it holds the current rank label and count,
                            // then each threshold with its label. The label array needs at least
                            // as many entries as Board.rankThresholds.
                            args = new String[]{labels[Board.rankFor(GameStats.fishTaken)], GameStats.fishTaken + ""};
                            // A backslash in the text appears to act as the line separator inside
                            // dialogs. This builds the current-value line, a blank line, and then
                            // one line for each rank threshold and its label.
                            text = LocaleStrings.formatArgs(3, args) + "\\ \\";

                            for(int i = 0; i < Board.rankThresholds.length; ++i) {
                                args[0] = Board.rankThresholds[i] + "";
                                args[1] = labels[i];
                                text = text + LocaleStrings.formatArgs(4, args) + "\\";
                            }

                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(161), text, false);
                        } else if(selected == this.floeRankItem) {
                            labels = LocaleStrings.getStringArray(23);
                            args = new String[]{labels[Board.rankFor(GameStats.floesTaken)], GameStats.floesTaken + ""};
                            // Builds the same layout as the fish branch, using floes and the floe
                            // label array.
                            text = LocaleStrings.formatArgs(3, args) + "\\ \\";

                            for(int i = 0; i < Board.rankThresholds.length; ++i) {
                                args[0] = Board.rankThresholds[i] + "";
                                args[1] = labels[i];
                                text = text + LocaleStrings.formatArgs(4, args) + "\\";
                            }

                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(162), text, false);
                        } else if(selected == this.ninthPenguinItem) {
                            // Each award dialog takes its title from the same string that labels
                            // the award item.
                            text = prefix + LocaleStrings.getString(134);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(27), text, false);
                        } else if(selected == this.winnerItem) {
                            text = prefix + LocaleStrings.getString(163);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(30), text, false);
                        } else if(selected == this.goodSportItem) {
                            text = prefix + LocaleStrings.getString(164);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(32), text, false);
                        } else if(selected == this.bigCatchItem) {
                            text = prefix + LocaleStrings.getString(165);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(34), text, false);
                        } else if(selected == this.bigGameItem) {
                            text = prefix + LocaleStrings.getString(166);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(29), text, false);
                        } else if(selected == this.onARollItem) {
                            text = prefix + LocaleStrings.getString(167);
                            this.currentDialog = Display2.createDialog(LocaleStrings.getString(36), text, false);
                        }
                    }
                }

                // For the ratio help state, a dialog is created only when the selected item is
                // ratioItem. For the award detail state, a dialog is created only when the selected
                // item is one of the known items. If neither applies, currentDialog is still null
                // at this point.
                this.currentDialog.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_BEATEN:
                this.beatenMenu.open();
                Display2.setIcons(-1, 2);
                break;
            case STATE_OPPONENTS:
                this.opponentsMenu.open();
                Display2.setIcons(-1, 2);
        }

        // state changes only after the new view is open, so leaveState always closes the view that
        // changeState opened.
        this.state = newState;
    }

    
    private void leaveState() {
        switch(this.state) {
            case STATE_MAIN:
                this.mainMenu.close();
                return;
            case STATE_TABLE:
                this.tableMenu.close();
                return;
            case STATE_STATS:
                this.statsMenu.close();
                return;
            case STATE_AWARDS:
                this.awardsMenu.close();
                return;
            case STATE_TABLE_HELP:
            case STATE_RATIO_HELP:
            case STATE_AWARD_DETAIL:
                // Dialog states share one dialog object, which is closed and released here.
                this.currentDialog.close();
                this.currentDialog = null;
                return;
            case STATE_BEATEN:
                this.beatenMenu.close();
                return;
            case STATE_OPPONENTS:
                this.opponentsMenu.close();
        }
    }

    
    private boolean canScrollUp() {
        // True when rows above the window are hidden.
        if(this.scrollable && this.scrollOffset > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean canScrollDown() {
        // Example: with 5 visible rows, offsets 0 to 3 can scroll down. At offset 3, rows 3 to 7
        // are shown and 8 - 3 = 5 is not greater than 5.
        if(this.scrollable && 8 - this.scrollOffset > this.visibleRows) {
            return true;
        } else {
            return false;
        }
    }

    public final void paint() {
        Graphics g = Display2.screenGraphics;
        // Only the table view is drawn here.
        if(this.state == STATE_TABLE) {
            Display2.menuStyle.drawMenu(Display2.screenGraphics, this.tableMenu);
            // Rows are drawn vertically centred, so the first centre sits half a row below the
            // header.
            this.drawY = this.tableMenu.top + this.tableMenu.height + (this.rowHeight >> 1);
            int left = Layout.getContentLeft(this.tableMenu);

            // Loops over the visible window only. Unscrolled, this is all 8 rows.
            for(int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; ++row) {
                this.drawX = this.columnX;
                this.drawX = this.drawX + left;
                g.drawImage(Display2.getGuiImage(20), this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                this.drawX = this.drawX + Display2.getGuiImage(20).getWidth();
                this.smallFont.drawString(g, this.scoreTexts[row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                // Steps past the score's gap-wide text and one margin to reach the second value's
                // icon.
                this.drawX = this.drawX + this.gap + this.tableMenu.margin;
                g.drawImage(Display2.getGuiImage(21), this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                this.drawX = this.drawX + Display2.getGuiImage(21).getWidth();
                this.smallFont.drawString(g, this.extraTexts[row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                // Goes back to the left margin for the rank label and name.
                this.drawX = this.tableMenu.margin + left;
                // The large font is used only for rows flagged by the latest insert, and only when
                // this table was the one filled.
                if(this.tableIndex == this.highlightTable && this.highlighted[row]) {
                    this.largeFont.drawString(g, rankLabels[row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                    this.drawX += this.gap;
                    this.largeFont.drawString(g, playerNames[this.tableIndex][row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    this.smallFont.drawString(g, rankLabels[row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                    this.drawX += this.gap;
                    this.smallFont.drawString(g, playerNames[this.tableIndex][row], this.drawX, this.drawY, Graphics.VCENTER | Graphics.LEFT);
                }

                this.drawY += this.rowHeight;
            }

            if(this.canScrollUp()) {
                // After the loop, drawY is one row below the last visible row. The up and down
                // arrows sit on either side of x 64 there, and the down arrow is shifted by
                // pulsePhase.
                g.drawImage(Display2.getGuiImage(13), 64, this.drawY, Graphics.VCENTER | Graphics.RIGHT);
            }

            if(this.canScrollDown()) {
                g.drawImage(Display2.getGuiImage(14), 64, this.drawY + Display2.pulsePhase, Graphics.VCENTER | Graphics.LEFT);
            }
        }

    }

    public final void handleKey() {
        boolean showsDetail;
        switch(this.state) {
            case STATE_MAIN:
                // On the main menu, key 10 hides the menu and marks the screen finished. It does
                // not call changeState, so state stays at STATE_MAIN.
                if(KeyInput.isPressed(10)) {
                    // Closes the main menu directly, without going through changeState.
                    this.leaveState();
                    this.finished = true;
                } else if(this.mainMenu.handleInput()) {
                    TextItem selected;
                    if((selected = this.mainMenu.getSelected()) == this.highScoresItem) {
                        this.changeState(STATE_TABLE, false);
                    } else if(selected == this.statsItem) {
                        this.changeState(STATE_STATS, false);
                    } else if(selected == this.awardsItem) {
                        this.changeState(STATE_AWARDS, false);
                    }
                }
                break;
            case STATE_TABLE:
                if(KeyInput.isPressed(9)) {
                    this.changeState(STATE_TABLE_HELP, false);
                } else if(KeyInput.isPressed(10)) {
                    this.changeState(STATE_MAIN, true);
                } else {
                    if(KeyInput.isPressed(0)) {
                        // Adding scores.length before the modulus keeps the result positive. From
                        // table 0 this gives (0 + 3 - 1) % 3 = 2, wrapping to the last table.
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
                    this.changeState(STATE_MAIN, true);
                } else {
                    if(this.statsMenu.handleInput()) {
                        if(this.statsMenu.getSelected() == this.beatenItem) {
                            this.changeState(STATE_BEATEN, false);
                        } else if(this.statsMenu.getSelected() == this.ratioItem) {
                            this.changeState(STATE_RATIO_HELP, false);
                        } else if(this.statsMenu.getSelected() == this.favouriteItem) {
                            this.changeState(STATE_OPPONENTS, false);
                        }
                    }

                    // Checks state again because changeState above may already have left the stats
                    // view. The icons change only while the selected row can open a detail view.
                    showsDetail = this.state == STATE_STATS && (this.statsMenu.getSelected() == this.beatenItem || this.statsMenu.getSelected() == this.ratioItem || this.statsMenu.getSelected() == this.favouriteItem);
                    if(showsDetail) {
                        Display2.setIcons(4, 2);
                    } else {
                        Display2.setIcons(-1, 2);
                    }
                }
                break;
            case STATE_AWARDS:
                if(KeyInput.isPressed(10)) {
                    this.changeState(STATE_MAIN, true);
                } else if(this.awardsMenu.handleInput()) {
                    // Any selection in the awards list opens the detail state, which picks its
                    // text from the selected item.
                    this.changeState(STATE_AWARD_DETAIL, false);
                }
                break;
            case STATE_TABLE_HELP:
                if(KeyInput.isPressed(10)) {
                    // Going back from this dialog returns to the high-score table that opened
                    // it.
                    this.changeState(STATE_TABLE, true);
                } else {
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_RATIO_HELP:
                if(KeyInput.isPressed(10)) {
                    this.changeState(STATE_STATS, true);
                } else {
                    // Key 10 returns to the statistics list, where ratioItem is still selected.
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_AWARD_DETAIL:
                if(KeyInput.isPressed(10)) {
                    this.changeState(STATE_AWARDS, true);
                } else {
                    this.currentDialog.handleInput();
                }
                break;
            case STATE_BEATEN:
                if(KeyInput.isPressed(10)) {
                    // The beaten and opponents menus both return to the statistics list with the
                    // back direction.
                    this.changeState(STATE_STATS, true);
                } else {
                    this.beatenMenu.handleInput();
                }
                break;
            case STATE_OPPONENTS:
                if(KeyInput.isPressed(10)) {
                    this.changeState(STATE_STATS, true);
                } else {
                    this.opponentsMenu.handleInput();
                }
        }

    }

    // Writes all score tables to the stream.
    // Format per entry: int score, int extra, UTF name.
    public static void saveScores(DataOutputStream out) throws IOException {
        // Writes 3 tables of 8 rows, 24 records, in table-then-row order. loadScores reads them in
        // the same order, so the two methods must change together.
        for(int table = 0; table < scores.length; ++table) {
            for(int entry = 0; entry < scores[table].length; ++entry) {
                out.writeInt(scores[table][entry]);
                out.writeInt(scoreExtras[table][entry]);
                out.writeUTF(playerNames[table][entry]);
            }
        }

    }

    
    /**
     * Reads the 24 records written by saveScores in the same order and overwrites all three
     * tables. A stream with fewer records throws partway, leaving the tables partly updated.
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
        // Each row holds 10 values, but only the first 8 are used because each table has 8 rows.
        byte[][] defaults = new byte[][]{{50, 45, 40, 35, 30, 25, 20, 15, 10, 5}, {40, 36, 32, 28, 24, 20, 16, 12, 8, 4}, {33, 30, 27, 24, 21, 18, 15, 12, 9, 6}};

        for(int table = 0; table < scores.length; ++table) {
            for(int entry = 0; entry < scores[table].length; ++entry) {
                // Names are cleared to "". The constructor then fills each empty slot with a
                // localized default name.
                playerNames[table][entry] = "";
                scores[table][entry] = defaults[table][entry];
                // The second value is half the score, rounded down. Example: 45 gives 22 and 5
                // gives 2.
                scoreExtras[table][entry] = (byte)(defaults[table][entry] / 2);
            }
        }

    }
}

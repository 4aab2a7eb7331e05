/*
 * Unit tests for Board, Node, ScoreEntry and the computer players on the default geometry, using
 * two one-penguin ImageUnit players and a fixed random seed. They cover placement targets and turn
 * order, line moves and what stops them, scoring, blocked players and the game's end, and the
 * winner rule. They also cover special floes, stage counts, whole games played by the computer,
 * its path choice and characters, and saving and loading.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

public class BoardTest {
    private Geometry g;
    private ScoreEntry a, b;
    private Board board;

    @Before
    public void setUp() {
        // Seeding fixes Board.random's sequence, so the targets and moves below repeat from run to
        // run.
        Board.random.setSeed(7);
        g = Geometry.createDefault();
        a = new ImageUnit("a", 1, 0);
        b = new ImageUnit("b", 1, 6);
        board = new Board(0, new ScoreEntry[] {a, b}, g, false);
    }

    private Node n(int x, int y) { return g.nodeAt(x, y); }

    /** Every floe plain with one fish; all others but the listed rows/floes gone when keep is set. */
    private void flat(int keepRow) {
        for (int i = 0; i < 60; i++) {
            // keepRow -1 keeps every floe; any other value removes all floes outside that row.
            g.nodes[i].type = keepRow < 0 || g.nodes[i].x == keepRow ? 0 : -1;
            g.nodes[i].value = 1;
        }
    }

    @Test
    public void placingTakesFreeOneFishPlainFloesInSeatOrder() {
        // Thirty floes start as placing targets. n(0, 0) then stops being one once its type is 3,
        // though it still has one fish.
        assertEquals(30, board.getTargets().size());
        n(0, 0).type = 3;
        n(0, 0).value = 1;
        board.selectEntry(b);
        assertSame(b, board.nextTurn());
        Node t = (Node)board.getTargets().elementAt(0);
        b.assignMove(t, board.nextSlot(b));
        assertFalse(board.getTargets().contains(t));
        assertFalse(board.getTargets().contains(n(0, 0)));
        assertEquals(0, board.getPhase());
        assertSame(a, board.nextTurn());
        a.assignMove((Node)board.getTargets().elementAt(0), board.nextSlot(a));
        // Phase moves to 1 only after both players have placed their single penguin.
        assertEquals(1, board.getPhase());
    }

    @Test
    public void linesStopAtHolesPenguinsAndVisitedFloes() {
        flat(-1);
        a.assignMove(n(3, 3), 0);
        // On the full board (3, 3) sees 21 floes along its six lines. The hole at (3, 5), b's
        // penguin at (2, 3) and the visited (4, 3) cut that to 11.
        assertEquals(21, board.findMoves(a, n(3, 3), null).size());
        a.takeFloe(n(3, 5));
        b.assignMove(n(2, 3), 0);
        n(4, 3).visited = true;
        Vector moves = board.findMoves(a, n(3, 3), null);
        assertEquals(11, moves.size());
        assertTrue(moves.contains(n(3, 4)) && moves.contains(n(7, 1)));
        assertFalse(moves.contains(n(3, 6)) || moves.contains(n(1, 4)) || moves.contains(n(5, 4)));
    }

    @Test
    public void liftScoresFishAndFloes() {
        n(1, 1).value = 2;
        a.takeFloe(n(1, 1));
        n(1, 2).type = 5;
        n(1, 2).value = 3;
        a.takeFloe(n(1, 2));
        // 2 fish minus the 3 on the type 5 floe gives -1, with two floes taken.
        assertEquals(-1, a.getScore());
        assertEquals(2, a.getFloes());
        assertNull(n(1, 3).neighbor(4));
    }

    @Test
    public void blockedPlayerSitsOutAndGameEnds() {
        flat(3);
        a.assignMove(n(3, 0), 0);
        b.assignMove(n(3, 2), 0);
        n(3, 1).type = -1;
        // a at (3, 0) has no move past the hole at (3, 1), so b gets two turns running. Once (3,
        // 3) is gone b is shut in too, and nextTurn returns null.
        board.selectEntry(a);
        assertSame(b, board.nextTurn());
        assertSame(b, board.nextTurn());
        b.takeFloe(n(3, 3));
        assertNull(board.nextTurn());
    }

    @Test
    public void winnerByFishThenFloes() {
        a.score = b.score = 5;
        a.floes = b.floes = 2;
        // Equal fish and floes give no winner. Floes break a tie in fish, and more fish wins over
        // more floes.
        assertNull(board.getWinner());
        b.floes = 3;
        assertSame(b, board.getWinner());
        a.score = 6;
        assertSame(a, board.getWinner());
    }

    @Test
    public void specialFloes() {
        flat(-1);
        n(3, 3).type = 4;
        // A penguin on a type 4 floe has no moves.
        assertTrue(board.findMoves(a, n(3, 3), null).isEmpty());
        // a jump via (3,4) from (3,2): (3,3) lies between, (3,2) is not passed
        Vector jumps = board.findJumpTargets(0, n(3, 2), n(3, 4), a);
        assertTrue(jumps.contains(n(3, 3)) && jumps.contains(n(3, 7)) && jumps.contains(n(0, 5)));
        assertFalse(jumps.contains(n(3, 1)));
        int d = board.directionBetween(3, 3, 5, 4);
        // Stepping on from (5, 4) in the direction from (3, 3) to (5, 4) reaches (6, 4).
        assertSame(n(6, 4), n(5, 4).neighbor(d));
    }

    @Test
    public void stageCountsPlacedByFromCounts() {
        int[][] stages = {{0, 0, 0, 7, 7, 7, 0}, {0, 4, 0, 0, 0, 5, 10}};
        for (int s = 0; s < 2; s++) {
            g = Geometry.fromCounts(stages[s]);
            int[] types = new int[7], fish = new int[4];
            for (int i = 0; i < 60; i++) {
                types[g.nodes[i].type]++;
                fish[g.nodes[i].value]++;
            }
            for (int t = 1; t < 7; t++) {
                assertEquals(stages[s][t], types[t]);
            }
            // Both stages share one fish spread: no floe with 0 fish, 30 with one, 20 with two and
            // 10 with three.
            assertArrayEquals(new int[] {0, 30, 20, 10}, fish);
        }
    }

    @Test
    public void computerPlaysLegallyToTheEnd() {
        ScoreEntry[] ps = {new ImageUnit("w", 3, 0), new ImageUnit("m", 3, 4), new ImageUnit("s", 3, 8)};
        board = new Board(0, ps, g, false);
        for (ScoreEntry p = board.nextTurn(); p != null; p = board.nextTurn()) {
            if (board.getPhase() == 0) {
                Node t = PathFinder.pickTarget(board.getTargets());
                assertTrue(board.getTargets().contains(t));
                p.assignMove(t, board.nextSlot(p));
                continue;
            }
            Move m = ((ImageUnit)p).chooseMove(board);
            assertSame(m.from, p.nodeForSlot(m.slot));
            assertTrue(board.findMoves(p, m.from, null).contains(m.to));
            for (int i = 0; i < 60; i++) {
                // The computer's search must leave every floe unvisited, with distance -1.
                assertTrue(!g.nodes[i].visited && g.nodes[i].distance == -1);
            }
            p.assignMove(null, m.slot);
            p.assignMove(m.to, m.slot);
            // The penguin moves to the chosen floe, and the floe it left is taken.
            p.takeFloe(m.from);
        }
        // Three players with three penguins each must between them take more than 20 floes before
        // no one can move.
        assertTrue(ps[0].getFloes() + ps[1].getFloes() + ps[2].getFloes() > 20);
    }

    @Test
    public void enclosedPenguinFollowsBestPath() {
        flat(3);
        n(7, 0).type = 0;
        b.assignMove(n(7, 0), 0);
        a.assignMove(n(3, 3), 0);
        n(3, 2).value = 3;
        n(3, 1).type = -1;
        // With (3, 1) gone, the 3-fish (3, 2) is a dead end, so a should head the other way along
        // row 3 to (3, 4).
        assertSame(n(3, 4), ((ImageUnit)a).chooseMove(board).to);
        // a search that stops early, its path over a floe that is no target, leaves no marks
        n(3, 4).type = 2;
        Vector targets = new Vector();
        targets.addElement(n(3, 4));
        targets.addElement(n(3, 0));
        assertEquals(2, PathFinder.findBestPath(board, n(3, 3), a, targets).length);
        assertFalse(n(3, 5).visited);
    }

    @Test
    public void strongerCharacterLooksPastTheFish() {
        flat(-1);
        Node[] around = {n(2, 2), n(4, 2), n(4, 1), n(3, 1), n(2, 1)};
        for (int i = 0; i < around.length; i++) {
            around[i].type = -1;
        }
        n(3, 2).value = 3;
        ScoreEntry enemy = new ImageUnit("e", 1, 0);
        enemy.assignMove(n(7, 7), 0);
        a.assignMove(n(3, 3), 0);
        // Character 0 takes the 3-fish floe at (3, 2); character 6, placed on the same floe, picks
        // another.
        assertSame(n(3, 2), ((ImageUnit)a).chooseMove(board).to);
        a.assignMove(null, 0);
        b.assignMove(n(3, 3), 0);
        assertNotSame(n(3, 2), ((ImageUnit)b).chooseMove(board).to);
    }

    @Test
    public void saveLoadReadsBackTheGame() throws IOException {
        ScoreEntry p = new DefaultTile("me", 2, 3), o = new ImageUnit("o", 2, 5);
        board = new Board(1, new ScoreEntry[] {p, o}, g, true);
        p.assignMove(n(0, 0), 0);
        o.assignMove(n(5, 5), 0);
        p.takeFloe(n(2, 2));
        board.prepareTurn(o);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        board.save(new DataOutputStream(out));
        Board c = Board.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), -1);
        // Mode 1 and the edge rule come back from the stream, along with every floe's type and
        // fish.
        assertTrue(c.getMode() == 1 && c.hasEdgeRule());
        for (int i = 0; i < 60; i++) {
            Node m = c.getGrid().nodes[i];
            assertTrue(m.type == g.nodes[i].type && m.value == g.nodes[i].value);
        }
        ScoreEntry q = c.entryAt(0), r = c.entryAt(1);
        assertTrue(q instanceof DefaultTile && r instanceof ImageUnit);
        assertEquals("me", q.getName());
        assertTrue(q.getCharacter() == 3 && q.getScore() == p.getScore() && q.getFloes() == 1);
        assertSame(c.getGrid().nodeAt(0, 0), q.nodeForSlot(0));
        assertNull(q.nodeForSlot(1));
        assertSame(r, c.getGrid().nodeAt(5, 5).getOwner());
        c.setResumed(true);
        // prepareTurn(o) before saving makes the resumed board give o the next turn.
        assertSame(r, c.nextTurn());
    }
}

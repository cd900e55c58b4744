/*
 * Checks markStroke directly, then in play. Each of eight strokes spanning four cells (rows,
 * columns and both diagonals, each way) must mark exactly five cells, including both ends and the
 * midpoint. In a puzzle, a selection one cell short of the first word finds nothing, while the
 * word marked from its last letter to its first counts as found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrokeTest {

    @Test
    public void aStrokeMarksEachOfTheEightDirectionsAWrongOneFindsNothingAndAWordMatchesBackwards() throws Exception {
        Host.toMainMenu();
        // at the main menu no game frame clears the marks
        int[][] strokes = {{2, 2, 2, 6}, {2, 6, 2, 2}, {2, 2, 6, 2}, {6, 2, 2, 2}, {2, 2, 6, 6}, {6, 6, 2, 2}, {6, 2, 2, 6}, {2, 6, 6, 2}};
        for (int i = 0; i < strokes.length; i++) {
            GameScreen screen = GameScreen.instance;
            // A fresh 10×10 grid for each stroke keeps the counts from adding up.
            screen.strokeMarks = new boolean[10][10];
            int[] s = strokes[i];
            screen.markStroke(s[0], s[1], s[2], s[3]);
            int count = 0;
            for (int r = 0; r < 10; r++) {
                for (int c = 0; c < 10; c++) {
                    count += screen.strokeMarks[r][c] ? 1 : 0;
                }
            }
            assertEquals("stroke " + i, 5, count);
            assertTrue(screen.strokeMarks[s[0]][s[1]] && screen.strokeMarks[s[2]][s[3]]);
            assertTrue(screen.strokeMarks[(s[0] + s[2]) / 2][(s[1] + s[3]) / 2]);
        }
        Host.openFirstPuzzle(0);
        int[] line = GameScreen.board.lineData;
        // one cell short of the first word
        Host.markCell(line[0], line[1]);
        // Pulls the end back one cell only on an axis where it is greater than the start, so a
        // word from (1,1) to (5,1) is marked to (4,1).
        Host.markCell(line[2] - (line[2] > line[0] ? 1 : 0), line[3] - (line[3] > line[1] ? 1 : 0));
        Thread.sleep(300);
        assertEquals(0, GameScreen.wordsFound);
        assertFalse(GameScreen2.instance.foundWords[0]);
        // the same word from its last letter to its first
        Host.markWords(new int[] {line[2], line[3], line[0], line[1]});
        assertEquals(1, GameScreen.wordsFound);
        assertTrue(GameScreen2.instance.foundWords[0]);
        // foundCells is indexed [row − 1][col − 1], while lineData holds 1-based column then row.
        assertTrue(GameScreen.foundCells[line[1] - 1][line[0] - 1]);
    }
}

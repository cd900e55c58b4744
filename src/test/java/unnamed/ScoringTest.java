/*
 * Solves the first Intermediate puzzle and then the first Expert puzzle in one session. It checks
 * each difficulty's base points and time bonus: Intermediate is 300 + (300 − s) × 4 and Expert is
 * 500 + (360 − s) × 5, where s is the seconds played. It also checks that the menu's total adds
 * both puzzles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoringTest {

    private static GameScreen2 solveFirstPuzzle(int difficulty) throws Exception {
        Host.openFirstPuzzle(difficulty);
        Host.solvePuzzle();
        return GameScreen2.instance;
    }

    @Test
    public void basePointsAndTimeBonusFollowTheDifficulty() throws Exception {
        Host.toMainMenu();
        GameScreen2 game = solveFirstPuzzle(1);
        assertEquals(300, game.basePoints);
        // For example, 100 s gives (300 − 100) × 4 = 800 bonus.
        assertEquals((300 - game.secondsPlayed) * 4, game.timeBonus);
        int intermediate = game.puzzlePoints;
        // Menu, back on the main menu, then Expert
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, MainMenuCanvas.currentMenu);
        game = solveFirstPuzzle(2);
        assertEquals(500, game.basePoints);
        assertEquals((360 - game.secondsPlayed) * 5, game.timeBonus);
        assertEquals(500 + game.timeBonus, game.puzzlePoints);
        // The running total includes the Intermediate points kept from before.
        assertEquals(intermediate + game.puzzlePoints, game.menuScreen.totalPoints);
        assertTrue(game.isSolved(0, "Expert"));
    }
}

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
        assertEquals(300, game.bestMoves);
        assertEquals((300 - game.moveCountDisplay) * 4, game.penalty);
        int intermediate = game.bestScore;
        // Menu, back on the main menu, then Expert
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, MainMenuCanvas.currentMenu);
        game = solveFirstPuzzle(2);
        assertEquals(500, game.bestMoves);
        assertEquals((360 - game.moveCountDisplay) * 5, game.penalty);
        assertEquals(500 + game.penalty, game.bestScore);
        assertEquals(intermediate + game.bestScore, game.menuScreen.pres);
        assertTrue(game.isUnlocked(0, "Expert"));
    }
}

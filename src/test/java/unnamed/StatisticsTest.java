/*
 * Solves the first Elementary puzzle and checks the statistics screen: one solved, its points, and
 * its time as both best and average. It checks that LEFT changes the difficulty shown, and that
 * Reset Progress in Options zeroes the figures and the solved mark. Finally it sets the stored
 * counts directly to check that the average is the total time over the number solved.
 * openFromMainMenu presses DOWN item times and then 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsTest {

    private static void openFromMainMenu(int item) throws Exception {
        for (int i = 0; i < item; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIVE);
    }

    @Test
    public void statisticsShowASolvedPuzzleAndResetClearsThem() throws Exception {
        Host.toMainMenu();
        Host.openFirstPuzzle(0);
        Host.solvePuzzle();
        int seconds = GameScreen2.instance.secondsPlayed;
        int score = GameScreen2.instance.puzzlePoints;
        Host.press(Host.RIGHT_SOFT);
        // Statistics is the sixth item, five DOWNs below Play.
        openFromMainMenu(5);
        MainMenuCanvas menus = GameScreen2.instance.menuScreen;
        assertEquals(10, MainMenuCanvas.currentMenu);
        assertEquals(1, menus.statSolved[0]);
        assertEquals(score, menus.statPoints[0]);
        assertEquals(seconds, menus.statBestTime[0]);
        assertEquals(seconds, menus.statAverageTime[0]);
        assertEquals(score, menus.totalPoints);
        // The average shows 0 when nothing of that difficulty is solved.
        assertEquals(0, menus.statAverageTime[1]);
        Host.press(Host.LEFT);
        // LEFT from difficulty 0 wraps round to 2.
        assertEquals(2, menus.statsDifficulty);
        Host.press(Host.RIGHT_SOFT);
        // Options, Reset Progress, Yes
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.FIVE);
        Host.waitForOptions();
        // UP from the first option wraps to Reset Progress, whose confirmation is menu 21.
        Host.press(Host.UP);
        Host.press(Host.FIVE);
        assertEquals(21, MainMenuCanvas.currentMenu);
        Host.press(Host.LEFT_SOFT);
        assertEquals(20, MainMenuCanvas.currentMenu);
        assertEquals(0, GameScreen2.instance.pointsByDifficulty[0]);
        // After the reset the options timer runs again, and RIGHT_SOFT is ignored until it ends.
        Host.waitForOptions();
        Host.press(Host.RIGHT_SOFT);
        // The cursor is now on Options, three items above Statistics.
        openFromMainMenu(3);
        assertEquals(0, menus.statSolved[0]);
        assertEquals(0, menus.totalPoints);
        assertEquals(false, GameScreen2.instance.isSolved(0, "Elementary"));
        // the average time is the total time over the puzzles solved
        GameState.saveStore.solvedCount[1] = 4;
        GameState.saveStore.totalTime[1] = 130;
        // Reopening Statistics recomputes it from the store: 130 / 4 = 32 in integer division.
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.FIVE);
        assertEquals(32, menus.statAverageTime[1]);
    }
}

/*
 * Tests the shoot-out mode: the menu path that picks the goal count and both teams, the run of
 * shots in the match canvas, its pause menu, and scoring and round changes called directly. Match
 * progress is read from the canvas's gameState, which the tests compare as plain numbers, and from
 * its private scores array through Phone.get. The shootout helper leaves each test at the canvas
 * in state 12. The last test builds its own canvas and restores the shared menu's shootoutIndex
 * afterwards.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.BACK;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.CONFIRM;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.FIRE;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HockeyCanvas;

public class ShootoutTest {
    /** Shootout of 3 goals between the first two teams of group A, up to the team banner. */
    private static HockeyCanvas shootout() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.startMenu(5);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SHOOTOUT_SCREEN, midlet.menu.screen);
        // Three UP presses before CONFIRM select a shoot-out of 3 goals.
        Phone.press(UP, UP, UP, CONFIRM);
        assertEquals(3, midlet.getShootoutGoals());
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SHOOTOUT_PLAYER_A_SCREEN, midlet.menu.screen);
        Phone.press(FIRE);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SHOOTOUT_PLAYER_B_SCREEN, midlet.menu.screen);
        Phone.press(FIRE);
        byte[][] groups = (byte[][]) Phone.get(midlet, "seasonTeams");
        int[] teams = (int[]) Phone.get(midlet.menu, "selectedTeams");
        assertEquals(groups[0][0], teams[0]);
        // player A's team is not offered to player B, so B's first row is the group's second team
        assertEquals(groups[0][1], teams[1]);
        HockeyCanvas match = Phone.hockey();
        Phone.awaitShown(match);
        assertEquals(12, match.gameState);
        return match;
    }

    @Test
    public void threeGoalsMeanSixAlternatingShotsThenTheResults() throws Exception {
        HockeyCanvas match = shootout();
        // Three goals per side give six shots, with shotNumber running from 0 to 5. Each shot
        // passes through states 12, 7, 13 and 8 under FIRE presses, and after the last shot the
        // canvas goes to 14 instead of 12.
        for (int shot = 0; shot < 6; shot++) {
            Phone.waitFor(() -> match.gameState == 12);
            Phone.press(FIRE);
            assertEquals(7, match.gameState);
            Phone.press(FIRE);
            assertEquals(shot, match.shotNumber);
            assertEquals(13, match.gameState);
            Phone.press(FIRE, FIRE);
            assertEquals(8, match.gameState);
            Phone.waitFor(() -> match.gameState == 12 || match.gameState == 14);
        }
        assertEquals(14, match.gameState);
        int[] scores = (int[]) Phone.get(match, "scores");
        // Each side shoots three times, so neither score can pass 3.
        assertTrue(scores[0] <= 3 && scores[1] <= 3);
        Phone.press(FIRE);
        // FIRE on the results returns to the main menu.
        Phone.awaitShown(Phone.start().menu);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN, Phone.start().menu.screen);
    }

    @Test
    public void thePauseMenuContinuesShowsHelpAndEndsTheGame() throws Exception {
        HockeyCanvas match = shootout();
        // As the test name says, FIRE then CONFIRM opens the pause menu (state 9), its second
        // entry shows help (10) and BACK returns to it. Its first entry resumes play (7), and its
        // third ends the game at the main menu.
        Phone.press(FIRE, CONFIRM);
        assertEquals(9, match.gameState);
        Phone.press(DOWN, CONFIRM);
        assertEquals(10, match.gameState);
        Phone.press(BACK);
        assertEquals(9, match.gameState);
        Phone.press(UP, CONFIRM);
        assertEquals(7, match.gameState);
        Phone.press(CONFIRM, DOWN, DOWN, CONFIRM);
        Phone.awaitShown(Phone.start().menu);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN, Phone.start().menu.screen);
    }

    @Test
    public void aGoalCountsForTheShootersSideAndTheLastShotBringsTheResults() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        int length = midlet.menu.shootoutIndex;
        HockeyCanvas match = new HockeyCanvas(midlet);
        // The canvas is built and started outside the menu so that gameState and shotNumber can be
        // set directly.
        match.startGame(new int[]{0, 1}, new byte[]{0, 1}, true, new String[]{"A", "B"});
        try {
            match.gameState = 8;
            // With shotNumber 3 the goal goes to scores[1], the second side, and the canvas moves
            // to state 11.
            match.shotNumber = 3;
            match.scoreGoal(true);
            assertEquals(0, ((int[]) Phone.get(match, "scores"))[0]);
            assertEquals(1, ((int[]) Phone.get(match, "scores"))[1]);
            assertEquals(11, match.gameState);

            // With shootoutIndex 1, shot 8 is not the last and leads back to state 12, while shot
            // 9 ends the shoot-out with the results state 14.
            midlet.menu.shootoutIndex = 1;
            match.shotNumber = 8;
            match.nextShootoutRound();
            assertEquals(12, match.gameState);
            match.shotNumber = 9;
            match.nextShootoutRound();
            assertEquals(14, match.gameState);
        } finally {
            // The menu is shared with other tests, so its shoot-out length is put back and the
            // match thread stopped even when an assert fails.
            midlet.menu.shootoutIndex = length;
            match.stopThread();
        }
    }
}

/*
 * Checks the Quick Match path: team choice, the opponent draw, the intro, and the set-up menu's
 * entries for playing, tactics, viewing the teams and the rules. setUp walks the menus with key
 * presses and waits on the slide and draw screens, which change on their own threads. Tests that
 * edit options or tactics restore and save the originals in finally, because the record store is
 * shared. The match test follows a game on its own thread from the face-off through a time-out to
 * Quick Calculation and back to the main menu.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.BACK;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.CONFIRM;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.FIRE;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.LEFT;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.RIGHT;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HockeyCanvas;

public class QuickMatchTest {
    private static final byte SETUP = Fly_IceHockeyCX65.MenuCanvas.QUICK_MATCH_SETUP_SCREEN;

    /** Quick Match: a team from group B, the opponent draw, Next Match, then the set-up menu. */
    static Fly_IceHockeyCX65 setUp(int entry) throws Exception {
        // Action 0 of the Start Game list begins a Quick Match on the team select screen.
        Fly_IceHockeyCX65 midlet = Phone.startMenu(0);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.TEAM_SELECT_SCREEN, midlet.menu.screen);
        // Right, Down and Fire pick the second team of group B, which
        // quickMatchPicksTheTeamAndDrawsAnotherOpponent reads back as seasonTeams[1][1].
        Phone.press(RIGHT, DOWN, FIRE);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.OPPONENT_DRAW_SCREEN, midlet.menu.screen);
        Phone.waitFor(() -> midlet.menu.screen == Fly_IceHockeyCX65.MenuCanvas.QUICK_MATCH_INTRO_SCREEN);
        // the intro clears the last key after it is shown and then waits for a new one
        Thread.sleep(200);
        Phone.press(CONFIRM);
        Phone.waitFor(() -> midlet.menu.screen == SETUP);
        // Three Ups move the focus to the top of the set-up list. Entry 0 then starts the match, 1
        // opens tactics, 2 opens the team view and 3 opens the rules.
        Phone.press(UP, UP, UP);
        for (int i = 0; i < entry; i++)
            Phone.press(DOWN);
        Phone.press(FIRE);
        return midlet;
    }

    private static int[] teams(Fly_IceHockeyCX65 midlet) throws Exception {
        return (int[]) Phone.get(midlet.menu, "selectedTeams");
    }

    @Test
    public void quickMatchPicksTheTeamAndDrawsAnotherOpponent() throws Exception {
        Fly_IceHockeyCX65 midlet = setUp(2);
        byte[][] groups = (byte[][]) Phone.get(midlet, "seasonTeams");
        assertEquals(groups[1][1], teams(midlet)[0]);
        // The drawn opponent is never the user's own team, and a Quick Match sets neither the
        // season flag nor the playoff flag.
        assertNotEquals(teams(midlet)[0], teams(midlet)[1]);
        assertFalse(midlet.seasonFlag || midlet.playoffFlag);
    }

    @Test
    public void tacticsConfirmSavesThemAsRecordTwoAndBackDropsEdits() throws Exception {
        Fly_IceHockeyCX65 midlet = setUp(1);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.TACTICS_SCREEN, midlet.menu.screen);
        byte[] saved = midlet.extraOptions.clone();
        // Up steps the focused tactic to its next value of three.
        int focus = (Integer) Phone.get(midlet.menu, "tacticsIndex");
        try {
            Phone.press(UP);
            assertEquals((saved[focus] + 1) % 3, midlet.extraOptions[focus]);
            Phone.press(FIRE);
            assertEquals(SETUP, midlet.menu.screen);
            // Fire stores the tactics as record 2 of the options store, next to the options in
            // record 1.
            assertArrayEquals(midlet.extraOptions, Phone.record("icehockey_opt", 2));

            byte[] stored = midlet.extraOptions.clone();
            // Fire opens tactics again, Right moves the focus to the next of four tactics and Down
            // changes it. Back must then leave the stored values in place.
            Phone.press(FIRE, RIGHT, DOWN);
            assertEquals((focus + 1) % 4, Phone.get(midlet.menu, "tacticsIndex"));
            Phone.press(BACK);
            assertEquals(SETUP, midlet.menu.screen);
            assertArrayEquals(stored, midlet.extraOptions);
        } finally {
            midlet.extraOptions = saved;
            midlet.saveOptions();
        }
    }

    @Test
    public void viewTeamsShowsBothTeamsOfThePairing() throws Exception {
        Fly_IceHockeyCX65 midlet = setUp(2);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.TEAM_SCREEN, midlet.menu.screen);
        // The view starts on side 0, and Left switches it to side 1.
        assertEquals((byte) 0, Phone.get(midlet.menu, "teamSide"));
        Phone.press(LEFT);
        assertEquals((byte) 1, Phone.get(midlet.menu, "teamSide"));
        Phone.press(BACK);
        assertEquals(SETUP, midlet.menu.screen);
    }

    @Test
    public void rulesConfirmSavesBackDropsEdits() throws Exception {
        Fly_IceHockeyCX65 midlet = setUp(3);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.RULES_SCREEN, midlet.menu.screen);
        byte[] saved = midlet.options.clone();
        try {
            // Down and Right step option 6. Fire stores it, and then option 3 switches between 0
            // and 1 until Back undoes it.
            Phone.press(DOWN, RIGHT);
            assertEquals((saved[6] + 1) % 3, midlet.options[6]);
            Phone.press(FIRE);
            assertEquals(SETUP, midlet.menu.screen);
            assertEquals((saved[6] + 1) % 3, Phone.record("icehockey_opt", 1)[6]);

            Phone.press(FIRE, DOWN, DOWN, RIGHT);
            assertEquals(1 - saved[3], midlet.options[3]);
            Phone.press(BACK);
            assertEquals(saved[3], midlet.options[3]);
        } finally {
            midlet.options = saved;
            midlet.saveOptions();
        }
    }

    @Test
    public void aMatchRunsFromFaceOffToQuickCalculationWithOneTimeOut() throws Exception {
        Fly_IceHockeyCX65 midlet = setUp(0);
        HockeyCanvas match = Phone.hockey();
        Phone.awaitShown(match);
        assertTrue(midlet.gameStarted);
        // The canvas passes state 2 before it reaches play at state 1 with the clock running and a
        // puck target set.
        Phone.waitFor(() -> match.gameState == 2);
        Phone.waitFor(() -> match.gameState == 1 && match.timerRunning && match.puck.target != null);
        // The fourth skater of each team must leave its spot, which shows the game thread is
        // moving both teams.
        int[] before = {match.team1Players[3].posY, match.team2Players[3].posY};
        Phone.waitFor(() -> match.team1Players[3].posY != before[0] && match.team2Players[3].posY != before[1]);

        // Confirm pauses the game at state 0.
        Phone.press(CONFIRM);
        assertEquals(0, match.gameState);
        // The pause menu keys lead to the time-out screen on the menu canvas, and Fire goes back
        // to the match.
        Phone.press(UP, UP, UP, UP, DOWN, CONFIRM);
        Phone.awaitShown(midlet.menu);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.TIME_OUT_SCREEN, midlet.menu.screen);
        Phone.press(FIRE);
        Phone.awaitShown(match);
        // The current pause page now lists 4 items.
        assertEquals(4, ((String[][]) Phone.get(match, "pauseMenuItems"))[(Byte) Phone.get(match, "menuPage")].length);

        // Down and Confirm run Quick Calculation, which ends the match at state 4 in period 3.
        Phone.press(DOWN, CONFIRM);
        assertEquals(4, match.gameState);
        assertEquals(3, match.period);
        // After a one-second wait, Fire leaves the result for the main menu, and the game must
        // then mark itself as not started.
        Thread.sleep(1000);
        Phone.press(FIRE);
        Phone.awaitShown(midlet.menu);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN, midlet.menu.screen);
        Phone.waitFor(() -> !midlet.gameStarted);
    }
}

/*
 * Checks the playoff bracket held in the MIDlet's private bracket array. It has 16 rows, and
 * column 6 of each row holds a team number, or a negative value once that team is out. Rows 0 to 7
 * belong to one group of TEAM_GROUP and rows 8 to 15 to the other. Helpers find a team's row,
 * count the live rows and scroll the bracket list. Tests either go through the menus or call
 * buildBracket, startPlayoffs and advancePlayoffs directly, and then check the playoffs record
 * store.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.CONFIRM;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.FIRE;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

public class PlayoffsTest {
    private static byte[][] bracket(Fly_IceHockeyCX65 midlet) throws Exception {
        return (byte[][]) Phone.get(midlet, "bracket");
    }

    /**
     * Returns -1 when no row holds the team, which the tests read as eliminated.
     */
    private static int rowOf(Fly_IceHockeyCX65 midlet, int team) throws Exception {
        byte[][] bracket = bracket(midlet);
        for (int row = 0; row < bracket.length; row++)
            if (bracket[row][6] == team)
                return row;
        return -1;
    }

    private static int live(Fly_IceHockeyCX65 midlet) throws Exception {
        int live = 0;
        for (byte[] row : bracket(midlet))
            live += row[6] >= 0 ? 1 : 0;
        return live;
    }

    /** Scrolls a bracket list down as far as it goes and back to the top; gives the offset reached. */
    static int scrollToEnd(Fly_IceHockeyCX65 midlet) throws Exception {
        // Sixteen presses are more than the list can scroll, so the offset stops at its end.
        for (int key = 0; key < 16; key++)
            Phone.press(DOWN);
        int last = midlet.menu.listOffset;
        for (int key = 0; key < 16; key++)
            Phone.press(UP);
        assertEquals(0, midlet.menu.listOffset);
        return last;
    }

    /**
     * Skips the set-up screens by setting the user's team and starting the playoffs directly.
     */
    private static Fly_IceHockeyCX65 playoffs(int team) throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        midlet.menu.playoffTeam = team;
        midlet.startPlayoffs();
        return midlet;
    }

    @Test
    public void newPlayoffsPutTheTeamInItsHalfAndPlayTheFirstRound() throws Exception {
        // Action 3 is New Playoffs. If a saved playoffs prompt appears first, Confirm goes past
        // it.
        Fly_IceHockeyCX65 midlet = Phone.startMenu(3);
        if (midlet.menu.screen == Fly_IceHockeyCX65.MenuCanvas.NEW_PLAYOFFS_SCREEN)
            Phone.press(CONFIRM);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_SETUP_SCREEN, midlet.menu.screen);
        Phone.press('1', FIRE);
        byte[][] groups = (byte[][]) Phone.get(midlet, "seasonTeams");
        // The group index is side * 3 + group, so side 1 with group 2 reads group list 5 at the
        // selected row.
        int team = groups[(Integer) Phone.get(midlet.menu, "conferenceSide") * 3
                + (Integer) Phone.get(midlet.menu, "groupSelect")][(Integer) Phone.get(midlet.menu, "rowIndex")];
        assertEquals(team, midlet.menu.playoffTeam);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_VIEW_SCREEN, midlet.menu.screen);
        int row = rowOf(midlet, team);
        // The team's row divided by 8 gives its TEAM_GROUP, so group 0 sits in rows 0 to 7.
        assertEquals(Fly_IceHockeyCX65.TEAM_GROUP[team], row / 8);
        int[] pair = ((int[]) Phone.get(midlet.menu, "selectedTeams")).clone();
        // The user's first pairing is the even row and the odd row after it, for example row 5
        // pairs rows 4 and 5.
        assertEquals(bracket(midlet)[row / 2 * 2][6], pair[0]);
        assertEquals(bracket(midlet)[row / 2 * 2 + 1][6], pair[1]);

        Phone.press(FIRE);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_MATCH_SETUP_SCREEN, midlet.menu.screen);
        SeasonTest.playByQuickCalculation(midlet);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_VIEW_SCREEN, midlet.menu.screen);
        // A draw counts as a win for the second team, the same rule the draw test below relies on.
        int winner = midlet.userScore[0] > midlet.userScore[1] ? 0 : 1;
        assertTrue(rowOf(midlet, pair[winner]) >= 0);
        assertEquals(-1, rowOf(midlet, pair[1 - winner]));
        // After the first round 8 of the 16 teams are still live.
        assertEquals(8, live(midlet));
        // The saved playoffs record starts with the int 0.
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(Phone.record("icehockey_playoffs", 1))).readInt());
    }

    @Test
    public void theBracketHoldsEightTeamsPerConferenceWithTheUserInItsOwnHalf() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.start();
        // For every team 0 to 29 the bracket holds 16 distinct teams, each in the rows of its own
        // group, the user's team among them.
        for (int team = 0; team < 30; team++) {
            midlet.menu.playoffTeam = team;
            midlet.buildBracket();
            byte[][] bracket = bracket(midlet);
            boolean[] seen = new boolean[30];
            for (int row = 0; row < 16; row++) {
                assertFalse(seen[bracket[row][6]]);
                seen[bracket[row][6]] = true;
                assertEquals(row / 8, Fly_IceHockeyCX65.TEAM_GROUP[bracket[row][6]]);
            }
            assertTrue(seen[team]);
        }
    }

    @Test
    public void losersDropOutAUserDrawSendsTheSecondTeamOnAndTheFourthRoundEndsIt() throws Exception {
        Fly_IceHockeyCX65 midlet = playoffs(0);
        // seven rows are drawn: the last of 16 comes into view at offset 9, of 8 at offset 1
        assertEquals(9, scrollToEnd(midlet));
        int[] pair = ((int[]) Phone.get(midlet.menu, "selectedTeams")).clone();
        // A 2:2 result must drop the first team of the pair and keep the second.
        midlet.userScore[0] = 2;
        midlet.userScore[1] = 2;
        midlet.advancePlayoffs();
        assertEquals(1, scrollToEnd(midlet));
        assertEquals(-1, rowOf(midlet, pair[0]));
        assertTrue(rowOf(midlet, pair[1]) >= 0);
        // Each later advance halves the field to 4, 2 and then 1. After the fourth round the
        // winner screen shows and the saved playoffs are deleted.
        int[] left = {4, 2, 1};
        for (int round = 0; round < 3; round++) {
            assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_VIEW_SCREEN, midlet.menu.screen);
            midlet.advancePlayoffs();
            assertEquals(left[round], live(midlet));
        }
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.WINNER_SCREEN, midlet.menu.screen);
        assertFalse(Phone.exists("icehockey_playoffs"));
        assertFalse(midlet.hasPlayoffSave());
    }

    @Test
    public void continueAfterARestartLoadsTheSavedPlayoffs() throws Exception {
        Fly_IceHockeyCX65 midlet = playoffs(20);
        midlet.advancePlayoffs();
        byte[][] before = bracket(midlet);
        // restart ends the MIDlet and launches it again on the same in-memory stores, so only the
        // saved record carries the bracket over.
        midlet = Phone.restart();
        // Action 4 is Continue, which must restore team 20, stage 0 and the same bracket.
        Phone.startMenu(4);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.PLAYOFF_VIEW_SCREEN, midlet.menu.screen);
        assertEquals(20, midlet.menu.playoffTeam);
        assertEquals(0, Phone.get(midlet, "playoffStage"));
        assertTrue(Arrays.deepEquals(before, bracket(midlet)));
    }
}

/*
 * Checks the season mode end to end: the set-up and group screens driven by key presses, the daily
 * simulation in advanceSeason, the standings order, the save record and the play-off phase down to
 * the winner. Private state is read and written by name through Phone.get and Phone.set. This lets
 * the tests check seasonTeams (six groups of five team indices), seasonStats (one six-byte row per
 * team in the same layout), standings and bracket directly. The helpers season and
 * playByQuickCalculation let tests skip the set-up keys or finish the user's match quickly. The
 * helper saved opens record 1 of icehockey_season for reading from its start.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.BACK;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.CONFIRM;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.FIRE;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

import unnamed.HockeyCanvas;

public class SeasonTest {
    private static final byte GROUP_VIEW = Fly_IceHockeyCX65.MenuCanvas.GROUP_VIEW_SCREEN;

    private static byte[][] groups(Fly_IceHockeyCX65 midlet) throws Exception {
        return (byte[][]) Phone.get(midlet, "seasonTeams");
    }

    private static byte[][][] stats(Fly_IceHockeyCX65 midlet) throws Exception {
        return (byte[][][]) Phone.get(midlet, "seasonStats");
    }

    /**
     * Each call opens a fresh stream at the start of the record, so the first readInt on it always
     * gives the first field, the last day played.
     */
    private static DataInputStream saved() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(Phone.record("icehockey_season", 1)));
    }

    /** Starts a new season for a team without the keys. */
    private static Fly_IceHockeyCX65 season(int team) throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        // userTeam is written straight into the menu, so startSeason begins for that team without
        // going through the set-up screen.
        Phone.set(midlet.menu, "userTeam", team);
        midlet.startSeason();
        return midlet;
    }

    /** Plays the user's match from its set-up menu and ends it with Quick Calculation. */
    static void playByQuickCalculation(Fly_IceHockeyCX65 midlet) throws Exception {
        Phone.press(FIRE, UP, UP, UP, FIRE);
        HockeyCanvas match = Phone.hockey();
        Phone.awaitShown(match);
        // Once the match screen shows, this key sequence picks Quick Calculation, which the next
        // line checks as gameState 4.
        Phone.press(CONFIRM, UP, UP, UP, UP, DOWN, DOWN, CONFIRM);
        assertEquals(4, match.gameState);
        Thread.sleep(1000);
        Phone.press(FIRE);
        // Control must come back to the season menu before the caller goes on to check the
        // results.
        Phone.awaitShown(midlet.menu);
    }

    @Test
    public void aNewSeasonSimulatesARestDayPlaysTheUsersMatchAndSavesEachDay() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.startMenu(1);
        // A season saved by an earlier test brings the New Season warning first; confirming it
        // leads on to set-up, so the next assert holds either way.
        if (midlet.menu.screen == Fly_IceHockeyCX65.MenuCanvas.NEW_SEASON_SCREEN)
            Phone.press(CONFIRM);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SEASON_SETUP_SCREEN, midlet.menu.screen);
        // the fifth team of group A rests on the first day and plays the fourth on the second
        Phone.press(UP, UP, UP, UP, DOWN, DOWN, DOWN, DOWN, FIRE);
        int user = groups(midlet)[0][4];
        assertEquals(user, Phone.get(midlet.menu, "userTeam"));
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SEASON_INTRO_SCREEN, midlet.menu.screen);
        // The save already exists before any day is simulated, with -1 as the last day played.
        assertEquals(-1, saved().readInt());

        Phone.press(FIRE);
        assertEquals(GROUP_VIEW, midlet.menu.screen);
        // This FIRE simulates day 0, on which the user's team rests: its games-played column stays
        // 0, the fourth team of group A has played once, and the save now reads 0.
        Phone.press(FIRE);
        assertEquals(0, midlet.round);
        assertEquals(0, stats(midlet)[0][4][0]);
        assertEquals(1, stats(midlet)[0][3][0]);
        assertEquals(0, saved().readInt());

        assertEquals(GROUP_VIEW, midlet.menu.screen);
        // The next day pairs the user with the fourth team of group A, so the match set-up
        // receives those two teams in that order.
        assertArrayEquals(new int[]{user, groups(midlet)[0][3]}, (int[]) Phone.get(midlet.menu, "selectedTeams"));
        Phone.press(FIRE);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SEASON_MATCH_SETUP_SCREEN, midlet.menu.screen);
        playByQuickCalculation(midlet);
        assertEquals(GROUP_VIEW, midlet.menu.screen);
        assertEquals(1, midlet.round);
        // Column 0 counts games played, and columns 3 and 4 hold goals for and against, filled
        // here from the quick-calculation score.
        byte[] userRow = stats(midlet)[0][4];
        assertEquals(1, userRow[0]);
        assertEquals(midlet.userScore[0], userRow[3]);
        assertEquals(midlet.userScore[1], userRow[4]);
        assertEquals(1, saved().readInt());

        // with a season saved, New Season warns first; back keeps the save
        Phone.startMenu(1);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.NEW_SEASON_SCREEN, midlet.menu.screen);
        Phone.press(BACK);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.GAME_MENU_SCREEN, midlet.menu.screen);
        assertTrue(Phone.exists("icehockey_season"));
    }

    @Test
    public void continueAfterARestartLoadsTheSavedSeason() throws Exception {
        // Two days move round from -1 to 1; the stats reference is kept so it can be compared with
        // what the restarted midlet reads back.
        Fly_IceHockeyCX65 midlet = season(7);
        midlet.advanceSeason();
        midlet.advanceSeason();
        byte[][][] before = stats(midlet);
        midlet = Phone.restart();
        // Continue lands on the season intro with round, user team and every stats row restored
        // from the record.
        Phone.startMenu(2);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SEASON_INTRO_SCREEN, midlet.menu.screen);
        assertEquals(1, midlet.round);
        assertEquals(7, Phone.get(midlet.menu, "userTeam"));
        assertTrue(Arrays.deepEquals(before, stats(midlet)));
    }

    @Test
    public void standingsOrderByPointsThenGoalDifference() throws Exception {
        Fly_IceHockeyCX65 midlet = season(0);
        byte[][][] stats = stats(midlet);
        // Rows are set by hand so the ranking is plain: rows 1,2 and 0,0 both have 6 points but
        // goal differences of +3 and +1, row 4,1 has 4 points, and row 5,3 has 0 points at -9,
        // below the zero rows of the new season.
        stats[0][0] = new byte[]{2, 2, 0, 5, 4, 6};
        stats[1][2] = new byte[]{2, 2, 0, 7, 4, 6};
        stats[4][1] = new byte[]{2, 1, 0, 3, 3, 4};
        stats[5][3] = new byte[]{2, 0, 2, 0, 9, 0};
        midlet.computeStandings();
        byte[][] table = (byte[][]) Phone.get(midlet, "standings");
        byte[][] groups = groups(midlet);
        // Column 6 of a standings row holds the team index, and rank 0 is the top of the table.
        assertEquals(groups[1][2], table[0][6]);
        assertEquals(groups[0][0], table[1][6]);
        assertEquals(groups[4][1], table[2][6]);
        assertEquals(groups[5][3], table[29][6]);
    }

    @Test
    public void aSeasonDayRecordsResultsAndPointsAndSavesThem() throws Exception {
        int user = groups(Phone.start())[2][0];
        Fly_IceHockeyCX65 midlet = season(user);
        // userScore fixes the user's result for advanceSeason, since no match is played here.
        midlet.userScore[0] = 4;
        midlet.userScore[1] = 1;
        midlet.advanceSeason();
        byte[][][] stats = stats(midlet);
        for (byte[][] group : stats) {
            // On day 0 slot 4 of each group rests, and slots 0-1 and 2-3 meet with the even slot
            // at home. A win gives 3 points and a draw 1 each, and columns 1 and 2 count wins and
            // losses.
            assertEquals(0, group[4][0]);
            for (int a = 0; a < 4; a += 2) {
                byte[] home = group[a], guest = group[a + 1];
                assertEquals(1, home[0]);
                assertEquals(1, guest[0]);
                assertEquals(home[3], guest[4]);
                assertEquals(home[4], guest[3]);
                int[] points = home[3] > home[4] ? new int[]{3, 0} : home[3] < home[4] ? new int[]{0, 3} : new int[]{1, 1};
                assertEquals(points[0], home[5]);
                assertEquals(points[1], guest[5]);
                assertEquals(points[0] == 3 ? 1 : 0, home[1]);
                assertEquals(points[1] == 3 ? 1 : 0, home[2]);
            }
        }
        // Slot 0 is the home side, so the user's 4-1 lands there as 1 game, 1 win, 0 losses, 4
        // for, 1 against and 3 points.
        assertArrayEquals(new byte[]{1, 1, 0, 4, 1, 3}, stats[2][0]);

        // The record holds the last day played, then the user's team, then 30 six-byte rows in
        // group order.
        DataInputStream record = saved();
        assertEquals(0, record.readInt());
        assertEquals(user, record.readInt());
        for (byte[][] group : stats)
            for (byte[] row : group) {
                byte[] read = new byte[6];
                record.readFully(read);
                assertArrayEquals(row, read);
            }
    }

    @Test
    public void theSecondPhaseSeedsTheTableAndItsBestEightPerConferenceFillTheBracket() throws Exception {
        Fly_IceHockeyCX65 midlet = season(3);
        midlet.userScore[0] = 2;
        midlet.userScore[1] = 1;
        // Ten days finish the first phase, after which playoffTeams holds the team indices in
        // standings order.
        for (int day = 0; day < 10; day++)
            midlet.advanceSeason();
        byte[][] table = (byte[][]) Phone.get(midlet, "standings");
        // The clone keeps the seeding so the next phase can be checked not to change it.
        byte[] seeds = ((byte[]) Phone.get(midlet, "playoffTeams")).clone();
        for (int rank = 0; rank < 30; rank++)
            assertEquals(table[rank][6], seeds[rank]);

        // Days 10 to 16 make up the second phase, after which the standings are read again.
        for (int day = 10; day < 17; day++)
            midlet.advanceSeason();
        assertArrayEquals(seeds, (byte[]) Phone.get(midlet, "playoffTeams"));
        table = (byte[][]) Phone.get(midlet, "standings");
        byte[][] bracket = (byte[][]) Phone.get(midlet, "bracket");
        int[] filled = new int[2];
        // Walking the table from the top, the first eight teams of each conference fill bracket
        // rows from conference*8 upwards; for example, the best team of conference 1 sits in row
        // 8.
        for (byte[] row : table) {
            int conference = Fly_IceHockeyCX65.TEAM_GROUP[row[6]];
            if (filled[conference] < 8)
                assertEquals(row[6], bracket[conference * 8 + filled[conference]++][6]);
        }
        // six rows are drawn: the last of 16 comes into view at offset 10, of 8 at offset 2
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.FINALS_INTRO_SCREEN, midlet.menu.screen);
        // FIRE moves from the finals intro to the group view, which lists the bracket.
        Phone.press(FIRE);
        assertEquals(GROUP_VIEW, midlet.menu.screen);
        assertEquals(10, PlayoffsTest.scrollToEnd(midlet));
        // After one more day eight rows are listed, so scrolling stops at offset 2.
        midlet.advanceSeason();
        assertEquals(2, PlayoffsTest.scrollToEnd(midlet));

        for (int day = 18; day < 21; day++)
            midlet.advanceSeason();
        // Days 18 to 20 finish the play-offs. A bracket row still holding a team index of 0 or
        // more counts as live, and only the champion's row remains. Ending the season deletes its
        // save and clears seasonActive.
        int live = 0;
        for (byte[] row : bracket)
            live += row[6] >= 0 ? 1 : 0;
        assertEquals(1, live);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.WINNER_SCREEN, midlet.menu.screen);
        assertFalse(Phone.exists("icehockey_season"));
        assertFalse((Boolean) Phone.get(midlet, "seasonActive"));
    }
}

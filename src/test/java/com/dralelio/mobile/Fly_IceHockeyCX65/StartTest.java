/*
 * Tests start-up and the storage of team and option data in the record stores icehockey_teams and
 * icehockey_opt. A first start must reach the main menu and write 30 team records and both option
 * records. Later starts read saved teams back, a deleted team store is rebuilt from GameTexts, and
 * a deleted option store gets defaults written back. Tests that change shared data put the old
 * values back in finally so later tests start from the defaults.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameTexts;

public class StartTest {
    @Test
    public void startReachesMainMenuWithTeamsAndOptions() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.start();
        assertSame(midlet.menu, Phone.shown());
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN, midlet.menu.screen);
        assertEquals(2, Phone.get(midlet.menu, "splashIndex"));
        RecordStore teams = RecordStore.openRecordStore("icehockey_teams", false);
        assertEquals(30, teams.getNumRecords());
        teams.closeRecordStore();
        assertEquals(30, midlet.teamNames.length);
        // Record 1 of icehockey_opt holds options and record 2 holds extraOptions, byte for byte.
        assertArrayEquals(midlet.options, Phone.record("icehockey_opt", 1));
        assertArrayEquals(midlet.extraOptions, Phone.record("icehockey_opt", 2));
    }

    @Test
    public void laterStartsReadTheStoredTeamsBack() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        midlet.teamNames[5] = "Testland";
        midlet.playerRatings[5][2][1] = 42;
        midlet.saveTeams();
        try {
            midlet = Phone.restart();
            assertEquals("Testland", midlet.teamNames[5]);
            assertEquals(42, midlet.playerRatings[5][2][1]);
            // Player names are built from the country code, so renaming the team leaves them as
            // they were.
            assertEquals("RUS C", midlet.playerNames[5][1]);
        } finally {
            // Team 5 is put back and saved so later starts see the default name.
            midlet.teamNames[5] = "Russia";
            midlet.saveTeams();
        }
    }

    @Test
    public void generatedRostersGiveThirtyTeamsWithStrengthFromTheirRatings() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        // Without the store, loadTeams generates the rosters and writes all 30 records again.
        RecordStore.deleteRecordStore("icehockey_teams");
        midlet.loadTeams();
        assertEquals(30, RecordStore.openRecordStore("icehockey_teams", false).getNumRecords());
        for (int team = 0; team < 30; team++) {
            assertEquals(GameTexts.countryNames[team], midlet.teamNames[team]);
            assertEquals(GameTexts.countryCodes[team] + " G", midlet.playerNames[team][0]);
            int sum = 0;
            for (int player = 0; player < 6; player++)
                for (int rating = 0; rating < 5; rating++)
                    sum += midlet.playerRatings[team][player][rating];
            // Strength is the integer mean of 6 players times 5 ratings; for example, a sum of
            // 1500 gives 50.
            assertEquals(sum / 30, midlet.teamStrength[team]);
        }
    }

    @Test
    public void missingOptionsGetTheDefaultsWrittenBack() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        byte[] options = midlet.options, tactics = midlet.extraOptions;
        RecordStore.deleteRecordStore("icehockey_opt");
        try {
            midlet.loadOptions();
            // The defaults are nine option bytes with the first six set to 1, and four zero bytes
            // for extraOptions.
            assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 1, 0, 0, 0}, Phone.record("icehockey_opt", 1));
            assertArrayEquals(new byte[]{0, 0, 0, 0}, Phone.record("icehockey_opt", 2));
        } finally {
            midlet.options = options;
            midlet.extraOptions = tactics;
            midlet.saveOptions();
        }
    }
}

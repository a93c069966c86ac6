package com.dralelio.mobile.Fly_IceHockeyCX65;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesMainMenuWithTeamsAndOptions() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.start();
        assertTrue(Display.getDisplay(midlet).getCurrent() == midlet.menu);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN, midlet.menu.screen);
        assertEquals(30, midlet.teamNames.length);
        RecordStore teams = RecordStore.openRecordStore("icehockey_teams", false);
        assertEquals(30, teams.getNumRecords());
        teams.closeRecordStore();
        assertEquals(9, Phone.record("icehockey_opt", 1).length);
        assertEquals(4, Phone.record("icehockey_opt", 2).length);
    }
}

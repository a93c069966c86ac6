/*
 * Drives the Options submenus with key presses on the shared phone. Fire opens an entry, Left and
 * Right change the focused value, Fire saves the options to record 1 of the options store and
 * returns, and Back returns with the old values. Each test saves its original options in finally,
 * because every test shares the one record store.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.BACK;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.FIRE;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.LEFT;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.RIGHT;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {
    private static final byte OPTIONS = Fly_IceHockeyCX65.MenuCanvas.OPTIONS_SCREEN;

    /**
     * One Up comes before the Down presses that count to the entry. Entry 0 opens game options and
     * entry 1 opens sound options.
     */
    private static Fly_IceHockeyCX65 openOptions(int entry, byte screen) throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.openMain(1, OPTIONS);
        Phone.press(UP);
        for (int i = 0; i < entry; i++)
            Phone.press(DOWN);
        Phone.press(FIRE);
        assertEquals(screen, midlet.menu.screen);
        return midlet;
    }

    @Test
    public void gameOptionsChangeWithLeftAndRightConfirmSavesBackDrops() throws Exception {
        Fly_IceHockeyCX65 midlet = openOptions(0, Fly_IceHockeyCX65.MenuCanvas.GAME_OPTIONS_SCREEN);
        byte[] saved = midlet.options.clone();
        try {
            // Six Ups and then six Downs focus option 6, and Right steps it to the next of its
            // three values.
            Phone.press(UP, UP, UP, UP, UP, UP, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT);
            assertEquals((saved[6] + 1) % 3, midlet.options[6]);
            Phone.press(FIRE);
            assertEquals(OPTIONS, midlet.menu.screen);
            assertEquals((saved[6] + 1) % 3, Phone.record("icehockey_opt", 1)[6]);

            // Fire opens the screen again and six Ups focus option 0. Two Lefts over three values
            // equal one step forward, for example 0, then 2, then 1.
            Phone.press(FIRE, UP, UP, UP, UP, UP, UP, LEFT, LEFT);
            assertEquals((saved[0] + 1) % 3, midlet.options[0]);
            // Back gives up the edit, so neither the live option nor the stored record changes.
            Phone.press(BACK);
            assertEquals(OPTIONS, midlet.menu.screen);
            assertEquals(saved[0], midlet.options[0]);
            assertEquals(saved[0], Phone.record("icehockey_opt", 1)[0]);
        } finally {
            midlet.options = saved;
            midlet.saveOptions();
        }
    }

    @Test
    public void menuSoundChangeStartsOrStopsTheJingleAtOnce() throws Exception {
        Fly_IceHockeyCX65 midlet = openOptions(1, Fly_IceHockeyCX65.MenuCanvas.SOUND_OPTIONS_SCREEN);
        byte[] saved = midlet.options.clone();
        // Gives the menu jingle time to start before the sound option changes.
        Thread.sleep(500);
        try {
            // Up and then Right set the menu sound option to 1. If a jingle player exists, it must
            // already be stopped back to PREFETCHED.
            Phone.press(UP, RIGHT);
            assertEquals(1, midlet.options[7]);
            Player jingle = (Player) Phone.get(midlet, "musicPlayer");
            if (jingle != null)
                assertEquals(Player.PREFETCHED, jingle.getState());
            Phone.press(FIRE);
            assertEquals(OPTIONS, midlet.menu.screen);
            assertEquals(1, Phone.record("icehockey_opt", 1)[7]);

            // Left switches the sound back and a new player must start. Back then restores the
            // option to 1 and stops the jingle again.
            Phone.press(FIRE, LEFT);
            Phone.awaitNewSound(jingle);
            Phone.press(BACK);
            assertEquals(1, midlet.options[7]);
            assertEquals(Player.PREFETCHED, ((Player) Phone.get(midlet, "musicPlayer")).getState());
        } finally {
            midlet.options = saved;
            midlet.saveOptions();
        }
        // Once options are restored, the stored record must match them byte for byte.
        assertArrayEquals(saved, Phone.record("icehockey_opt", 1));
    }
}

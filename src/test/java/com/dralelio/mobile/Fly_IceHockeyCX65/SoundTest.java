package com.dralelio.mobile.Fly_IceHockeyCX65;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SoundTest {
    @Test
    public void eachSoundPlaysOnlyWhileItsOptionIsOn() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.mainMenu();
        // lets a jingle the menu started on showing settle first
        Thread.sleep(500);
        byte[] saved = midlet.options.clone();
        try {
            // track 0 is the jingle (menu sound), 1-5 horn, whistle, shot, pass and tackle (game sound)
            for (int track = 0; track < 6; track++) {
                int option = track == 0 ? 7 : 8;
                midlet.options[option] = 1;
                Object before = Phone.get(midlet, "musicPlayer");
                midlet.playSound(track);
                Thread.sleep(200);
                assertSame(before, Phone.get(midlet, "musicPlayer"));
                midlet.options[option] = 0;
                midlet.playSound(track);
                Phone.awaitNewSound(before);
            }
        } finally {
            midlet.options = saved;
            midlet.stopSound();
        }
    }
}

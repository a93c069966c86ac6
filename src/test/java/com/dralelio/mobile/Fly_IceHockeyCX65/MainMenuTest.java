/*
 * Checks the main menu's Exit, Help and About entries, and two helpers of the MIDlet, through the
 * one shared emulated phone that Phone starts. Each test moves the selection with key presses,
 * opens an entry and asserts on the menu canvas's fields, reading private ones by reflection. A
 * test that changes a stored option puts the old value back and saves it again, because every
 * later test runs on the same MIDlet and the same in-memory record stores.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.BACK;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.CONFIRM;
import static com.dralelio.mobile.Fly_IceHockeyCX65.Phone.DOWN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.GameTexts;

public class MainMenuTest {
    /**
     * Back presses are expected to end on this screen id.
     */
    private static final byte MAIN = Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN;

    @Test
    public void exitSlidesAwaySavesTheOptionsAndEndsTheMidlet() throws Exception {
        // Entry 4 is Exit; selectMain reaches it with Down presses from the current selection.
        Fly_IceHockeyCX65 midlet = Phone.selectMain(4);
        byte time = midlet.options[0];
        // Steps the time option one place through its three values, for example 2 becomes 0, so
        // the saved record has to differ from what was stored before.
        midlet.options[0] = (byte) ((time + 1) % 3);
        Phone.press(CONFIRM);
        // Confirm starts a slide-out instead of ending at once, so the test polls until the
        // instance is gone.
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.SLIDE_EXIT, Phone.get(midlet.menu, "slideState"));
        Phone.waitFor(() -> Fly_IceHockeyCX65.getInstance() == null);
        // Byte 0 of record 1 in the options store holds the changed value, so the exit path saved
        // the options before the MIDlet ended.
        assertEquals((time + 1) % 3, Phone.record("icehockey_opt", 1)[0]);
        // Relaunches on the same in-memory stores and saves the old time value, so later tests
        // start from the original options.
        midlet = Phone.launch();
        midlet.options[0] = time;
        midlet.saveOptions();
    }

    @Test
    public void helpOpensTheHelpMenuAndEachPageScrolls() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.openMain(2, Fly_IceHockeyCX65.MenuCanvas.HELP_MENU_SCREEN);
        Phone.press(CONFIRM);
        assertEquals(Fly_IceHockeyCX65.MenuCanvas.HELP_SCREEN, midlet.menu.screen);
        assertEquals(0, Phone.get(midlet.menu, "helpPage"));
        // Each Down scrolls the open page by one, so two presses give an offset of 2.
        Phone.press(DOWN, DOWN);
        assertEquals(2, Phone.get(midlet.menu, "scrollOffset"));
        // Back returns to the help menu, Down selects the next topic and Confirm opens it with the
        // scroll reset to 0.
        Phone.press(BACK, DOWN, CONFIRM);
        assertEquals(1, Phone.get(midlet.menu, "helpPage"));
        assertEquals(0, Phone.get(midlet.menu, "scrollOffset"));
        // The first Back leaves the page and the second leaves the help menu.
        Phone.press(BACK, BACK);
        assertEquals(MAIN, midlet.menu.screen);
    }

    @Test
    public void aboutShowsTheCompanyLines() throws Exception {
        // Entry 3 opens About, whose first info line is compared with a fixed string.
        Fly_IceHockeyCX65 midlet = Phone.openMain(3, Fly_IceHockeyCX65.MenuCanvas.ABOUT_SCREEN);
        assertEquals("Company: Example Games", midlet.menu.companyInfo[0]);
        Phone.press(BACK);
        assertEquals(MAIN, midlet.menu.screen);
    }

    @Test
    public void mapKeyReadsBackConfirmDigitsAndTheirExtraCodes() throws Exception {
        Fly_IceHockeyCX65 midlet = Phone.start();
        // An unknown key code such as -1 maps to 0.
        assertEquals(0, midlet.mapKey(-1));
        // Each key maps to the action at the same index: 2, 4, 6, 8 and 5 give the Canvas
        // directions and FIRE, and 1, 3, 7, 9, 0, # and * give the extra codes 101 to 107 in that
        // order.
        int[] keys = {'2', '4', '6', '8', '5', '1', '3', '7', '9', '0', '#', '*'};
        int[] actions = {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE, 101, 102, 103, 104, 105, 106, 107};
        for (int i = 0; i < keys.length; i++)
            assertEquals(actions[i], midlet.mapKey(keys[i]));
    }

    @Test
    public void wrapTextBreaksAtSpacesHyphensAndNewlines() throws Exception {
        Fly_IceHockeyCX65.MenuCanvas menu = Phone.start().menu;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        assertArrayEquals(new String[]{"one two"}, menu.wrapText("one two", font, 200));
        assertArrayEquals(new String[]{"one", "two"}, menu.wrapText("one\ntwo", font, 200));
        // A width just above "semi-" forces a break after the hyphen, and the hyphen stays on the
        // first line.
        int narrow = font.stringWidth("semi-") + 2;
        assertArrayEquals(new String[]{"semi-", "final"}, menu.wrapText("semi-final", font, narrow));
        // The long word gets a line of its own and keeps its trailing space, while "a" and "b" go
        // on the lines around it.
        String[] lines = menu.wrapText("a averyveryverylongword b", font, font.stringWidth("a b") + 2);
        assertEquals("averyveryverylongword ", lines[1]);
        // Trailing spaces are trimmed before measuring, so each wrapped line of the first help
        // text only has to fit its words inside 156 pixels.
        for (String line : menu.wrapText(GameTexts.helpTexts[0], font, 156))
            assertTrue(line, font.stringWidth(line.trim()) < 156);
    }
}

package com.dralelio.mobile.Fly_IceHockeyCX65;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.HockeyCanvas;

/**
 * Runs the game in MicroEmulator, in-process and headless with an in-memory record store, and
 * drives it with key presses on the canvas the game shows.
 */
public final class Phone {
    public static final int BACK = -1;
    public static final int CONFIRM = -4;
    public static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

    private static Fly_IceHockeyCX65 game;

    /** Starts the MIDlet once per test run and waits for the main menu to be ready. */
    public static synchronized Fly_IceHockeyCX65 start() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    Fly_IceHockeyCX65.class.getName()});
            game = awaitMenu();
        }
        return game;
    }

    /** Ends the running MIDlet the way Exit does and starts it again on the same record stores. */
    public static synchronized Fly_IceHockeyCX65 restart() throws Exception {
        start();
        Fly_IceHockeyCX65.exit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        game = awaitMenu();
        return game;
    }

    private static Fly_IceHockeyCX65 awaitMenu() throws Exception {
        waitFor(() -> Fly_IceHockeyCX65.getInstance() != null && Fly_IceHockeyCX65.getInstance().splashDone);
        Fly_IceHockeyCX65 midlet = Fly_IceHockeyCX65.getInstance();
        // any key skips a splash picture
        while ((Boolean) get(midlet.menu, "splashing"))
            midlet.menu.keyPressed(FIRE);
        waitFor(() -> (Byte) get(midlet.menu, "slideState") == Fly_IceHockeyCX65.MenuCanvas.SLIDE_READY);
        return midlet;
    }

    /** Leaves whatever screen is shown for a main menu that takes input. */
    public static Fly_IceHockeyCX65 mainMenu() throws Exception {
        Fly_IceHockeyCX65 midlet = start();
        if (midlet.gameStarted || Display.getDisplay(midlet).getCurrent() != midlet.menu)
            midlet.returnToMenu();
        else if (midlet.menu.screen != Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN)
            midlet.menu.setScreen(Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN);
        Display.getDisplay(midlet).setCurrent(midlet.menu);
        waitFor(() -> (Byte) get(midlet.menu, "slideState") == Fly_IceHockeyCX65.MenuCanvas.SLIDE_READY);
        return midlet;
    }

    /** Presses each key on the canvas that is shown at that moment. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            Displayable shown = Display.getDisplay(game).getCurrent();
            if (shown instanceof HockeyCanvas) {
                ((HockeyCanvas) shown).keyPressed(key);
                ((HockeyCanvas) shown).keyReleased(key);
            } else {
                ((Fly_IceHockeyCX65.MenuCanvas) shown).keyPressed(key);
            }
        }
    }

    /** Picks a main-menu entry and waits for the slide to reach its screen. */
    public static void openMain(int entry, byte screen) throws Exception {
        mainMenu();
        set(game.menu, "mainSelection", entry);
        press(CONFIRM);
        waitFor(() -> game.menu.screen == screen);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    public static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static boolean exists(String store) {
        try {
            RecordStore.openRecordStore(store, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }
}

package com.dralelio.mobile.Fly_IceHockeyCX65;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.HockeyCanvas;

/**
 * Runs the game in MicroEmulator, in-process and headless with an in-memory record store, and
 * drives it with key presses on the canvas the game shows. All tests share one phone.
 */
public final class Phone {
    public static final int BACK = -1;
    public static final int CONFIRM = -4;
    public static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

    private static Fly_IceHockeyCX65 midlet;

    /** Starts the MIDlet once per test run and waits for the main menu to take input. */
    public static synchronized Fly_IceHockeyCX65 start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    Fly_IceHockeyCX65.class.getName()});
            awaitMenu();
        }
        return midlet;
    }

    /** Starts the MIDlet again after it ended, on the same record stores. */
    public static Fly_IceHockeyCX65 launch() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitMenu();
    }

    public static Fly_IceHockeyCX65 restart() throws Exception {
        mainMenu();
        Fly_IceHockeyCX65.exit();
        return launch();
    }

    private static Fly_IceHockeyCX65 awaitMenu() throws Exception {
        waitFor(() -> Fly_IceHockeyCX65.getInstance() != null && Fly_IceHockeyCX65.getInstance().splashDone);
        midlet = Fly_IceHockeyCX65.getInstance();
        // any key skips a splash picture
        while ((Boolean) get(midlet.menu, "splashing"))
            midlet.menu.keyPressed(FIRE);
        waitFor(() -> (Byte) get(midlet.menu, "slideState") == Fly_IceHockeyCX65.MenuCanvas.SLIDE_READY);
        return midlet;
    }

    /** Leaves whatever is shown for a main menu that takes input. */
    public static Fly_IceHockeyCX65 mainMenu() throws Exception {
        start();
        hockey().stopThread();
        if (shown() != midlet.menu || midlet.menu.screen != Fly_IceHockeyCX65.MenuCanvas.MAIN_SCREEN)
            midlet.returnToMenu();
        waitFor(() -> (Byte) get(midlet.menu, "slideState") == Fly_IceHockeyCX65.MenuCanvas.SLIDE_READY);
        return midlet;
    }

    /** Moves the main-menu selection to an entry with the keys. */
    public static Fly_IceHockeyCX65 selectMain(int entry) throws Exception {
        mainMenu();
        while ((Integer) get(midlet.menu, "mainSelection") != entry)
            press(DOWN);
        return midlet;
    }

    /** Opens a main-menu entry and waits for the slide to show its screen. */
    public static Fly_IceHockeyCX65 openMain(int entry, byte screen) throws Exception {
        selectMain(entry);
        press(CONFIRM);
        waitFor(() -> midlet.menu.screen == screen);
        // the slide thread still runs one frame after it shows the screen; a key that starts a
        // new slide before then would keep it alive beside the new one
        Thread.sleep(100);
        return midlet;
    }

    /** Picks a Start Game entry by its action code (0 quick match ... 5 shootout). */
    public static Fly_IceHockeyCX65 startMenu(int action) throws Exception {
        openMain(0, Fly_IceHockeyCX65.MenuCanvas.GAME_MENU_SCREEN);
        press(UP, UP, UP, UP, UP);
        while (((int[]) get(midlet.menu, "startMenuActions"))[(Integer) get(midlet.menu, "gameSelection")] != action)
            press(DOWN);
        press(CONFIRM);
        return midlet;
    }

    public static HockeyCanvas hockey() throws Exception {
        return (HockeyCanvas) get(start(), "game");
    }

    public static Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits for the display to show a canvas; MicroEmulator switches it on its own thread. */
    public static void awaitShown(Displayable canvas) throws Exception {
        waitFor(() -> shown() == canvas);
    }

    /** Presses and releases each key on the canvas shown at that moment. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            Displayable canvas = shown();
            if (canvas instanceof HockeyCanvas) {
                ((HockeyCanvas) canvas).keyPressed(key);
                ((HockeyCanvas) canvas).keyReleased(key);
            } else {
                ((Fly_IceHockeyCX65.MenuCanvas) canvas).keyPressed(key);
            }
        }
    }

    /** Waits until a player other than the one given has started playing. */
    public static void awaitNewSound(Object before) throws Exception {
        waitFor(() -> {
            Player player = (Player) get(midlet, "musicPlayer");
            return player != null && player != before && player.getState() == Player.STARTED;
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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

/*
 * Runs an ice-hockey game as a MIDlet. A loading canvas builds the match canvas, the menu canvas
 * and a bitmap font, and loads options and teams from record stores; from then on the menu canvas
 * drives everything from key presses. From the menu the user starts a quick match, a shootout, a
 * standalone 16-team playoff, or a season of ten group days, seven second-phase days and four
 * knockout rounds. The MIDlet holds the competition state that both canvases read, and
 * advanceSeason and advancePlayoffs give other teams' games random scores, save to a record store
 * and show the next screen. Sounds load on short threads ordered by a request counter.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;
import unnamed.HockeyCanvas;
import unnamed.GameTexts;

/**
 * Single MIDlet object: the constructor stores it in the static instance field, so the inner
 * canvases, the loader thread and exit() reach it through getInstance() rather than holding their
 * own reference.
 */
public class Fly_IceHockeyCX65 extends MIDlet {
    public byte mode = 0;

    /**
     * Current choice for each entry of optionNames, stored as an index into the matching row of
     * optionValues, so 0 always means the first label of that row. loadOptions replaces this array
     * with record 1 of the options store, so its length follows whatever was saved there.
     */
    public byte[] options = new byte[9];

    /**
     * Labels of the nine options. optionNames, optionValues and options share one index. The last
     * two entries are the sound settings shown on the sound screen, and the first seven appear on
     * the game options screen, which is why both screens count from the end of this array.
     */
    private String[] optionNames = new String[]{
            "Time",
            "Penalties",
            "2 min behav.",
            "2 line pass",
            "Offside",
            "Icing",
            "Difficulty",
            "Sound menu",
            "Sound game"};

    /**
     * Display labels per option; the length of each row is how many values LEFT and RIGHT cycle
     * through before wrapping. For the two sound rows index 0 is "On", which is why isSoundMenuOn
     * and isSoundGameOn test for 0 rather than 1.
     */
    private String[][] optionValues = new String[][]{
            {"1", "3", "5"},
            {"1", "2", "3", "4", "5"},
            {"full length", "until goal"},
            {"On", "Off"},
            {"On", "Off"},
            {"On", "Off"},
            {"Easy", "Medium", "Hard"},
            {"On", "Off"},
            {"On", "Off"}};

    /**
     * Options shown on the rules screen. Entry i of ruleNames is edited through
     * options[ruleOptionIndex[i]], so these two arrays must keep the same length and the same
     * order, or a label would edit the wrong option.
     */
    private String[] ruleNames = new String[]{
            "Time",
            "Difficulty",
            "2 line pass",
            "Offside",
            "Icing"
    };

    /**
     * Position in options for each rule: Time is options[0], Difficulty options[6], and the three
     * On/Off rules are options[3] to options[5].
     */
    private int[] ruleOptionIndex = new int[]{
            0,
            6,
            3,
            4,
            5
    };

    /**
     * Goal counts offered on the shootout screen. menu.shootoutIndex picks one and starts at index
     * 2, so a fresh menu offers 10 goals.
     */
    private int[] shootoutLengths = new int[]{3, 5, 10, 25};

    /**
     * Ten regular-season days for a group of five. Each pair holds 1-based slots into one row of
     * seasonTeams, the first slot being the home side. Each day has two games and one resting
     * slot, and over the ten days every pair of slots meets twice with home and guest swapped, so
     * each team plays eight games.
     */
    public static final byte[][][] SEASON_SCHEDULE = new byte[][][]{
            {{1, 2}, {3, 4}},
            {{2, 3}, {5, 4}},
            {{3, 1}, {2, 5}},
            {{1, 4}, {3, 5}},
            {{5, 1}, {4, 2}},
            {{2, 1}, {4, 3}},
            {{3, 2}, {4, 5}},
            {{1, 3}, {5, 2}},
            {{4, 1}, {5, 3}},
            {{1, 5}, {2, 4}}
    };

    /**
     * Seven second-phase days. The numbers are 1-based ranks into playoffTeams, the order of all
     * 30 teams after the regular season, so 1 is the team that led the standings then. A day holds
     * twelve or thirteen games, and paired ranks are never more than three apart.
     */
    public static final byte[][][] PLAYOFF_SCHEDULE = new byte[][][]{
            {{1, 4}, {2, 3}, {5, 7}, {8, 11}, {9, 10}, {12, 14}, {15, 18}, {16, 17}, {19, 21}, {22, 25}, {23, 24},
                    {26, 28}, {29, 30}},
            {{1, 3}, {2, 4},
                    {5, 8}, {6, 7}, {9, 11}, {12, 15}, {13, 14}, {16, 18},
                    {19, 22}, {20, 21}, {23, 25}, {26, 29}, {27, 28}},
            {{2, 5}, {3, 4}, {6, 8}, {9, 12}, {10, 11}, {13, 15}, {16, 19}, {17, 18}, {20, 22}, {23, 26}, {24, 25},
                    {27, 29}, {28, 30}},
            {{1, 2}, {3, 5}, {6, 9}, {7, 8}, {10, 12}, {13, 16}, {14, 15}, {17, 19}, {20, 23}, {21, 22}, {24, 26},
                    {27, 30}, {28, 29}},
            {{1, 2}, {3, 6}, {4, 5}, {7, 9}, {10, 13}, {11, 12}, {14, 16}, {17, 20}, {18, 19}, {21, 23}, {24, 27},
                    {25, 26}, {28, 30}},
            {{1, 2}, {4, 6}, {7, 10}, {8, 9}, {11, 13}, {14, 17}, {15, 16}, {18, 20}, {21, 24}, {22, 23}, {25, 27},
                    {29, 30}},
            {{1, 3}, {4, 7}, {5, 6}, {8, 10}, {11, 14}, {12, 13}, {15, 17}, {18, 21}, {19, 20}, {22, 24}, {25, 28},
                    {26, 27}, {29, 30}}
    };

    /**
     * Set by the constructor and cleared by exit(); getInstance() returns it to code that has no
     * reference to the MIDlet, and after exit() it returns null.
     */
    private static Fly_IceHockeyCX65 instance;

    /**
     * Match canvas, created by the splash loader thread. keyPressed hands it the selected teams
     * and side values and then makes it the current display to start a match.
     */
    private HockeyCanvas game;

    /**
     * Menu canvas, created by the splash loader. Besides drawing, it holds user choices such as
     * userTeam, playoffTeam, selectedTeams and shootoutIndex, which the season and playoff code
     * here read and write.
     */
    public MenuCanvas menu;

    /**
     * Created by the loader after the menu. The menu uses it for the group selector bar and the
     * "Goals" heading of the season bracket.
     */
    public BitmapFont bitmapFont;
    // Season data
    private byte[][] seasonTeams;    // six groups of five teams
    /**
     * Per group and slot, six counters in the column order also used by bracket: games, wins,
     * losses, goals for, goals against, points. Entry [g][s] belongs to team seasonTeams[g][s],
     * and the second phase adds to the same counters, so totals cover both phases.
     */
    private byte[][][] seasonStats;
    /**
     * Team numbers of each TEAM_GROUP side in ascending order, filled by initSeasonData.
     */
    private byte[][] groupMembers;
    /**
     * All 30 teams with the six seasonStats counters plus the team number in column 6.
     * computeStandings sorts it so row 0 is the leader; it is rebuilt from seasonStats and is not
     * part of the save.
     */
    private byte[][] standings;
    /**
     * Team order frozen after the last regular-season day: playoffTeams[r] is the team ranked r +
     * 1 at that point, and PLAYOFF_SCHEDULE refers to these ranks for the whole second phase.
     */
    private byte[] playoffTeams;
    /**
     * True while a season save exists. It decides whether the start menu offers Continue for a
     * season and whether New Season first asks for confirmation.
     */
    private boolean seasonActive;
    /**
     * Set by loadSeason so the next season screen opens on the phase intro. setScreen clears it
     * whenever any of the three intro screens is shown.
     */
    private boolean resumed = false;
    /**
     * Playoff counterpart of seasonActive: true while a standalone playoff save exists, which adds
     * a Continue entry and a confirmation step to the start menu.
     */
    private boolean playoffSaved;
    public int round;    // -1 before the first day, then season days, second phase days and the four playoff rounds
    private byte[][] bracket;    // 0 games, 1 wins, 2 losses, 3 goals for, 4 goals against, 5 points, 6 team (-1 if out)
    /**
     * Index of the last standalone playoff round already played, -1 before the first.
     * showPlayoffScreen shows round playoffStage + 1 and treats 4 as finished.
     */
    private int playoffStage;
    /**
     * Team data indexed by team number 0 to 29: name, strength (the average of the 30 player
     * ratings when generated), and for six players a name and five ratings, loaded or generated by
     * loadTeams.
     */
    public String[] teamNames;
    public byte[] teamStrength;
    public byte[][][] playerRatings;
    public String[][] playerNames;

    // result of the match played by the user
    public byte[] userScore = new byte[2];
    /**
     * Whether the user's team is selectedTeams[0] in the pending match; keyPressed uses it to
     * order the side values passed to the match canvas and passes it along.
     */
    public boolean userIsHome;
    /**
     * Mark which competition the pending user match belongs to: season screens set seasonFlag, the
     * standalone playoff screen sets playoffFlag, and a quick match clears both.
     */
    public boolean seasonFlag;
    public boolean playoffFlag;
    /**
     * Tactics levels 0 to 2 for Attack, Midfield, Defence and Power Play, kept as record 2 of the
     * options store and shown to the user as 1 to 3.
     */
    public byte[] extraOptions = new byte[4];

    /**
     * Goal count of the chosen shootout length; for example shootoutIndex 0 gives 3 and the
     * default index 2 gives 10.
     */
    public int getShootoutGoals() {
        return shootoutLengths[menu.shootoutIndex];
    }

    /**
     * MIDI resources under /sounds/. playSound's track argument indexes this array: track 0 is the
     * menu jingle and every other track is a game effect.
     */
    private static final String[] SOUND_FILES = new String[]{"jingle.mid", "horn.mid", "whistle.mid",
            "shoot.mid", "pass.mid", "tackle.mid"};

    /**
     * Player of the sound now playing or last played. It is replaced by each playSound loader, and
     * every access to it is synchronized on the MIDlet.
     */
    private Player musicPlayer;
    /**
     * Counts playSound and stopSound calls. A loader thread plays only while no later call has
     * come, and loaders run one at a time, so no player is left running unreferenced.
     */
    private int soundRequest;

    /**
     * Plays track 0, which playSound loops until another sound or stopSound replaces it.
     */
    public void playJingle() {
        playSound(0);
    }

    /**
     * Starts track on a new thread so loading MIDI does not block the caller. Track 0 plays only
     * when menu sound is on and other tracks only when game sound is on; otherwise nothing happens
     * and soundRequest is left unchanged.
     */
    public void playSound(final int track) {
        if ((track == 0 && isSoundMenuOn()) || (track > 0 && isSoundGameOn())) {
            // Each call takes a ticket number, and the thread below only goes ahead if no
            // playSound or stopSound has come since. Example: two quick calls get 5 and 6; the
            // thread holding 5 finds soundRequest at 6 and returns without touching the player.
            final int request = ++soundRequest;
            new Thread() {
                public void run() {
                    // Locking the MIDlet serializes loaders with each other and with the
                    // synchronized stopSound, so stopping, releasing and replacing musicPlayer
                    // happen as one step.
                    synchronized (Fly_IceHockeyCX65.this) {
                        if (request != soundRequest)
                            return;
                        try {
                            // Releases the previous player before creating a new one. On the very
                            // first call musicPlayer is null; the exception this throws is caught
                            // and ignored like any other failure here.
                            musicPlayer.stop();
                            musicPlayer.deallocate();
                            musicPlayer = null;
                        } catch (Exception e) {
                        }
                        try {
                            InputStream is = getClass().getResourceAsStream("/sounds/" + SOUND_FILES[track]);
                            musicPlayer = Manager.createPlayer(is, "audio/midi");
                            // A loop count of 1 plays an effect once; the jingle is then set to
                            // -1, which makes the player repeat until it is stopped.
                            musicPlayer.setLoopCount(1);
                            if (track == 0)
                                musicPlayer.setLoopCount(-1);
                            musicPlayer.realize();
                        } catch (Exception e) {
                        }
                        // The jingle is set to level 50 of the 0 to 100 volume range after
                        // realize, when the control is available; effects keep the player's
                        // default level.
                        if (track == 0) {
                            try {
                                ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(50);
                            } catch (Exception e) {
                            }
                        }
                        try {
                            // A failure in any step above leaves musicPlayer null or not realized,
                            // and the failing start is ignored, so a missing or broken sound file
                            // simply plays nothing.
                            musicPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Only stops playback; the player is released by the next playSound. A sound still loading
     * does not start.
     */
    public synchronized void stopSound() {
        // Bumping the counter invalidates the tickets of loaders still waiting for the lock, so a
        // sound requested just before this call never starts.
        soundRequest++;
        try {
            musicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Begins a standalone playoff for menu.playoffTeam: draws the bracket, marks no round played,
     * saves at once so the start menu offers Continue, then shows the first round.
     */
    public void startPlayoffs() {
        buildBracket();
        playoffStage = -1;
        savePlayoffs();
        showPlayoffScreen();
    }

    /**
     * Begins a season for menu.userTeam: fresh tables, round -1 meaning no day played, an
     * immediate save so Continue is offered, then the screen for day 1.
     */
    public void startSeason() {
        initSeasonData();
        round = -1;
        saveSeason();
        showSeasonScreen();
    }

    /**
     * Fills the 16 bracket rows with team numbers: rows 0 to 7 take teams whose TEAM_GROUP value
     * is 0, rows 8 to 15 teams whose value is 1. The playoff team goes first into a random row of
     * its own half, then every other row is filled by drawing random teams until one fits.
     */
    public void buildBracket() {
        bracket = new byte[16][7];
        for (int i = 0; i < bracket.length; i++) {
            bracket[i][6] = -1;
        }
        // Example: a playoff team whose TEAM_GROUP value is 1 lands in row 8 plus a random 0 to 7,
        // so somewhere in rows 8 to 15.
        bracket[TEAM_GROUP[menu.playoffTeam] * 8 + Math.abs(random.nextInt() % 8)][6] = (byte) menu.playoffTeam;
        for (int i = 0; i < bracket.length; i++) {
            // Rejection sampling: keep drawing from all 30 teams until one belongs to this row's
            // half, is not the playoff team and does not appear in an earlier row. The playoff
            // team's own row is passed over because its column 6 is no longer -1.
            while (bracket[i][6] == -1) {
                // Math.abs of the remainder gives 0 to 29, one of the 30 team numbers.
                int j = Math.abs(random.nextInt() % 30);
                if (TEAM_GROUP[j] == i / 8 && j != menu.playoffTeam) {
                    boolean b = false;
                    for (int k = 0; k < i; k++) {
                        if (bracket[k][6] == j)
                            b = true;
                    }
                    if (!b)
                        bracket[i][6] = (byte) j;
                }
            }
        }
    }

    /**
     * Allocates empty season tables and an empty bracket. loadSeason and loadPlayoffs call it
     * before reading a save, so every array has the size the reader fills. seasonTeams is left as
     * the splash loader built it.
     */
    public void initSeasonData() {
        seasonStats = new byte[6][5][6];
        standings = new byte[30][7];
        playoffTeams = new byte[30];

        // Each side holds half of TEAM_GROUP; row i lists the team numbers whose value is i, in
        // ascending order. The inner while skips numbers of the other side, so the table needs as
        // many 0 entries as 1 entries for j to stay inside it.
        groupMembers = new byte[2][TEAM_GROUP.length / 2];
        for (int i = 0; i < groupMembers.length; i++) {
            for (int j = 0, k = 0; k < groupMembers[i].length; k++, j++) {
                while (TEAM_GROUP[j] != i)
                    j++;
                groupMembers[i][k] = (byte) j;
            }
        }
        // Column 6 of -1 marks a bracket row with no team; every pairing loop and every bracket
        // list skips such rows.
        bracket = new byte[16][7];
        for (int i = 0; i < bracket.length; i++) {
            bracket[i][6] = -1;
        }
    }

    /**
     * Shows round playoffStage + 1. It walks the live bracket rows in pairs, and if the playoff
     * team is in a pair those two teams become selectedTeams; otherwise both stay -1, which tells
     * keyPressed to simulate the round instead of opening the match setup.
     */
    public void showPlayoffScreen() {
        int stage = playoffStage + 1;

        if (stage < 4) {
            menu.selectedTeams[0] = -1;
            menu.selectedTeams[1] = -1;
            // Pairs are taken in row order: the inner scan takes the first two live rows at or
            // after i and moves i past the second. Live rows 0, 3, 5 and 6 give the pairs (0, 3)
            // and (5, 6). The bound bracket.length / ((stage + 1) * 2) is 8 pairs in round 0 and 4
            // in round 1.
            for (int i = 0, k = 0; k < bracket.length / ((stage + 1) * 2); k++) {
                byte a = -1;
                byte b = -1;
                for (int j = i; j < bracket.length; j++) {
                    if (bracket[j][6] >= 0) {
                        if (a == -1) {
                            a = bracket[j][6];
                            i = j + 1;
                        } else if (b == -1) {
                            b = bracket[j][6];
                            i = j + 1;
                        }
                    }
                }
                // The team from the earlier row is a, which is shown first and counts as home; the
                // user is home only when the playoff team is a.
                if (a == menu.playoffTeam || b == menu.playoffTeam) {
                    menu.selectedTeams[0] = a;
                    menu.selectedTeams[1] = b;

                    // flags for the match the user plays
                    if (a == menu.playoffTeam)
                        userIsHome = true;
                    else
                        userIsHome = false;
                    seasonFlag = false;
                    playoffFlag = true;

                    menu.setScreen(MenuCanvas.PLAYOFF_VIEW_SCREEN);
                    Display.getDisplay(this).setCurrent(menu);
                    return;
                }
            }
            menu.setScreen(MenuCanvas.PLAYOFF_VIEW_SCREEN);
            Display.getDisplay(this).setCurrent(menu);
        } else {
            // After the fourth round only the champion's row is live. The winner screen shows it,
            // and the playoff save is deleted so the start menu stops offering Continue.
            menu.setScreen(MenuCanvas.WINNER_SCREEN);
            playoffSaved = false;
            try {
                RecordStore.deleteRecordStore("icehockey_playoffs");
            } catch (Exception e) {
            }
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    /**
     * Shows the next season day, this.round + 1, and finds the user's match in it. Days 0 to 9
     * apply SEASON_SCHEDULE to every group, days 10 to 16 apply PLAYOFF_SCHEDULE to the rank list,
     * and days 17 to 20 pair live bracket rows. If the user plays, selectedTeams holds both teams;
     * if not, they stay -1 and FIRE on the table simulates the day.
     */
    public void showSeasonScreen() {
        int round = this.round + 1;
        int i, j, k, l;
        byte a, b;

        // 21 days in all: 10 group days, 7 second-phase days and 4 knockout rounds.
        if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length + 4) {
            menu.selectedTeams[0] = -1;
            menu.selectedTeams[1] = -1;
            if (round < SEASON_SCHEDULE.length) // regular season play
            {
                menu.seasonView = true;
                for (j = 0; j < seasonStats.length; j++) {
                    for (k = 0; k < 2; k++) {
                        // Schedule slots are 1-based, hence the - 1. All six groups play the same
                        // slot pairs on the same day, so the scan checks each group for the user's
                        // team.
                        i = SEASON_SCHEDULE[round][k][0] - 1;
                        l = SEASON_SCHEDULE[round][k][1] - 1;
                        if (seasonTeams[j][i] == menu.userTeam || seasonTeams[j][l] == menu.userTeam) {
                            menu.selectedTeams[0] = seasonTeams[j][i];
                            menu.selectedTeams[1] = seasonTeams[j][l];

                            if (seasonTeams[j][i] == menu.userTeam)
                                userIsHome = true;
                            else
                                userIsHome = false;
                            seasonFlag = true;
                            playoffFlag = false;

                            // The intro screen appears on the first day of the phase and after a
                            // resume; on any other day the table comes up directly.
                            if (round == 0 || resumed)
                                menu.setScreen(MenuCanvas.SEASON_INTRO_SCREEN);
                            else
                                menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                            Display.getDisplay(this).setCurrent(menu);
                            return;
                        }
                    }
                }
                if (round == 0 || resumed)
                    menu.setScreen(MenuCanvas.SEASON_INTRO_SCREEN);
                else
                    menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                Display.getDisplay(this).setCurrent(menu);
            } else if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length) // second phase
            {
                menu.seasonView = false;

                // Day within the second phase: round 10 is day 0 and round 16 is day 6.
                int j2 = round - SEASON_SCHEDULE.length;

                for (k = 0; k < PLAYOFF_SCHEDULE[j2].length; k++) {
                    // Ranks from the schedule become team numbers through playoffTeams; pair {1,
                    // 4} means the first and fourth ranked teams of the regular season.
                    a = playoffTeams[PLAYOFF_SCHEDULE[j2][k][0] - 1];
                    b = playoffTeams[PLAYOFF_SCHEDULE[j2][k][1] - 1];

                    if (a == menu.userTeam || b == menu.userTeam) {
                        menu.selectedTeams[0] = a;
                        menu.selectedTeams[1] = b;

                        if (menu.selectedTeams[0] == menu.userTeam)
                            userIsHome = true;
                        else
                            userIsHome = false;
                        seasonFlag = true;
                        playoffFlag = false;

                        if (round == SEASON_SCHEDULE.length || resumed)
                            menu.setScreen(MenuCanvas.CONFERENCE_INTRO_SCREEN);
                        else
                            menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                        Display.getDisplay(this).setCurrent(menu);
                        return;
                    }
                }
                if (round == SEASON_SCHEDULE.length || resumed)
                    menu.setScreen(MenuCanvas.CONFERENCE_INTRO_SCREEN);
                else
                    menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                Display.getDisplay(this).setCurrent(menu);
            } else // playoffs
            {
                int i2 = 0;
                // Live pairs per knockout round: 16 teams give 8 games, then 4, 2 and the final.
                int[] matchesPerRound = new int[]{8, 4, 2, 1};

                // Knockout round index: the first knockout day, 17, gives 0.
                int k2 = round - (SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length);
                for (k = 0; k < matchesPerRound[k2]; k++) {
                    byte a2 = -1;
                    byte b2 = -1;
                    for (j = i2; j < bracket.length; j++) {
                        if (bracket[j][6] >= 0) {
                            if (a2 == -1) {
                                a2 = bracket[j][6];
                                i2 = j + 1;
                            } else if (b2 == -1) {
                                b2 = bracket[j][6];
                                i2 = j + 1;
                            }
                        }
                    }
                    if (a2 == menu.userTeam || b2 == menu.userTeam) {
                        menu.selectedTeams[0] = a2;
                        menu.selectedTeams[1] = b2;

                        if (a2 == menu.userTeam)
                            userIsHome = true;
                        else
                            userIsHome = false;
                        seasonFlag = true;
                        playoffFlag = false;

                        if (round == SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length || resumed)
                            menu.setScreen(MenuCanvas.FINALS_INTRO_SCREEN);
                        else
                            menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                        Display.getDisplay(this).setCurrent(menu);
                        return;
                    }
                }
                if (round == SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length || resumed)
                    menu.setScreen(MenuCanvas.FINALS_INTRO_SCREEN);
                else
                    menu.setScreen(MenuCanvas.GROUP_VIEW_SCREEN);
                Display.getDisplay(this).setCurrent(menu);
            }
        } else {
            // Past day 20 the season is over: its save is deleted, seasonActive is cleared, and
            // the winner screen shows the last live bracket row.
            try {
                RecordStore.deleteRecordStore("icehockey_season");
            } catch (Exception e) {
            }
            seasonActive = false;

            menu.setScreen(MenuCanvas.WINNER_SCREEN);
            Display.getDisplay(this).setCurrent(menu);
        }
    }

    /**
     * Plays one standalone playoff round. For each live pair it uses the user's score when the
     * playoff team is involved and random goals otherwise, updates games, goals, wins and points,
     * and knocks the loser out by setting its column 6 to -1. Then it saves and shows the next
     * round, or the winner once playoffStage has reached 3.
     */
    public void advancePlayoffs() {
        int a, b, team1, team2, gamePts;
        int i, j, k;
        int[] matchesPerRound = new int[]{8, 4, 2, 1};

        // Once the final has been played nothing more is scored; the save and screen below still
        // run, and the screen then shows the winner.
        if (playoffStage < 3) {
            playoffStage++;
            // Same pairing walk as showPlayoffScreen. Removing a loser inside this loop does not
            // disturb the walk, because that row lies before i.
            for (i = 0, k = 0; k < matchesPerRound[playoffStage]; k++) {
                byte a2 = -1;
                byte b2 = -1;
                for (j = i; j < bracket.length; j++) {
                    if (bracket[j][6] >= 0) {
                        if (a2 == -1) {
                            a2 = bracket[j][6];
                            i = j + 1;
                        } else if (b2 == -1) {
                            b2 = bracket[j][6];
                            i = j + 1;
                        }
                    }
                }
                // Counts the game for both teams. Teams are found by their number in column 6
                // because a pair is held by team, not by row.
                for (j = 0; j < bracket.length; j++) {
                    if (bracket[j][6] == a2)
                        bracket[j][0]++;
                    if (bracket[j][6] == b2)
                        bracket[j][0]++;
                }
                a = 0;
                b = 0;
                if (a2 == menu.playoffTeam || b2 == menu.playoffTeam) {
                    a = userScore[0];
                    b = userScore[1];
                } else {
                    // Goals are random below a tenth of the team's strength: strength 84 gives 0
                    // to 7. A knockout game cannot end level, so equal random scores give the
                    // first team one extra goal.
                    a = Math.abs(random.nextInt() % (teamStrength[a2] / 10));
                    b = Math.abs(random.nextInt() % (teamStrength[b2] / 10));
                    if (a == b)
                        a++;
                }
                for (j = 0; j < bracket.length; j++) {
                    if (bracket[j][6] == a2) {
                        bracket[j][3] += a;
                        bracket[j][4] += b;
                    }
                    if (bracket[j][6] == b2) {
                        bracket[j][3] += b;
                        bracket[j][4] += a;
                    }
                }
                if (a > b) {
                    team1 = a2;
                    team2 = b2;
                    gamePts = 3;
                } else {
                    team1 = b2;
                    team2 = a2;
                    gamePts = 3;
                }
                // The winner gets a win and gamePts points; the loser gets a loss and its row
                // stops being live, which is what removes it from every later round and list.
                for (j = 0; j < bracket.length; j++) {
                    if (bracket[j][6] == team1) {
                        bracket[j][1]++;
                        bracket[j][5] += gamePts;
                    }
                    if (bracket[j][6] == team2) {
                        bracket[j][2]++;
                        bracket[j][6] = -1;
                    }
                }
            }
        }

        savePlayoffs();
        showPlayoffScreen();
    }

    /**
     * Plays the next season day and moves round on. Group days score every group's two games,
     * second-phase days score the ranked pairs into the same seasonStats, and knockout days work
     * like advancePlayoffs on the shared bracket with the user's team. Afterwards standings are
     * rebuilt, the rank list is frozen after day 9, the bracket is seeded after day 16, and the
     * state is saved before the next screen shows.
     */
    public void advanceSeason() {
        int i, j, k, l, m, k1;
        int a, b, team1, team2, gamePts;

        // round stops at 20, the final; a later call only recomputes, saves and shows the season's
        // end.
        if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length + 4 - 1) {
            round++;
            if (round < SEASON_SCHEDULE.length) // regular season play
            {
                for (j = 0; j < seasonStats.length; j++) {
                    for (k = 0; k < 2; k++) {
                        i = SEASON_SCHEDULE[round][k][0] - 1;
                        l = SEASON_SCHEDULE[round][k][1] - 1;

                        // Both teams get a game first. A win brings 3 points plus a win and a loss
                        // to the two teams; a draw gives each side 1 point and no win or loss.
                        seasonStats[j][i][0]++;
                        seasonStats[j][l][0]++;

                        a = 0;
                        b = 0;
                        if (seasonTeams[j][i] == menu.userTeam || seasonTeams[j][l] == menu.userTeam) {
                            a = userScore[0];
                            b = userScore[1];
                        } else {
                            // Random goals from 0 up to a tenth of strength minus one; unlike the
                            // knockout code, equal random scores stay a draw here.
                            a = Math.abs(random.nextInt() % (teamStrength[seasonTeams[j][i]] / 10));
                            b = Math.abs(random.nextInt() % (teamStrength[seasonTeams[j][l]] / 10));
                        }
                        if (a > b) {
                            team1 = i;
                            team2 = l;
                            gamePts = 3;
                            seasonStats[j][team1][1]++;
                            seasonStats[j][team2][2]++;
                            seasonStats[j][team1][5] += gamePts;
                        } else if (a < b) {
                            team1 = l;
                            team2 = i;
                            gamePts = 3;
                            seasonStats[j][team1][1]++;
                            seasonStats[j][team2][2]++;
                            seasonStats[j][team1][5] += gamePts;
                        } else {
                            // Draw: one point to each team.
                            seasonStats[j][i][5]++;
                            seasonStats[j][l][5]++;
                        }
                        seasonStats[j][i][3] += a;
                        seasonStats[j][l][3] += b;
                        seasonStats[j][i][4] += b;
                        seasonStats[j][l][4] += a;
                    }
                }
            } else if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length) // second phase
            {
                // Day within the second phase, 0 for round 10.
                int j2 = round - SEASON_SCHEDULE.length;

                for (k = 0; k < PLAYOFF_SCHEDULE[j2].length; k++) {
                    byte a2 = playoffTeams[PLAYOFF_SCHEDULE[j2][k][0] - 1];
                    byte b2 = playoffTeams[PLAYOFF_SCHEDULE[j2][k][1] - 1];

                    a = 0;
                    b = 0;
                    if (a2 == menu.userTeam || b2 == menu.userTeam) {
                        a = userScore[0];
                        b = userScore[1];
                    } else {
                        a = Math.abs(random.nextInt() % (teamStrength[a2] / 10));
                        b = Math.abs(random.nextInt() % (teamStrength[b2] / 10));
                    }
                    byte a3 = a2;
                    byte b3 = b2;
                    // locate both teams in the group tables
                    int cA = 0, cB = 0, mA = 0, mB = 0;
                    // seasonStats is indexed by group and slot, so each team's place is found by
                    // scanning all of seasonTeams for its number.
                    for (int c = 0; c < seasonTeams.length; c++) {
                        for (int d = 0; d < seasonTeams[c].length; d++) {
                            if (seasonTeams[c][d] == a2) {
                                cA = c;
                                mA = d;
                            }
                            if (seasonTeams[c][d] == b2) {
                                cB = c;
                                mB = d;
                            }
                        }
                    }

                    seasonStats[cA][mA][0]++;
                    seasonStats[cB][mB][0]++;

                    if (a > b) {
                        team1 = a3;
                        team2 = b3;
                        gamePts = 3;
                        seasonStats[cA][mA][1]++;
                        seasonStats[cB][mB][2]++;
                        seasonStats[cA][mA][5] += gamePts;
                    } else if (a < b) {
                        team1 = b3;
                        team2 = a3;
                        gamePts = 3;
                        seasonStats[cB][mB][1]++;
                        seasonStats[cA][mA][2]++;
                        seasonStats[cB][mB][5] += gamePts;
                    } else {
                        seasonStats[cA][mA][5]++;
                        seasonStats[cB][mB][5]++;
                    }
                    seasonStats[cA][mA][3] += a;
                    seasonStats[cB][mB][3] += b;
                    seasonStats[cA][mA][4] += b;
                    seasonStats[cB][mB][4] += a;
                }
            } else // playoffs
            {
                // Knockout index: 0 for round 17 up to 3 for the final on round 20.
                k = round - (SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length);
                int[] matchesPerRound = new int[]{8, 4, 2, 1};
                for (j = 0, k1 = 0; k1 < matchesPerRound[k]; k1++) {
                    byte a2 = -1;
                    byte b2 = -1;
                    for (i = j; i < bracket.length; i++) {
                        if (bracket[i][6] >= 0) {
                            if (a2 == -1) {
                                a2 = bracket[i][6];
                                j = i + 1;
                            } else if (b2 == -1) {
                                b2 = bracket[i][6];
                                j = i + 1;
                            }
                        }
                    }
                    for (i = 0; i < bracket.length; i++) {
                        if (bracket[i][6] == a2)
                            bracket[i][0]++;
                        if (bracket[i][6] == b2)
                            bracket[i][0]++;
                    }
                    a = 0;
                    b = 0;
                    if (a2 == menu.userTeam || b2 == menu.userTeam) {
                        a = userScore[0];
                        b = userScore[1];
                    } else {
                        // As in advancePlayoffs: strength 70 gives 0 to 6 goals, and a tie gives
                        // the first team one more so someone goes through.
                        a = Math.abs(random.nextInt() % (teamStrength[a2] / 10));
                        b = Math.abs(random.nextInt() % (teamStrength[b2] / 10));
                        if (a == b)
                            a++;
                    }
                    for (i = 0; i < bracket.length; i++) {
                        if (bracket[i][6] == a2) {
                            bracket[i][3] += a;
                            bracket[i][4] += b;
                        }
                        if (bracket[i][6] == b2) {
                            bracket[i][3] += b;
                            bracket[i][4] += a;
                        }
                    }
                    if (a > b) {
                        team1 = a2;
                        team2 = b2;
                        gamePts = 3;
                    } else {
                        team1 = b2;
                        team2 = a2;
                        gamePts = 3;
                    }
                    for (i = 0; i < bracket.length; i++) {
                        if (bracket[i][6] == team1) {
                            bracket[i][1]++;
                            bracket[i][5] += gamePts;
                        }
                        if (bracket[i][6] == team2) {
                            bracket[i][2]++;
                            bracket[i][6] = -1;
                        }
                    }
                }
            }
        }

        // Standings are rebuilt after every day so the screens and the two seeding steps below see
        // the current order.
        computeStandings();
        // After the last group day the 30 teams are frozen in ranked order; second-phase days
        // refer to these ranks, not to the live standings.
        if (round == SEASON_SCHEDULE.length - 1) {
            for (i = 0; i < playoffTeams.length; i++) {
                playoffTeams[i] = standings[i][6];
            }
        }
        // After the last second-phase day each side's best eight, in standings order, fill its
        // half of the bracket: side 0 into rows 0 to 7, side 1 into rows 8 to 15. With all rows
        // live the first knockout pairs rows 0 and 1, 2 and 3, and so on, so a side's top two meet
        // each other.
        if (round == SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1) {
            for (m = 0; m < 2; m++) {
                j = 0;
                for (k = 0; k < standings.length; k++) {
                    if (j < bracket.length / 2 && TEAM_GROUP[standings[k][6]] == m)
                        bracket[bracket.length / 2 * m + j++][6] = standings[k][6];
                }
            }
        }

        saveSeason();
        showSeasonScreen();
    }

    /**
     * Copies each team's counters into the row with its team number, then sorts all rows by points
     * and, on equal points, by goal difference, both descending. Example: two teams on 12 points
     * with goals 20-10 and 15-8 rank in that order, +10 before +7. Since every row is overwritten
     * first, an earlier sort order does not carry over.
     */
    public void computeStandings() {
        for (int i = 0; i < seasonStats.length; i++) {
            for (int j = 0; j < seasonStats[i].length; j++) {
                for (int k = 0; k < seasonStats[i][j].length; k++) {
                    standings[seasonTeams[i][j]][k] = seasonStats[i][j][k];
                }
                standings[seasonTeams[i][j]][6] = seasonTeams[i][j];
            }
        }
        // Exchange sort over 30 rows: each later row that beats row i swaps whole rows with it,
        // team number included.
        for (int i = 0; i < standings.length - 1; i++) {
            for (int j = i + 1; j < standings.length; j++) {
                if (standings[i][5] < standings[j][5] || standings[i][5] == standings[j][5] &&
                        standings[i][3] - standings[i][4] < standings[j][3] - standings[j][4]) {
                    byte b;
                    for (int k = 0; k < standings[i].length; k++) {
                        b = standings[i][k];
                        standings[i][k] = standings[j][k];
                        standings[j][k] = b;
                    }
                }
            }
        }
    }

    /**
     * Opening with createIfNecessary false throws when the store is missing, so a successful open
     * means a save exists; the store is closed again at once.
     */
    public boolean hasPlayoffSave() {
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_playoffs", false);
            rs.closeRecordStore();
            rs = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasSeasonSave() {
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_season", false);
            rs.closeRecordStore();
            rs = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the playoff save with one record: playoffStage and playoffTeam as 4-byte ints, then
     * the 16 bracket rows of 7 bytes, 120 bytes in all. The store is deleted first so the new
     * record is the only one and gets id 1, which loadPlayoffs reads.
     */
    public void savePlayoffs() {
        playoffSaved = true;
        try {
            RecordStore.deleteRecordStore("icehockey_playoffs");
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_playoffs", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bs);
            try {
                os.writeInt(playoffStage);
                os.writeInt(menu.playoffTeam);
                for (int i = 0; i < bracket.length; i++) {
                    os.write(bracket[i]);
                }
            } catch (Exception e) {
            }
            // Bytes are taken before the streams are closed; a write failure above is swallowed
            // and leaves a shorter record.
            byte[] b = bs.toByteArray();
            try {
                os.close();
                bs.close();
            } catch (Exception e) {
            }
            bs = null;
            os = null;
            System.gc();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
            b = null;
            rs = null;
            System.gc();
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }
    }

    /**
     * Same scheme for the season: round and userTeam as ints, the 6 x 5 x 6 stat bytes, the 30
     * ranks and the 16 x 7 bracket, 330 bytes. Setting seasonActive here keeps the start menu's
     * Continue entry in step with the store.
     */
    public void saveSeason() {
        seasonActive = true;
        try {
            RecordStore.deleteRecordStore("icehockey_season");
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_season", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bs);
            try {
                os.writeInt(round);
                os.writeInt(menu.userTeam);
                for (int i = 0; i < seasonStats.length; i++) {
                    for (int j = 0; j < seasonStats[i].length; j++) {
                        os.write(seasonStats[i][j]);
                    }
                }
                os.write(playoffTeams);
                for (int i = 0; i < bracket.length; i++) {
                    os.write(bracket[i]);
                }
            } catch (Exception e) {
            }
            byte[] b = bs.toByteArray();
            try {
                os.close();
                bs.close();
            } catch (Exception e) {
            }
            bs = null;
            os = null;
            System.gc();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
            b = null;
            rs = null;
            System.gc();
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }
    }

    /**
     * Rebuilds a standalone playoff from the save in the order savePlayoffs wrote it, then shows
     * the round after playoffStage. initSeasonData first gives the bracket its 16 x 7 shape so
     * each read fills one row.
     */
    public void loadPlayoffs() {
        initSeasonData();
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_playoffs", false);
            ByteArrayInputStream bs = null;
            DataInputStream is = null;
            // The save is always record 1 because savePlayoffs recreates the store before adding
            // it.
            byte[] b = rs.getRecord(1);
            bs = new ByteArrayInputStream(b);
            is = new DataInputStream(bs);
            try {
                playoffStage = is.readInt();
                menu.playoffTeam = is.readInt();
                for (int i = 0; i < bracket.length; i++) {
                    is.read(bracket[i]);
                }
            } catch (Exception e) {
            }
            try {
                is.close();
                bs.close();
            } catch (Exception e) {
            }
            rs.closeRecordStore();
            rs = null;
            is = null;
            bs = null;
            b = null;
            System.gc();
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }

        showPlayoffScreen();
    }

    /**
     * Reads a season save in the order saveSeason wrote it: round, user team, stats, ranks and
     * bracket. A read failure keeps the freshly cleared values from initSeasonData for whatever
     * was not read.
     */
    public void loadSeason() {
        initSeasonData();
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_season", false);
            ByteArrayInputStream bs = null;
            DataInputStream is = null;
            byte[] b = rs.getRecord(1);
            bs = new ByteArrayInputStream(b);
            is = new DataInputStream(bs);
            try {
                round = is.readInt();
                menu.userTeam = is.readInt();
                for (int i = 0; i < seasonStats.length; i++) {
                    for (int j = 0; j < seasonStats[i].length; j++) {
                        is.read(seasonStats[i][j]);
                    }
                }
                is.read(playoffTeams);
                for (int i = 0; i < bracket.length; i++) {
                    is.read(bracket[i]);
                }
            } catch (Exception e) {
            }
            try {
                is.close();
                bs.close();
            } catch (Exception e) {
            }
            rs.closeRecordStore();
            rs = null;
            is = null;
            bs = null;
            b = null;
            System.gc();
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }
        // Standings are not saved, so they are rebuilt from the loaded counters before any screen
        // uses them.
        computeStandings();
        // resumed makes showSeasonScreen pick the phase intro rather than the table.
        resumed = true;

        showSeasonScreen();
    }

    /**
     * Reads options from record 1 and tactics from record 2 of the options store. If either is
     * missing, the defaults below are used and written back right away. The option, rules and
     * tactics screens call this on back to throw away edits that were not saved.
     */
    public void loadOptions() {
        boolean b = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_opt", true);
            try {
                options = rs.getRecord(1);
                extraOptions = rs.getRecord(2);
            } catch (Exception e) {
                b = true;
                // Defaults are indices into optionValues: time 1 is "3", penalties 1 is "2", the
                // four rule rows get their second label ("until goal" or "Off"), difficulty is
                // Easy and both sounds are On.
                options = new byte[]{1, // game time
                        1, // penalties
                        1, // 2 min behaviour
                        1, // 2-line pass
                        1, // offside
                        1, // icing
                        0, // game difficulty
                        0, // sound menu
                        0}; // sound game
                extraOptions = new byte[]{0, 0, 0, 0};
            }
            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }
        if (b)
            saveOptions();
    }

    /**
     * Overwrites records 1 and 2. On the first save setRecord fails with InvalidRecordIDException
     * and addRecord creates them, options first, so they become ids 1 and 2 in a new store.
     */
    public void saveOptions() {
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_opt", true);
            try {
                rs.setRecord(1, options, 0, options.length);
                rs.setRecord(2, extraOptions, 0, extraOptions.length);
            } catch (InvalidRecordIDException e) {
                rs.addRecord(options, 0, options.length);
                rs.addRecord(extraOptions, 0, extraOptions.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (RecordStoreException rse) {
            System.out.println("RS exception: " + rse);
        }
        System.gc();
    }

    /**
     * Reads one record per team, record i + 1 for team i: a 20-byte space-padded name, one
     * strength byte, then for each of six players a 10-byte padded name and five rating bytes, 111
     * bytes. If the store is missing or any read fails, names and ratings are generated from
     * TEAM_RATINGS and saved.
     */
    public void loadTeams() {
        boolean b = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_teams", false);
            int i, j;
            ByteArrayInputStream bs = null;
            DataInputStream is = null;
            byte[] b2, b3;
            teamNames = new String[TEAM_RATINGS.length];
            teamStrength = new byte[TEAM_RATINGS.length];
            playerNames = new String[TEAM_RATINGS.length][6];
            playerRatings = new byte[TEAM_RATINGS.length][6][5];
            for (i = 0; i < TEAM_RATINGS.length; i++) {
                b2 = rs.getRecord(i + 1);
                bs = new ByteArrayInputStream(b2);
                is = new DataInputStream(bs);
                // Fixed 20-byte name field; trim removes the padding saveTeams added.
                b3 = new byte[20];
                is.read(b3);
                teamNames[i] = new String(b3, 0, 20).trim();
                b3 = null;
                teamStrength[i] = is.readByte();
                for (j = 0; j < playerNames[i].length; j++) {
                    b3 = new byte[10];
                    is.read(b3);
                    playerNames[i][j] = new String(b3, 0, 10).trim();
                    b3 = null;
                    is.read(playerRatings[i][j]);
                }
                b2 = null;
                bs = null;
                is = null;
                System.gc();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            b = true;
            teamStrength = new byte[TEAM_RATINGS.length];
            playerNames = new String[TEAM_RATINGS.length][6];
            teamNames = new String[TEAM_RATINGS.length];
            // Position labels; a default player name is GameTexts.countryCodes[i], a space and one
            // of these.
            String[] s2 = {"G", "C", "LF", "RF", "LV", "RV"};
            for (int i = 0; i < playerNames.length; i++) {
                teamNames[i] = GameTexts.countryNames[i];
                for (int j = 0; j < playerNames[i].length; j++) {
                    playerNames[i][j] = GameTexts.countryCodes[i] + " " + s2[j];
                }
            }
            playerRatings = new byte[TEAM_RATINGS.length][6][5];
            for (int i = 0; i < playerRatings.length; i++) {
                // Spread of ratings around the team base: 100 minus the base, capped at 20. Base
                // 90 gives 10, base 58 gives 20.
                int i2 = 100 - TEAM_RATINGS[i];
                if (i2 > 20)
                    i2 = 20;
                int sum = 0;
                for (int j = 0; j < playerRatings[i].length; j++) {
                    for (int k = 0; k < playerRatings[i][j].length; k++) {
                        // The remainder keeps its sign, so the offset runs from -(i2 - 1) to i2 -
                        // 1: base 90 gives ratings 81 to 99.
                        playerRatings[i][j][k] = (byte) (TEAM_RATINGS[i] + random.nextInt() % i2);
                        sum += playerRatings[i][j][k];
                    }
                }
                // average over the 30 ratings of the team
                int avg = sum / 30;
                // Up to ten passes pull the average toward the base: while they differ, every
                // rating on the wrong side of the average is redrawn on the base's side. Example:
                // base 80 with average 82 redraws each rating above 82 as 80 minus 0 to 19.
                for (int h = 0; h < 10; h++) {
                    if (TEAM_RATINGS[i] != avg) {
                        for (int j = 0; j < playerRatings[i].length; j++) {
                            for (int k = 0; k < playerRatings[i][j].length; k++) {
                                if ((TEAM_RATINGS[i] < avg && playerRatings[i][j][k] > avg) ||
                                        (TEAM_RATINGS[i] > avg && playerRatings[i][j][k] < avg)) {
                                    // out is the sum without this rating, so sum stays exact after
                                    // the replacement and avg is recomputed before the next rating
                                    // is compared.
                                    int out = sum - playerRatings[i][j][k];
                                    if (TEAM_RATINGS[i] < avg)
                                        playerRatings[i][j][k] = (byte) (TEAM_RATINGS[i] - Math.abs(random.nextInt() % i2));
                                    else
                                        playerRatings[i][j][k] = (byte) (TEAM_RATINGS[i] + Math.abs(random.nextInt() % i2));
                                    sum = out + playerRatings[i][j][k];
                                    avg = sum / 30;
                                }
                            }
                        }
                    }
                }
                // Team strength is the final average, which the simulated scores divide by 10.
                teamStrength[i] = (byte) avg;
            }
        }
        if (b)
            saveTeams();
    }

    /**
     * Writes every team as one record in the layout loadTeams reads. The store is deleted first so
     * team i ends up as record i + 1.
     */
    public void saveTeams() {
        try {
            RecordStore.deleteRecordStore("icehockey_teams");
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("icehockey_teams", true);
            ByteArrayOutputStream bs = null;
            DataOutputStream os = null;
            byte[] b;
            for (int i = 0; i < teamStrength.length; i++) {
                bs = new ByteArrayOutputStream();
                os = new DataOutputStream(bs);
                String s2 = teamNames[i];
                // Pads with spaces to the fixed field width that loadTeams reads; loadTeams trims
                // them off again.
                while (s2.length() < 20)
                    s2 += " ";
                os.write(s2.getBytes());
                os.writeByte(teamStrength[i]);
                for (int j = 0; j < playerNames[i].length; j++) {
                    s2 = playerNames[i][j];
                    while (s2.length() < 10)
                        s2 += " ";
                    os.write(s2.getBytes());
                    os.write(playerRatings[i][j]);
                }
                b = bs.toByteArray();
                rs.addRecord(b, 0, b.length);
                try {
                    bs.close();
                    os.close();
                } catch (Exception e) {
                }
                b = null;
                bs = null;
                os = null;
                System.gc();
            }
            rs.closeRecordStore();
            rs = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call shows the loading canvas and starts its repaint thread, whose first paint
     * launches the loader. Later calls, after a pause, go back to the match canvas if gameStarted
     * is set, else to the menu.
     */
    public void startApp() {
        if (!splashDone) {
            SplashCanvas splash = new SplashCanvas();
            Display.getDisplay(this).setCurrent(splash);
            splash.startLoading();
            splash = null;
            System.gc();
        } else {
            if (gameStarted)
                Display.getDisplay(this).setCurrent(game);
            else
                showMenu();
        }
    }

    /**
     * Makes the menu current and starts its animation thread; the thread plays the splash pictures
     * while splashing is set, and otherwise runs whatever the current screen needs.
     */
    public void showMenu() {
        Display.getDisplay(this).setCurrent(menu);
        menu.startAnimation();
    }

    /**
     * Returns to the main menu from outside the menu; setScreen starts the slide back from the
     * submenu position.
     */
    public void returnToMenu() {
        menu.setScreen(MenuCanvas.MAIN_SCREEN);
        Display.getDisplay(this).setCurrent(menu);
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean b) {
    }

    /**
     * Ends the MIDlet; instance is cleared afterwards, so getInstance returns null from then on.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public int getTimeOption() {
        return options[0];
    }

    /**
     * Sound option index 0 is "On".
     */
    public boolean isSoundMenuOn() {
        return options[7] == 0;
    }

    public boolean isSoundGameOn() {
        return options[8] == 0;
    }

    // fills the rectangle between (x1, y1) and (x2, y2), keeping the current color
    public void fillBox(Graphics g, int x1, int y1, int x2, int y2, int color) {
        int old = g.getColor();
        g.setColor(color);
        // Takes corners rather than a size, so the width is x2 - x1. The menu passes colours with
        // a top byte such as 0xCC0000AA; setColor ignores that byte, so the fill is opaque.
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(old);
    }

    /**
     * Draws s four times in outlineColor, one pixel off diagonally each way, then once in the
     * current colour on top, giving a one-pixel outline; the caller's colour is restored.
     */
    public void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outlineColor) {
        int old = g.getColor();
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(old);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Opens the time-out screen from a match; in that screen FIRE or back returns straight to the
     * match canvas.
     */
    public void showTimeOut() {
        menu.setScreen(MenuCanvas.TIME_OUT_SCREEN);
        Display.getDisplay(this).setCurrent(menu);
    }

    // game action of a key; the keys 1, 3, 7, 9, 0, * and # get their own codes from 101 up
    public int mapKey(int keyCode) {
        int action = 0;
        // getGameAction can throw for codes it does not know; action then stays 0.
        try {
            action = menu.getGameAction(keyCode);
        } catch (Exception e) {
        }
        // -1 is forced to no action, so it works only through the raw keyCode checks in
        // keyPressed, where it acts as back.
        if (keyCode == -1)
            action = 0;
        // Keys 2, 4, 6 and 8 become UP, LEFT, RIGHT and DOWN, and 5 becomes FIRE, overriding
        // whatever getGameAction reported.
        switch (keyCode) {
            case Canvas.KEY_POUND:
                action = 106;
                break;
            case Canvas.KEY_STAR:
                action = 107;
                break;
            case Canvas.KEY_NUM0:
                action = 105;
                break;
            case Canvas.KEY_NUM1:
                action = 101;
                break;
            case Canvas.KEY_NUM2:
                action = Canvas.UP;
                break;
            case Canvas.KEY_NUM3:
                action = 102;
                break;
            case Canvas.KEY_NUM4:
                action = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM5:
                action = Canvas.FIRE;
                break;
            case Canvas.KEY_NUM6:
                action = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM7:
                action = 103;
                break;
            case Canvas.KEY_NUM8:
                action = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM9:
                action = 104;
                break;
            default:
                break;
        }
        return action;
    }

    /**
     * Registers the single instance and the random source; the canvases are built later by the
     * splash loader, not here.
     */
    public Fly_IceHockeyCX65() {
        instance = this;
        mode = 1;
        random = new Random();
    }

    public static Fly_IceHockeyCX65 getInstance() {
        return instance;
    }

    /**
     * Loading screen. Its own thread repaints every 100 ms, and the first paint starts a second
     * thread that builds everything. When that loader calls stopLoading, the repaint loop ends,
     * sets splashDone and shows the menu.
     */
    public class SplashCanvas extends Canvas implements Runnable {
        private int frame;
        private int progress = 0;
        /**
         * Ends the repaint loop in run(); it is set from the loader thread through stopLoading.
         */
        private boolean stopFlag;
        /**
         * Thread running run(), the repaint loop of this canvas.
         */
        private Thread loaderThread;
        private boolean firstPaint = true;

        public SplashCanvas() {
            // -1 marks the first paint, which launches the loader thread.
            frame = -1;
            setFullScreenMode(true);
        }

        /**
         * The title is drawn only on the first paint; later paints only redraw the 100-pixel bar,
         * filled progress pixels wide, for example 70 once loadOptions has run.
         */
        public void paint(Graphics g) {
            try {
                if (firstPaint) {
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.drawString("Loading", getWidth() / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    firstPaint = false;
                }
                g.setColor(0xFFFFFF);
                g.fillRect((getWidth() >> 1) - 50, 110, 100, 5);
                g.setColor(0xFF0000);
                g.drawRect((getWidth() >> 1) - 50, 110, 100, 5);
                g.fillRect((getWidth() >> 1) - 50, 110, progress, 5);
                // frame is -1 only before the first increment below, so exactly one loader thread
                // is started.
                if (frame == -1) {
                    new Thread() {
                        public void run() {
                            progress = 10;
                            game = new HockeyCanvas(getInstance());
                            progress = 30;
                            menu = new MenuCanvas();
                            progress = 50;
                            bitmapFont = new BitmapFont();
                            progress = 60;
                            loadOptions();
                            progress = 70;
                            loadTeams();
                            progress = 80;
                            seasonActive = hasSeasonSave();
                            playoffSaved = hasPlayoffSave();
                            // Deals each side's teams into three groups of five in number order:
                            // the n-th team of side i goes to group i * 3 + n % 3, slot n / 3. The
                            // first three side-0 teams, 0, 1 and 3, go to slot 0 of groups 0, 1
                            // and 2, and the fourth to slot 1 of group 0. Groups 0 to 2 thus hold
                            // side 0 and groups 3 to 5 side 1.
                            seasonTeams = new byte[6][5];
                            for (int i = 0; i < 2; i++) {
                                for (int j = 0, k = 0; k < TEAM_GROUP.length; k++) {
                                    if (TEAM_GROUP[k] == i) {
                                        seasonTeams[i * 3 + j % 3][j++ / 3] = (byte) k;
                                    }
                                }
                            }
                            progress = 90;
                            progress = 100;
                            try {
                                // Short pause so the full bar stays visible before the menu
                                // replaces it.
                                Thread.currentThread().sleep(200);
                            } catch (Exception e) {
                            }
                            stopLoading();
                        }
                    }.start();
                }
                // frame cycles 0 to 23; only its leaving -1 matters for the loader.
                frame++;
                if (frame >= 24)
                    frame = 0;
            } catch (Exception e) {
            }
        }

        /**
         * Raises the stop flag for a previous repaint thread and starts a new one; the new thread
         * clears the flag when it starts.
         */
        public void startLoading() {
            if (loaderThread != null) {
                stopLoading();
                loaderThread = null;
            }
            loaderThread = new Thread(this);
            loaderThread.start();
        }

        public void stopLoading() {
            stopFlag = true;
        }

        /**
         * Repaints every 100 ms until stopLoading, then switches to the menu from this thread.
         */
        public void run() {
            stopFlag = false;
            while (!stopFlag) {
                repaint();
                serviceRepaints();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                }
            }
            System.gc();
            splashDone = true;
            showMenu();
        }
    }

    /**
     * All menu screens in one canvas: screen selects what paint draws and how keyPressed reacts,
     * and setScreen applies per-screen resets. One animation thread, restarted by startAnimation,
     * runs what the current screen needs: the splash sequence, the main-menu slide, the opponent
     * draw or the wait on a match intro.
     */
    public class MenuCanvas extends Canvas implements Runnable {
        /**
         * Screen ids. ABOUT_SCREEN's value 3 also indexes mainMenuItems for the About page title.
         */
        public static final byte MAIN_SCREEN = 0;
        public static final byte OPTIONS_SCREEN = 1;
        public static final byte HELP_SCREEN = 2;
        public static final byte ABOUT_SCREEN = 3;
        public static final byte GAME_MENU_SCREEN = 4;
        public static final byte TEAM_SELECT_SCREEN = 5;
        public static final byte SEASON_SETUP_SCREEN = 6;
        public static final byte GROUP_VIEW_SCREEN = 7;
        public static final byte NEW_SEASON_SCREEN = 8;
        public static final byte SEASON_END_SCREEN = 9;
        public static final byte OPPONENT_DRAW_SCREEN = 10;
        public static final byte QUICK_MATCH_INTRO_SCREEN = 11;
        public static final byte QUICK_MATCH_SETUP_SCREEN = 12;
        public static final byte RULES_SCREEN = 13;
        public static final byte TACTICS_SCREEN = 14;
        public static final byte TIME_OUT_SCREEN = 15;
        public static final byte SEASON_MATCH_INTRO_SCREEN = 16;
        public static final byte SEASON_MATCH_SETUP_SCREEN = 17;
        public static final byte TEAM_SCREEN = 18;
        public static final byte GAME_OPTIONS_SCREEN = 20;
        public static final byte SEASON_INTRO_SCREEN = 24;
        public static final byte CONFERENCE_INTRO_SCREEN = 25;
        public static final byte NEW_PLAYOFFS_SCREEN = 26;
        public static final byte PLAYOFF_SETUP_SCREEN = 27;
        public static final byte WINNER_SCREEN = 28;
        public static final byte PLAYOFF_VIEW_SCREEN = 29;
        public static final byte PLAYOFF_MATCH_SETUP_SCREEN = 30;
        public static final byte FINALS_INTRO_SCREEN = 31;
        public static final byte SHOOTOUT_SCREEN = 32;
        public static final byte SHOOTOUT_PLAYER_A_SCREEN = 33;
        public static final byte SHOOTOUT_PLAYER_B_SCREEN = 34;
        public static final byte SOUND_OPTIONS_SCREEN = 36;
        public static final byte HELP_MENU_SCREEN = 37;

        /**
         * States of the main-menu slide run by run(): INTRO brings the bars and menu in, OUT
         * slides on to a chosen submenu, READY accepts keys, BACK returns from a submenu, EXIT
         * slides away and quits.
         */
        public static final byte SLIDE_INTRO = 0;
        public static final byte SLIDE_OUT = 1;
        public static final byte SLIDE_READY = 2;
        public static final byte SLIDE_BACK = 3;
        public static final byte SLIDE_EXIT = 4;

        /**
         * Index into splashImages of the picture shown; past the last one the menu background is
         * loaded and splashing ends.
         */
        private int splashIndex = -1;
        private String[] splashImages = new String[]{"/publisher.png", "/splash.png"};
        public Image splashImage;
        /**
         * Time of the last key press: the title animates only after 3 s without input, and each
         * splash picture advances after 3 s.
         */
        private long lastInputTime;
        private boolean stopRequested;
        private Thread animThread;
        /**
         * True while the start-up pictures are shown; paint then draws only splashImage and every
         * key skips to the next picture.
         */
        private boolean splashing = true;
        private int mainSelection = 0;
        private int scrollOffset = 0;
        private int gameSelection = 0;
        private int spareSelection = 0;
        private int gameOptionSelection = 0;
        private int soundOptionSelection = 0;
        /**
         * First visible row of the scrolling tables: the bracket lists and the second-phase
         * standings.
         */
        public int listOffset = 0;
        /**
         * Ticks of the main-menu loop, one per 25 ms; half of it picks the title frame.
         */
        private long frameCounter;
        private String[] mainMenuItems = new String[]{"Start Game", "Options", "Help", "About", "Exit"};
        /**
         * Start-menu rows and the action code behind each row, rebuilt by setScreen from the two
         * save flags.
         */
        private String[] startMenuItems;
        private int[] startMenuActions;
        private String[] teamLabels = new String[]{"Home Team", "Guest Team"};
        private String[] playMenuItems = new String[4];
        private String[] tacticsFocus = new String[]{"Attack", "Midfield", "Defence", "Power Play"};
        private String[] optionMenuItems = new String[]{"Game Options", "Sound Options"};
        public byte screen;
        private int helpPage = 0;
        /**
         * Which entry of selectedTeams the team view shows, 0 or 1; any arrow flips it.
         */
        private byte teamSide;
        /**
         * Screen the tactics, team and rules screens return to; set when FIRE is pressed on a
         * match setup screen.
         */
        private byte returnScreen;
        /**
         * The two teams of the pending or shown match as team numbers; -1 in element 0 means the
         * user has no match this day.
         */
        private int[] selectedTeams = new int[2];
        private int userTeam = 0;
        /**
         * groupIndex is the group shown in the season table; rowIndex, groupSelect and
         * conferenceSide pick a team in the team lists, whose group row is conferenceSide * 3 +
         * groupSelect.
         */
        private int groupIndex = 0;
        private int rowIndex = 0;
        private int groupSelect = 0;
        private int conferenceSide = 0;
        /**
         * Scratch arrays for sorting one group's five rows by points and goal difference in paint.
         */
        private byte[] sortOrder = new byte[5];
        private byte[] sortValues = new byte[5];
        private byte[] sortDiff = new byte[5];
        /**
         * Back and next icons drawn in the lower corners.
         */
        public Image[] navImages = new Image[2];
        public Image menuTopImage;
        public Image menuBottomImage;
        public Image[] menuMiddleImages = new Image[3];
        private Image titleAnimImage;
        private Image buttonsImage;
        private Image rolloverImage;
        public Image selectorImage;
        private int lastKeyCode;
        private int playMenuIndex = 0;
        private int ruleIndex = 0;
        private int tacticsIndex = 0;
        private int optionIndex = 0;
        private int spareIndex = 0;
        public boolean seasonView = false;
        /**
         * Team chosen for a standalone playoff; buildBracket and the playoff save use it.
         */
        public int playoffTeam;
        public int shootoutIndex = 2;
        public Image blueFill;
        public Image redFill;
        public String[][] helpLines;
        public String[] companyInfo;
        private Command leftCommand = new Command(" ", Command.EXIT, 2);
        private Command rightCommand = new Command(" ", Command.OK, 1);
        public Image flagsImage;
        public Image menuButtonImage;
        /**
         * Horizontal offset of the menu strip and vertical offset of the top and bottom bars
         * during slides.
         */
        private int slideX = 0, slideY = 0;
        private byte slideState = 0;

        /**
         * Loads the menu images; a failed load skips the remaining ones and leaves those fields
         * null. The About and help texts are wrapped once here to the screen width minus 20.
         */
        public MenuCanvas() {
            try {
                blueFill = Image.createImage("/images/menu/blue_fill.png");
                redFill = Image.createImage("/images/menu/red_fill.png");
                flagsImage = Image.createImage("/images/menu/flags.png");
                navImages[0] = Image.createImage("/images/menu/back.png");
                navImages[1] = Image.createImage("/images/menu/next.png");
                menuButtonImage = Image.createImage("/images/menu/menu_button.png");
                menuTopImage = Image.createImage("/images/menu/menu_top.png");
                menuBottomImage = Image.createImage("/images/menu/menu_bottom.png");
                // Element 0 is left unloaded; paint draws the strip from index 1.
                for (int i = 0; i < menuMiddleImages.length; i++) {
                    if (i > 0)
                        menuMiddleImages[i] = Image.createImage("/images/menu/menu_middle_part" + (i + 1) + ".png");
                }
                titleAnimImage = Image.createImage("/images/menu/title_anim.png");
                buttonsImage = Image.createImage("/images/menu/buttons.png");
                rolloverImage = Image.createImage("/images/menu/button_rollover.png");
                selectorImage = Image.createImage("/images/menu/menu_opt.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            splashIndex = -1;
            selectedTeams[0] = 0;
            selectedTeams[1] = 1;

            playMenuItems[0] = "Play";
            playMenuItems[1] = "Tactics";
            playMenuItems[2] = "View Teams";
            playMenuItems[3] = "Rules";

            setFullScreenMode(true);
            // About text split at newlines and at words so each line fits the screen width minus
            // 20.
            companyInfo = wrapText("Company: Example Games\nVersion: 2.1\nLanguage: ge\nInfo: www.examplegames.example\nCopyright \u00a9 2006 Example Games",
                    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), getWidth() - 20);
            helpLines = new String[2][];
            for (int i = 0; i < helpLines.length; i++) {
                helpLines[i] = wrapText(GameTexts.helpTexts[i], Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), getWidth() - 20);
            }
        }

        /**
         * Sets the slide state and its starting offsets. INTRO hides the bars by one top-bar
         * height and puts the strip at 0; OUT and READY put it at -width, where middle image 1
         * fills the screen. If the animation thread has stopped, INTRO, OUT and BACK start it
         * again so the slide runs.
         */
        public void setSlideState(byte b) {
            slideState = b;
            switch (slideState) {
                case SLIDE_INTRO:
                    slideX = 0;
                    slideY = menuTopImage.getHeight();
                    if (stopRequested)
                        startAnimation();
                    break;
                case SLIDE_OUT:
                case SLIDE_READY:
                    slideX = -getWidth();
                    slideY = 0;
                    if (b == SLIDE_OUT && stopRequested)
                        startAnimation();
                    break;
                case SLIDE_BACK:
                    if (stopRequested)
                        startAnimation();
                    break;
            }
        }

        /**
         * Breaks text into lines narrower than len pixels in font. A word ends after a space,
         * after a hyphen or at a newline; it joins the current line while that still fits,
         * otherwise the line is stored and the word starts the next. A newline or the end of the
         * text also stores the line. Example: "ab cd\nef" with a wide len gives "ab cd" and "ef".
         */
        public String[] wrapText(String text, Font font, int len) {
            int lfIndex = -1, index, spaceIndex, hyphenIndex, commaIndex, slashIndex, periodIndex, index2;
            String strCut = "";
            String strNextWord = "";
            boolean lf = false;
            Vector lines = new Vector();

            index = 0;
            spaceIndex = 0;
            hyphenIndex = 0;
            commaIndex = 0;
            slashIndex = 0;
            periodIndex = 0;

            lfIndex = text.indexOf("\n", index);
            hyphenIndex = text.indexOf('-', index);
            while (index < text.length()) {
                spaceIndex = text.indexOf(' ', index);
                // A hyphen before the next space counts as a break point, so "ice-hockey" can
                // break after "ice-"; the next hyphen is looked up for later words.
                if (hyphenIndex > -1 && (spaceIndex == -1 || hyphenIndex < spaceIndex)) {
                    spaceIndex = hyphenIndex;
                    hyphenIndex = text.indexOf('-', spaceIndex + 1);
                }
                if (spaceIndex > 0 && (lfIndex == -1 || spaceIndex < lfIndex)) {
                    index2 = spaceIndex + 1;
                } else if (lfIndex > -1 && (spaceIndex == -1 || lfIndex < spaceIndex)) {
                    index2 = lfIndex;
                    lf = true;
                } else {
                    index2 = text.length();
                    lf = true;
                }
                strNextWord = text.substring(index, index2);
                // A word that does not fit starts the next line; the width check includes its
                // trailing space or hyphen.
                if (font.stringWidth(strCut + strNextWord) < len) {
                    strCut += strNextWord;
                } else {
                    lines.addElement(new String(strCut));
                    strCut = strNextWord;
                }
                index = index2;
                if (lf) {
                    lf = false;
                    // Skips the newline character itself before the next word.
                    index++;
                    lines.addElement(new String(strCut));
                    strCut = "";
                    lfIndex = text.indexOf("\n", index);
                }
            }

            // build the array
            String[] textLines = new String[lines.size()];
            lines.copyInto(textLines);

            return textLines;
        }

        private void resetSelection() {
        }

        private void resetMarks() {
        }

        private void resetScroll() {
        }

        /**
         * type is not used; align 0, 1 and 2 anchor the text left, centred and right. The text
         * gets the same one-pixel outline as drawOutlinedText, always in dark blue.
         */
        public void drawText(Graphics g, byte type, String s, int x, int y, int align) {
            int anchor = Graphics.TOP | Graphics.LEFT;
            switch (align) {
                case 1:
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    break;
                case 2:
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    break;
            }
            int old = g.getColor();
            g.setColor(0x0000AA);
            g.drawString(s, x - 1, y - 1, anchor);
            g.drawString(s, x + 1, y - 1, anchor);
            g.drawString(s, x - 1, y + 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
            g.setColor(old);
            g.drawString(s, x, y, anchor);
        }

        /**
         * Draws a team flag centred on x with its top at y. flagsImage is a grid of 5 columns and
         * 6 rows; ind gives each team's cell, and the clip shows one cell while the whole sheet is
         * shifted so that cell lands at (x, y).
         */
        public void drawFlag(Graphics g, int index, int x, int y) {
            int[] ind = new int[]{24, 3, 22, 19, 5, 6, 0, 17, 2, 10,
                    1, 26, 25, 21, 29, 12, 18, 8, 9, 28,
                    15, 27, 20, 7, 23, 4, 13, 11, 14, 16};
            int w = flagsImage.getWidth() / 5;
            int h = flagsImage.getHeight() / 6;
            x -= w / 2;
            setClip(g, x, y, w, h);
            g.drawImage(flagsImage, x - w * (ind[index] % 5), y - h * (ind[index] / 5),
                    Graphics.LEFT | Graphics.TOP);
            resetClip(g);
        }

        /**
         * Clears to white and draws the background picture, then the bars and menu strip with the
         * slide offsets, then one screen-specific block, then the back and next icons in a second
         * try so they still appear if a block fails.
         */
        public void paint(Graphics g) {
            try {
                // Clear entire screen
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Render splash image
                if (splashImage != null) {
                    g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

                // During the splash only the picture is drawn; return leaves paint before the
                // icons too.
                if (splashing)
                    return;

                // Define current font
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                // Render graphics
                resetClip(g);
                g.setColor(0xFFFFFF);
                // White separator lines under the top bar and above the bottom bar.
                g.fillRect(0, menuTopImage.getHeight() + 3, getWidth(), 2);
                g.fillRect(0, getHeight() - menuBottomImage.getHeight() - 5, getWidth(), 2);

                g.drawImage(menuTopImage,
                        0,
                        0 - slideY,
                        Graphics.LEFT | Graphics.TOP);
                g.drawImage(menuBottomImage,
                        0,
                        getHeight() - menuBottomImage.getHeight() + slideY,
                        Graphics.LEFT | Graphics.TOP);
                // Table and option screens draw over a plain background; the others show the menu
                // strip, whose images sit one screen width apart and move with slideX.
                if (screen != TEAM_SCREEN && screen != PLAYOFF_VIEW_SCREEN && screen != GROUP_VIEW_SCREEN
                        && screen != RULES_SCREEN && screen != GAME_OPTIONS_SCREEN
                        && screen != SOUND_OPTIONS_SCREEN)
                    for (int i = 1; i < menuMiddleImages.length; i++) {
                        g.drawImage(menuMiddleImages[i],
                                slideX + getWidth() * i,
                                menuTopImage.getHeight(),
                                Graphics.LEFT | Graphics.TOP);
                    }
                if (screen == MAIN_SCREEN) {
                    // Draw buttons
                    int menuSkip = (getHeight() - buttonsImage.getHeight()) >> 1;
                    g.drawImage(buttonsImage,
                            getWidth() / 2 + 4 + slideX + getWidth(),
                            menuSkip,
                            Graphics.HCENTER | Graphics.TOP);

                    // Draw rollover image
                    int itemHeight = buttonsImage.getHeight() / 5;
                    // The rollover picture is drawn through a clip one entry high at the selected
                    // row, so only that entry lights up.
                    setClip(g,
                            0,
                            menuSkip + mainSelection * itemHeight,
                            getWidth(),
                            itemHeight);
                    g.drawImage(rolloverImage,
                            getWidth() / 2 + 4 + slideX + getWidth(),
                            menuSkip,
                            Graphics.HCENTER | Graphics.TOP);
                    resetClip(g);

                    // Draw title animation
                    menuSkip = 0 - slideY + 2;
                    // title_anim holds seven frames stacked; the clip shows one and the image is
                    // shifted up by frame number times frame height.
                    itemHeight = titleAnimImage.getHeight() / 7;
                    setClip(g,
                            0,
                            menuSkip,
                            getWidth(),
                            itemHeight);
                    // Animation frame of the title
                    int offsetY = 0;
                    // After 3 s idle the frame is (frameCounter / 2) % 7, changing every 50 ms;
                    // any key press holds it on frame 0.
                    if (System.currentTimeMillis() - lastInputTime > 3000) {
                        offsetY = (int) ((frameCounter / 2) % 7);
                    }
                    g.drawImage(titleAnimImage,
                            getWidth() >> 1,
                            menuSkip - itemHeight * offsetY,
                            Graphics.TOP | Graphics.HCENTER);
                    resetClip(g);
                } else if (screen == GAME_MENU_SCREEN ||
                        screen == OPTIONS_SCREEN ||
                        screen == HELP_MENU_SCREEN ||
                        screen == SHOOTOUT_SCREEN ||
                        screen == QUICK_MATCH_SETUP_SCREEN ||
                        screen == SEASON_MATCH_SETUP_SCREEN ||
                        screen == PLAYOFF_MATCH_SETUP_SCREEN
                        ) {
                    // List screens share one layout: rows 18 px apart from y = 35, the selected
                    // row underlaid by the button image.
                    resetClip(g);
                    int baseIndent = 25;
                    int startY = 35;
                    int itemIndent = 18;
                    String[] items = new String[]{"EMPTY"};
                    int selection = 0;
                    String title = "";
                    String submenu[] = null;

                    // Define values for defined state
                    switch (screen) {
                        case MAIN_SCREEN:
                            items = mainMenuItems;
                            selection = mainSelection;
                            break;
                        case OPTIONS_SCREEN:
                            items = optionMenuItems;
                            selection = optionIndex;
                            title = "Options";
                            break;
                        case GAME_MENU_SCREEN:
                            items = startMenuItems;
                            selection = gameSelection;
                            title = "Start Game";
                            break;
                        case QUICK_MATCH_SETUP_SCREEN:
                            items = playMenuItems;
                            selection = playMenuIndex;
                            submenu = GameTexts.quickMatchLabels;
                            break;
                        case SEASON_MATCH_SETUP_SCREEN:
                            items = playMenuItems;
                            selection = playMenuIndex;
                            submenu = GameTexts.seasonMatchLabels;
                            break;
                        case PLAYOFF_MATCH_SETUP_SCREEN:
                            items = playMenuItems;
                            selection = playMenuIndex;
                            submenu = GameTexts.playoffsMatchLabels;
                            break;
                        case SHOOTOUT_SCREEN:
                            // Labels are built from shootoutLengths, for example "10 Goals".
                            items = new String[shootoutLengths.length];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = shootoutLengths[i] + " " + "Goals";
                            }
                            selection = shootoutIndex;
                            title = "Shootout Setup";
                            break;
                        case HELP_MENU_SCREEN:
                            items = GameTexts.helpTitles;
                            selection = helpPage;
                            title = "Help";
                            break;
                    }

                    // Draw the title
                    g.setColor(0xFFFF00);
                    // A title, or on match setup screens the heading parts from GameTexts joined
                    // with spaces.
                    if (submenu == null)
                        drawText(g, (byte) 10, title, getWidth() / 2, 4, 1);
                    else {
                        String temp = "";

                        for (int i = 0; i < submenu.length; i++) {
                            temp += submenu[i] + " ";
                        }

                        drawText(g, (byte) 10, temp, getWidth() / 2, 3, 1);
                    }

                    // Draw the items
                    for (int i = 0; i < items.length; i++) {
                        resetClip(g);
                        if (i == selection) {
                            int buttonY = startY + i * itemIndent - 1;
                            g.drawImage(menuButtonImage, getWidth() >> 1, buttonY - 1,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        g.setColor(0xFFFFFF);
                        drawText(g, (byte) 10, items[i], baseIndent, startY + i * itemIndent + 1, 0);
                    }
                } else if (screen == SHOOTOUT_PLAYER_A_SCREEN ||
                        screen == SHOOTOUT_PLAYER_B_SCREEN ||
                        screen == TEAM_SELECT_SCREEN ||
                        screen == OPPONENT_DRAW_SCREEN ||
                        screen == SEASON_SETUP_SCREEN ||
                        screen == PLAYOFF_SETUP_SCREEN) {
                    resetClip(g);
                    g.setColor(0xFFFF00);
                    if (screen == SHOOTOUT_PLAYER_A_SCREEN)
                        drawText(g, (byte) 10, "Player A", getWidth() / 2, 4, 1);
                    else if (screen == SHOOTOUT_PLAYER_B_SCREEN)
                        drawText(g, (byte) 10, "Player B", getWidth() / 2, 4, 1);
                    else if (screen != TEAM_SELECT_SCREEN && screen != SEASON_SETUP_SCREEN && screen != PLAYOFF_SETUP_SCREEN)
                        drawText(g, (byte) 10, "Opponent", getWidth() / 2, 4, 1);
                    else
                        drawText(g, (byte) 10, "Player", getWidth() / 2, 4, 1);

                    // Team list screens: a group selector bar, then the five teams of group
                    // conferenceSide * 3 + groupSelect with their strength.
                    int m = 36;
                    int n = 20;
                    g.setColor(0xFFFF00);
                    g.fillRect(n, m, getWidth() - 2 * n, 15);
                    String[] s = new String[]{"A", "B", "C"};
                    // Selector text is blue for side 0 and red for side 1.
                    g.setColor(conferenceSide == 0 ? 0x0000FF : 0xFF0000);
                    bitmapFont.drawText(g, (byte) 10, "Group " + " " + s[groupSelect], getWidth() / 2, m + 1, (byte) 1);
                    bitmapFont.drawText(g, (byte) 10, "<", n + 10, m + 1, (byte) 0);
                    bitmapFont.drawText(g, (byte) 10, ">", getWidth() - (n + 10), m + 1, (byte) 2);

                    g.setColor(0xFFFFFF);

                    n = 20;
                    m = 58;
                    int p = 19;
                    int count = 0;
                    g.setColor(0xFFFFFF);
                    int y = m;
                    int x = n;
                    for (int i = 0; i < 5; i++) {
                        resetClip(g);
                        if (i == rowIndex) {
                            int buttonY = m + i * p - 1;
                            g.drawImage(menuButtonImage, getWidth() >> 1, buttonY - 1,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        // On the player B screen the team chosen as player A is skipped and later
                        // rows move up; keyPressed maps rowIndex back to a team by the same skip.
                        if (screen != SHOOTOUT_PLAYER_B_SCREEN || selectedTeams[0] != seasonTeams[conferenceSide * 3 + groupSelect][i]) {
                            drawText(g, (byte) 10, teamNames[seasonTeams[conferenceSide * 3 + groupSelect][i]], x, y + 1, 0);
                            drawText(g, (byte) 10, "" + teamStrength[seasonTeams[conferenceSide * 3 + groupSelect][i]], x + 75, y + 1, 0);
                            y += p;
                            count++;
                        }
                        resetClip(g);
                    }
                } else // game tactics menu
                if (screen == TACTICS_SCREEN || screen == TIME_OUT_SCREEN) {
                    resetClip(g);
                    int x = 45;
                    g.setColor(0xFFFF00);
                    if (screen == TACTICS_SCREEN)
                        drawText(g, (byte) 0, "Tactics", getWidth() / 2, 4, 1);
                    else
                        drawText(g, (byte) 0, "Time Out", getWidth() / 2, 4, 1);
                    g.setColor(0xFFFFFF);
                    // Shows the current focus and its level, stored 0 to 2 and shown as 1 to 3.
                    drawText(g, (byte) 1, tacticsFocus[tacticsIndex] + " " + (extraOptions[tacticsIndex] + 1), getWidth() / 2, 40, 1);
                    drawText(g, (byte) 0, "<", 10, 40, 0);
                    drawText(g, (byte) 0, ">", getWidth() - 10, 40, 2);
                    resetClip(g);
                } else // team details view
                if (screen == TEAM_SCREEN) {
                    int j, row = 30;

                    g.setColor(0xFFFF00);
                    // The team view shows selectedTeams[teamSide]; arrows switch between the two
                    // teams.
                    drawText(g, (byte) 10, teamNames[selectedTeams[teamSide]], getWidth() / 2, 4, 1);
                    drawText(g, (byte) 10, "<", 10, 4, 0);
                    drawText(g, (byte) 10, ">", getWidth() - 10, 4, 2);

                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    drawText(g, (byte) 1, "Team Strength", 15, row, 0);
                    drawText(g, (byte) 1, "" + teamStrength[selectedTeams[teamSide]], getWidth() * 3 / 4 + 20, row, 1);

                    row = 50;
                    String name[] = new String[]{"G", "C", "LF", "RF", "LV", "RV"};
                    for (int i = 0; i < name.length; i++) {
                        drawText(g, (byte) 3, playerNames[selectedTeams[teamSide]][i], 2, row + i * 16, 0);
                        for (j = 0; j < 5; j++) {
                            String s1 = "" + playerRatings[selectedTeams[teamSide]][i][j];
                            // Single-digit ratings get a leading zero, so 7 shows as "07" and
                            // columns line up.
                            if (s1.length() == 1)
                                s1 = "0" + s1;
                            drawText(g, (byte) 3, s1, 55 + j * 17, row + i * 16, 1);
                        }
                    }
                } else if (screen == QUICK_MATCH_INTRO_SCREEN || screen == SEASON_MATCH_INTRO_SCREEN) {
                    g.setColor(0xFFFF00);
                    String temp = "";
                    for (int i = 0; i < GameTexts.nextMatchLabels.length; i++) {
                        temp += GameTexts.nextMatchLabels[i] + " ";
                    }
                    drawText(g, (byte) 10, temp, getWidth() / 2, 4, 1);
                    g.setColor(0xFFFFFF);
                    resetClip(g);
                    drawText(g, (byte) 10, "Team Strength", getWidth() / 2, 40, 1);
                    drawText(g, (byte) 10, "" + teamStrength[selectedTeams[0]], getWidth() / 4, 60, 1);
                    drawText(g, (byte) 10, "" + teamStrength[selectedTeams[1]], getWidth() * 3 / 4, 60, 1);
                    drawFlag(g, selectedTeams[0], getWidth() / 4, 90);
                    drawFlag(g, selectedTeams[1], getWidth() * 3 / 4, 90);
                    drawText(g, (byte) 10, teamNames[selectedTeams[0]], getWidth() / 4, 115, 1);
                    drawText(g, (byte) 10, teamNames[selectedTeams[1]], getWidth() * 3 / 4, 115, 1);
                    resetClip(g);
                } else if (screen == PLAYOFF_VIEW_SCREEN) {
                    // Standalone playoff list: live rows only, seven at a time from listOffset,
                    // numbered 1 to 8 in the upper half and A to H in the lower.
                    resetClip(g);
                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 0, "Playoffs", 5, 4, 0);
                    drawText(g, (byte) 3, "Goals", getWidth() - 5, 4, 2);
                    resetClip(g);
                    int y = 30;
                    int p = 17;
                    int cnt = -1;
                    for (int i = 0; i < bracket.length; i++) {
                        if (bracket[i][6] >= 0)
                            cnt++;
                        // cnt counts live rows, so listOffset scrolls over teams still in, not
                        // over raw rows.
                        if (bracket[i][6] < 0 || cnt < listOffset || cnt - listOffset >= 7)
                            continue;
                        resetClip(g);

                        if (bracket[i][6] == selectedTeams[0] || bracket[i][6] == selectedTeams[1]) {
                            int j = 0;

                            // Fill choice: start from the row's half (upper 0, lower 1), then flip
                            // for the opponent. The playoff team in the upper half is blue and its
                            // opponent red, and the other way round in the lower half.
                            if (i >= 8)
                                j = 1;
                            if (bracket[i][6] != playoffTeam)
                                j = 1 - j;
                            if (j == 0)
                                fillBox(g, 0, y - 1 - 2, getWidth(), y + p - 2, 0xCC0000AA);
                            else
                                fillBox(g, 0, y - 1 - 2, getWidth(), y + p - 2, 0xCCAA0000);
                        }
                        resetClip(g);

                        // Upper-half rows are labelled 1 to 8, lower-half rows A to H.
                        if (i < 8)
                            drawText(g, (byte) 3, "" + (i + 1), 10, y, 2);
                        else
                            drawText(g, (byte) 3, "" + ((char) (i - 8 + 'A')), 10, y, 2);
                        drawText(g, (byte) 3, teamNames[bracket[i][6]], 16, y, 0);
                        drawText(g, (byte) 3, "" + bracket[i][3], 96, y, 1);
                        drawText(g, (byte) 3, "" + bracket[i][4], 116, y, 1);

                        y += p;
                    }
                    resetClip(g);
                } else if (screen == GROUP_VIEW_SCREEN) {
                    // Group-day table of groupIndex, sorted locally by points then goal
                    // difference. The heading shows the next day 1-based: round -1 gives "Day 1".
                    if (round < SEASON_SCHEDULE.length && seasonView) {
                        // table of one group in the regular season
                        resetClip(g);
                        String[] s = new String[]{"A", "B", "C"};
                        g.setColor(0xFFFF00);
                        drawText(g, (byte) 1, "Day " + (round + 2), 10, 4, 0);
                        drawText(g, (byte) 1, "Group  " + s[groupIndex % 3 + 0], getWidth() - 10, 4, 2);
                        resetClip(g);
                        int row = 30;
                        drawText(g, (byte) 3, "G", 90, row, 1);
                        drawText(g, (byte) 3, "Pt", 112, row, 1);
                        for (int i = 0; i < sortOrder.length; i++) {
                            sortOrder[i] = (byte) i;
                            sortValues[i] = seasonStats[groupIndex][i][5];
                            sortDiff[i] = (byte) (seasonStats[groupIndex][i][3] - seasonStats[groupIndex][i][4]);
                        }
                        for (int i = 0; i < sortOrder.length - 1; i++) {
                            for (int j = i + 1; j < sortOrder.length; j++) {
                                // Same order rule as computeStandings, applied to the five rows of
                                // one group with the three arrays swapped together.
                                if (sortValues[i] < sortValues[j] || sortValues[i] == sortValues[j] && sortDiff[i] < sortDiff[j]) {
                                    byte b1 = sortOrder[i];
                                    byte b2 = sortValues[i];
                                    byte b3 = sortDiff[i];
                                    sortOrder[i] = sortOrder[j];
                                    sortValues[i] = sortValues[j];
                                    sortDiff[i] = sortDiff[j];
                                    sortOrder[j] = b1;
                                    sortValues[j] = b2;
                                    sortDiff[j] = b3;
                                }
                            }
                        }
                        for (int i = 0; i < seasonTeams[groupIndex].length; i++) {
                            int y = 50 + i * 17;
                            int team = seasonTeams[groupIndex][sortOrder[i]];
                            if (team == selectedTeams[0] || team == selectedTeams[1]) {
                                resetClip(g);
                                int j = 0;
                                // Blue or red as in the playoff list, but the side comes from the
                                // group on screen: in groups 3 to 5 the user's row is red and the
                                // opponent's blue.
                                if (groupIndex > 2)
                                    j = 1;
                                if (team != userTeam)
                                    j = 1 - j;
                                if (j == 0) {
                                    g.setColor(0x0000FF);
                                    fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCC0000AA);
                                } else {
                                    g.setColor(0xFF0000);
                                    fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCCAA0000);
                                }
                            }
                            g.setColor(0xFFFFFF);
                            drawText(g, (byte) 3, teamNames[team], 2, y, 0);
                            drawText(g, (byte) 3, "" + seasonStats[groupIndex][sortOrder[i]][0], 90, y, 1);
                            drawText(g, (byte) 3, "" + seasonStats[groupIndex][sortOrder[i]][5], 112, y, 1);
                        }
                        resetClip(g);
                    } else if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1) {
                        // overall table of the second phase
                        resetClip(g);
                        g.setColor(0xFFFF00);
                        drawText(g, (byte) 1, "Day " + (round + 2), getWidth() - 16, 4, 2);
                        resetClip(g);
                        int row = 30;
                        drawText(g, (byte) 3, "G", 90, row, 1);
                        drawText(g, (byte) 3, "Pt", 112, row, 1);
                        // Second-phase table: six standings rows from listOffset. Teams one to
                        // three places from the user in the frozen rank list get a yellowish fill;
                        // those are the only ranks PLAYOFF_SCHEDULE pairs with the user's.
                        int userRank = 0;
                        for (int i = 0; i < playoffTeams.length; i++) {
                            if (playoffTeams[i] == userTeam)
                                userRank = i;
                        }
                        for (int n = listOffset; n < listOffset + 6; n++) {
                            int y = 50 + (n - listOffset) * 17;
                            resetClip(g);
                            int team = standings[n][standings[n].length - 1];
                            if (team != selectedTeams[0] && team != selectedTeams[1]) {
                                // mark the teams seeded next to the user's team
                                for (int j = 1; j < 4; j++) {
                                    // userRank is the user's 0-based position in playoffTeams;
                                    // both bounds checks keep the neighbours inside the 30 ranks.
                                    if (userRank + j < playoffTeams.length && team == playoffTeams[userRank + j])
                                        fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCCAAAA00);
                                    if (userRank - j >= 0 && team == playoffTeams[userRank - j])
                                        fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCCAAAA00);
                                }
                            } else {
                                int j = 0;
                                if (groupIndex > 2)
                                    j = 1;
                                if (team != userTeam)
                                    j = 1 - j;
                                if (j == 0)
                                    fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCC0000AA);
                                else
                                    fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCCAA0000);
                            }
                            g.setColor(0xFFFFFF);
                            drawText(g, (byte) 3, teamNames[team], 2, y, 0);
                            drawText(g, (byte) 3, "" + standings[n][0], 90, y, 1);
                            drawText(g, (byte) 3, "" + standings[n][5], 112, y, 1);
                        }
                        resetClip(g);
                    } else {
                        // playoff bracket of the season
                        resetClip(g);
                        // Season bracket view: stage 0 is shown from round 16, the day before the
                        // first knockout day, and names the round from
                        // GameTexts.playoffRoundNames.
                        int stage = round - (SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1);
                        drawText(g, (byte) 0, "Playoffs", 10, 4, 0);
                        drawText(g, (byte) 1, GameTexts.playoffRoundNames[stage], getWidth() - 5, 4, 2);
                        resetClip(g);
                        bitmapFont.drawText(g, (byte) 3, "Goals", getWidth() - 5, 30, (byte) 1);
                        int y = 50;
                        int cnt = -1;
                        for (int i = 0; i < bracket.length; i++) {
                            if (bracket[i][6] >= 0)
                                cnt++;
                            // Same live-row counting as the standalone list, but six rows from y =
                            // 50.
                            if (bracket[i][6] >= 0 && cnt >= listOffset && cnt - listOffset < 6) {
                                resetClip(g);
                                if (bracket[i][6] == selectedTeams[0] || bracket[i][6] == selectedTeams[1]) {
                                    int j = 0;
                                    if (i >= 8)
                                        j = 1;
                                    if (bracket[i][6] != userTeam)
                                        j = 1 - j;
                                    if (j == 0)
                                        fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCC0000AA);
                                    else
                                        fillBox(g, 0, y - 1 - 2, getWidth(), y + 17 - 2, 0xCCAA0000);
                                }
                                resetClip(g);
                                if (i < 8)
                                    drawText(g, (byte) 3, "" + (i + 1), 10, y, 2);
                                else
                                    drawText(g, (byte) 3, "" + ((char) (i - 8 + 'A')), 10, y, 2);
                                drawText(g, (byte) 3, teamNames[bracket[i][6]], 16, y, 0);
                                drawText(g, (byte) 3, "" + bracket[i][3], 96, y, 1);
                                drawText(g, (byte) 3, "" + bracket[i][4], 112, y, 1);
                                y += 17;
                            }
                        }
                        resetClip(g);
                    }
                } else if (screen == NEW_SEASON_SCREEN) {
                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 0, "New Season", getWidth() / 2, 4, 1);
                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < GameTexts.seasonResetWarning.length; i++) {
                        drawText(g, (byte) 1, GameTexts.seasonResetWarning[i], getWidth() / 2, 50 + i * 16, 1);
                    }
                } else if (screen == NEW_PLAYOFFS_SCREEN) {
                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 0, "New Playoffs", getWidth() / 2, 4, 1);
                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < GameTexts.playoffResetWarning.length; i++) {
                        drawText(g, (byte) 1, GameTexts.playoffResetWarning[i], getWidth() / 2, 50 + i * 16, 1);
                    }
                } else if (screen == SEASON_INTRO_SCREEN) {
                    g.setColor(0xFFFF00);
                    for (int i = 0; i < GameTexts.firstPhaseLabels.length; i++) {
                        drawText(g, (byte) 0, GameTexts.firstPhaseLabels[i], getWidth() / 2, 4 + i * 18, 1);
                    }
                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < GameTexts.seasonRulesText[0].length; i++) {
                        drawText(g, (byte) 1, GameTexts.seasonRulesText[0][i], getWidth() / 2, 40 + i * 16, 1);
                    }
                    resetClip(g);
                } else if (screen == CONFERENCE_INTRO_SCREEN) {
                    g.setColor(0xFFFF00);
                    for (int i = 0; i < GameTexts.secondPhaseLabels.length; i++) {
                        drawText(g, (byte) 0, GameTexts.secondPhaseLabels[i], getWidth() / 2, 4 + i * 18, 1);
                    }
                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < GameTexts.seasonHintLabels.length; i++) {
                        drawText(g, (byte) 1, GameTexts.seasonHintLabels[i], getWidth() / 2, 40 + i * 16, 1);
                    }
                    resetClip(g);
                } else if (screen == FINALS_INTRO_SCREEN) {
                    g.setColor(0xFFFF00);
                    for (int i = 0; i < GameTexts.thirdPhaseLabels.length; i++) {
                        drawText(g, (byte) 0, GameTexts.thirdPhaseLabels[i], getWidth() / 2, 4 + i * 18, 1);
                    }
                    resetClip(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < GameTexts.playoffRulesText.length; i++) {
                        drawText(g, (byte) 1, GameTexts.playoffRulesText[i], getWidth() / 2, 40 + i * 16, 1);
                    }
                    resetClip(g);
                } else // season end menu
                if (screen == SEASON_END_SCREEN) {
                    // Rank of the user is its 1-based row in standings, appended to the last label
                    // line.
                    int team = 0;
                    for (int i = 0; i < standings.length; i++) {
                        if (standings[i][6] == userTeam)
                            team = i + 1;
                    }
                    resetClip(g);
                    g.setColor(0xFFFF00);
                    for (int i = 0; i < GameTexts.seasonEndLabels.length; i++) {
                        int y = 40 + i * 16;
                        String s = GameTexts.seasonEndLabels[i];
                        if (i == GameTexts.seasonEndLabels.length - 1)
                            s += " " + team + "!";
                        drawText(g, (byte) 1, s, getWidth() / 2, y, 1);
                    }
                    resetClip(g);
                } else // playoffs winner
                if (screen == WINNER_SCREEN) {
                    // The last live row is taken as the champion; after the final only one row is
                    // live.
                    int j = 0;
                    for (int i = 0; i < bracket.length; i++) {
                        if (bracket[i][6] >= 0)
                            j = i;
                    }
                    resetClip(g);
                    g.setColor(0xFFFF00);
                    int y = 50;
                    drawText(g, (byte) 1, "Winner", getWidth() / 2, y, 1);
                    y += 16;
                    drawText(g, (byte) 1, teamNames[bracket[j][6]] + " !", getWidth() / 2, y, 1);
                    resetClip(g);
                } else if (screen == RULES_SCREEN) {
                    resetClip(g);
                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 10, "Rules", getWidth() / 2, 4, 1);
                    resetClip(g);

                    // Each rule row shows the label of options[ruleOptionIndex[i]] between arrows
                    // that mark LEFT and RIGHT.
                    for (int i = 0; i < ruleOptionIndex.length; i++) {
                        int y = 27;
                        if (i == ruleIndex) {
                            g.drawImage(selectorImage, 0, y + (16 * i) - 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFFFFFF);
                        drawText(g, (byte) 10, ruleNames[i], 5, y + (16 * i) + 1, 0);
                        drawText(g, (byte) 10, "<" + optionValues[ruleOptionIndex[i]][options[ruleOptionIndex[i]]] + ">", 95,
                                y + (16 * i) + 1, 1);
                        resetClip(g);
                    }
                } else // game options
                if (screen == GAME_OPTIONS_SCREEN) {
                    resetClip(g);

                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 10, "Game Options", getWidth() / 2, 4, 1);
                    g.setColor(0xFFFFFF);

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                    // All options except the two sound ones, in a plain font; the bold font is set
                    // again at the end.
                    for (int i = 0; i < optionNames.length - 2; i++) {
                        int y = 27;
                        if (i == gameOptionSelection) {
                            g.drawImage(selectorImage, 0, y + (16 * i) - 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFFFFFF);
                        drawText(g, (byte) 10, optionNames[i], 2, y + (16 * i) + 1, 0);
                        drawText(g, (byte) 10, "<" + optionValues[i][options[i]] + ">", 98,
                                y + (16 * i) + 1, 1);
                    }
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                } else // sound options
                if (screen == SOUND_OPTIONS_SCREEN) {
                    resetClip(g);

                    g.setColor(0xFFFF00);
                    drawText(g, (byte) 10, "Sound Options", getWidth() / 2, 4, 1);

                    for (int i = 0; i < 2; i++) {
                        int y = 27;
                        if (i == soundOptionSelection) {
                            g.drawImage(selectorImage, 0, y + (16 * i) - 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0xFFFFFF);
                        // Rows are the last two options, the sound settings.
                        drawText(g, (byte) 10, optionNames[optionNames.length - 2 + i], 10,
                                y + (16 * i) + 1, 0);
                        drawText(g, (byte) 10, "<" + optionValues[optionNames.length - 2 + i][options[optionNames.length - 2 + i]] + ">", 110,
                                y + (16 * i) + 1, 1);
                    }
                    resetClip(g);
                } else {
                    // text pages: help and about
                    g.setColor(0xFFFF00);
                    // Help and About pages show up to eight wrapped lines from scrollOffset; the
                    // About title comes from mainMenuItems[ABOUT_SCREEN].
                    if (screen == HELP_SCREEN)
                        drawText(g, (byte) 10, GameTexts.helpTitles[helpPage], getWidth() / 2, 4, 1);
                    else
                        drawText(g, (byte) 10, mainMenuItems[screen], getWidth() / 2, 4, 1);
                    resetClip(g);
                    int lineHeight = 15;
                    int textTopOffset = 28;
                    g.setColor(0xFFFFFF);
                    if (screen == ABOUT_SCREEN) {
                        for (int i = scrollOffset; i < scrollOffset + 8; i++) {
                            if (i < companyInfo.length)
                                drawText(g, (byte) 10, companyInfo[i], getWidth() / 2, textTopOffset + lineHeight * (i - scrollOffset) + 6, 1);
                        }
                        resetClip(g);
                    } else if (screen == HELP_SCREEN) {
                        for (int i = scrollOffset; i < scrollOffset + 8; i++) {
                            if (i < helpLines[helpPage].length)
                                drawText(g, (byte) 10, helpLines[helpPage][i], getWidth() / 2, textTopOffset + lineHeight * (i - scrollOffset) + 6, 1);
                        }
                        resetClip(g);
                    }
                }
            } catch (Exception e) {
            }

            try {
                g.setColor(0xFFFF00);
                // Draw Back and Next at the bottom of the screen
                resetClip(g);
                // Back icon on every screen except the main menu, the opponent draw and the two
                // match intros.
                if (screen != MAIN_SCREEN && screen != OPPONENT_DRAW_SCREEN && screen != QUICK_MATCH_INTRO_SCREEN
                        && screen != SEASON_MATCH_INTRO_SCREEN)
                    g.drawImage(navImages[0],
                            0,
                            getHeight() - navImages[0].getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                int slide = 0;
                // During the intro slide the next icon rides in from the right with the strip.
                if (screen == MAIN_SCREEN && slideState == SLIDE_INTRO) {
                    slide = slideX + getWidth();
                }
                // Next icon on every screen except Help, About and the opponent draw; the match
                // setup screens are excluded by the first part of the condition and let in again
                // by the second.
                if (screen != HELP_SCREEN && screen != ABOUT_SCREEN && screen != OPPONENT_DRAW_SCREEN && screen != QUICK_MATCH_SETUP_SCREEN && screen != PLAYOFF_MATCH_SETUP_SCREEN && screen != SEASON_MATCH_SETUP_SCREEN ||
                        screen == QUICK_MATCH_SETUP_SCREEN || screen == SEASON_MATCH_SETUP_SCREEN || screen == PLAYOFF_MATCH_SETUP_SCREEN)
                    g.drawImage(navImages[1],
                            getWidth() + slide,
                            getHeight() - navImages[1].getHeight(),
                            Graphics.RIGHT | Graphics.TOP);
            } catch (Exception e) {
            }
        }

        private void setClip(Graphics g, int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
            g.clipRect(x, y, w, h);
        }

        private void resetClip(Graphics g) {
            setClip(g, 0, 0, getWidth(), getHeight());
        }

        public void onStart() {
        }

        /**
         * Switches screen, applies that screen's resets and repaints at once. Some cases start the
         * animation thread or delete a record store, so calling it changes more than the display.
         */
        public void setScreen(byte screen) {
            this.screen = screen;

            switch (screen) {
                case MAIN_SCREEN:
                    // Returning to the main screen starts the slide back from the submenu
                    // position.
                    setSlideState(SLIDE_BACK);
                    break;
                case HELP_SCREEN:
                    scrollOffset = 0;
                    break;
                case ABOUT_SCREEN:
                    scrollOffset = 0;
                    break;
                case PLAYOFF_VIEW_SCREEN:
                    listOffset = 0;
                    break;
                case SEASON_INTRO_SCREEN:
                case CONFERENCE_INTRO_SCREEN:
                case FINALS_INTRO_SCREEN:
                    // Showing an intro consumes the resumed mark, so later days open on the table.
                    resumed = false;
                    break;
                case TEAM_SELECT_SCREEN:
                case SHOOTOUT_PLAYER_A_SCREEN:
                    rowIndex = 0;
                    groupSelect = 0;
                    conferenceSide = 0;
                    break;
                case GAME_MENU_SCREEN:
                    // Start menu rows depend on which saves exist, while startMenuActions keeps
                    // each entry's action code fixed. With only a playoff save the rows are Quick
                    // Match, New Season, New Playoffs, Continue, Shootout, and row 3 maps to
                    // action 4, resume playoffs.
                    if (seasonActive && playoffSaved) {
                        startMenuItems = new String[]{"Quick Match", "New Season", "Continue", "New Playoffs", "Continue",
                                "Shootout"};
                        startMenuActions = new int[]{0, 1, 2, 3, 4, 5};
                    } else if (seasonActive && !playoffSaved) {
                        startMenuItems = new String[]{"Quick Match", "New Season", "Continue", "New Playoffs",
                                "Shootout"};
                        startMenuActions = new int[]{0, 1, 2, 3, 5};
                    } else if (!seasonActive && playoffSaved) {
                        startMenuItems = new String[]{"Quick Match", "New Season", "New Playoffs", "Continue",
                                "Shootout"};
                        startMenuActions = new int[]{0, 1, 3, 4, 5};
                    } else if (!seasonActive && !playoffSaved) {
                        startMenuItems = new String[]{"Quick Match", "New Season", "New Playoffs", "Shootout"};
                        startMenuActions = new int[]{0, 1, 3, 5};
                    }
                    break;
                case SEASON_SETUP_SCREEN:
                    // Entering season setup deletes the old season save, so leaving the setup
                    // afterwards still loses it.
                    try {
                        RecordStore.deleteRecordStore("icehockey_season");
                    } catch (Exception e) {
                    }
                    seasonActive = false;
                    resetScroll();
                    break;
                case GROUP_VIEW_SCREEN:
                    // Opens on the user's group and centres the second-phase table on the user:
                    // rank row i gives offset i - 3, clamped to 0 to 24. Row 0 gives 0, row 29
                    // gives 24.
                    for (int i = 0; i < seasonTeams.length; i++) {
                        for (int j = 0; j < seasonTeams[i].length; j++) {
                            if (seasonTeams[i][j] == userTeam) {
                                groupIndex = i;
                            }
                        }
                    }
                    listOffset = 0;
                    for (int i = 0; i < standings.length; i++) {
                        if (standings[i][6] == userTeam)
                            listOffset = i - 3;
                    }
                    if (listOffset < 0)
                        listOffset = 0;
                    if (listOffset > standings.length - 6)
                        listOffset = standings.length - 6;
                    // From the bracket days on, the list starts at the top.
                    if (round >= SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1)
                        listOffset = 0;
                    break;
                case OPPONENT_DRAW_SCREEN:
                    // The highlighted team becomes the user's side; the animation thread then
                    // draws the opponent.
                    selectedTeams[0] = seasonTeams[conferenceSide * 3 + groupSelect][rowIndex];
                    startAnimation();
                    break;
                case TEAM_SCREEN:
                    resetSelection();
                    resetMarks();
                    teamSide = 0;
                    break;
                case QUICK_MATCH_INTRO_SCREEN:
                case SEASON_MATCH_INTRO_SCREEN:
                    resetSelection();
                    resetMarks();
                    repaint();
                    serviceRepaints();
                    // Key state is reset so the intro's wait loop only reacts to a key pressed
                    // after this point.
                    lastInputTime = System.currentTimeMillis();
                    lastKeyCode = 0;
                    startAnimation();
                    break;
                case RULES_SCREEN:
                    ruleIndex = 0;
                    break;
            }

            repaint();
            serviceRepaints();
        }

        /**
         * Shows the next start-up picture, playing the jingle with the second; past the last one
         * it stops the splash loop and loads the menu background.
         */
        private void advanceSplash() {
            splashIndex++;
            if (splashIndex >= splashImages.length) {
                stopAnimation();
                System.gc();
                splashing = false;
                try {
                    splashImage = Image.createImage("/images/menu/menu_bg.png");
                } catch (Exception e) {
                }
            } else {
                try {
                    splashImage = Image.createImage(splashImages[splashIndex]);
                } catch (Exception e) {
                }
                if (splashIndex == 1)
                    playJingle();
            }

            // Force redraw
            repaint();
            serviceRepaints();
        }

        /**
         * Sound stops whenever the menu leaves the display.
         */
        public void hideNotify() {
            stopSound();
        }

        public void showNotify() {
            if (!splashing) {
                // The background released by freeImages for a match comes back with the menu.
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/images/menu/menu_bg.png");
                    } catch (Exception e) {
                    }
                }
                // The jingle restarts on each return to the menu, except while the splash is still
                // running.
                playJingle();
            }
        }

        /**
         * Releases the menu background before a match loads its pictures. The match screens draw
         * the fills, bars, panels and nav icons of the menu, so those stay.
         */
        public void freeImages() {
            splashImage = null;
            System.gc();
        }

        /**
         * Handles a key for the current screen. It reacts to actions from mapKey and to two raw
         * codes: -4 acts like FIRE and -1 acts as back on most screens. Every path except the
         * early returns ends with a repaint.
         */
        public void keyPressed(int keyCode) {
            int action = mapKey(keyCode);
            lastInputTime = System.currentTimeMillis();
            this.lastKeyCode = keyCode;

            // Any key skips the current splash picture.
            if (splashing) {
                // Draw next splash
                lastInputTime = System.currentTimeMillis();
                advanceSplash();
                return;
            }
            // FIRE or -4 on a phase intro opens the table; on the season end or winner screen it
            // returns to the main menu.
            if ((screen == SEASON_INTRO_SCREEN || screen == CONFERENCE_INTRO_SCREEN || screen == FINALS_INTRO_SCREEN)
                    && (action == FIRE || keyCode == -4)) {
                setScreen(GROUP_VIEW_SCREEN);
                return;
            }
            if ((screen == SEASON_END_SCREEN || screen == WINNER_SCREEN) && (action == FIRE || keyCode == -4)) {
                setScreen(MAIN_SCREEN);
                return;
            }
            if (screen == MAIN_SCREEN) {
                // Adjust selection only when the menu is not sliding
                if (slideState == SLIDE_READY) {
                    // Main selection wraps from top to bottom and back.
                    if (action == UP) {
                        mainSelection--;
                        if (mainSelection < 0)
                            mainSelection = mainMenuItems.length - 1;
                    }
                    if (action == DOWN) {
                        mainSelection++;
                        if (mainSelection >= mainMenuItems.length)
                            mainSelection = 0;
                    }
                    if (action == FIRE || keyCode == -4) {
                        // Entry 4 is Exit: the menu slides away, and run() quits when the slide
                        // ends.
                        if (mainSelection == 4) {
                            setSlideState(SLIDE_EXIT);
                            return;
                        }
                        // Other entries open when SLIDE_OUT finishes, chosen in run() by
                        // mainSelection.
                        setSlideState(SLIDE_OUT);
                    }
                }
            } else if (screen == QUICK_MATCH_SETUP_SCREEN ||
                    screen == SEASON_MATCH_SETUP_SCREEN ||
                    screen == PLAYOFF_MATCH_SETUP_SCREEN) {
                // The setup cursor stops at the ends instead of wrapping.
                if (action == UP)
                    playMenuIndex = playMenuIndex > 0 ? playMenuIndex - 1 : 0;
                if (action == DOWN)
                    playMenuIndex = playMenuIndex < playMenuItems.length - 1 ? playMenuIndex + 1 : playMenuItems.length - 1;
                if (action == FIRE || keyCode == -4) {
                    // Tactics, team view and rules come back to this setup screen.
                    returnScreen = screen;
                    switch (playMenuIndex) {
                        case 0: // Play
                            stopSound();
                            // Side values: the user's team keeps its own TEAM_GROUP value and the
                            // other team gets the opposite, so the two entries always differ. In a
                            // quick match the first team is treated as the user's.
                            if (screen == QUICK_MATCH_SETUP_SCREEN)
                                game.startPlay(selectedTeams,
                                        new byte[]{TEAM_GROUP[selectedTeams[0]], (byte) (1 - TEAM_GROUP[selectedTeams[0]])},
                                        true);
                            else if (userIsHome)
                                game.startPlay(selectedTeams,
                                        new byte[]{TEAM_GROUP[selectedTeams[0]], (byte) (1 - TEAM_GROUP[selectedTeams[0]])},
                                        userIsHome);
                            else
                                game.startPlay(selectedTeams,
                                        new byte[]{(byte) (1 - TEAM_GROUP[selectedTeams[1]]), TEAM_GROUP[selectedTeams[1]]},
                                        userIsHome);
                            Display.getDisplay(getInstance()).setCurrent(game);
                            break;
                        case 1: // Tactics
                            setScreen(TACTICS_SCREEN);
                            break;
                        case 2: // View Teams
                            setScreen(TEAM_SCREEN);
                            break;
                        case 3: // Rules
                            setScreen(RULES_SCREEN);
                            break;
                    }
                }
                if (keyCode == -1)
                    setScreen(MAIN_SCREEN);
            } else // teams scrolling
            if (screen == TEAM_SCREEN) {
                // Back, -4 or FIRE leave; any arrow switches between the two teams.
                if (keyCode == -1 || keyCode == -4 || action == FIRE)
                    setScreen(returnScreen);
                if (action == UP || action == DOWN || action == LEFT || action == RIGHT)
                    teamSide = (byte) (1 - teamSide);
            } else if (screen == RULES_SCREEN) {
                // FIRE keeps the edits by saving; back reloads the stored options and so drops
                // them.
                if (keyCode == -4 || action == FIRE) {
                    saveOptions();
                    setScreen(returnScreen);
                }
                if (keyCode == -1) {
                    loadOptions();
                    setScreen(returnScreen);
                }
                if (action == UP) {
                    ruleIndex = ruleIndex > 0 ? ruleIndex - 1 : 0;
                }
                if (action == DOWN) {
                    ruleIndex = ruleIndex < ruleOptionIndex.length - 1 ? ruleIndex + 1 : ruleOptionIndex.length - 1;
                }
                if (action == LEFT) {
                    // LEFT and RIGHT step the option's label index with wrap-around, for example
                    // Time from "1" left to "5".
                    options[ruleOptionIndex[ruleIndex]] = options[ruleOptionIndex[ruleIndex]] > 0 ? (byte) (options[ruleOptionIndex[ruleIndex]] - 1) :
                            (byte) (optionValues[ruleOptionIndex[ruleIndex]].length - 1);
                }
                if (action == RIGHT) {
                    options[ruleOptionIndex[ruleIndex]] = options[ruleOptionIndex[ruleIndex]] < optionValues[ruleOptionIndex[ruleIndex]].length - 1 ? (byte) (options[ruleOptionIndex[ruleIndex]] + 1) :
                            (byte) 0;
                }
            } else if (screen == TACTICS_SCREEN || screen == TIME_OUT_SCREEN) {
                // Time-out returns to the running match canvas instead of a menu screen.
                if (keyCode == -1) {
                    loadOptions();
                    if (screen == TACTICS_SCREEN)
                        setScreen(returnScreen);
                    else
                        Display.getDisplay(getInstance()).setCurrent(game);
                }
                if (keyCode == -4 || action == FIRE) {
                    saveOptions();
                    if (screen == TACTICS_SCREEN)
                        setScreen(returnScreen);
                    else
                        Display.getDisplay(getInstance()).setCurrent(game);
                }
                if (action == LEFT)
                    tacticsIndex = tacticsIndex > 0 ? tacticsIndex - 1 : tacticsFocus.length - 1;
                if (action == RIGHT)
                    tacticsIndex = tacticsIndex < tacticsFocus.length - 1 ? tacticsIndex + 1 : 0;
                // UP raises the level 0, 1, 2, then back to 0; DOWN lowers it with the same wrap.
                if (action == UP)
                    extraOptions[tacticsIndex] = extraOptions[tacticsIndex] < 2 ? (byte) (extraOptions[tacticsIndex] + 1) : (byte) 0;
                if (action == DOWN)
                    extraOptions[tacticsIndex] = extraOptions[tacticsIndex] > 0 ? (byte) (extraOptions[tacticsIndex] - 1) : (byte) 2;
            } else if (screen == GAME_MENU_SCREEN) {
                if (action == UP) {
                    gameSelection = gameSelection > 0 ? gameSelection - 1 : 0;
                }
                if (action == DOWN) {
                    gameSelection = gameSelection < startMenuItems.length - 1 ? gameSelection + 1 : startMenuItems.length - 1;
                }
                if (action == FIRE || keyCode == -4) {
                    // The row is mapped to an action code first because the visible rows change
                    // with the saves.
                    switch (startMenuActions[gameSelection]) {
                        case 0: // Quick Match
                            setScreen(TEAM_SELECT_SCREEN);
                            break;
                        case 1: // New Season
                            // An existing season asks for confirmation before the setup deletes
                            // it.
                            if (seasonActive)
                                setScreen(NEW_SEASON_SCREEN);
                            else
                                setScreen(SEASON_SETUP_SCREEN);
                            break;
                        case 2: // Resume Season
                            // Continue rebuilds the season from its record store and shows the
                            // next day.
                            loadSeason();
                            break;
                        case 3: // New Playoffs
                            if (playoffSaved)
                                setScreen(NEW_PLAYOFFS_SCREEN);
                            else
                                setScreen(PLAYOFF_SETUP_SCREEN);
                            break;
                        case 4: // Resume Playoffs
                            loadPlayoffs();
                            break;
                        case 5: // Shootout
                            setScreen(SHOOTOUT_SCREEN);
                            break;
                    }
                }
                if (keyCode == -1)
                    setScreen(MAIN_SCREEN);
            } else if (screen == SHOOTOUT_SCREEN) {
                if (action == UP) {
                    shootoutIndex = shootoutIndex > 0 ? shootoutIndex - 1 : 0;
                }
                if (action == DOWN) {
                    shootoutIndex = shootoutIndex < shootoutLengths.length - 1 ? shootoutIndex + 1 : shootoutLengths.length - 1;
                }
                if (action == FIRE || keyCode == -4) {
                    setScreen(SHOOTOUT_PLAYER_A_SCREEN);
                }
                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else if (screen == NEW_SEASON_SCREEN) {
                if (action == FIRE || keyCode == -4)
                    setScreen(SEASON_SETUP_SCREEN);

                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else if (screen == NEW_PLAYOFFS_SCREEN) {
                if (action == FIRE || keyCode == -4)
                    setScreen(PLAYOFF_SETUP_SCREEN);

                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else if (screen == NEW_PLAYOFFS_SCREEN) {
                if (action == FIRE || keyCode == -4)
                    setScreen(PLAYOFF_SETUP_SCREEN);

                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else if (screen == SHOOTOUT_PLAYER_A_SCREEN ||
                    screen == SHOOTOUT_PLAYER_B_SCREEN ||
                    screen == TEAM_SELECT_SCREEN ||
                    screen == SEASON_SETUP_SCREEN ||
                    screen == PLAYOFF_SETUP_SCREEN) {
                if (action == UP)
                    rowIndex = rowIndex > 0 ? rowIndex - 1 : 0;
                int lim = 5;
                // lim is the number of visible rows: 4 when player A's team sits in this group.
                if (screen == SHOOTOUT_PLAYER_B_SCREEN) {
                    // the team of player A is not listed
                    for (int i = 0; i < seasonTeams[conferenceSide * 3 + groupSelect].length; i++) {
                        if (selectedTeams[0] == seasonTeams[conferenceSide * 3 + groupSelect][i])
                            lim = 4;
                    }
                }
                if (action == DOWN)
                    rowIndex = rowIndex < lim - 1 ? rowIndex + 1 : lim - 1;
                // Keys 1 and 3 switch to the other side's groups.
                if (action == 101) // key 1
                    conferenceSide = 1 - conferenceSide;
                if (action == 102) // key 3
                    conferenceSide = 1 - conferenceSide;
                // LEFT and RIGHT walk all six groups: after C comes A of the other side, and
                // before A comes C of the other side.
                if (action == LEFT) {
                    if (groupSelect > 0)
                        groupSelect--;
                    else {
                        groupSelect = 2;
                        conferenceSide = 1 - conferenceSide;
                    }
                }
                if (action == RIGHT) {
                    if (groupSelect < 2)
                        groupSelect++;
                    else {
                        groupSelect = 0;
                        conferenceSide = 1 - conferenceSide;
                    }
                }
                if (action == FIRE || keyCode == -4) {
                    if (screen == TEAM_SELECT_SCREEN) {
                        seasonFlag = false;
                        playoffFlag = false;
                        setScreen(OPPONENT_DRAW_SCREEN);
                    } else if (screen == SEASON_SETUP_SCREEN) {
                        userTeam = seasonTeams[conferenceSide * 3 + groupSelect][rowIndex];
                        startSeason();
                    } else if (screen == SHOOTOUT_PLAYER_A_SCREEN) {
                        selectedTeams[0] = seasonTeams[conferenceSide * 3 + groupSelect][rowIndex];
                        // The B list may have only four rows, so the cursor moves up to row 3.
                        if (rowIndex == 4)
                            rowIndex = 3;
                        setScreen(SHOOTOUT_PLAYER_B_SCREEN);
                    } else if (screen == SHOOTOUT_PLAYER_B_SCREEN) {
                        // Finds the team in visible row rowIndex by counting only teams other than
                        // player A's. Example: group 5, 7, 9, 11, 13 with A = 7 and rowIndex 1
                        // gives 9.
                        int j = -1;
                        selectedTeams[1] = -1;
                        for (int i = 0; i < seasonTeams[conferenceSide * 3 + groupSelect].length; i++) {
                            if (selectedTeams[0] != seasonTeams[conferenceSide * 3 + groupSelect][i])
                                j++;
                            if (selectedTeams[1] == -1 && j == rowIndex) {
                                selectedTeams[1] = seasonTeams[conferenceSide * 3 + groupSelect][i];
                            }
                        }
                        stopSound();
                        // A shootout starts through startGame with player labels, and the first
                        // team keeps its own side value.
                        game.startGame(selectedTeams,
                                new byte[]{TEAM_GROUP[selectedTeams[0]], (byte) (1 - TEAM_GROUP[selectedTeams[0]])},
                                true, new String[]{"Player A", "Player B"});
                        Display.getDisplay(getInstance()).setCurrent(game);
                    } else {
                        // The remaining screen is playoff setup: the highlighted team becomes the
                        // playoff team and the bracket is drawn.
                        playoffTeam = seasonTeams[conferenceSide * 3 + groupSelect][rowIndex];
                        startPlayoffs();
                    }
                }
                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else // season actions
            if (screen == GROUP_VIEW_SCREEN) {
                if (action == LEFT) {
                    groupIndex--;
                    if (groupIndex < 0)
                        groupIndex += seasonTeams.length;
                }
                if (action == RIGHT) {
                    groupIndex++;
                    if (groupIndex >= seasonTeams.length)
                        groupIndex -= seasonTeams.length;
                }
                // Up to the second phase the table scrolls to offset 24, the last start row for
                // six of 30 rows.
                if (round < SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1) {
                    if (action == UP)
                        listOffset = listOffset > 0 ? listOffset - 1 : 0;
                    if (action == DOWN)
                        listOffset = listOffset < 24 ? listOffset + 1 : 24;
                } else {
                    // Each bracket round halves the 16 live rows; six are drawn.
                    int last = (bracket.length >> (round - (SEASON_SCHEDULE.length + PLAYOFF_SCHEDULE.length - 1))) - 6;
                    if (action == UP)
                        listOffset = listOffset > 0 ? listOffset - 1 : 0;
                    // Round 16 gives 16 - 6 = 10 and round 17 gives 8 - 6 = 2; later rounds make
                    // it negative, so DOWN does nothing.
                    if (action == DOWN && listOffset < last)
                        listOffset++;
                }
                // With a user match pending FIRE opens its setup; otherwise the day is simulated
                // at once.
                if (action == FIRE || keyCode == -4) {
                    if (selectedTeams[0] >= 0)
                        setScreen(SEASON_MATCH_SETUP_SCREEN);
                    else {
                        advanceSeason();
                    }
                }
                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else if (screen == PLAYOFF_VIEW_SCREEN) {
                // Each round halves the 16 live rows; seven are drawn.
                if (action == UP)
                    listOffset = listOffset > 0 ? listOffset - 1 : 0;
                // Before round 0 playoffStage is -1, so the limit is 16 - 7 = 9; after round 0 it
                // is 8 - 7 = 1.
                if (action == DOWN && listOffset < (bracket.length >> (playoffStage + 1)) - 7)
                    listOffset++;
                if (action == FIRE || keyCode == -4) {
                    // Same choice as on the season table: set up the user's match or simulate the
                    // round.
                    if (selectedTeams[0] >= 0)
                        setScreen(PLAYOFF_MATCH_SETUP_SCREEN);
                    else
                        advancePlayoffs();
                }
                if (keyCode == -1)
                    setScreen(GAME_MENU_SCREEN);
            } else {
                // Remaining screens: Help and About pages, Options, Game and Sound options, and
                // screens only left by back.
                if (screen != HELP_MENU_SCREEN && screen != ABOUT_SCREEN) {
                    if (screen == HELP_SCREEN) {
                        if (keyCode == -1)
                            setScreen(HELP_MENU_SCREEN);
                    } else if (screen == OPTIONS_SCREEN) {
                        if (keyCode == -4 || action == FIRE) {
                            switch (optionIndex) {
                                case 0: // game options
                                    setScreen(GAME_OPTIONS_SCREEN);
                                    repaint();
                                    serviceRepaints();
                                    break;
                                case 1: // sound options
                                    setScreen(SOUND_OPTIONS_SCREEN);
                                    repaint();
                                    serviceRepaints();
                                    break;
                            }
                            return;
                        }
                    } else if (keyCode == -1 && screen != GAME_OPTIONS_SCREEN && screen != SOUND_OPTIONS_SCREEN
                            && screen != OPPONENT_DRAW_SCREEN && screen != QUICK_MATCH_INTRO_SCREEN
                            && screen != SEASON_MATCH_INTRO_SCREEN) {
                        setScreen(MAIN_SCREEN);
                    }
                } else {
                    if (keyCode == -1)
                        setScreen(MAIN_SCREEN);
                    if (screen == HELP_MENU_SCREEN) {
                        if (keyCode == -4 || action == FIRE)
                            setScreen(HELP_SCREEN);
                        if (action == UP)
                            helpPage = helpPage > 0 ? helpPage - 1 : 0;
                        if (action == DOWN)
                            helpPage = helpPage < helpLines.length - 1 ? helpPage + 1 : helpLines.length - 1;
                    }
                }
                // Only the first seven options are editable here; optionNames.length - 3 is the
                // index of the last of them.
                if (screen == GAME_OPTIONS_SCREEN) {
                    if (action == UP)
                        gameOptionSelection = gameOptionSelection > 0 ? gameOptionSelection - 1 : 0;
                    if (action == DOWN)
                        gameOptionSelection = gameOptionSelection < optionNames.length - 3 ? gameOptionSelection + 1 : optionNames.length - 3;
                    if (action == LEFT)
                        options[gameOptionSelection] = options[gameOptionSelection] > 0 ? (byte) (options[gameOptionSelection] - 1)
                                : (byte) (optionValues[gameOptionSelection].length - 1);
                    if (action == RIGHT)
                        options[gameOptionSelection] = options[gameOptionSelection] < optionValues[gameOptionSelection].length - 1
                                ? (byte) (options[gameOptionSelection] + 1) : (byte) 0;
                    // FIRE saves first, so the reload that follows keeps the new values; back only
                    // reloads, which drops them.
                    if (keyCode == -4 || action == FIRE)
                        saveOptions();
                    if (keyCode == -1 || keyCode == -4 || action == FIRE) {
                        loadOptions();
                        setScreen(OPTIONS_SCREEN);
                        repaint();
                        serviceRepaints();
                        return;
                    }
                }
                if (screen == SOUND_OPTIONS_SCREEN) {
                    if (action == UP)
                        soundOptionSelection = soundOptionSelection > 0 ? soundOptionSelection - 1 : 0;
                    if (action == DOWN)
                        soundOptionSelection = soundOptionSelection < 1 ? soundOptionSelection + 1 : 1;
                    if (action == LEFT) {
                        // Sound rows map to the last two options. Changing the menu sound plays or
                        // stops the jingle at once so the choice is heard.
                        options[options.length - 2 + soundOptionSelection] = options[options.length - 2 + soundOptionSelection] > 0
                                ? (byte) (options[options.length - 2 + soundOptionSelection] - 1)
                                : (byte) (optionValues[options.length - 2 + soundOptionSelection].length - 1);
                        if (soundOptionSelection == 0) {
                            if (isSoundMenuOn())
                                playJingle();
                            else
                                stopSound();
                        }
                    }
                    if (action == RIGHT) {
                        options[options.length - 2 + soundOptionSelection] = options[options.length - 2 + soundOptionSelection]
                                < optionValues[options.length - 2 + soundOptionSelection].length - 1
                                ? (byte) (options[options.length - 2 + soundOptionSelection] + 1) : (byte) 0;
                        if (soundOptionSelection == 0) {
                            if (isSoundMenuOn())
                                playJingle();
                            else
                                stopSound();
                        }
                    }
                    if (keyCode == -4 || action == FIRE)
                        saveOptions();
                    // On leaving, the jingle follows the stored setting, which after back can undo
                    // the change just heard.
                    if (keyCode == -1 || keyCode == -4 || action == FIRE) {
                        loadOptions();
                        if (isSoundMenuOn())
                            playJingle();
                        else
                            stopSound();
                        setScreen(OPTIONS_SCREEN);
                        repaint();
                        serviceRepaints();
                        return;
                    }
                }
                if (screen == OPTIONS_SCREEN) {
                    if (keyCode == -1)
                        setScreen(MAIN_SCREEN);
                    if (action == UP)
                        optionIndex = optionIndex > 0 ? optionIndex - 1 : 0;
                    if (action == DOWN)
                        optionIndex = optionIndex < optionMenuItems.length - 1 ? optionIndex + 1 : optionMenuItems.length - 1;
                }
            }

            if (screen == HELP_SCREEN) {
                if (action == UP)
                    scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : 0;

                // Eight lines are visible, so scrolling stops when the last line reaches the
                // bottom: 12 lines allow offsets 0 to 4.
                if (action == DOWN) {
                    if (helpLines[helpPage].length > 8)
                        scrollOffset = scrollOffset < helpLines[helpPage].length - 8 ? scrollOffset + 1 : helpLines[helpPage].length - 8;
                }
            }
            // About scrolls only when its text has more than eight lines.
            if (screen == ABOUT_SCREEN) {
                if (companyInfo.length > 8) {
                    if (action == UP)
                        scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : 0;

                    if (action == DOWN)
                        scrollOffset = scrollOffset < companyInfo.length - 8 ? scrollOffset + 1 : companyInfo.length - 8;
                }
            }

            // Force redraw
            repaint();
            serviceRepaints();
        }

        /**
         * Raises the stop flag for the running thread and starts a new one on this canvas; the new
         * thread clears the flag when it starts.
         */
        public void startAnimation() {
            if (animThread != null) {
                stopAnimation();
                animThread = null;
            }

            animThread = new Thread(this);
            animThread.start();
        }

        public void stopAnimation() {
            stopRequested = true;
        }

        /**
         * What the thread does depends on the state when it starts: splash cycling, main-menu
         * slide, opponent draw, or waiting on a match intro. Each loop ends when stopRequested is
         * set, and an exit slide then quits the MIDlet.
         */
        public void run() {
            stopRequested = false;
            lastInputTime = System.currentTimeMillis();
            if (splashing) {
                // Draw first splash
                lastInputTime = System.currentTimeMillis();
                advanceSplash();
                // Splash
                while (!stopRequested) {
                    // A picture stays 3 s unless a key skips it.
                    if (System.currentTimeMillis() - lastInputTime > 3000) {
                        // Draw next splash
                        lastInputTime = System.currentTimeMillis();
                        advanceSplash();
                    }

                    // Sleep to reduce CPU usage
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Exception e) {
                    }
                }
                // Splash over: stopRequested is still set, so setSlideState starts a fresh thread
                // for the main-menu intro slide.
                setSlideState(SLIDE_INTRO);
            }
            // Main menu animation
            else if (screen == MAIN_SCREEN) {
                while (!stopRequested) {
                    // Increment frame for animation
                    frameCounter++;

                    switch (slideState) {
                        case SLIDE_INTRO:
                            // slide the menu in
                            slideX -= getWidth() >> 4;
                            slideY -= 2;
                            if (slideY < 0)
                                slideY = 0;
                            if (slideX < -getWidth())
                                slideX = -getWidth();

                            if (slideY == 0 && slideX == -getWidth()) {
                                setSlideState(SLIDE_READY);
                            }
                            break;
                        case SLIDE_OUT:
                            // slide out towards the chosen submenu
                            slideX -= getWidth() >> 4;
                            if (slideY < 0)
                                slideY = 0;
                            if (slideX < -2 * getWidth())
                                slideX = -2 * getWidth();
                            // The strip reached the submenu position: open the chosen screen and
                            // end this thread. Start Game preselects row 2, Continue, when a
                            // season save exists.
                            if (slideX == -2 * getWidth()) {
                                switch (mainSelection) {
                                    case 0:
                                        if (seasonActive)
                                            gameSelection = 2;
                                        else
                                            gameSelection = 0;
                                        setScreen(GAME_MENU_SCREEN);
                                        break;
                                    case 1:
                                        setScreen(OPTIONS_SCREEN);
                                        break;
                                    case 2:
                                        setScreen(HELP_MENU_SCREEN);
                                        break;
                                    case 3:
                                        setScreen(ABOUT_SCREEN);
                                        break;
                                }
                                stopAnimation();
                            }
                            break;
                        case SLIDE_BACK:
                            // slide back from a submenu
                            slideX += getWidth() >> 4;
                            slideY -= 2;
                            if (slideY < 0)
                                slideY = 0;
                            if (slideX > -getWidth())
                                slideX = -getWidth();
                            if (slideY == 0 && slideX == -getWidth()) {
                                setSlideState(SLIDE_READY);
                            }
                            break;
                        case SLIDE_EXIT:
                            // slide the menu away before quitting
                            slideX += getWidth() >> 4;
                            slideY -= 2;
                            if (slideY < 0)
                                slideY = 0;
                            if (slideX > 0)
                                slideX = 0;
                            if (slideY == 0 && slideX == 0) {
                                stopAnimation();
                            }
                            break;
                    }

                    // Redraw screen
                    repaint();
                    serviceRepaints();

                    // Sleep to reduce CPU usage
                    try {
                        Thread.currentThread().sleep(25);
                    } catch (Exception e) {
                    }
                }
            } else if (screen != QUICK_MATCH_INTRO_SCREEN && screen != SEASON_MATCH_INTRO_SCREEN) {
                // random draw of the opponent, slowing down
                if (screen == OPPONENT_DRAW_SCREEN) {
                    // 100 ticks of 25 ms; the random pick is redrawn less often as it goes on:
                    // every tick up to 20, then every 2nd, 4th, 6th and 8th tick per block of 20,
                    // 42 redraws in all. The user's team is never picked.
                    for (int i = 0; i < 100; i++) {
                        if (i < 20 ||
                                (i >= 20 && i < 40 && i % 2 == 0) ||
                                (i >= 40 && i < 60 && i % 4 == 0) ||
                                (i >= 60 && i < 80 && i % 6 == 0) ||
                                (i >= 80 && i < 100 && i % 8 == 0)
                                ) {
                            do {
                                conferenceSide = Math.abs(random.nextInt() % 2);
                                groupSelect = Math.abs(random.nextInt() % 3);
                                rowIndex = Math.abs(random.nextInt() % 5);
                            }
                            while (seasonTeams[conferenceSide * 3 + groupSelect][rowIndex] == selectedTeams[0]);
                            repaint();
                            serviceRepaints();
                        }

                        // Sleep to reduce CPU usage
                        try {
                            Thread.currentThread().sleep(25);
                        } catch (Exception e) {
                        }
                    }

                    try {
                        // A 2 s pause on the final pick before the intro screen shows the match.
                        Thread.currentThread().sleep(2000);
                    } catch (Exception e) {
                    }
                    selectedTeams[1] = seasonTeams[conferenceSide * 3 + groupSelect][rowIndex];
                    setScreen(QUICK_MATCH_INTRO_SCREEN);
                }
            } else {
                // wait for fire on the match intro
                while (!stopRequested) {
                    // Polls the last key every 100 ms; -4 or a key mapping to FIRE ends the intro.
                    int cmd = 0;
                    try {
                        cmd = getGameAction(lastKeyCode);
                    } catch (Exception e) {
                    }
                    if (lastKeyCode == -4 || (lastKeyCode != 0 && cmd == FIRE))
                        stopAnimation();

                    // Sleep to reduce CPU usage
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Exception e) {
                    }
                }
                // Then on to the matching setup screen.
                if (screen == QUICK_MATCH_INTRO_SCREEN)
                    setScreen(QUICK_MATCH_SETUP_SCREEN);
                else
                    setScreen(SEASON_MATCH_SETUP_SCREEN);
            }

            // Exit slide finished: stop the sound, store the options and end the MIDlet.
            if (slideState == SLIDE_EXIT) {
                stopSound();
                // Save options
                saveOptions();
                // Quit game
                getInstance().exit();
            }
        }
    }

    /**
     * Side of each team, 0 or 1, indexed by team number; it decides the groups, the bracket halves
     * and the side values passed to matches. initSeasonData and the group dealing both need equal
     * counts of 0 and 1.
     */
    public static final byte[] TEAM_GROUP = new byte[]{
            0, 0, 1, 0, 1, 0, 0, 0, 0, 0,
            1, 0, 1, 0, 1, 1, 1, 1, 0, 1,
            1, 0, 0, 1, 1, 1, 0, 1, 1, 0,
    };

    /**
     * Base rating of each team, used only when team data has to be generated; it sets the centre
     * and spread of the player ratings.
     */
    private static final byte[] TEAM_RATINGS = new byte[]{
            90, 88, 86, 86, 85, 84, 83, 82, 82, 80,
            80, 79, 77, 76, 75, 75, 74, 74, 73, 72,
            72, 70, 66, 64, 63, 62, 60, 60, 58, 58,
    };

    /**
     * Shared random source for simulated scores, bracket draws, the opponent draw and rating
     * generation.
     */
    private Random random;

    /**
     * Set by the splash thread once loading ends; startApp then skips the loading screen.
     */
    public boolean splashDone = false;

    /**
     * Checked by startApp on resume to return to the match canvas instead of the menu.
     */
    public boolean gameStarted = false;
}

/*
 * Runs one ice-hockey match or a penalty shootout on a full-screen MIDP canvas. A background
 * thread created by resume() calls updateMatch() for states below 7, or updateShootoutCamera() for
 * the shootout states, then repaints and sleeps 25 ms. Meanwhile keyPressed, keyRepeated and
 * keyReleased steer the selected Unit and drive the menus. Every update, key handler and paint
 * branch reads the shared gameState byte, which changes through setState; setState also starts,
 * stops or resumes the period clock. Rink coordinates held by Unit and Aim become pixels through
 * xToScreen/yToScreen plus the viewX/viewY camera offset, and the update methods cache these per
 * frame for paint. startPlay or startGame must run before painting, because they load the images
 * paint uses and set the team colour slots.
 */
package unnamed;

import com.dralelio.mobile.Fly_IceHockeyCX65.Fly_IceHockeyCX65;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Key callbacks arrive on the platform's event thread while run() updates on the game thread, and
 * both read and write the same fields without any locking.
 */
public class HockeyCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet. It supplies the options, team names, strengths and player names, key mapping,
     * sound, menu images and the season or playoff callbacks used when a match ends.
     */
    public Fly_IceHockeyCX65 midlet;
    /**
     * Set by resume() and cleared by stopThread(). resume() creates a thread only while this is
     * null, so a second resume() during play does not start a second loop.
     */
    private Thread gameThread;
    /**
     * Exit flag for run(): once stopThread sets it, the loop ends after finishing its current
     * frame and then clears midlet.gameStarted.
     */
    private boolean stopped;
    /**
     * While true, run() skips the update step but still repaints every frame. suspend() sets it
     * and resume() clears it.
     */
    private boolean paused;
    /**
     * Wall-clock time in ms treated as the start of the current period. periodClock is now minus
     * this value, and resumeTimer moves it forward by each paused span so that pauses are not
     * counted.
     */
    private long matchClock;
    /**
     * Wall-clock time at which the clock was last paused. resumeTimer adds now minus this value to
     * matchClock.
     */
    private long pauseStart;
    /**
     * Real milliseconds elapsed in the current period while the timer ran. 0 means the clock has
     * not started, and both pauseTimer and resumeTimer test for 0 before touching the timestamps.
     */
    private int periodClock;
    /**
     * Shared source for face-off timing, quick-calculation results and player drift during a
     * face-off. nextInt() can be negative, so results are wrapped in Math.abs or only compared
     * with 0 after the remainder.
     */
    public Random random;

    /**
     * Half-rink image that paint draws twice. Null also marks the images as not loaded, which
     * loadImages checks.
     */
    public Sprite playfield;

    private static final int[][] frameOffsets = new int[][]{
        {0, 6, 10, 16, 16, 10, 6, 0},
        {3, 0, 0, 3, 5, 8, 8, 5}
    };
    /**
     * Sheet suffixes per animation kind. The index equals the kind number paint chooses: 0
     * "_stand", 1 "_skate", 2 "_pbreak", 3 "_shoot", 4 "_foul" and 5 "_goal".
     */
    private String[] animSuffixes = new String[]{"_stand", "_skate", "_pbreak", "_shoot", "_foul", "_goal"};
    /**
     * Frame count of each sheet, parallel to animSuffixes. The frames are stacked vertically, so
     * the constructor divides the image height by this count; a 16-frame sheet 480 px tall gives
     * 30 px frames.
     */
    private int[] frameCounts = new int[]{8, 16, 8, 8, 8, 16};
    /**
     * Goalie sheets. drawSprite picks among them with getThreatLevel() as the index, so that value
     * must be 0 or 1.
     */
    private String[] goalieSuffixes = new String[]{"_stand", "_pass"};
    /**
     * The first index is the colour sheet chosen through teamSlots (the "team1" or "team2" images)
     * and the second is the animation kind.
     */
    public Sprite[][] playerSprites = new Sprite[2][animSuffixes.length];
    public Sprite[] goalieSprites = new Sprite[goalieSuffixes.length];
    /**
     * One still image per colour sheet, drawn under every skater before any sprite, so the skaters
     * are painted over it.
     */
    public Image[] reflections = new Image[2];
    private int reserved1 = 0;
    private int reserved2 = 0;
    /**
     * Team-1 unit that the keys steer. The camera follows it while it holds the puck, and paint
     * marks it with a star frame.
     */
    public Unit selectedPlayer;
    /**
     * Team-1 unit marked as the next choice. nextTarget, the face-off winner scan and the attack
     * logic in updateMatch set it, and updateMatch resets it to the selected player whenever that
     * player lacks the puck.
     */
    public Unit nextPlayer;
    public Unit[] team1Players;
    /**
     * Foot-point pixels of each team-1 skater: rink position converted by the unit plus the camera
     * offset. They are refreshed each update, paint adds 25 for the score bar, and the switch
     * logic tests them against the screen.
     */
    private int[][] team1ScreenPos;
    private Unit team1Goalie;
    private int[] team1GoalieScreenPos;
    public Unit[] team2Players;
    private int[][] team2ScreenPos;
    private Unit team2Goalie;
    private int[] team2GoalieScreenPos;
    /**
     * Camera offset in pixels, added to every converted position. It is kept between minus the
     * part of the field wider than the screen and 0, so a 176 px wide screen with the 176 px field
     * keeps it at 0.
     */
    private int viewX;
    private int viewY;
    /**
     * Numerator and denominator pairs for each heading 0..7, giving where on screen the camera
     * places the unit it follows; [0] is horizontal and [1] vertical. Heading 0 gives 1/2 of the
     * width and 3/4 of the area below the bar, so that unit sits centred low. Heading 2 gives 1/4
     * and 1/2, the left middle.
     */
    private static final byte[][][] screenRatios = new byte[][][]{
        {
            {1, 1, 1, 1, 1, 3, 3, 3},
            {2, 4, 4, 4, 2, 4, 4, 4}
        },
        {
            {3, 3, 1, 1, 1, 1, 1, 3},
            {4, 4, 2, 4, 4, 4, 2, 4}
        }
    };
    /**
     * Puck object. Its target is the unit holding it, or null. Its aimX/aimY are compared with
     * unit posX/posY in the AI, and screenX/screenY give its pixel position before the camera
     * offset.
     */
    public Aim puck;
    private Image puckImage;
    /**
     * Per heading, the screenRatios point scaled to this screen in pixels. It is filled once in
     * the constructor, after full-screen mode is set.
     */
    private int[][] anchors;
    /**
     * Column k holds skater k's spawn point in rink units, x in row 0 and y in row 1. Column 0,
     * (-120, -200), is how getTeam1Captain and getTeam2Captain recognise a captain.
     */
    private static final int[][] startPos = new int[][]{
        {-120, -750, 750, -1200, 1200},
        {-200, -500, -500, -1500, -1500}
    };
    /**
     * Passed to setTarget as x and y rink points for skater k, with y negated for side 1.
     */
    private static final int[][] kickVelocities = new int[][]{
        {800, 300, -300, 800, -200},
        {2000, 1400, 1400, 2500, 2200}
    };
    /**
     * Three line-ups, selected by midlet.extraOptions[1], of target points for team-1 skaters
     * while the carrier's puck is past |y| 1100 but under 1550 toward the attacked end. y is
     * mirrored by side.
     */
    private static final int[][][] formationA = new int[][][]{
        {
            {-1300, -400, 400, -700, 700},
            {1800, 2200, 2200, 1200, 1200}
        },
        {
            {-1300, -500, 500, 0, 1300},
            {1500, 2200, 2200, 1200, 1500}
        },
        {
            {-1300, -1000, -400, -1000, 700},
            {1950, 2600, 2200, 1200, 1200}
        }
    };
    /**
     * Three line-ups, selected by midlet.extraOptions[0], used once the carrier's puck is at |y|
     * 1550 or beyond. y is mirrored by side, and option 2 adds the breakaway moves.
     */
    private static final int[][][] formationB = new int[][][]{
        {
            {0, -800, 800, -1000, 700},
            {1700, 2200, 2200, 1200, 1200}
        },
        {
            {-1000, -1300, 200, -1000, 700},
            {2600, 1800, 2000, 1200, 1200}
        },
        {
            {600, -700, 700, -1000, 900},
            {2800, 1900, 2000, 1200, 1200}
        }
    };
    /**
     * Crease point. Its y of -2500 maps through yToScreen to pixel 263, near the lower goal image
     * drawn at 268, and +2500 maps to 33, near the upper one at 20.
     */
    private static final int[] goalPos = new int[]{0, -2500};
    /**
     * Set by scoreGoal and cleared when the banner ends. While it is set, the scoring side plays
     * the goal animation, and when the banner runs out updateMatch resets to the centre.
     */
    private boolean goalFlag;
    /**
     * Like goalFlag, these flags tell updateMatch what to do when the banner runs out. Both lead
     * to placeForFaceoff.
     */
    public boolean foulFlag;
    /**
     * Set from the key thread by requestSwitch and consumed by the next updateMatch, which
     * switches on the game thread after the screen positions have been refreshed.
     */
    private boolean switchRequested;
    private boolean goalieHoldFlag;
    private Image goalUpImage;
    private Image goalDownImage;
    private Image menuImage;
    private Image digitsImage;
    private Image menuCharsImage;
    private Sprite starSprite;
    /**
     * 1 to 3 are the regular periods. 4 is the extra period that only a must-have-winner tie
     * reaches; there the clock shows 0 and run() never ends it on time.
     */
    public int period;
    /**
     * Row 0 divided by (row 1 times 1000) turns real ms into clock seconds, per
     * midlet.getTimeOption(). Option 0 gives 20/1000, so a 1200 s period lasts 60 real seconds;
     * options 1 and 2 give 180 and 300 real seconds.
     */
    private static final int[][] speedFactors = new int[][]{
        {20, 20, 20},
        {1, 3, 5}
    };
    /**
     * True while the period clock advances. setState(1) starts it, pauseTimer stops it, and
     * recordStat only counts while it is true.
     */
    public boolean timerRunning;
    /**
     * Goals of slot 0 and slot 1, shown on the left and right of the top bar. In a shootout, slot
     * shotNumber % 2 scores.
     */
    private int[] scores = new int[2];
    /**
     * Star sprite frames indexed by a teamSlots value. Sheet 0 uses frames 0 and 1, sheet 1 uses
     * frames 2 and 3, and frame 4 serves both sheets.
     */
    public static final byte[] selectedMarkerFrames = new byte[]{0, 2};
    public static final byte[] activePlayerFrames = new byte[]{1, 3};
    public static final byte[] controlledFrames = new byte[]{0, 2};
    public static final byte[] inactiveFrames = new byte[]{1, 3};
    public static final byte[] idleMarkerFrames = new byte[]{4, 4};
    private int keyHeld;
    /**
     * Screen mode. 0 pause menu, 1 play, 2 face-off, 3 banner, 4 period statistics, 5 help from
     * the pause menu, 6 end-game confirmation; 7 shootout aiming, 8 shootout attempt, 9 shootout
     * menu, 10 help from it, 11 shootout goal banner, 12 shootout team prompt, 13 shot prompt, 14
     * shootout results. Tests against 7 separate the match from the shootout.
     */
    public byte gameState;
    /**
     * State to return to when a menu closes or a banner times out. It is set just before entering
     * state 0, 3 or 9.
     */
    private byte previousState;
    /**
     * Text, colour sheet (0 blue panel, 1 red), text colour and countdown of the centre banner.
     * bannerTimer starts at 50 frames and also paces the goal animation frames.
     */
    private String bannerText;
    private byte bannerTeam;
    private int bannerColor;
    private int bannerTimer;
    /**
     * Highlighted row in the pause or shootout menu, kept between 0 and the last row of the list
     * on show.
     */
    private byte menuSelection = 0;
    /**
     * Page 0 is the full pause menu. Page 1 is used after the single time-out has been taken and
     * drops "Time Out", so keyPressed maps the same row to a different action on each page.
     */
    private String[][] pauseMenuItems = new String[][]{
        {"Continue Game", "Time Out", "Quick Calculation", "Help", "End Game"},
        {"Continue Game", "Quick Calculation", "Help", "End Game"}
    };
    private String[] endMenuItems = new String[]{"Continue Game", "Help", "End Game"};
    /**
     * Pause-menu page. startPlay resets it to 0, which allows one time-out per match.
     */
    private byte menuPage = 0;
    /**
     * First help line shown. Eight lines fit, so it ranges from 0 to helpLines[1].length - 8.
     */
    private int helpScroll = 0;
    /**
     * Face-off dot angles in degrees, 0..359. The player's dot advances 20 per frame and the
     * opponent's goes back 20, until a press freezes each one for judging.
     */
    private int playerDotAngle;
    private int opponentDotAngle;
    /**
     * Frames left until a face-off press is judged; 0 means no press is pending. The first is for
     * the player's key and the second for the opponent's random press.
     */
    private int shotDelay;
    private int secondShotDelay;
    /**
     * Half the face-off window. A frozen dot angle wins when it is at most twice this value. It
     * starts at 8 and grows by one every 6 frames up to 50.
     */
    private int sweepAngle;
    private boolean resetFlag;
    /**
     * Per team, five statistic columns shown on the period screen; column 0 is goals. statTicks
     * counts frames during which the clock ran, and setState(4) uses it to rescale column 1.
     */
    private int[][] stats;
    private int statTicks;
    /**
     * Index into GameTexts.violationNames for a pending penalty, or -1 for none. A value above -1
     * sends updateMatch to placeForFaceoff when the banner ends.
     */
    private int foulReason;
    /**
     * Update steps run since construction. The remainder tests on it pace the AI (every 4, 5, 10
     * or 20 frames), the face-off start and the sweep growth.
     */
    public long frameCounter = 0L;
    /**
     * Team names in upper case, cut to 7 characters, for the bitmap font in the top bar.
     */
    private String[] teamNames = new String[2];
    private Image bulleyImage;
    /**
     * Which side celebrates a goal. True makes the team-1 skaters, and the shootout shooter, play
     * the goal sheet; false makes the team-2 skaters play it.
     */
    private boolean homeGoal;
    /**
     * Maps team position to colour sheet. paint draws team 1 with teamSlots[hostIsHome ? 0 : 1]
     * and team 2 with the other entry.
     */
    private byte[] teamSlots;
    /**
     * When true, team 1 uses slot 0, teamIds[0] is the home team, and goal ends, goalie ends and
     * banner colours follow that mapping; when false, every one of these is mirrored.
     */
    private boolean hostIsHome;
    /**
     * Face-off spot for placeForFaceoff. 1 or 2 means y 2010 and 3 or 4 means y -2000, with odd
     * values on the negative-x side. 0 selects no spot.
     */
    public int foulType;
    /**
     * True from resetPositions or placeForFaceoff until the face-off begins. setState(1) starts a
     * fresh period clock only when it is false.
     */
    private boolean ballLoose = false;
    private boolean reserved3 = false;
    /**
     * Cleared by the reset methods and set when a face-off begins. Until then keyPressed ignores
     * the face-off and skating keys.
     */
    private boolean inPlay;
    public int homeTeamId;
    public int awayTeamId;
    /**
     * Sent-off unit, or null. During banners it is left out of the updates, and paint names it in
     * the player-out banner.
     */
    public Unit foulPlayer;
    /**
     * Units used only in the shootout. They are built with the three-argument constructor, and
     * startShot spawns them at the centre spot and the crease.
     */
    public Unit shootoutShooter;
    public Unit shootoutGoalie;
    /**
     * Shootout aiming. aimColumn 0..1 and aimRow 0..5 pick a cell of a 2 by 6 grid, aimStep holds
     * a one-key move, and aimOffset is the rink point the camera centres in state 7.
     */
    public int aimOffsetX;
    public int aimOffsetY;
    public int aimStepX;
    public int aimStepY;
    public int aimColumn;
    public int aimRow;
    /**
     * Shot counter that starts at -1. startShot increments it before each attempt, so shot n
     * belongs to slot n % 2.
     */
    public int shotNumber;
    /**
     * Team indices into the midlet's name and strength tables. startPlay and startGame set
     * teamIds; teamLabels comes only from startGame and labels the shootout panels.
     */
    public int[] teamIds;
    private String[] teamLabels;
    /**
     * Indexed by getDifficulty(). The check and tackle arrays are passed to setAttackChances by
     * the select and 106 keys.
     */
    public int[] checkHitChanceByLevel = new int[]{25, 45, 65};
    public int[] checkStealChanceByLevel = new int[]{95, 85, 75};
    public int[] tackleStealChanceByLevel = new int[]{50, 40, 30};
    public int[] shotPowerPenaltyByLevel = new int[]{0, 30, 60};
    /**
     * Face-off dot start per difficulty. With the first window of 0..16 degrees and 20-degree
     * steps, 270 reaches 10 after 5 frames, 180 reaches 0 after 9, and 90 reaches 10 after 14.
     */
    public int[] dotStartByLevel = new int[]{270, 180, 90};
    /**
     * Attack-zone state. passStage is 0 on entering the deep zone, when the first pass target is
     * picked, and 1 afterwards. breakawayFlag is set once the carrier passes |posY| 2600 while
     * getStepX() points toward its own x side.
     */
    public int passStage;
    public boolean breakawayFlag;
    /**
     * Time at which state 4 was entered. Keys within 1000 ms of it are ignored, so a key pressed
     * just as the period ends does not dismiss the statistics at once.
     */
    private long lastActionTime;
    private Command leftCommand = new Command(" ", Command.EXIT, 2);
    private Command rightCommand = new Command(" ", Command.OK, 1);
    private Image borderLeftTop;
    private Image borderTop;
    private Image borderRightTop;
    private Image borderLeftBottom;
    private Image borderBottom;
    private Image borderRightBottom;
    private Image borderLeft;
    private Image borderRight;
    /**
     * Rink size in pixels that the camera clamps assume. A screen at least this size leaves the
     * camera at 0.
     */
    public int fieldWidth = 176;
    public int fieldHeight = 290;
    /**
     * Set when a match or shootout starts. hideNotify ignores hides during the first second after
     * it.
     */
    private long startTime = 0L;

    /**
     * Loads the skater, goalie and star sprite sheets. It then creates five skaters and a goalie
     * per team, the two shootout units and the puck, and computes the camera anchors. The rink and
     * overlay images are loaded later by loadImages.
     */
    public HockeyCanvas(Fly_IceHockeyCX65 midlet) {
        this.midlet = midlet;
        try {
            // Any failing image ends the loading at that point and leaves the remaining sprites
            // null, because the catch below is empty.
            int index = 0;
            while (index < this.animSuffixes.length) {
                Image image = Image.createImage("/images/players/team1" + this.animSuffixes[index] + ".png");
                // Frames are stacked vertically, so the frame height is the image height divided
                // by that sheet's frameCounts entry.
                this.playerSprites[0][index] = new Sprite(image, image.getWidth(), image.getHeight() / this.frameCounts[index]);
                image = Image.createImage("/images/players/team2" + this.animSuffixes[index] + ".png");
                this.playerSprites[1][index] = new Sprite(image, image.getWidth(), image.getHeight() / this.frameCounts[index]);
                index++;
            }
            int goalieIndex = 0;
            while (goalieIndex < this.goalieSuffixes.length) {
                Image image = Image.createImage("/images/players/goalie1" + this.goalieSuffixes[goalieIndex] + ".png");
                // Both goalie sheets are cut into 6 frames.
                this.goalieSprites[goalieIndex] = new Sprite(image, image.getWidth(), image.getHeight() / 6);
                goalieIndex++;
            }
            // Star sheet with 9 by 6 px frames, indexed by the marker frame arrays.
            this.starSprite = new Sprite(Image.createImage("/images/players/star.png"), 9, 6);
        } catch (Exception e) {
        }
        this.team1Players = new Unit[5];
        int k = 0;
        while (k < this.team1Players.length) {
            // true is passed for every team-1 unit here, and false for every team-2 unit below.
            this.team1Players[k] = new Unit(this, true);
            k++;
        }
        this.selectedPlayer = this.team1Players[0];
        this.team1ScreenPos = new int[5][2];
        this.team1Goalie = new Unit(this, true);
        this.team1GoalieScreenPos = new int[2];
        this.team2Players = new Unit[5];
        k = 0;
        while (k < this.team2Players.length) {
            this.team2Players[k] = new Unit(this, false);
            k++;
        }
        this.team2ScreenPos = new int[5][2];
        this.team2Goalie = new Unit(this, false);
        this.team2GoalieScreenPos = new int[2];
        // Full-screen mode is set before the anchors below read the canvas height.
        setFullScreenMode(true);
        this.anchors = new int[2][screenRatios[0][0].length];
        k = 0;
        while (k < this.anchors[0].length) {
            // With a 176 px wide screen, heading 0's 1/2 gives 88 and heading 1's 1/4 gives 44.
            // Heights use getHeight() - 25 because the top 25 px hold the score bar.
            this.anchors[0][k] = (screenRatios[0][0][k] * getWidth()) / screenRatios[0][1][k];
            this.anchors[1][k] = (screenRatios[1][0][k] * (getHeight() - 25)) / screenRatios[1][1][k];
            k++;
        }
        this.shootoutShooter = new Unit(this, true, true);
        this.shootoutGoalie = new Unit(this, true, true);
        this.puck = new Aim(this);
        this.random = new Random();
    }

    /**
     * Loads the rink, reflection, puck, goal, score-bar, font and border images. The playfield
     * check makes repeat calls do nothing until unloadImages clears it. A failure prints the trace
     * and leaves the images after it null.
     */
    private void loadImages() {
        if (this.playfield != null) {
            return;
        }
        try {
            this.playfield = new Sprite(Image.createImage("/images/playfield/playfield2.png"));
            this.reflections[0] = Image.createImage("/images/players/team1_stand_reflection.png");
            this.reflections[1] = Image.createImage("/images/players/team2_stand_reflection.png");
            this.puckImage = Image.createImage("/images/playfield/puck.png");
            this.goalUpImage = Image.createImage("/images/playfield/goal_up.png");
            this.goalDownImage = Image.createImage("/images/playfield/goal_down.png");
            this.menuImage = Image.createImage("/images/playfield/menu.png");
            this.digitsImage = Image.createImage("/images/playfield/digits.png");
            this.menuCharsImage = Image.createImage("/images/playfield/menu_chars.png");
            this.bulleyImage = Image.createImage("/images/playfield/bulley.png");
            this.borderLeftTop = Image.createImage("/images/borders/border_left_top.png");
            this.borderTop = Image.createImage("/images/borders/border_top.png");
            this.borderRightTop = Image.createImage("/images/borders/border_right_top.png");
            this.borderLeftBottom = Image.createImage("/images/borders/border_left_bottom.png");
            this.borderBottom = Image.createImage("/images/borders/border_bottom.png");
            this.borderRightBottom = Image.createImage("/images/borders/border_right_bottom.png");
            this.borderLeft = Image.createImage("/images/borders/border_left.png");
            this.borderRight = Image.createImage("/images/borders/border_right.png");
            // Collects right after loading, so the memory of the menu images the callers free just
            // before can be reclaimed.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every reference loadImages set, so the next loadImages reloads them. stopThread calls
     * it when the match ends. The sprite sheets from the constructor are kept.
     */
    private void unloadImages() {
        try {
            this.playfield = null;
            this.reflections[0] = null;
            this.reflections[1] = null;
            this.puckImage = null;
            this.goalUpImage = null;
            this.goalDownImage = null;
            this.menuImage = null;
            this.digitsImage = null;
            this.menuCharsImage = null;
            this.bulleyImage = null;
            this.borderLeftTop = null;
            this.borderTop = null;
            this.borderRightTop = null;
            this.borderLeftBottom = null;
            this.borderBottom = null;
            this.borderRightBottom = null;
            this.borderLeft = null;
            this.borderRight = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the rectangle x1..x2, y1..y2 with rows of a menu background tile and then outlines it.
     * Each row starts at x 0 and the clip trims it to the panel.
     */
    public void drawPanel(Graphics graphics, int x1, int y1, int x2, int y2, int tint) {
        clipTo(graphics, x1, y1, x2 - x1, y2 - y1);
        Image tile;
        // the red tint selects the red background tile, anything else the blue one
        if (tint == -1711341568) {
            tile = this.midlet.menu.redFill;
        } else {
            tile = this.midlet.menu.blueFill;
        }
        // (height / tile height) + 1 rows cover a partial last row: a 98 px tall panel with 20 px
        // tiles draws 5 rows, 100 px.
        int row = 0;
        while (row < ((y2 - y1) / tile.getHeight()) + 1) {
            graphics.drawImage(tile, 0, y1 + (row * tile.getHeight()), Graphics.LEFT | Graphics.TOP);
            row++;
        }
        resetClip(graphics);
        // The outline is drawn after resetClip, so the panel clip does not cut it. drawRect spans
        // width + 1 pixels, so it ends on x2 and y2.
        graphics.setColor(102);
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Draws back to front: white fill, rink, reflections and star markers, puck, team-1 skaters
     * and goalie, team-2 skaters and goalie, shootout units, goal frames, aim box, top score bar,
     * and last the overlay of the current state. Any exception ends the frame at that point and
     * prints "paint error", so a null image leaves the frame partly drawn.
     */
    public void paint(Graphics graphics) {
        try {
            int idx;
            int sx;
            int sy;
            int kind;
            int frame;
            int gx;
            int gy;
            int ax2;
            int ay2;
            int goalieX;
            int goalieY;
            int shooterX;
            int shooterY;
            int shooterKind;
            int shooterFrame;
            int left;
            int right;
            int top;
            int bottom;
            resetClip(graphics);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            // The rink image is one half of the rink. Sprite.TRANS_MIRROR_ROT180 flips it
            // vertically, and it is drawn again directly below to complete the rink.
            this.playfield.setTransform(Sprite.TRANS_NONE);
            // Rink y includes +25 for the score bar, and the first half starts at the camera
            // offset.
            this.playfield.setPosition(this.viewX, this.viewY + 25);
            this.playfield.paint(graphics);
            this.playfield.setTransform(Sprite.TRANS_MIRROR_ROT180);
            this.playfield.setPosition(this.viewX, (this.viewY + 25) + this.playfield.getHeight());
            this.playfield.paint(graphics);
            // slot picks which teamSlots entry colours team 1. Team 2 takes the other entry, 1 -
            // slot.
            int slot = this.hostIsHome ? 0 : 1;
            // Reflections and star markers are drawn only in match states. The shootout draws its
            // own units further down.
            if (this.gameState < 7) {
                idx = 0;
                while (idx < this.team1Players.length) {
                    // Skaters at posY -2700 or lower get no reflection.
                    if (this.team1Players[idx].active && this.team1Players[idx].posY > -2700) {
                        sx = this.team1ScreenPos[idx][0];
                        sy = this.team1ScreenPos[idx][1] + 25;
                        drawImageCentered(graphics, this.reflections[this.teamSlots[slot]], this.team1Players[idx].getOppositeIndex(), sx, sy);
                    }
                    idx++;
                }
                idx = 0;
                while (idx < this.team1Players.length) {
                    if (this.team2Players[idx].active && this.team2Players[idx].posY > -2700) {
                        sx = this.team2ScreenPos[idx][0];
                        sy = this.team2ScreenPos[idx][1] + 25;
                        drawImageCentered(graphics, this.reflections[this.teamSlots[1 - slot]], this.team2Players[idx].getOppositeIndex(), sx, sy);
                    }
                    idx++;
                }
                idx = 0;
                while (idx < this.team1Players.length) {
                    if (this.team1Players[idx].active) {
                        sx = this.team1ScreenPos[idx][0];
                        sy = this.team1ScreenPos[idx][1] + 25;
                        // Every active team-1 skater gets its sheet's base star. The next-player
                        // and selected markers are painted over it.
                        drawStarFrame(graphics, activePlayerFrames[this.teamSlots[slot]], sx, sy);
                        if (this.nextPlayer == this.team1Players[idx]) {
                            drawStarFrame(graphics, idleMarkerFrames[this.teamSlots[slot]], sx, sy);
                        }
                        if (this.selectedPlayer == this.team1Players[idx]) {
                            // The selected skater gets the selected frame while it holds the puck,
                            // and otherwise the same frame as the next-player marker.
                            if (this.puck.target == this.selectedPlayer) {
                                drawStarFrame(graphics, selectedMarkerFrames[this.teamSlots[slot]], sx, sy);
                            } else {
                                drawStarFrame(graphics, idleMarkerFrames[this.teamSlots[slot]], sx, sy);
                            }
                        }
                    }
                    idx++;
                }
                gx = this.team1GoalieScreenPos[0];
                gy = this.team1GoalieScreenPos[1] + 25;
                drawStarFrame(graphics, activePlayerFrames[this.teamSlots[slot]], gx, gy);
                idx = 0;
                while (idx < this.team2Players.length) {
                    if (this.team2Players[idx].active) {
                        sx = this.team2ScreenPos[idx][0];
                        sy = this.team2ScreenPos[idx][1] + 25;
                        // Team-2 skaters get the controlled frame while they hold the puck and the
                        // inactive frame otherwise. Their goalie always gets the inactive frame.
                        if (this.puck.target == this.team2Players[idx]) {
                            drawStarFrame(graphics, controlledFrames[this.teamSlots[1 - slot]], sx, sy);
                        } else {
                            drawStarFrame(graphics, inactiveFrames[this.teamSlots[1 - slot]], sx, sy);
                        }
                    }
                    idx++;
                }
                resetClip(graphics);
                ax2 = this.team2GoalieScreenPos[0];
                ay2 = this.team2GoalieScreenPos[1] + 25;
                drawStarFrame(graphics, inactiveFrames[this.teamSlots[1 - slot]], ax2, ay2);
            }
            resetClip(graphics);
            if (this.gameState < 7 || this.gameState == 8) {
                // The puck's pixel position plus the camera, less 2 px, drawn before the skaters
                // so that they cover it.
                sx = (this.puck.screenX() + this.viewX) - 2;
                sy = (this.puck.screenY() + this.viewY) - 2;
                graphics.drawImage(this.puckImage, sx + 0, sy + 25 + 7, Graphics.LEFT | Graphics.TOP);
            }
            idx = 0;
            while (idx < this.team1Players.length) {
                if (this.team1Players[idx].active) {
                    sx = this.team1ScreenPos[idx][0];
                    sy = this.team1ScreenPos[idx][1] + 25;
                    // Later tests win: disabled over acting, acting over turning, turning over
                    // moving. Standing, kind 0, applies only when none of these hold, and kind
                    // indexes the sheet in drawPlayerSprite.
                    kind = 0;
                    frame = this.team1Players[idx].getSpriteIndex();
                    if (this.team1Players[idx].speed > 0) {
                        kind = 1;
                    }
                    if (this.team1Players[idx].isTurning()) {
                        kind = 2;
                    }
                    if (this.team1Players[idx].isActing()) {
                        kind = 3;
                    }
                    if (this.team1Players[idx].isDisabled()) {
                        kind = 4;
                    }
                    // Standing frames come from the heading through Unit.oppositeDir instead of
                    // getSpriteIndex().
                    if (kind == 0) {
                        frame = Unit.oppositeDir[this.team1Players[idx].heading];
                    }
                    // During the goal banner the scoring side's skaters use the goal sheet.
                    // (bannerTimer / 5) % 2 flips every 5 frames: 50 gives 0 and 45 gives 1.
                    if (this.goalFlag && this.homeGoal) {
                        kind = 5;
                        frame = (this.bannerTimer / 5) % 2;
                    }
                    drawPlayerSprite(this.playerSprites[this.teamSlots[slot]], graphics, frame, sx, sy, kind);
                }
                idx++;
            }
            gx = this.team1GoalieScreenPos[0];
            gy = this.team1GoalieScreenPos[1] + 25;
            if (this.team1Goalie.active) {
                // getSector() picks the frame and getThreatLevel() picks the goalie sheet.
                drawSprite(this.goalieSprites, graphics, this.team1Goalie.getSector(), gx, gy, this.team1Goalie.getThreatLevel());
            }
            idx = 0;
            while (idx < this.team1Players.length) {
                if (this.team2Players[idx].active) {
                    sx = this.team2ScreenPos[idx][0];
                    sy = this.team2ScreenPos[idx][1] + 25;
                    kind = 0;
                    frame = this.team2Players[idx].getSpriteIndex();
                    if (this.team2Players[idx].speed > 0) {
                        kind = 1;
                    }
                    if (this.team2Players[idx].isTurning()) {
                        kind = 2;
                    }
                    if (this.team2Players[idx].isActing()) {
                        kind = 3;
                    }
                    if (this.team2Players[idx].isDisabled()) {
                        kind = 4;
                    }
                    if (kind == 0) {
                        frame = Unit.oppositeDir[this.team2Players[idx].heading];
                    }
                    if (this.goalFlag && !this.homeGoal) {
                        kind = 5;
                        frame = (this.bannerTimer / 5) % 2;
                    }
                    drawPlayerSprite(this.playerSprites[this.teamSlots[1 - slot]], graphics, frame, sx, sy, kind);
                }
                idx++;
            }
            resetClip(graphics);
            ax2 = this.team2GoalieScreenPos[0];
            ay2 = this.team2GoalieScreenPos[1] + 25;
            if (this.team2Goalie.active) {
                drawSprite(this.goalieSprites, graphics, this.team2Goalie.getSector(), ax2, ay2, this.team2Goalie.getThreatLevel());
            }
            // The shootout units are drawn in states 8 and 11 only. Their colour is
            // teamSlots[shotNumber % 2], the shooting slot.
            if (this.gameState == 8 || this.gameState == 11) {
                goalieX = this.shootoutGoalie.getScreenX() + this.viewX;
                goalieY = this.shootoutGoalie.getScreenY() + this.viewY + 25;
                drawSprite(this.goalieSprites, graphics, this.shootoutGoalie.getSector(), goalieX, goalieY, this.shootoutGoalie.getThreatLevel());
                shooterX = this.shootoutShooter.getScreenX() + this.viewX;
                shooterY = this.shootoutShooter.getScreenY() + this.viewY + 25;
                drawImageCentered(graphics, this.reflections[this.teamSlots[this.shotNumber % 2]], this.shootoutShooter.getOppositeIndex(), shooterX, shooterY);
                if (this.puck.target == this.selectedPlayer) {
                    drawStarFrame(graphics, selectedMarkerFrames[this.teamSlots[this.shotNumber % 2]], shooterX, shooterY);
                } else {
                    drawStarFrame(graphics, idleMarkerFrames[this.teamSlots[this.shotNumber % 2]], shooterX, shooterY);
                }
                shooterKind = 0;
                shooterFrame = this.shootoutShooter.getSpriteIndex();
                if (this.shootoutShooter.speed > 0) {
                    shooterKind = 1;
                }
                if (this.shootoutShooter.isTurning()) {
                    shooterKind = 2;
                }
                if (this.shootoutShooter.isActing()) {
                    shooterKind = 3;
                }
                if (this.shootoutShooter.isDisabled()) {
                    shooterKind = 4;
                }
                if (shooterKind == 0) {
                    shooterFrame = Unit.oppositeDir[this.shootoutShooter.heading];
                }
                if (this.goalFlag && this.homeGoal) {
                    shooterKind = 5;
                    // The shootout shooter cycles three goal frames, (bannerTimer / 5) % 3.
                    shooterFrame = (this.bannerTimer / 5) % 3;
                }
                drawPlayerSprite(this.playerSprites[this.teamSlots[this.shotNumber % 2]], graphics, shooterFrame, shooterX, shooterY, shooterKind);
            }
            // The goal frames are drawn after every player, so they overlap skaters at the goal.
            graphics.drawImage(this.goalUpImage, this.viewX + 78, (this.viewY + 20) + 25, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.goalDownImage, this.viewX + 78, (this.viewY + 268) + 25, Graphics.LEFT | Graphics.TOP);
            // The aim box covers one grid cell. Column 0 spans rink x -1500..360 (pixels 25..103)
            // and column 1 spans -360..1500; row r spans y 2600*r/6..2600*(r+1)/6. For the default
            // row 2, y 1300 maps to 89 and y 866 to 109, before the camera and the +25 - 5 shift.
            if (this.gameState == 7) {
                if (this.aimColumn == 0) {
                    left = xToScreen(-1500) + this.viewX;
                    right = xToScreen(360) + this.viewX;
                } else {
                    left = xToScreen(-360) + this.viewX;
                    right = xToScreen(1500) + this.viewX;
                }
                top = yToScreen((2600 * (this.aimRow + 1)) / 6) + this.viewY + 25 - 5;
                bottom = yToScreen((2600 * (this.aimRow + 0)) / 6) + this.viewY + 25 - 5;
                drawPanel(graphics, left, top, right - 1, bottom - 1, -1426063582);
                graphics.setColor(11141120);
                graphics.drawRect(left, top, (right - left) - 1, (bottom - top) - 1);
                graphics.setColor(6684672);
                graphics.drawLine(right, top + 1, right, bottom);
                graphics.drawLine(left + 1, bottom, right, bottom);
            }
            // Top bar: team names at x 4 and 87, period at 76, minutes and seconds around the
            // separator, and scores at 33 and 94.
            graphics.drawImage(this.menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawBitmapText(graphics, this.teamNames[0], 4, 2);
            drawBitmapText(graphics, this.teamNames[1], 87, 2);
            if (this.gameState < 7) {
                drawNumber(graphics, this.period, 76, 13, 1);
                // Clock seconds left, split into minutes and seconds: 725 shows 12 and 05. In
                // period 4 it shows 0.
                int displayTime = getTimeRemaining();
                if (this.period == 4) {
                    displayTime = 0;
                }
                drawNumber(graphics, displayTime / 60, 53, 2, 2);
                clipTo(graphics, 64, 2, this.digitsImage.getWidth(), this.digitsImage.getHeight() / 11);
                // Row 10 of the digit strip, drawn between minutes and seconds. The image is
                // shifted up by ten digit heights inside the one-cell clip.
                graphics.drawImage(this.digitsImage, 64, 2 - ((this.digitsImage.getHeight() / 11) * 10), Graphics.LEFT | Graphics.TOP);
                drawNumber(graphics, displayTime % 60, 69, 2, 2);
            } else {
                // The shootout shows zeros for the period and the clock.
                drawNumber(graphics, 0, 76, 13, 1);
                drawNumber(graphics, 0, 53, 2, 2);
                clipTo(graphics, 64, 2, this.digitsImage.getWidth(), this.digitsImage.getHeight() / 11);
                graphics.drawImage(this.digitsImage, 64, 2 - ((this.digitsImage.getHeight() / 11) * 10), Graphics.LEFT | Graphics.TOP);
                drawNumber(graphics, 0, 69, 2, 2);
            }
            drawNumber(graphics, this.scores[0], 33, 13, 2);
            drawNumber(graphics, this.scores[1], 94, 13, 2);
            resetClip(graphics);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.setColor(16777215);
            resetClip(graphics);
            graphics.setColor(16777215);
            // Pause menu on the framed panel. Rows are 17 px apart, and page 1 starts 8 px lower
            // because it has four rows.
            if (this.gameState == 0) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawPanel(graphics, 7, 44, getWidth() - 7, 142, -1728052993);
                graphics.drawImage(this.borderLeftTop, 3, 38, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderLeftBottom, 3, 133, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderRightTop, getWidth() - 3, 38, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.borderRightBottom, getWidth() - 3, 133, Graphics.RIGHT | Graphics.TOP);
                idx = 0;
                while (idx < 5) {
                    graphics.drawImage(this.borderTop, 40 + (idx * 9), 38, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderBottom, 40 + (idx * 9), 140, Graphics.LEFT | Graphics.TOP);
                    // Five border tiles per edge, at 9 px steps along the top and bottom and 16 px
                    // steps down the sides.
                    graphics.drawImage(this.borderLeft, 3, 38 + (idx * 16) + 15, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderRight, getWidth() - 3, 38 + (idx * 16) + 15, Graphics.RIGHT | Graphics.TOP);
                    idx++;
                }
                idx = 0;
                while (idx < this.pauseMenuItems[this.menuPage].length) {
                    graphics.setColor(255);
                    if (idx == this.menuSelection) {
                        graphics.setColor(16776960);
                        this.midlet.drawOutlinedText(graphics, this.pauseMenuItems[this.menuPage][idx], getWidth() / 2, (35 + (idx * 17)) + (this.menuPage * 8) + 15, Graphics.TOP | Graphics.HCENTER, 255);
                    } else {
                        graphics.drawString(this.pauseMenuItems[this.menuPage][idx], getWidth() / 2, (35 + (idx * 17)) + (this.menuPage * 8) + 15, Graphics.TOP | Graphics.HCENTER);
                    }
                    idx++;
                }
                graphics.setColor(16776960);
                graphics.drawImage(this.midlet.menu.navImages[1], getWidth(), getHeight() - this.midlet.menu.navImages[1].getHeight(), Graphics.TOP | Graphics.RIGHT);
                resetClip(graphics);
            }
            // Shootout menu, the same frame with the three endMenuItems rows 18 px apart.
            if (this.gameState == 9) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawPanel(graphics, 7, 44, getWidth() - 7, 142, -1728052993);
                graphics.drawImage(this.borderLeftTop, 3, 38, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderLeftBottom, 3, 133, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderRightTop, getWidth() - 3, 38, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.borderRightBottom, getWidth() - 3, 133, Graphics.RIGHT | Graphics.TOP);
                idx = 0;
                while (idx < 5) {
                    graphics.drawImage(this.borderTop, 40 + (idx * 9), 38, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderBottom, 40 + (idx * 9), 140, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderLeft, 3, 38 + (idx * 16) + 15, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderRight, getWidth() - 3, 38 + (idx * 16) + 15, Graphics.RIGHT | Graphics.TOP);
                    idx++;
                }
                idx = 0;
                while (idx < this.endMenuItems.length) {
                    graphics.setColor(255);
                    if (idx == this.menuSelection) {
                        graphics.setColor(16776960);
                        this.midlet.drawOutlinedText(graphics, this.endMenuItems[idx], getWidth() / 2, (60 + (idx * 18)) + 15, Graphics.TOP | Graphics.HCENTER, 255);
                    } else {
                        graphics.drawString(this.endMenuItems[idx], getWidth() / 2, (60 + (idx * 18)) + 15, Graphics.TOP | Graphics.HCENTER);
                    }
                    idx++;
                }
                graphics.setColor(16776960);
                graphics.drawImage(this.midlet.menu.navImages[1], getWidth(), getHeight() - this.midlet.menu.navImages[1].getHeight(), Graphics.TOP | Graphics.RIGHT);
                resetClip(graphics);
            }
            // Face-off display. The yellow sector spans 2 * sweepAngle degrees ending at 90; MIDP
            // measures counter-clockwise from 3 o'clock, so it widens clockwise from the top. Each
            // 12 px dot is placed by Trig at radius width / 2 - 30 and coloured by its team's
            // sheet: blue for 0, red for 1.
            if (this.gameState == 2) {
                graphics.setColor(0);
                int bulleySize = this.bulleyImage.getWidth();
                int bulleyX = (getWidth() / 2) - (bulleySize / 2);
                int bulleyY = (getHeight() / 2) - (bulleySize / 2);
                graphics.setColor(187);
                graphics.drawImage(this.bulleyImage, bulleyX, bulleyY, Graphics.LEFT | Graphics.TOP);
                int ringSize = this.bulleyImage.getWidth() - 0;
                int ringX = (getWidth() / 2) - (ringSize / 2);
                int ringY = (getHeight() / 2) - (ringSize / 2);
                graphics.setColor(16776960);
                graphics.fillArc(ringX, ringY, ringSize, ringSize, 90 - (this.sweepAngle * 2), this.sweepAngle * 2);
                int dot1X = (((0 - Trig.rotateX(0, (getWidth() / 2) - 30, this.playerDotAngle)) + (getWidth() / 2)) - 6) + 0;
                int dot1Y = (((0 - Trig.rotateY(0, (getWidth() / 2) - 30, this.playerDotAngle)) + (getHeight() / 2)) - 6) + 0;
                graphics.setColor(this.teamSlots[slot] == 0 ? 255 : 16711680);
                graphics.fillArc(dot1X, dot1Y, 12, 12, 0, 360);
                int dot2X = (((0 - Trig.rotateX(0, (getWidth() / 2) - 30, this.opponentDotAngle)) + (getWidth() / 2)) - 6) + 0;
                int dot2Y = (((0 - Trig.rotateY(0, (getWidth() / 2) - 30, this.opponentDotAngle)) + (getHeight() / 2)) - 6) + 0;
                graphics.setColor(this.teamSlots[1 - slot] == 0 ? 255 : 16711680);
                graphics.fillArc(dot2X, dot2Y, 12, 12, 0, 360);
                resetClip(graphics);
            }
            // Sets bannerTeam while painting. With shotNumber -1, before the first shot, 1 -
            // ((shotNumber + 1) % 2) is 1; with shotNumber 0 it is 0.
            if (this.gameState == 12) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                this.bannerTeam = this.teamSlots[1 - ((this.shotNumber + 1) % 2)];
                if (this.bannerTeam == 0) {
                    drawPanel(graphics, 10, 60, getWidth() - 10, 150, -1728052993);
                    this.bannerColor = 255;
                } else {
                    drawPanel(graphics, 10, 60, getWidth() - 10, 150, -1711341568);
                    this.bannerColor = 16711680;
                }
                graphics.setColor(16776960);
                this.midlet.drawOutlinedText(graphics, this.teamLabels[1 - ((this.shotNumber + 1) % 2)], getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
                idx = 0;
                while (idx < GameTexts.shotChoiceLabels.length) {
                    this.midlet.drawOutlinedText(graphics, GameTexts.shotChoiceLabels[idx], getWidth() / 2, 90 + (idx * 18), Graphics.TOP | Graphics.HCENTER, this.bannerColor);
                    idx++;
                }
            }
            // Shot prompt for slot shotNumber % 2, the shooter that startShot has just set up.
            if (this.gameState == 13) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                this.bannerTeam = this.teamSlots[(this.shotNumber + 0) % 2];
                if (this.bannerTeam == 0) {
                    drawPanel(graphics, 10, 75, getWidth() - 10, 130, -1728052993);
                    this.bannerColor = 255;
                } else {
                    drawPanel(graphics, 10, 75, getWidth() - 10, 130, -1711341568);
                    this.bannerColor = 16711680;
                }
                graphics.setColor(16776960);
                this.midlet.drawOutlinedText(graphics, this.teamLabels[(this.shotNumber + 0) % 2], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
                this.midlet.drawOutlinedText(graphics, "Make your shot!", getWidth() / 2, 105, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
            }
            // States 3 and 11 show bannerText on a panel coloured by bannerTeam. In every other
            // state, a set foulPlayer keeps the player-out panel on screen.
            if (this.gameState == 3 || this.gameState == 11) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                if (this.bannerTeam == 0) {
                    drawPanel(graphics, 10, 70, getWidth() - 10, 105, -1728052993);
                    this.bannerColor = 255;
                } else {
                    drawPanel(graphics, 10, 70, getWidth() - 10, 105, -1711341568);
                    this.bannerColor = 16711680;
                }
                graphics.setColor(16776960);
                this.midlet.drawOutlinedText(graphics, this.bannerText, getWidth() / 2, 80, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
            } else if (this.foulPlayer != null) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                if (this.bannerTeam == 0) {
                    drawPanel(graphics, 10, 60, getWidth() - 10, 115, -1728052993);
                    this.bannerColor = 255;
                } else {
                    drawPanel(graphics, 10, 60, getWidth() - 10, 115, -1711341568);
                    this.bannerColor = 16711680;
                }
                String playerName = "";
                // When isHumanControlled() is true, the name is looked up among the team-2 skaters
                // and the away team's names, otherwise among team 1 and the home team. Names start
                // at column 1 of each team's row, hence idx + 1.
                if (this.foulPlayer.isHumanControlled()) {
                    idx = 0;
                    while (idx < this.team2Players.length) {
                        if (this.team2Players[idx] == this.foulPlayer) {
                            playerName = this.midlet.playerNames[this.awayTeamId][idx + 1];
                        }
                        idx++;
                    }
                } else {
                    idx = 0;
                    while (idx < this.team1Players.length) {
                        if (this.team1Players[idx] == this.foulPlayer) {
                            playerName = this.midlet.playerNames[this.homeTeamId][idx + 1];
                        }
                        idx++;
                    }
                }
                graphics.setColor(16776960);
                this.midlet.drawOutlinedText(graphics, GameTexts.playerOutLabels[0] + playerName, getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
                this.midlet.drawOutlinedText(graphics, GameTexts.playerOutLabels[1], getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER, this.bannerColor);
            }
            if (this.gameState == 14) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawPanel(graphics, 7, 44, getWidth() - 7, 142, -1728052993);
                graphics.drawImage(this.borderLeftTop, 3, 38, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderLeftBottom, 3, 133, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderRightTop, getWidth() - 3, 38, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.borderRightBottom, getWidth() - 3, 133, Graphics.RIGHT | Graphics.TOP);
                idx = 0;
                while (idx < 5) {
                    graphics.drawImage(this.borderTop, 40 + (idx * 9), 38, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderBottom, 40 + (idx * 9), 140, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderLeft, 3, 38 + (idx * 16) + 15, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderRight, getWidth() - 3, 38 + (idx * 16) + 15, Graphics.RIGHT | Graphics.TOP);
                    idx++;
                }
                graphics.setColor(16776960);
                // Final shootout score with both labels, slot 0 on the left.
                this.midlet.drawOutlinedText(graphics, "SHOOTOUT RESULTS", getWidth() / 2, 55, Graphics.TOP | Graphics.HCENTER, 255);
                this.midlet.drawOutlinedText(graphics, this.teamLabels[0], 8, 85, Graphics.TOP | Graphics.LEFT, 255);
                this.midlet.drawOutlinedText(graphics, this.teamLabels[1], getWidth() - 8, 85, Graphics.TOP | Graphics.RIGHT, 255);
                this.midlet.drawOutlinedText(graphics, "" + this.scores[0], 22, 105, Graphics.TOP | Graphics.HCENTER, 255);
                this.midlet.drawOutlinedText(graphics, "" + this.scores[1], getWidth() - 22, 105, Graphics.TOP | Graphics.HCENTER, 255);
            }
            if (this.gameState == 4) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawPanel(graphics, 7, 44, getWidth() - 7, 142, -1728052993);
                graphics.drawImage(this.borderLeftTop, 3, 38, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderLeftBottom, 3, 133, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.borderRightTop, getWidth() - 3, 38, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.borderRightBottom, getWidth() - 3, 133, Graphics.RIGHT | Graphics.TOP);
                idx = 0;
                while (idx < 5) {
                    graphics.drawImage(this.borderTop, 40 + (idx * 9), 38, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderBottom, 40 + (idx * 9), 140, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderLeft, 3, 38 + (idx * 16) + 15, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.borderRight, getWidth() - 3, 38 + (idx * 16) + 15, Graphics.RIGHT | Graphics.TOP);
                    idx++;
                }
                graphics.setColor(16776960);
                // Period statistics: the team values at the sides and GameTexts.statHeaders in the
                // middle, 15 px apart.
                this.midlet.drawOutlinedText(graphics, "Period " + this.period, getWidth() / 2, 49, Graphics.TOP | Graphics.HCENTER, 255);
                idx = 0;
                while (idx < this.stats[0].length) {
                    this.midlet.drawOutlinedText(graphics, "" + this.stats[0][idx], 15, (52 + (idx * 15)) + 15, Graphics.TOP | Graphics.HCENTER, 255);
                    this.midlet.drawOutlinedText(graphics, GameTexts.statHeaders[idx], getWidth() / 2, (52 + (idx * 15)) + 15, Graphics.TOP | Graphics.HCENTER, 255);
                    this.midlet.drawOutlinedText(graphics, "" + this.stats[1][idx], getWidth() - 15, (52 + (idx * 15)) + 15, Graphics.TOP | Graphics.HCENTER, 255);
                    idx++;
                }
            }
            // Tiled full-screen background, then up to eight help lines starting at helpScroll, 15
            // px apart. Lines past the end are skipped.
            if (this.gameState == 5 || this.gameState == 10) {
                resetClip(graphics);
                idx = 0;
                while (idx < (getHeight() / this.midlet.menu.blueFill.getHeight()) + 1) {
                    graphics.drawImage(this.midlet.menu.blueFill, 0, idx * this.midlet.menu.blueFill.getHeight(), Graphics.LEFT | Graphics.TOP);
                    idx++;
                }
                graphics.drawImage(this.midlet.menu.menuTopImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.midlet.menu.menuMiddleImages[2], 0, this.midlet.menu.menuTopImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.midlet.menu.menuBottomImage, 0, getHeight() - this.midlet.menu.menuBottomImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.setColor(16776960);
                this.midlet.menu.drawText(graphics, (byte) 0, "Help", getWidth() / 2, 3, 1);
                resetClip(graphics);
                int lineGap = 15;
                int firstLineY = 28;
                graphics.setColor(16777215);
                int line = this.helpScroll;
                while (line < this.helpScroll + 8) {
                    if (line < this.midlet.menu.helpLines[1].length) {
                        this.midlet.menu.drawText(graphics, (byte) 10, this.midlet.menu.helpLines[1][line], getWidth() / 2, (firstLineY + (lineGap * (line - this.helpScroll))) + 6, 1);
                    }
                    line++;
                }
                graphics.setColor(16776960);
                graphics.drawImage(this.midlet.menu.navImages[0], 0, getHeight() - this.midlet.menu.navImages[0].getHeight(), Graphics.LEFT | Graphics.TOP);
                resetClip(graphics);
            }
            if (this.gameState == 6) {
                resetClip(graphics);
                idx = 0;
                while (idx < (getHeight() / this.midlet.menu.blueFill.getHeight()) + 1) {
                    graphics.drawImage(this.midlet.menu.blueFill, 0, idx * this.midlet.menu.blueFill.getHeight(), Graphics.LEFT | Graphics.TOP);
                    idx++;
                }
                graphics.drawImage(this.midlet.menu.menuTopImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.midlet.menu.menuMiddleImages[2], 0, this.midlet.menu.menuTopImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.midlet.menu.menuBottomImage, 0, getHeight() - this.midlet.menu.menuBottomImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.setColor(16776960);
                this.midlet.menu.drawText(graphics, (byte) 0, "End Game", getWidth() / 2, 3, 1);
                graphics.setColor(16777215);
                resetClip(graphics);
                this.midlet.menu.drawText(graphics, (byte) 1, GameTexts.deleteGameWarning[0], getWidth() / 2, 45, 1);
                idx = 1;
                while (idx < GameTexts.deleteGameWarning.length) {
                    this.midlet.menu.drawText(graphics, (byte) 1, GameTexts.deleteGameWarning[idx], getWidth() / 2, 55 + (idx * 16), 1);
                    idx++;
                }
                resetClip(graphics);
                graphics.setColor(16776960);
                graphics.drawImage(this.midlet.menu.navImages[0], 0, getHeight() - this.midlet.menu.navImages[0].getHeight(), Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.midlet.menu.navImages[1], getWidth(), getHeight() - this.midlet.menu.navImages[1].getHeight(), Graphics.TOP | Graphics.RIGHT);
                resetClip(graphics);
            }
        } catch (Exception e) {
            System.out.println("paint error");
        }
    }

    /**
     * Draws one 9 by 6 star frame centred on the foot point, 4 and 3 px being half the frame size
     * rounded down. An exception, such as a frame past the sheet, skips the marker.
     */
    private void drawStarFrame(Graphics graphics, int frame, int x, int y) {
        resetClip(graphics);
        try {
            this.starSprite.setFrame(frame);
            this.starSprite.setPosition(x - 4, y - 3);
            this.starSprite.paint(graphics);
        } catch (Exception e) {
        }
    }

    /**
     * Draws one frame of sheet kind with its bottom centre on (x, y), the skater's foot point. An
     * exception for that sheet skips the drawing without any message.
     */
    private void drawPlayerSprite(Sprite[] sprites, Graphics graphics, int frame, int x, int y, int kind) {
        Sprite sprite = sprites[kind];
        int defaultAnchor = 8;
        int anchor = defaultAnchor;
        switch (kind) {
            case 1:
                anchor = 16;
                break;
            case 2:
                anchor = 8;
                break;
            case 3:
                anchor = 8;
                break;
            case 4:
                anchor = 16;
                break;
            case 5:
                anchor = 16;
                break;
            default:
                anchor = defaultAnchor;
                break;
        }
        resetClip(graphics);
        try {
            sprite.setFrame(frame);
            sprite.setPosition(x - (sprite.getWidth() / 2), y - sprite.getHeight());
            sprite.paint(graphics);
        } catch (Exception e) {
        }
    }

    /**
     * Same bottom-centre placement for the goalie sheets. A failure prints the kind and frame
     * instead of drawing.
     */
    private void drawSprite(Sprite[] sprites, Graphics graphics, int frame, int x, int y, int kind) {
        Sprite sprite = sprites[kind];
        resetClip(graphics);
        try {
            sprite.setFrame(frame);
            sprite.setPosition(x - (sprite.getWidth() / 2), y - sprite.getHeight());
            sprite.paint(graphics);
        } catch (Exception e) {
            System.out.println(kind + " - " + frame);
        }
    }

    /**
     * Draws the whole image centred on x with its top 2 px above y, so a reflection starts at the
     * skater's feet and extends downward.
     */
    private void drawImageCentered(Graphics graphics, Image image, int frame, int x, int y) {
        graphics.drawImage(image, x - (image.getWidth() / 2), (y - 2) - (((image.getHeight() / 8) * 0) + 0), Graphics.LEFT | Graphics.TOP);
        resetClip(graphics);
    }

    /**
     * Draws text from a 26-row font strip, one row per letter A..Z, each character in a cell as
     * wide as the strip. 'C' is row 2 and is drawn two row heights up inside a one-cell clip. The
     * last clip stays set on return.
     */
    private void drawBitmapText(Graphics graphics, String text, int x, int y) {
        int idx = 0;
        while (idx < text.length()) {
            byte glyph = (byte) (text.charAt(idx) - 65);
            // accented letters are drawn with the glyph of a plain letter
            if (glyph < 0 || glyph > 25) {
                switch (text.charAt(idx)) {
                    case '\u00c0':
                    case '\u00c4':
                    case '\u00e0':
                    case '\u00e1':
                    case '\u00e4':
                        glyph = 0;
                        break;
                    case '\u00d6':
                    case '\u00f3':
                    case '\u00f4':
                    case '\u00f6':
                        glyph = 14;
                        break;
                    case '\u00dc':
                    case '\u00f9':
                    case '\u00fa':
                    case '\u00fb':
                    case '\u00fc':
                        glyph = 20;
                        break;
                    case '\u00c8':
                    case '\u00c9':
                    case '\u00e8':
                    case '\u00e9':
                    case '\u00ea':
                    case '\u00eb':
                        glyph = 4;
                        break;
                    case '\u00ec':
                    case '\u00ed':
                        int spacing = 8;
                        glyph = 8;
                        break;
                    case '\u00f1':
                        glyph = 13;
                        break;
                    case '\u00df':
                        glyph = 18;
                        break;
                    default:
                        break;
                }
            }
            // Cell idx starts idx strip widths right of x, so a 7-letter name uses 7 cells.
            clipTo(graphics, x + (this.menuCharsImage.getWidth() * idx), y, this.menuCharsImage.getWidth(), this.menuCharsImage.getHeight() / 26);
            graphics.drawImage(this.menuCharsImage, x + (this.menuCharsImage.getWidth() * idx), y - ((this.menuCharsImage.getHeight() / 26) * glyph), Graphics.LEFT | Graphics.TOP);
            idx++;
        }
    }

    /**
     * Draws value as exactly digits digits, with leading zeros, from the 11-row digit strip. Place
     * p divides by 10^(digits - p - 1). Value 7 with 2 digits uses divisors 10 and 1 and shows 07;
     * value 123 with 2 digits shows 23.
     */
    private void drawNumber(Graphics graphics, int value, int x, int y, int digits) {
        int place = 0;
        while (place < digits) {
            int divisor = 1;
            int exp = 0;
            while (exp < (digits - place) - 1) {
                divisor *= 10;
                exp++;
            }
            int digit = (value / divisor) % 10;
            clipTo(graphics, x + ((this.digitsImage.getWidth() + 0) * place), y, this.digitsImage.getWidth(), this.digitsImage.getHeight() / 11);
            graphics.drawImage(this.digitsImage, x + ((this.digitsImage.getWidth() + 0) * place), y - ((this.digitsImage.getHeight() / 11) * digit), Graphics.LEFT | Graphics.TOP);
            place++;
        }
    }

    /**
     * setClip replaces the clip and clipRect intersects it with the same rectangle, so the result
     * is exactly that rectangle.
     */
    private void clipTo(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.clipRect(x, y, width, height);
    }

    private void resetClip(Graphics graphics) {
        clipTo(graphics, 0, 0, getWidth(), getHeight());
    }

    /**
     * Routes a key by gameState. States 7 and up (the shootout) are handled first and return. Next
     * come the statistics screen, the end confirmation, the pause menu and help. In play, key -4
     * opens the pause menu, and only with inPlay set do the face-off and skating keys reach the
     * selected Unit. Direction actions map to turnTo 0..7 in the order UP, 102, RIGHT, 104, DOWN,
     * 103, LEFT, 101.
     */
    public void keyPressed(int keyCode) {
        // Game action from the midlet's mapping. 101..107 are its own codes beyond the standard
        // Canvas actions.
        int action = this.midlet.mapKey(keyCode);
        if (this.gameState >= 7) {
            // On the results screen any key waits a second, then ends the shootout and returns to
            // the menu. The sleep runs on the event thread.
            if (this.gameState == 14) {
                try {
                    Thread.currentThread();
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }
                stopThread();
                this.midlet.returnToMenu();
                return;
            }
            // The team prompt leads to aiming (7) and the shot prompt to the attempt (8), on any
            // key.
            if (this.gameState == 12) {
                setState((byte) 7);
                return;
            }
            if (this.gameState == 13) {
                setState((byte) 8);
                return;
            }
            // Key -4 opens the shootout menu from aiming or the attempt and remembers which, for
            // "Continue Game".
            if (keyCode == -4 && (this.gameState == 7 || this.gameState == 8)) {
                this.previousState = this.gameState;
                setState((byte) 9);
                return;
            }
            // Help from the shootout menu. UP and DOWN scroll within 0..length-8 (20 lines allow
            // 0..12), and the listed keys return to the menu.
            if (this.gameState == 5 || this.gameState == 10) {
                if (action == UP) {
                    this.helpScroll = this.helpScroll > 0 ? this.helpScroll - 1 : 0;
                }
                if (action == DOWN && this.midlet.menu.helpLines[1].length > 8) {
                    this.helpScroll = this.helpScroll < this.midlet.menu.helpLines[1].length - 8 ? this.helpScroll + 1 : this.midlet.menu.helpLines[1].length - 8;
                }
                if (keyCode == -1 || keyCode == -4 || action == LEFT || action == FIRE) {
                    // Leaving help assigns gameState directly instead of calling setState, so
                    // suspend and the menu's selection reset do not run again and the highlighted
                    // row stays.
                    if (this.gameState == 5) {
                        this.gameState = 0;
                        return;
                    } else {
                        this.gameState = 9;
                        return;
                    }
                }
                return;
            }
            if (this.gameState == 9) {
                if (keyCode == -4 || action == FIRE) {
                    // endMenuItems rows: 0 continue, 1 help, 2 end game.
                    switch (this.menuSelection) {
                        case 0:
                            setState(this.previousState);
                            resume();
                            return;
                        case 1:
                            setState((byte) 10);
                            return;
                        case 2:
                            stopThread();
                            this.midlet.returnToMenu();
                            return;
                        default:
                            return;
                    }
                } else if (action == UP) {
                    this.menuSelection = this.menuSelection > 0 ? (byte) (this.menuSelection - 1) : (byte) 0;
                    return;
                } else if (action == DOWN) {
                    this.menuSelection = this.menuSelection < this.endMenuItems.length - 1 ? (byte) (this.menuSelection + 1) : (byte) (this.endMenuItems.length - 1);
                    return;
                }
            } else if (this.gameState == 8) {
                // During the attempt, directions turn the shooter. While it holds the puck, RIGHT,
                // 104, DOWN, 103 and LEFT call nextShootoutRound instead, and UP, 102 and 101
                // still turn it.
                if (action == UP) {
                    this.selectedPlayer.turnTo(0);
                } else if (action == 102) {
                    this.selectedPlayer.turnTo(1);
                } else if (action == RIGHT) {
                    if (this.puck.target == this.selectedPlayer) {
                        nextShootoutRound();
                    } else {
                        this.selectedPlayer.turnTo(2);
                    }
                } else if (action == 104) {
                    if (this.puck.target == this.selectedPlayer) {
                        nextShootoutRound();
                    } else {
                        this.selectedPlayer.turnTo(3);
                    }
                } else if (action == DOWN) {
                    if (this.puck.target == this.selectedPlayer) {
                        nextShootoutRound();
                    } else {
                        this.selectedPlayer.turnTo(4);
                    }
                } else if (action == 103) {
                    if (this.puck.target == this.selectedPlayer) {
                        nextShootoutRound();
                    } else {
                        this.selectedPlayer.turnTo(5);
                    }
                } else if (action == LEFT) {
                    if (this.puck.target == this.selectedPlayer) {
                        nextShootoutRound();
                    } else {
                        this.selectedPlayer.turnTo(6);
                    }
                } else if (action == 101) {
                    this.selectedPlayer.turnTo(7);
                } else if (action == FIRE && this.puck.target == this.selectedPlayer) {
                    this.selectedPlayer.press();
                }
            }
            // Aiming. FIRE sets the camera point for the chosen cell and starts the shot. A
            // direction moves the cell one step, clamped to the 2 by 6 grid, and the step is
            // cleared at once. For row 2, aimOffsetY is 2600 * 2 / 6 + 216 = 1082.
            if (this.gameState == 7) {
                if (action == FIRE) {
                    if (this.aimColumn == 0) {
                        this.aimOffsetX = -1500;
                    } else {
                        this.aimOffsetX = 1500;
                    }
                    this.aimOffsetY = (2600 * this.aimRow) / 6;
                    this.aimOffsetY += 216;
                    startShot();
                }
                if (action == UP) {
                    this.aimStepX = 0;
                    this.aimStepY = 1;
                } else if (action == 102) {
                    this.aimStepX = 1;
                    this.aimStepY = 1;
                } else if (action == RIGHT) {
                    this.aimStepX = 1;
                    this.aimStepY = 0;
                } else if (action == 104) {
                    this.aimStepX = 1;
                    this.aimStepY = -1;
                } else if (action == DOWN) {
                    this.aimStepX = 0;
                    this.aimStepY = -1;
                } else if (action == 103) {
                    this.aimStepX = -1;
                    this.aimStepY = -1;
                } else if (action == LEFT) {
                    this.aimStepX = -1;
                    this.aimStepY = 0;
                } else if (action == 101) {
                    this.aimStepX = -1;
                    this.aimStepY = 1;
                }
                this.aimColumn += this.aimStepX;
                this.aimRow += this.aimStepY;
                if (this.aimColumn > 1) {
                    this.aimColumn = 1;
                }
                if (this.aimColumn < 0) {
                    this.aimColumn = 0;
                }
                if (this.aimRow > 5) {
                    this.aimRow = 5;
                }
                if (this.aimRow < 0) {
                    this.aimRow = 0;
                }
                this.aimStepY = 0;
                this.aimStepX = 0;
            }
            return;
        }
        // After the 1 s guard, a key on the statistics screen waits another second and resumes
        // play. Past period 3 the match ends unless a must-have-winner tie sends it into period 4.
        // At 2-2 after period 3 in the playoffs, play goes on in period 4; a goal there returns
        // here, and the next key makes period 5 and reports the score.
        if (this.gameState == 4) {
            if (System.currentTimeMillis() - this.lastActionTime < 1000L) {
                return;
            }
            try {
                Thread.currentThread();
                Thread.sleep(1000L);
            } catch (Exception e2) {
            }
            setState((byte) 1);
            this.period++;
            if (this.period > 3) {
                // a drawn match that must have a winner is played on
                if ((this.midlet.playoffFlag || (this.midlet.seasonFlag && this.midlet.round >= Fly_IceHockeyCX65.SEASON_SCHEDULE.length + Fly_IceHockeyCX65.PLAYOFF_SCHEDULE.length - 1))
                        && this.scores[0] == this.scores[1]) {
                    resetPositions();
                    this.statTicks = 0;
                    this.timerRunning = false;
                    this.resetFlag = false;
                    return;
                }
                // Reports the final score to the season or playoff flow, or else returns to the
                // menu. The scores are stored as bytes.
                stopThread();
                if (this.midlet.seasonFlag) {
                    this.midlet.userScore[0] = (byte) this.scores[0];
                    this.midlet.userScore[1] = (byte) this.scores[1];
                    this.midlet.advanceSeason();
                } else if (this.midlet.playoffFlag) {
                    this.midlet.userScore[0] = (byte) this.scores[0];
                    this.midlet.userScore[1] = (byte) this.scores[1];
                    this.midlet.advancePlayoffs();
                } else {
                    this.midlet.returnToMenu();
                }
            } else {
                // Next period: resetPositions sends the skaters back to their start spots and the
                // goalies to the ends for the new period.
                resetPositions();
                this.statTicks = 0;
            }
            // With timerRunning false and periodClock 0, the next won face-off starts a fresh
            // clock.
            this.timerRunning = false;
            this.resetFlag = false;
            return;
        } else if (this.gameState == 6) {
            if (keyCode == -1 || action == LEFT) {
                setState((byte) 0);
            }
            if (keyCode == -4 || action == FIRE) {
                stopThread();
                this.midlet.returnToMenu();
            }
            return;
        } else if (this.gameState == 0) {
            if (keyCode == -4 || action == FIRE) {
                if (this.menuPage == 0) {
                    switch (this.menuSelection) {
                        case 0:
                            setState(this.previousState);
                            resume();
                            return;
                        case 1:
                            this.menuPage = 1;
                            // Taking the time-out switches to page 1 for the rest of the match and
                            // moves the highlight to the top.
                            this.midlet.showTimeOut();
                            this.menuSelection = 0;
                            return;
                        case 2:
                            endPeriod();
                            return;
                        case 3:
                            setState((byte) 5);
                            return;
                        case 4:
                            setState((byte) 6);
                            return;
                        default:
                            return;
                    }
                }
                switch (this.menuSelection) {
                    case 0:
                        setState(this.previousState);
                        resume();
                        return;
                    case 1:
                        endPeriod();
                        return;
                    case 2:
                        setState((byte) 5);
                        return;
                    case 3:
                        setState((byte) 6);
                        return;
                    default:
                        return;
                }
            } else if (action == UP) {
                this.menuSelection = this.menuSelection > 0 ? (byte) (this.menuSelection - 1) : (byte) 0;
                return;
            } else if (action == DOWN) {
                this.menuSelection = this.menuSelection < this.pauseMenuItems[this.menuPage].length - 1 ? (byte) (this.menuSelection + 1) : (byte) (this.pauseMenuItems[this.menuPage].length - 1);
                return;
            }
            return;
        } else if (this.gameState == 5 || this.gameState == 10) {
            if (action == UP) {
                this.helpScroll = this.helpScroll > 0 ? this.helpScroll - 1 : 0;
            }
            if (action == DOWN && this.midlet.menu.helpLines[1].length > 8) {
                this.helpScroll = this.helpScroll < this.midlet.menu.helpLines[1].length - 8 ? this.helpScroll + 1 : this.midlet.menu.helpLines[1].length - 8;
            }
            if (keyCode == -1 || keyCode == -4 || action == LEFT || action == FIRE) {
                if (this.gameState == 5) {
                    this.gameState = 0;
                    return;
                } else {
                    this.gameState = 9;
                    return;
                }
            }
            return;
        } else if (keyCode == -4) {
            this.previousState = this.gameState;
            setState((byte) 0);
        }
        // Face-off and skating keys are ignored until a face-off has begun.
        if (!this.inPlay) {
            return;
        }
        // In the face-off, FIRE starts the 4-frame judgement that updateMatch counts down; other
        // keys do nothing.
        if (this.gameState == 2) {
            if (action == FIRE) {
                this.shotDelay = 4;
                return;
            }
            return;
        } else if (this.selectedPlayer.hasTarget == 0) {
            if (action == UP) {
                this.selectedPlayer.turnTo(0);
            } else if (action == 102) {
                this.selectedPlayer.turnTo(1);
            } else if (action == RIGHT) {
                this.selectedPlayer.turnTo(2);
            } else if (action == 104) {
                this.selectedPlayer.turnTo(3);
            } else if (action == DOWN) {
                this.selectedPlayer.turnTo(4);
            } else if (action == 103) {
                this.selectedPlayer.turnTo(5);
            } else if (action == LEFT) {
                this.selectedPlayer.turnTo(6);
            } else if (action == 101) {
                this.selectedPlayer.turnTo(7);
            } else if (action == FIRE) {
                if (this.puck.target == this.selectedPlayer) {
                    this.selectedPlayer.press();
                } else {
                    // Off the puck, the select key sets a tackle with the tackle steal chance for
                    // the difficulty, with autoDrive mode 2. options[6] must be 0..2. Action 106
                    // below uses mode 3 with the body-check chances.
                    this.selectedPlayer.setAttackChances(this.tackleStealChanceByLevel[getDifficulty()], 2);
                    this.selectedPlayer.autoDrive = 2;
                }
            } else if (action == 107) {
                if (this.puck.target != this.selectedPlayer) {
                    requestSwitch();
                } else {
                    nextTarget();
                }
            } else if (keyCode == -1 || action == 105) {
                if (this.puck.target == this.selectedPlayer) {
                    this.selectedPlayer.requestDrop();
                }
            } else if (action == 106) {
                if (this.puck.target == this.selectedPlayer) {
                    this.selectedPlayer.requestDrop();
                } else {
                    this.selectedPlayer.setAttackChances(this.checkStealChanceByLevel[getDifficulty()], this.checkHitChanceByLevel[getDifficulty()]);
                    this.selectedPlayer.autoDrive = 3;
                }
            }
        }
    }

    /**
     * Held direction keys keep turning the selected skater, but only in play (state 1) and while
     * its hasTarget is 0.
     */
    public void keyRepeated(int keyCode) {
        int action = this.midlet.mapKey(keyCode);
        if (this.gameState == 1 && this.selectedPlayer.hasTarget == 0) {
            if (action == UP) {
                this.selectedPlayer.turnTo(0);
            } else if (action == 102) {
                this.selectedPlayer.turnTo(1);
            } else if (action == RIGHT) {
                this.selectedPlayer.turnTo(2);
            } else if (action == 104) {
                this.selectedPlayer.turnTo(3);
            } else if (action == DOWN) {
                this.selectedPlayer.turnTo(4);
            } else if (action == 103) {
                this.selectedPlayer.turnTo(5);
            } else if (action == LEFT) {
                this.selectedPlayer.turnTo(6);
            } else if (action == 101) {
                this.selectedPlayer.turnTo(7);
            }
        }
    }

    /**
     * While aiming, a release clears the step. Otherwise a FIRE release ends the press that
     * keyPressed started, if the selected skater holds the puck and its buttonHeld is set.
     */
    public void keyReleased(int keyCode) {
        int action = this.midlet.mapKey(keyCode);
        if (this.gameState == 7) {
            this.aimStepX = 0;
            this.aimStepY = 0;
            return;
        }
        this.keyHeld = 0;
        if (action == FIRE && this.puck.target == this.selectedPlayer && this.selectedPlayer.buttonHeld) {
            this.selectedPlayer.release();
        }
    }

    /**
     * Quick calculation: simulates the rest of the match and shows the statistics. Each remaining
     * regular period, 4 - period of them, adds 0 to teamStrength / 25 - 1 goals per team (strength
     * 100 gives 0..3), adds random amounts to columns 2..4, and rolls column 1 afresh as 500..999
     * with statTicks 2000. From period 2 that is two rounds; in period 4 there are none.
     */
    public void endPeriod() {
        for (int idx = 0; idx < 4 - this.period; idx++) {
            for (int team = 0; team < 2; team++) {
                this.scores[team] += Math.abs(this.random.nextInt() % (this.midlet.teamStrength[this.teamIds[team]] / 25));
                this.stats[team][0] = this.scores[team];
                this.stats[team][2] += Math.abs(this.random.nextInt() % 10) + 1;
                this.stats[team][3] += Math.abs(this.random.nextInt() % 10) + 1;
                this.stats[team][4] += Math.abs(this.random.nextInt() % 3) * 2;
            }
            this.stats[0][1] = Math.abs(this.random.nextInt() % 500) + 500;
            this.stats[1][1] = Math.abs(this.random.nextInt() % 500) + 500;
            this.statTicks = 2000;
        }
        // In period 4 columns 2 and 3 get 1..5 more each instead.
        if (this.period == 4) {
            for (int team = 0; team < 2; team++) {
                this.stats[team][2] += Math.abs(this.random.nextInt() % 5) + 1;
                this.stats[team][3] += Math.abs(this.random.nextInt() % 5) + 1;
            }
        }
        // a match that must have a winner gets a random extra goal on a draw
        if ((this.midlet.playoffFlag || (this.midlet.seasonFlag && this.midlet.round >= Fly_IceHockeyCX65.SEASON_SCHEDULE.length + Fly_IceHockeyCX65.PLAYOFF_SCHEDULE.length - 1))
                && this.scores[0] == this.scores[1]) {
            int extra = Math.abs(this.random.nextInt() % 2);
            this.scores[extra]++;
            this.stats[extra][0]++;
            this.stats[extra][2]++;
        }
        // Period becomes 3, so the key on the statistics screen moves past it and ends the match.
        // Period 4 is left as it is and ends the same way.
        if (this.period != 4) {
            this.period = 3;
        }
        // With periodClock 0, pauseTimer leaves pauseStart alone and the clock counts as not
        // started.
        this.periodClock = 0;
        pauseTimer();
        setState((byte) 4);
    }

    public void requestSwitch() {
        this.switchRequested = true;
    }

    /**
     * Makes player the steered skater and clears its hasTarget, so the keys reach it at once. It
     * then moves nextPlayer from it to the next free teammate.
     */
    public void selectPlayer(Unit player) {
        this.selectedPlayer = player;
        player.hasTarget = 0;
        this.nextPlayer = player;
        nextTarget();
    }

    /**
     * True when the points differ by less than w in x and less than h in y. (0,0) and (10,5) with
     * w 10 fail, since 10 is not under 10.
     */
    public boolean isWithin(int x1, int y1, int x2, int y2, int w, int h) {
        return Math.abs(x1 - x2) < w && Math.abs(y1 - y2) < h;
    }

    /**
     * Multiplies the period's elapsed clock seconds, the same quotient getTimeRemaining subtracts
     * from 1200, by period * 1200. callFoul passes the result to Unit.assign.
     */
    public int getGameTime() {
        return ((this.periodClock * speedFactors[0][this.midlet.getTimeOption()]) / (1000 * speedFactors[1][this.midlet.getTimeOption()])) * ((this.period * 20) * 60);
    }

    /**
     * Clock seconds left: 1200 minus the elapsed clock seconds. At option 0, 30000 ms elapsed
     * gives 600 elapsed, so 600 remain. The value goes below 0 past the end, which run() tests
     * with <= 0.
     */
    public int getTimeRemaining() {
        return 1200 - ((this.periodClock * speedFactors[0][this.midlet.getTimeOption()]) / (1000 * speedFactors[1][this.midlet.getTimeOption()]));
    }

    /**
     * Sets up a shootout-only game: loads the images, resets the scores and units, and opens the
     * team prompt (state 12). shotNumber -1 makes the first startShot produce shot 0, for slot 0.
     */
    public void startGame(int[] teamIds, byte[] slots, boolean hostHome, String[] labels) {
        int n;
        this.midlet.menu.freeImages();
        loadImages();
        this.teamSlots = slots;
        this.hostIsHome = hostHome;
        this.teamIds = teamIds;
        this.teamLabels = labels;
        // Starting camera offset, which updateShootoutCamera then clamps and moves by at most 8 px
        // per frame.
        this.viewX = -24;
        this.viewY = -37;
        this.aimColumn = 1;
        this.aimRow = 2;
        this.bannerTimer = 0;
        this.goalFlag = false;
        for (n = 0; n < this.team1Players.length; n++) {
            this.team1Players[n].deactivate();
        }
        this.team1Goalie.deactivate();
        for (n = 0; n < this.team2Players.length; n++) {
            this.team2Players[n].deactivate();
        }
        this.team2Goalie.deactivate();
        this.timerRunning = false;
        this.shotNumber = -1;
        this.scores[0] = 0;
        this.scores[1] = 0;
        for (n = 0; n < this.teamNames.length; n++) {
            this.teamNames[n] = this.midlet.teamNames[teamIds[n]].toUpperCase();
            if (this.teamNames[n].length() > 7) {
                this.teamNames[n] = this.teamNames[n].substring(0, 7);
            }
        }
        this.startTime = System.currentTimeMillis();
        setState((byte) 12);
    }

    /**
     * Begins one attempt. The puck and shooter start at (0, 10) and the goalie at the crease (0,
     * 2500). The shooter gets the puck and becomes the selected unit before the shot prompt (13).
     */
    public void startShot() {
        this.shotNumber++;
        this.puck.reset(0, 10);
        this.shootoutShooter.spawn(0, 10, 0, 3);
        this.shootoutGoalie.spawn(goalPos[0], -goalPos[1], 0, 0);
        this.shootoutGoalie.setPosition(goalPos[0], -goalPos[1]);
        this.shootoutShooter.heading = 0;
        this.shootoutShooter.speed = 0;
        selectPlayer(this.shootoutShooter);
        this.puck.setTarget(this.shootoutShooter);
        setState((byte) 13);
    }

    /**
     * After a one-second pause, shows the next team prompt or, after the last shot, the results.
     * With getShootoutGoals() 3, shots 0..5 are taken, three per slot; after shot 5, 5 < 5 fails
     * and state 14 follows.
     */
    public void nextShootoutRound() {
        try {
            Thread.currentThread();
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        if (this.shotNumber < (2 * this.midlet.getShootoutGoals()) - 1) {
            setState((byte) 12);
        } else {
            setState((byte) 14);
        }
    }

    /**
     * Sets up a full match: frees the menu images and loads the rink images, stops any previous
     * loop, resets scores, flags and statistics, spawns both teams and places them for the opening
     * face-off.
     */
    public void startPlay(int[] teamIds, byte[] slots, boolean hostHome) {
        int n;
        this.midlet.menu.freeImages();
        loadImages();
        this.teamSlots = slots;
        this.hostIsHome = hostHome;
        this.teamIds = teamIds;
        this.foulType = 0;
        this.menuPage = 0;
        this.bannerTimer = 0;
        this.midlet.gameStarted = true;
        if (this.gameThread != null) {
            stopThread();
        }
        this.foulPlayer = null;
        // Home and away ids select the playerNames rows for the player-out banner. Team 1 is home
        // exactly when hostHome is true.
        if (hostHome) {
            this.homeTeamId = teamIds[0];
            this.awayTeamId = teamIds[1];
        } else {
            this.homeTeamId = teamIds[1];
            this.awayTeamId = teamIds[0];
        }
        for (n = 0; n < this.teamNames.length; n++) {
            this.teamNames[n] = this.midlet.teamNames[teamIds[n]].toUpperCase();
            if (this.teamNames[n].length() > 7) {
                this.teamNames[n] = this.teamNames[n].substring(0, 7);
            }
        }
        this.scores[0] = 0;
        this.scores[1] = 0;
        this.period = 1;
        this.goalFlag = false;
        this.foulFlag = false;
        this.timerRunning = false;
        this.switchRequested = false;
        this.goalieHoldFlag = false;
        this.shootoutShooter.deactivate();
        this.shootoutGoalie.deactivate();
        // Side value given to spawn and later read back by getSide(): 0 for team 1 when hostHome,
        // otherwise 1, and team 2 takes the other.
        int side = hostHome ? 0 : 1;
        for (n = 0; n < this.team1Players.length; n++) {
            this.team1Players[n].spawn(startPos[0][n], startPos[1][n], side, 3);
            if (hostHome) {
                // After spawning, skaters are moved to a column at x -1400, 100 apart, team 1 and
                // team 2 on opposite sides of y 0. resetPositions then calls returnToStart on the
                // free ones.
                this.team1Players[n].setPosition(-1400, -200 - (n * 100));
            } else {
                this.team1Players[n].setPosition(-1400, 200 + (n * 100));
            }
        }
        this.team1Goalie.spawn(goalPos[0], goalPos[1], side, 0);
        for (n = 0; n < this.team2Players.length; n++) {
            this.team2Players[n].spawn(startPos[0][n], startPos[1][n], 1 - side, 3);
            if (hostHome) {
                this.team2Players[n].setPosition(-1400, 200 + (n * 100));
            } else {
                this.team2Players[n].setPosition(-1400, -200 - (n * 100));
            }
        }
        this.team2Goalie.spawn(goalPos[0], goalPos[1], 1 - side, 0);
        resetPositions();
        this.periodClock = 0;
        // New statistics: five columns per team, column 0 being goals.
        this.stats = new int[2][5];
        this.statTicks = 0;
        // Play state is assigned directly, not through setState, so the clock does not start;
        // winning the first face-off starts it.
        this.gameState = 1;
        this.sweepAngle = 16;
        this.resetFlag = false;
        this.startTime = System.currentTimeMillis();
        // -1 means no penalty is pending.
        this.foulReason = -1;
    }

    /**
     * The team-1 skater whose start point is startPos column 0, or index 0 if none matches. It
     * takes the face-offs and is selected after every reset.
     */
    public Unit getTeam1Captain() {
        int k = 0;
        while (k < this.team1Players.length) {
            if (this.team1Players[k].startX == startPos[0][0] && this.team1Players[k].startY == startPos[1][0]) {
                return this.team1Players[k];
            }
            k++;
        }
        return this.team1Players[0];
    }

    /**
     * Same search for team 2. Its hasTarget gates the face-off start in updateMatch.
     */
    public Unit getTeam2Captain() {
        int k = 0;
        while (k < this.team2Players.length) {
            if (this.team2Players[k].startX == startPos[0][0] && this.team2Players[k].startY == startPos[1][0]) {
                return this.team2Players[k];
            }
            k++;
        }
        return this.team2Players[0];
    }

    /**
     * Centre face-off setup after a goal or between periods. The puck goes to (0, 0), free skaters
     * return to their start points, the team-1 captain is selected, and the goalies go to this
     * period's ends. ballLoose true with inPlay false lets updateMatch start the face-off once
     * everyone is in their own half.
     */
    public void resetPositions() {
        this.inPlay = false;
        this.ballLoose = true;
        this.puck.reset(0, 0);
        int k = 0;
        while (k < this.team1Players.length) {
            if (this.team1Players[k].isFree()) {
                this.team1Players[k].returnToStart();
                this.team1Players[k].speed = 4;
            }
            k++;
        }
        this.selectedPlayer = getTeam1Captain();
        // the goalies change ends every period
        if (this.hostIsHome) {
            // With the host at home, period 1 puts the team-1 goalie at y -2500 and team 2's at
            // +2500, and period 2 swaps them.
            if (this.period % 2 == 1) {
                this.team1Goalie.setPosition(goalPos[0], goalPos[1]);
            } else {
                this.team1Goalie.setPosition(goalPos[0], -goalPos[1]);
            }
        } else if (this.period % 2 == 1) {
            this.team1Goalie.setPosition(goalPos[0], -goalPos[1]);
        } else {
            this.team1Goalie.setPosition(goalPos[0], goalPos[1]);
        }
        int k2 = 0;
        while (k2 < this.team2Players.length) {
            if (this.team2Players[k2].isFree()) {
                this.team2Players[k2].returnToStart();
            }
            k2++;
        }
        if (this.hostIsHome) {
            if (this.period % 2 == 1) {
                this.team2Goalie.setPosition(goalPos[0], -goalPos[1]);
            } else {
                this.team2Goalie.setPosition(goalPos[0], goalPos[1]);
            }
        } else if (this.period % 2 == 1) {
            this.team2Goalie.setPosition(goalPos[0], goalPos[1]);
        } else {
            this.team2Goalie.setPosition(goalPos[0], -goalPos[1]);
        }
    }

    /**
     * Sets up an end-zone face-off after a foul, penalty or goalie hold. foulType picks the end
     * and the x side. The team-1 captain goes to x 750 and the team-2 captain to x 850, both
     * mirrored by side, 150 units either side of the spot. Skaters 1 and 4 stand 250 units off;
     * other free skaters only get speed 4. With foulType 0 only the flags and the selection
     * change.
     */
    public void placeForFaceoff() {
        this.inPlay = false;
        this.ballLoose = true;
        if (this.foulType == 1 || this.foulType == 2) {
            int side = 1;
            if (this.foulType == 1) {
                side = -1;
            }
            int faceoffY = 2010;
            // dir flips the y offsets by the team-1 captain's side, so each team lines up on its
            // own side of the spot. With side 0 at the upper spot, team 1 goes to y 2160 and team
            // 2 to 1860.
            int dir = 1;
            if (getTeam1Captain().getSide() == 0) {
                dir = -1;
            }
            if (this.foulType == 1) {
                this.puck.reset(820 * side, faceoffY);
            } else {
                this.puck.reset(850 * side, faceoffY);
            }
            getTeam1Captain().setTargetAndAim(750 * side, faceoffY - (150 * dir));
            getTeam1Captain().speed = 4;
            int k3 = 0;
            while (k3 < this.team1Players.length) {
                if (this.team1Players[k3] != getTeam1Captain() && this.team1Players[k3].isFree()) {
                    if (k3 == 1 || k3 == 4) {
                        // k 1 gives x 200 and k 4 gives x 1400, both times side.
                        this.team1Players[k3].setTargetAndAim((200 + ((k3 - 1) * 400)) * side, faceoffY - (250 * dir));
                    }
                    this.team1Players[k3].speed = 4;
                }
                k3++;
            }
            getTeam2Captain().setTargetAndAim(850 * side, faceoffY + (150 * dir));
            getTeam2Captain().speed = 4;
            int k4 = 0;
            while (k4 < this.team2Players.length) {
                if (this.team2Players[k4] != getTeam2Captain() && this.team2Players[k4].isFree()) {
                    if (k4 == 1 || k4 == 4) {
                        this.team2Players[k4].setTargetAndAim((200 + ((k4 - 1) * 400)) * side, faceoffY + (250 * dir));
                    }
                    this.team2Players[k4].speed = 4;
                }
                k4++;
            }
        }
        if (this.foulType == 3 || this.foulType == 4) {
            int side = 1;
            if (this.foulType == 3) {
                side = -1;
            }
            int faceoffY = -2000;
            int dir = 1;
            if (getTeam1Captain().getSide() == 0) {
                dir = -1;
            }
            if (this.foulType == 3) {
                this.puck.reset(820 * side, faceoffY);
            } else {
                this.puck.reset(850 * side, faceoffY);
            }
            getTeam1Captain().setTargetAndAim(750 * side, faceoffY - (150 * dir));
            getTeam1Captain().speed = 4;
            int k = 0;
            while (k < this.team1Players.length) {
                if (this.team1Players[k] != getTeam1Captain() && this.team1Players[k].isFree()) {
                    if (k == 1 || k == 4) {
                        this.team1Players[k].setTargetAndAim((200 + ((k - 1) * 400)) * side, faceoffY - (250 * dir));
                    }
                    this.team1Players[k].speed = 4;
                }
                k++;
            }
            getTeam2Captain().setTargetAndAim(850 * side, faceoffY + (150 * dir));
            getTeam2Captain().speed = 4;
            int k2 = 0;
            while (k2 < this.team2Players.length) {
                if (this.team2Players[k2] != getTeam2Captain() && this.team2Players[k2].isFree()) {
                    if (k2 == 1 || k2 == 4) {
                        this.team2Players[k2].setTargetAndAim((200 + ((k2 - 1) * 400)) * side, faceoffY + (250 * dir));
                    }
                    this.team2Players[k2].speed = 4;
                }
                k2++;
            }
        }
        this.selectedPlayer = getTeam1Captain();
    }

    /**
     * Clears the pause flag and starts a loop thread if none exists. stopped is cleared only when
     * a new thread is made.
     */
    public void resume() {
        this.paused = false;
        if (this.gameThread == null) {
            this.stopped = false;
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * Ends the match loop: frees the images, lets the loop exit after its current frame, and stops
     * the sound. The reference is dropped, so a later resume starts a new thread.
     */
    public void stopThread() {
        unloadImages();
        this.stopped = true;
        this.gameThread = null;
        this.midlet.stopSound();
    }

    /**
     * Stops updates and the clock while the thread keeps repainting.
     */
    public void suspend() {
        this.paused = true;
        pauseTimer();
    }

    /**
     * When the canvas is hidden, opens the pause menu (0 in a match, 9 in the shootout), unless
     * gameState is already 0 or less than a second has passed since the start.
     */
    public void hideNotify() {
        if (this.gameState != 0 && System.currentTimeMillis() - this.startTime > 1000L) {
            this.pauseStart = System.currentTimeMillis();
            saveStateAndPause();
        }
    }

    /**
     * Remembers the current state for "Continue Game" and opens the menu that fits the mode.
     */
    public void saveStateAndPause() {
        this.previousState = this.gameState;
        if (this.gameState < 7) {
            setState((byte) 0);
        } else {
            setState((byte) 9);
        }
    }

    /**
     * Restarts the loop unless the pause menu is showing, and resumes the clock if it is marked as
     * running.
     */
    public void showNotify() {
        if (this.gameState != 0) {
            resume();
        }
        if (this.timerRunning) {
            resumeTimer();
        }
    }

    /**
     * Moves matchClock forward by the paused span so periodClock leaves it out: paused at 10000 ms
     * and resumed at 13000 ms adds 3000. Does nothing before the clock has started, periodClock 0.
     */
    public void resumeTimer() {
        if (this.periodClock != 0) {
            this.matchClock += System.currentTimeMillis() - this.pauseStart;
            this.pauseStart = System.currentTimeMillis();
            this.timerRunning = true;
        }
    }

    /**
     * Records the pause time only once the clock has started, so resumeTimer has a valid span to
     * add.
     */
    public void pauseTimer() {
        if (this.periodClock != 0) {
            this.pauseStart = System.currentTimeMillis();
        }
        this.timerRunning = false;
    }

    /**
     * Counts stat for slot team while the clock runs. For goals it also sets bannerTeam to the
     * scorer's colour: it starts from team 1's sheet, flips for slot 1, and flips again when the
     * host is away. With the host at home, slot 0 gives teamSlots[0].
     */
    public void recordStat(int team, int stat) {
        if (stat == 0) {
            this.bannerTeam = this.teamSlots[this.hostIsHome ? 0 : 1];
            if (team == 1) {
                this.bannerTeam = (byte) (1 - this.bannerTeam);
            }
            if (!this.hostIsHome) {
                this.bannerTeam = (byte) (1 - this.bannerTeam);
            }
        }
        if (this.timerRunning) {
            this.stats[team][stat]++;
        }
    }

    /**
     * Credits a goal and opens the 50-frame goal banner. In the shootout the shooting slot scores
     * and state 11 follows. In a match, team1Scored maps to slot 0 in odd periods and slot 1 in
     * even ones, and homeGoal is true when that slot belongs to team 1 under hostIsHome.
     */
    public void scoreGoal(boolean team1Scored) {
        int k;
        this.midlet.playSound(1);
        if (this.gameState == 8) {
            this.scores[this.shotNumber % 2]++;
            this.bannerTeam = this.teamSlots[this.shotNumber % 2];
            setState((byte) 11);
            this.bannerTimer = 50;
            this.bannerText = "GOAL!!!";
            return;
        }
        // the ends are swapped in even periods
        if (this.period % 2 == 1) {
            if (team1Scored) {
                this.scores[0]++;
                if (this.hostIsHome) {
                    this.homeGoal = true;
                } else {
                    this.homeGoal = false;
                }
                recordStat(0, 0);
                // With penalties "until goal", team-2 players for whom isFree() is false are frozen
                // after a goal.
                if (isPenaltyUntilGoal()) {
                    for (k = 0; k < this.team2Players.length; k++) {
                        if (!this.team2Players[k].isFree()) {
                            this.team2Players[k].freeze();
                        }
                    }
                }
            } else {
                this.scores[1]++;
                if (this.hostIsHome) {
                    this.homeGoal = false;
                } else {
                    this.homeGoal = true;
                }
                recordStat(1, 0);
                if (isPenaltyUntilGoal()) {
                    for (k = 0; k < this.team1Players.length; k++) {
                        if (!this.team1Players[k].isFree()) {
                            this.team1Players[k].freeze();
                        }
                    }
                }
            }
        } else if (team1Scored) {
            this.scores[1]++;
            if (this.hostIsHome) {
                this.homeGoal = false;
            } else {
                this.homeGoal = true;
            }
            recordStat(1, 0);
            if (isPenaltyUntilGoal()) {
                for (k = 0; k < this.team1Players.length; k++) {
                    if (!this.team1Players[k].isFree()) {
                        this.team1Players[k].freeze();
                    }
                }
            }
        } else {
            this.scores[0]++;
            if (this.hostIsHome) {
                this.homeGoal = true;
            } else {
                this.homeGoal = false;
            }
            recordStat(0, 0);
            if (isPenaltyUntilGoal()) {
                for (k = 0; k < this.team2Players.length; k++) {
                    if (!this.team2Players[k].isFree()) {
                        this.team2Players[k].freeze();
                    }
                }
            }
        }
        // recordStat has already run, so the goal counts if the clock was running. The clock then
        // stops and the state to return to is remembered.
        pauseTimer();
        this.goalFlag = true;
        this.previousState = this.gameState;
        setState((byte) 3);
        this.bannerTimer = 50;
        this.bannerText = "GOAL!!!";
    }

    /**
     * Stops play with the goalie banner. The colour starts from team 1's sheet and flips when the
     * puck holder's isHumanControlled() is true, so puck.target must be set.
     */
    public void flagGoalieHold() {
        pauseTimer();
        this.bannerTeam = this.teamSlots[this.hostIsHome ? 0 : 1];
        if (this.puck.target.isHumanControlled()) {
            this.bannerTeam = (byte) (1 - this.bannerTeam);
        }
        this.goalieHoldFlag = true;
        this.previousState = this.gameState;
        setState((byte) 3);
        this.bannerTimer = 50;
        this.bannerText = "Goalie holding puck!";
    }

    /**
     * Stops play with the foul banner and picks the face-off spot from the offender: foulType is 1
     * for side 0 or 3 otherwise, plus 1 when posX > 0, so side 1 at x 300 gives 4. The banner
     * colour starts from team 1's sheet and flips when the offender's isHumanControlled() is true.
     */
    public void callFoul(Unit offender, boolean sendOff) {
        this.midlet.playSound(2);
        this.bannerTeam = this.teamSlots[this.hostIsHome ? 0 : 1];
        if (offender.isHumanControlled()) {
            this.bannerTeam = (byte) (1 - this.bannerTeam);
        }
        if (offender.getSide() == 0) {
            this.foulType = 1;
        } else {
            this.foulType = 3;
        }
        if (offender.posX > 0) {
            this.foulType++;
        }
        if (sendOff) {
            // A foul that sends the offender off sets foulPlayer. While foulPlayer is set, new face-offs are held
            // off, the camera follows him, and the player-out banner shows.
            this.foulPlayer = offender;
            // The sent-off unit gets getGameTime() through assign.
            offender.assign(getGameTime());
        }
        pauseTimer();
        this.foulFlag = true;
        this.previousState = this.gameState;
        setState((byte) 3);
        this.bannerTimer = 50;
        this.bannerText = "FOUL!!!";
    }

    /**
     * Same spot and colour choice as callFoul, with no sound and no sent-off player. The reason
     * picks the banner text and, kept in foulReason, causes a placeForFaceoff when the banner
     * ends.
     */
    public void callPenalty(int reason, Unit offender) {
        this.bannerTeam = this.teamSlots[this.hostIsHome ? 0 : 1];
        if (offender.isHumanControlled()) {
            this.bannerTeam = (byte) (1 - this.bannerTeam);
        }
        if (offender.getSide() == 0) {
            this.foulType = 1;
        } else {
            this.foulType = 3;
        }
        if (offender.posX > 0) {
            this.foulType++;
        }
        pauseTimer();
        this.foulReason = reason;
        this.previousState = this.gameState;
        setState((byte) 3);
        this.bannerTimer = 50;
        this.bannerText = GameTexts.violationNames[reason];
    }

    /**
     * Moves nextPlayer to the following team-1 skater, wrapping from 4 to 0, and recurses past the
     * selected skater and any that are not free. A null or non-team-1 nextPlayer gives index -1,
     * so the search starts at 0.
     */
    public void nextTarget() {
        int index = -1;
        int k = 0;
        while (k < this.team1Players.length) {
            if (this.team1Players[k] == this.nextPlayer) {
                index = k;
            }
            k++;
        }
        int index2 = index + 1;
        if (index2 >= this.team1Players.length) {
            index2 = 0;
        }
        this.nextPlayer = this.team1Players[index2];
        if (this.nextPlayer == this.selectedPlayer) {
            nextTarget();
        } else if (!this.nextPlayer.isFree()) {
            nextTarget();
        }
    }

    /**
     * Rule switches read from midlet.options. 0 means on for the two-line pass (3), offside (4)
     * and icing (5).
     */
    public boolean isTwoLinePassOn() {
        return this.midlet.options[3] == 0;
    }

    public boolean isIcingOn() {
        return this.midlet.options[5] == 0;
    }

    public boolean isOffsideOn() {
        return this.midlet.options[4] == 0;
    }

    /**
     * Option 2 equal to 1 means penalties last until a goal, which makes scoreGoal call freeze().
     */
    public boolean isPenaltyUntilGoal() {
        return this.midlet.options[2] == 1;
    }

    /**
     * Option 6 is the difficulty, used as an index into the three-entry arrays above, so it must
     * be 0..2.
     */
    public int getDifficulty() {
        return this.midlet.options[6];
    }

    /**
     * Rink x to pixels: 127 px per 3000 units around centre 88. -1500 gives 25 and 1500 gives 151,
     * since integer division truncates toward zero.
     */
    public int xToScreen(int x) {
        return 88 + ((x * 127) / 3000);
    }

    /**
     * Rink y to pixels, with rink y growing upward on screen: 276 px per 6000 units around 148.
     * 1300 gives 89 and -2500 gives 263.
     */
    public int yToScreen(int y) {
        return 148 - ((y * 276) / 6000);
    }

    /**
     * Per-frame step for states 7 and up. While aiming, the camera centres the aim point; during
     * the attempt it follows the shooter by heading anchor while it holds the puck, or else
     * centres the puck. The view is then clamped to the rink and moved by at most 8 px.
     */
    private void updateShootoutCamera() {
        this.frameCounter++;
        int prevX = this.viewX;
        int prevY = this.viewY;
        if (this.gameState == 7) {
            this.viewX = (getWidth() / 2) - xToScreen(this.aimOffsetX);
            this.viewY = ((getHeight() - 25) / 2) - yToScreen(this.aimOffsetY);
        } else if (this.gameState == 8) {
            if (this.puck.target == this.selectedPlayer) {
                this.viewX = this.anchors[0][this.selectedPlayer.heading] - this.selectedPlayer.getScreenX();
                this.viewY = this.anchors[1][this.selectedPlayer.heading] - this.selectedPlayer.getScreenY();
            } else {
                this.viewX = (getWidth() / 2) - this.puck.screenX();
                this.viewY = ((getHeight() - 25) / 2) - this.puck.screenY();
            }
        }
        // In the attempt, the units move after the camera target has been chosen, so the camera
        // uses the previous frame's positions.
        if (this.gameState == 8) {
            this.shootoutShooter.updateFrame();
            this.shootoutGoalie.updateIdle();
            this.puck.update();
        }
        // The clamps keep the rink over the screen: viewX between -(fieldWidth - width) and 0. On
        // a 220 px tall screen the 195 px below the bar allow viewY from -95 to 0.
        if (this.viewX > 0) {
            this.viewX = 0;
        }
        if (this.viewY > 0) {
            this.viewY = 0;
        }
        if (this.viewX < (-(this.fieldWidth - getWidth()))) {
            this.viewX = -(this.fieldWidth - getWidth());
        }
        if (this.viewY < (-(this.fieldHeight - (getHeight() - 25)))) {
            this.viewY = -(this.fieldHeight - (getHeight() - 25));
        }
        // the camera moves at most 8 pixels per frame
        if (Math.abs(prevX - this.viewX) > 8) {
            if (prevX < this.viewX) {
                this.viewX = prevX + 8;
            } else {
                this.viewX = prevX - 8;
            }
        }
        if (Math.abs(prevY - this.viewY) > 8) {
            if (prevY < this.viewY) {
                this.viewY = prevY + 8;
            } else {
                this.viewY = prevY - 8;
            }
        }
    }

    /**
     * One match frame. During a banner only the skaters animate, and when it expires its follow-up
     * runs. Otherwise the frame may start a face-off, runs the face-off dots, advances the clock,
     * moves every unit and the puck, moves the camera, caches screen positions, handles a pending
     * switch and steers both teams' AI every few frames. It returns at once on the statistics
     * screen.
     */
    private void updateMatch() {
        int k;
        this.frameCounter++;
        if (this.gameState == 4) {
            return;
        }
        // Banner countdown. 50 frames at 25 ms sleep each hold the banner for at least 1.25 s.
        if (this.bannerTimer > 0) {
            this.bannerTimer--;
            if (this.bannerTimer == 0) {
                // The remembered state is restored first, so a period-4 goal can replace it with
                // the statistics screen.
                setState(this.previousState);
                if (this.goalFlag || this.foulFlag || this.foulReason > -1 || this.goalieHoldFlag) {
                    // A goal in period 4 ends the extra period at once.
                    if (this.goalFlag && this.period == 4) {
                        this.periodClock = 0;
                        pauseTimer();
                        try {
                            Thread.currentThread();
                            Thread.sleep(25L);
                        } catch (Exception e) {
                        }
                        setState((byte) 4);
                    }
                    if (this.goalFlag) {
                        resetPositions();
                    }
                    if (this.foulFlag) {
                        placeForFaceoff();
                    }
                    if (this.foulReason > -1) {
                        placeForFaceoff();
                    }
                    if (this.goalieHoldFlag) {
                        placeForFaceoff();
                    }
                    this.goalFlag = false;
                    this.foulFlag = false;
                    this.foulReason = -1;
                    this.goalieHoldFlag = false;
                    // The clock stays stopped until the next face-off is won.
                    this.timerRunning = false;
                    this.resetFlag = false;
                }
            }
            // While the banner shows, only skaters animate, team 1 through updateFrame and team 2
            // through updateBehavior, and the sent-off player stays still. The puck, goalies and
            // camera hold their places.
            int k2 = 0;
            while (k2 < this.team1Players.length) {
                if (this.team1Players[k2] != this.foulPlayer) {
                    this.team1Players[k2].updateFrame();
                }
                k2++;
            }
            int k3 = 0;
            while (k3 < this.team2Players.length) {
                if (this.team2Players[k3] != this.foulPlayer) {
                    this.team2Players[k3].updateBehavior();
                }
                k3++;
            }
            int k4 = 0;
            while (k4 < this.team1Players.length) {
                this.team1ScreenPos[k4][0] = this.team1Players[k4].getScreenX() + this.viewX;
                this.team1ScreenPos[k4][1] = this.team1Players[k4].getScreenY() + this.viewY;
                k4++;
            }
            int k5 = 0;
            while (k5 < this.team2Players.length) {
                this.team2ScreenPos[k5][0] = this.team2Players[k5].getScreenX() + this.viewX;
                this.team2ScreenPos[k5][1] = this.team2Players[k5].getScreenY() + this.viewY;
                k5++;
            }
            return;
        }
        // canStart is cleared when the puck is at (0, 0) and any skater of either team is in the
        // wrong half: side 1 with posY above 0, or side 0 below 0. At the other face-off spots
        // this check is skipped.
        boolean canStart = true;
        if (this.puck.aimX == 0 && this.puck.aimY == 0) {
            for (k = 0; k < this.team1Players.length; k++) {
                if ((this.team1Players[k].getSide() == 1 && this.team1Players[k].posY > 0) || ((this.team1Players[k].getSide() == 0 && this.team1Players[k].posY < 0) || ((this.team2Players[k].getSide() == 1 && this.team2Players[k].posY > 0) || (this.team2Players[k].getSide() == 0 && this.team2Players[k].posY < 0)))) {
                    canStart = false;
                }
            }
        }
        // A face-off starts only when everyone is placed, nobody is sent off, a reset has left the
        // puck loose, the clock is stopped, and the selected skater and the team-2 captain have no
        // target. The frame test allows it once every 10 frames.
        if (canStart && this.foulPlayer == null && this.ballLoose && !this.timerRunning && this.gameState != 2 && this.selectedPlayer.hasTarget == 0 && getTeam2Captain().hasTarget == 0 && this.frameCounter % 10 == 1) {
            setState((byte) 2);
            this.ballLoose = false;
            this.inPlay = true;
            this.midlet.playSound(2);
        }
        if (this.gameState == 2) {
            int angleStep = 20;
            if (this.frameCounter % 6 == 0 && this.sweepAngle < 50) {
                this.sweepAngle++;
            }
            // Every 5 frames, idle free skaters other than the captains drift up to 79 units from
            // their aim point at speed 1.
            if (this.frameCounter % 5 == 0) {
                int k7 = 0;
                while (k7 < this.team1Players.length) {
                    if (this.team1Players[k7] != getTeam1Captain() && this.team1Players[k7].isFree() && this.team1Players[k7].hasTarget == 0) {
                        this.team1Players[k7].setTarget(this.team1Players[k7].aimX + (this.random.nextInt() % 80), this.team1Players[k7].aimY + (this.random.nextInt() % 80));
                        this.team1Players[k7].speed = 1;
                    }
                    k7++;
                }
                int k8 = 0;
                while (k8 < this.team2Players.length) {
                    if (this.team2Players[k8] != getTeam2Captain() && this.team2Players[k8].isFree() && this.team2Players[k8].hasTarget == 0) {
                        this.team2Players[k8].setTarget(this.team2Players[k8].aimX + (this.random.nextInt() % 80), this.team2Players[k8].aimY + (this.random.nextInt() % 80));
                        this.team2Players[k8].speed = 1;
                    }
                    k8++;
                }
            }
            // After the player's key, shotDelay freezes playerDotAngle (the else branch stops
            // advancing it), and the result is judged 4 frames later. A miss just lets the dot sweep on.
            if (this.shotDelay > 0) {
                this.shotDelay--;
                if (this.shotDelay == 0 && this.playerDotAngle <= this.sweepAngle * 2) {
                    this.puck.setTarget(this.selectedPlayer);
                    // The free teammate nearest by squared distance becomes the pass target;
                    // comparing sums of squares needs no square root.
                    int bestDist = 0;
                    this.nextPlayer = null;
                    int k9 = 0;
                    while (k9 < this.team1Players.length) {
                        if (this.team1Players[k9] != this.selectedPlayer && this.team1Players[k9].isFree()) {
                            int dist = ((this.selectedPlayer.posX - this.team1Players[k9].posX) * (this.selectedPlayer.posX - this.team1Players[k9].posX)) + ((this.selectedPlayer.posY - this.team1Players[k9].posY) * (this.selectedPlayer.posY - this.team1Players[k9].posY));
                            if (this.nextPlayer == null || dist < bestDist) {
                                this.nextPlayer = this.team1Players[k9];
                                bestDist = dist;
                            }
                        }
                        k9++;
                    }
                    this.selectedPlayer.requestDrop();
                    setState((byte) 1);
                }
            } else {
                this.playerDotAngle += angleStep;
            }
            // The opponent's dot counts down and, while it is below 70 or above 290, presses with
            // about a 1 in 6 chance per frame. A win within the window gives the puck to team-2
            // skater 0 and stops the selected skater.
            if (this.secondShotDelay > 0) {
                this.secondShotDelay--;
                if (this.secondShotDelay == 0 && this.opponentDotAngle <= this.sweepAngle * 2) {
                    this.puck.setTarget(this.team2Players[0]);
                    this.team2Players[0].requestDrop();
                    this.selectedPlayer.stopMoving();
                    setState((byte) 1);
                }
            } else {
                this.opponentDotAngle -= angleStep;
                if ((this.opponentDotAngle < 70 || this.opponentDotAngle > 290) && this.random.nextInt() % 6 == 0) {
                    this.secondShotDelay = 4;
                }
            }
            // Wraps both angles into 0..359. A 20-degree step crosses the boundary at most once
            // per frame.
            this.playerDotAngle = this.playerDotAngle >= 360 ? this.playerDotAngle - 360 : this.playerDotAngle;
            this.opponentDotAngle = this.opponentDotAngle < 0 ? this.opponentDotAngle + 360 : this.opponentDotAngle;
        }
        // periodClock is recomputed from wall time, so it stays correct however long the frames
        // take.
        if (this.timerRunning) {
            this.periodClock = (int) (System.currentTimeMillis() - this.matchClock);
            this.statTicks++;
        }
        // Every unit moves here, after the face-off logic: team 1 through updateFrame, team 2
        // through updateBehavior, the goalies through updateIdle, and then the puck.
        int k10 = 0;
        while (k10 < this.team1Players.length) {
            this.team1Players[k10].updateFrame();
            k10++;
        }
        this.team1Goalie.updateIdle();
        int k11 = 0;
        while (k11 < this.team2Players.length) {
            this.team2Players[k11].updateBehavior();
            k11++;
        }
        this.team2Goalie.updateIdle();
        this.puck.update();
        int prevX = this.viewX;
        int prevY = this.viewY;
        // Camera target priority: the sent-off player, then the selected carrier placed at its
        // heading's anchor, else the puck centred in the area below the bar.
        if (this.foulPlayer != null) {
            this.viewX = this.anchors[0][this.foulPlayer.heading] - this.foulPlayer.getScreenX();
            this.viewY = this.anchors[1][this.foulPlayer.heading] - this.foulPlayer.getScreenY();
        } else if (this.puck.target == this.selectedPlayer) {
            this.viewX = this.anchors[0][this.selectedPlayer.heading] - this.selectedPlayer.getScreenX();
            this.viewY = this.anchors[1][this.selectedPlayer.heading] - this.selectedPlayer.getScreenY();
        } else {
            this.viewX = (getWidth() / 2) - this.puck.screenX();
            this.viewY = ((getHeight() - 25) / 2) - this.puck.screenY();
        }
        if (this.viewX > 0) {
            this.viewX = 0;
        }
        if (this.viewY > 0) {
            this.viewY = 0;
        }
        if (this.viewX < (-(this.fieldWidth - getWidth()))) {
            this.viewX = -(this.fieldWidth - getWidth());
        }
        if (this.viewY < (-(this.fieldHeight - (getHeight() - 25)))) {
            this.viewY = -(this.fieldHeight - (getHeight() - 25));
        }
        if (Math.abs(prevX - this.viewX) > 8) {
            if (prevX < this.viewX) {
                this.viewX = prevX + 8;
            } else {
                this.viewX = prevX - 8;
            }
        }
        if (Math.abs(prevY - this.viewY) > 8) {
            if (prevY < this.viewY) {
                this.viewY = prevY + 8;
            } else {
                this.viewY = prevY - 8;
            }
        }
        // Caches foot-point pixels for paint and for the visibility test of the switch below.
        int k12 = 0;
        while (k12 < this.team1Players.length) {
            this.team1ScreenPos[k12][0] = this.team1Players[k12].getScreenX() + this.viewX;
            this.team1ScreenPos[k12][1] = this.team1Players[k12].getScreenY() + this.viewY;
            k12++;
        }
        this.team1GoalieScreenPos[0] = this.team1Goalie.getScreenX() + this.viewX;
        this.team1GoalieScreenPos[1] = this.team1Goalie.getScreenY() + this.viewY;
        int k13 = 0;
        while (k13 < this.team2Players.length) {
            this.team2ScreenPos[k13][0] = this.team2Players[k13].getScreenX() + this.viewX;
            this.team2ScreenPos[k13][1] = this.team2Players[k13].getScreenY() + this.viewY;
            k13++;
        }
        this.team2GoalieScreenPos[0] = this.team2Goalie.getScreenX() + this.viewX;
        this.team2GoalieScreenPos[1] = this.team2Goalie.getScreenY() + this.viewY;
        // While the selected skater lacks the puck, the next-player marker stays on it.
        if (this.puck.target != this.selectedPlayer) {
            this.nextPlayer = this.selectedPlayer;
        }
        if (this.switchRequested) {
            // switch to the next free player that is visible on screen
            this.switchRequested = false;
            int current = -1;
            int k14 = 0;
            while (k14 < this.team1Players.length) {
                if (this.team1Players[k14] == this.selectedPlayer) {
                    current = k14;
                }
                k14++;
            }
            // Scans forward from the selected index, then from 0, for the first free skater whose
            // cached position lies on screen. With skater 3 selected, 4 off-screen and 0 visible,
            // it picks 0. If none qualifies, the selected skater is selected again.
            if (current >= 0) {
                int pick = current;
                int n = pick + 1;
                while (n < this.team1Players.length) {
                    if (this.team1Players[n].isFree() && this.team1ScreenPos[n][0] + 16 > 0 && this.team1ScreenPos[n][0] < getWidth() && this.team1ScreenPos[n][1] + 16 > 0 && this.team1ScreenPos[n][1] < getHeight() && pick == current) {
                        pick = n;
                    }
                    n++;
                }
                if (pick == current) {
                    int n2 = 0;
                    while (n2 < pick) {
                        if (this.team1Players[n2].isFree() && this.team1ScreenPos[n2][0] + 16 > 0 && this.team1ScreenPos[n2][0] < getWidth() && this.team1ScreenPos[n2][1] + 16 > 0 && this.team1ScreenPos[n2][1] < getHeight() && pick == current) {
                            pick = n2;
                        }
                        n2++;
                    }
                }
                selectPlayer(this.team1Players[pick]);
            }
        }
        // Team 2, every 5 frames with the clock running: when the puck holder's
        // isHumanControlled() is true and its |posY| is under 1100, the other free team-2 skaters
        // head to y 1000 (side 1) or -1000 (side 0) at their current x.
        if (this.frameCounter % 5 == 0 && this.timerRunning && this.puck.target != null && this.puck.target.isHumanControlled() && Math.abs(this.puck.target.posY) < 1100) {
            int k15 = 0;
            while (k15 < this.team2Players.length) {
                if (this.team2Players[k15].isFree() && this.team2Players[k15] != this.puck.target) {
                    int push = 1000;
                    if (this.team2Players[k15].getSide() == 0) {
                        push = -push;
                    }
                    this.team2Players[k15].setTarget(this.team2Players[k15].posX, push);
                }
                k15++;
            }
        }
        // When the selected skater holds the puck and |aimY| is under 1100, free team-2 skaters 3
        // and 4 head to their kickVelocities points, with y negated for side 1.
        if (this.frameCounter % 5 == 0 && this.timerRunning && this.puck.target == this.selectedPlayer && Math.abs(this.puck.aimY) < 1100) {
            int k16 = 3;
            while (k16 < this.team2Players.length) {
                if (this.team2Players[k16].isFree()) {
                    int sign = 1;
                    if (this.team2Players[k16].getSide() == 1) {
                        sign = -1;
                    }
                    this.team2Players[k16].setTarget(kickVelocities[0][k16], kickVelocities[1][k16] * sign);
                }
                k16++;
            }
        }
        // If the selected carrier's isOnWrongSide() is true and the marked skater's is false, the
        // marker moves to a teammate whose isOnWrongSide() is true; the last such skater in index
        // order wins.
        if (this.selectedPlayer.isOnWrongSide() && this.puck.target == this.selectedPlayer && this.nextPlayer != null && !this.nextPlayer.isOnWrongSide()) {
            int k17 = 0;
            while (k17 < this.team1Players.length) {
                if (this.team1Players[k17] != this.nextPlayer && this.team1Players[k17] != this.selectedPlayer && this.team1Players[k17].isOnWrongSide()) {
                    this.nextPlayer = this.team1Players[k17];
                }
                k17++;
            }
        }
        // With the selected carrier within |posY| 1100, free teammates head to y 1000 or -1000 at
        // their current x, the sign chosen by side.
        if (this.frameCounter % 5 == 0 && this.timerRunning && this.puck.target == this.selectedPlayer && Math.abs(this.selectedPlayer.posY) < 1100) {
            int k18 = 0;
            while (k18 < this.team1Players.length) {
                if (this.team1Players[k18].isFree() && this.team1Players[k18] != this.selectedPlayer) {
                    int push2 = 1000;
                    if (this.team1Players[k18].getSide() == 0) {
                        push2 = -push2;
                    }
                    this.team1Players[k18].setTarget(this.team1Players[k18].posX, push2);
                }
                k18++;
            }
        }
        // When the holder's isHumanControlled() is true, free team-1 skaters other than the
        // selected one take their kickVelocities points.
        if (this.frameCounter % 5 == 0 && this.timerRunning && this.puck.target != null && this.puck.target.isHumanControlled()) {
            int k19 = 0;
            while (k19 < this.team1Players.length) {
                if (this.team1Players[k19].isFree() && this.team1Players[k19] != this.selectedPlayer) {
                    int sign2 = 1;
                    if (this.team1Players[k19].getSide() == 1) {
                        sign2 = -1;
                    }
                    this.team1Players[k19].setTarget(kickVelocities[0][k19], kickVelocities[1][k19] * sign2);
                }
                k19++;
            }
        }
        // Every 4 frames, while the selected skater carries the puck past |aimY| 1100 toward the
        // end given by its side, teammates take attacking points: formationA up to |aimY| 1550 and
        // formationB beyond. The skater of the swap slot takes the carrier's own point; the swap
        // slot is 0, or 3 for formationA unless extraOptions[1] is 2.
        if (this.frameCounter % 4 == 0 && this.timerRunning && this.puck.target == this.selectedPlayer && ((this.puck.aimY > 1100 && this.selectedPlayer.getSide() == 1) || (this.puck.aimY < -1100 && this.selectedPlayer.getSide() == 0))) {
            if (Math.abs(this.puck.aimY) < 1550) {
                this.passStage = 0;
                this.breakawayFlag = false;
                if (this.midlet.extraOptions[1] == 2) {
                    int current2 = 0;
                    int k20 = 0;
                    while (k20 < this.team1Players.length) {
                        if (this.team1Players[k20] == this.selectedPlayer) {
                            current2 = k20;
                        }
                        k20++;
                    }
                    int k21 = 0;
                    while (k21 < this.team1Players.length) {
                        if (this.team1Players[k21].isFree() && this.team1Players[k21] != this.selectedPlayer) {
                            int sign3 = 1;
                            if (this.team1Players[k21].getSide() == 0) {
                                sign3 = -1;
                            }
                            if (current2 == 0) {
                                this.team1Players[k21].setTarget(formationA[this.midlet.extraOptions[1]][0][k21], formationA[this.midlet.extraOptions[1]][1][k21] * sign3);
                            } else if (k21 == 0) {
                                this.team1Players[k21].setTarget(formationA[this.midlet.extraOptions[1]][0][current2], formationA[this.midlet.extraOptions[1]][1][current2] * sign3);
                            } else if (k21 == current2) {
                                this.team1Players[k21].setTarget(formationA[this.midlet.extraOptions[1]][0][0], formationA[this.midlet.extraOptions[1]][1][0] * sign3);
                            } else {
                                this.team1Players[k21].setTarget(formationA[this.midlet.extraOptions[1]][0][k21], formationA[this.midlet.extraOptions[1]][1][k21] * sign3);
                            }
                        }
                        k21++;
                    }
                } else {
                    int current3 = 3;
                    int k22 = 0;
                    while (k22 < this.team1Players.length) {
                        if (this.team1Players[k22] == this.selectedPlayer) {
                            current3 = k22;
                        }
                        k22++;
                    }
                    int k23 = 0;
                    while (k23 < this.team1Players.length) {
                        if (this.team1Players[k23].isFree() && this.team1Players[k23] != this.selectedPlayer) {
                            int sign4 = 1;
                            if (this.team1Players[k23].getSide() == 0) {
                                sign4 = -1;
                            }
                            if (current3 == 3) {
                                this.team1Players[k23].setTarget(formationA[this.midlet.extraOptions[1]][0][k23], formationA[this.midlet.extraOptions[1]][1][k23] * sign4);
                            } else if (k23 == 3) {
                                this.team1Players[k23].setTarget(formationA[this.midlet.extraOptions[1]][0][current3], formationA[this.midlet.extraOptions[1]][1][current3] * sign4);
                            } else if (k23 == current3) {
                                this.team1Players[k23].setTarget(formationA[this.midlet.extraOptions[1]][0][3], formationA[this.midlet.extraOptions[1]][1][3] * sign4);
                            } else {
                                this.team1Players[k23].setTarget(formationA[this.midlet.extraOptions[1]][0][k23], formationA[this.midlet.extraOptions[1]][1][k23] * sign4);
                            }
                        }
                        k23++;
                    }
                }
            } else {
                int current4 = 0;
                int k24 = 0;
                while (k24 < this.team1Players.length) {
                    if (this.team1Players[k24] == this.selectedPlayer) {
                        current4 = k24;
                    }
                    k24++;
                }
                // On the first deep frame, with passStage 0, the marker goes to skater 2 if it is
                // free and not the carrier, or else to skater 1 under the same test.
                if (this.passStage == 0) {
                    if (current4 != 1 && this.team1Players[1].isFree()) {
                        this.nextPlayer = this.team1Players[1];
                    }
                    if (current4 != 2 && this.team1Players[2].isFree()) {
                        this.nextPlayer = this.team1Players[2];
                    }
                }
                int sign5 = 1;
                if (this.selectedPlayer.getSide() == 0) {
                    sign5 = -1;
                }
                // formationB line-up for extraOptions[0], with the same swap through slot 0.
                if (this.midlet.extraOptions[0] < 3 || this.passStage == 0) {
                    int k25 = 0;
                    while (k25 < this.team1Players.length) {
                        if (this.team1Players[k25].isFree() && this.team1Players[k25] != this.selectedPlayer) {
                            if (current4 == 0) {
                                this.team1Players[k25].setTarget(formationB[this.midlet.extraOptions[0]][0][k25], formationB[this.midlet.extraOptions[0]][1][k25] * sign5);
                            } else if (k25 == 0) {
                                this.team1Players[k25].setTarget(formationB[this.midlet.extraOptions[0]][0][current4], formationB[this.midlet.extraOptions[0]][1][current4] * sign5);
                            } else if (k25 == current4) {
                                this.team1Players[k25].setTarget(formationB[this.midlet.extraOptions[0]][0][0], formationB[this.midlet.extraOptions[0]][1][0] * sign5);
                            } else {
                                this.team1Players[k25].setTarget(formationB[this.midlet.extraOptions[0]][0][k25], formationB[this.midlet.extraOptions[0]][1][k25] * sign5);
                            }
                        }
                        k25++;
                    }
                }
                // Option 2 adds pass play. The marker goes to skater 1 or 2 by the carrier's x
                // side and breakawayFlag. Once the carrier is past |posY| 2600 with getStepX()
                // pointing to its own x side, teammates shift by 300 or 800 units and skater 3 or
                // 4 becomes the marker. If the chosen skater is the carrier, skater 0 is used in
                // its place.
                if (this.midlet.extraOptions[0] == 2) {
                    if (this.breakawayFlag) {
                        if (this.selectedPlayer.posX > 0) {
                            int k26 = 1;
                            if (this.selectedPlayer == this.team1Players[k26]) {
                                k26 = 0;
                            }
                            if (this.team1Players[k26].isFree()) {
                                this.nextPlayer = this.team1Players[k26];
                            }
                        } else {
                            int k27 = 2;
                            if (this.selectedPlayer == this.team1Players[k27]) {
                                k27 = 0;
                            }
                            if (this.team1Players[k27].isFree()) {
                                this.nextPlayer = this.team1Players[k27];
                            }
                        }
                    } else if (this.selectedPlayer.posX > 0) {
                        int k28 = 2;
                        if (this.selectedPlayer == this.team1Players[k28]) {
                            k28 = 0;
                        }
                        if (this.team1Players[k28].isFree()) {
                            this.nextPlayer = this.team1Players[k28];
                        }
                    } else {
                        int k29 = 1;
                        if (this.selectedPlayer == this.team1Players[k29]) {
                            k29 = 0;
                        }
                        if (this.team1Players[k29].isFree()) {
                            this.nextPlayer = this.team1Players[k29];
                        }
                    }
                    if (this.selectedPlayer.getStepX() > 0 && Math.abs(this.selectedPlayer.posY) > 2600 && this.selectedPlayer.posX > 0) {
                        this.breakawayFlag = true;
                        int k30 = 2;
                        if (this.selectedPlayer == this.team1Players[k30]) {
                            k30 = 0;
                        }
                        if (this.team1Players[k30].isFree()) {
                            this.team1Players[k30].setTarget(formationB[this.midlet.extraOptions[0]][0][k30] + 300, (formationB[this.midlet.extraOptions[0]][1][k30] + 300) * sign5);
                        }
                        int k31 = 1;
                        if (this.selectedPlayer == this.team1Players[k31]) {
                            k31 = 0;
                        }
                        if (this.team1Players[k31].isFree()) {
                            this.team1Players[k31].setTarget(formationB[this.midlet.extraOptions[0]][0][3], formationB[this.midlet.extraOptions[0]][1][3] * sign5);
                        }
                        int k32 = 3;
                        if (this.selectedPlayer == this.team1Players[k32]) {
                            k32 = 0;
                        }
                        if (this.team1Players[k32].isFree()) {
                            this.team1Players[k32].setTarget(formationB[this.midlet.extraOptions[0]][0][k32] + 800, (formationB[this.midlet.extraOptions[0]][1][k32] + 800) * sign5);
                            this.nextPlayer = this.team1Players[k32];
                        }
                    }
                    if (this.selectedPlayer.getStepX() < 0 && Math.abs(this.selectedPlayer.posY) > 2600 && this.selectedPlayer.posX < 0) {
                        this.breakawayFlag = true;
                        int k33 = 1;
                        if (this.selectedPlayer == this.team1Players[k33]) {
                            k33 = 0;
                        }
                        if (this.team1Players[k33].isFree()) {
                            this.team1Players[k33].setTarget(formationB[this.midlet.extraOptions[0]][0][k33] - 300, (formationB[this.midlet.extraOptions[0]][1][k33] + 300) * sign5);
                        }
                        int k34 = 2;
                        if (this.selectedPlayer == this.team1Players[k34]) {
                            k34 = 0;
                        }
                        if (this.team1Players[k34].isFree()) {
                            this.team1Players[k34].setTarget(formationB[this.midlet.extraOptions[0]][0][4], formationB[this.midlet.extraOptions[0]][1][4] * sign5);
                        }
                        int k35 = 4;
                        if (this.selectedPlayer == this.team1Players[k35]) {
                            k35 = 0;
                        }
                        if (this.team1Players[k35].isFree()) {
                            this.team1Players[k35].setTarget(formationB[this.midlet.extraOptions[0]][0][k35] - 800, (formationB[this.midlet.extraOptions[0]][1][k35] + 800) * sign5);
                            this.nextPlayer = this.team1Players[k35];
                        }
                    }
                }
                // passStage 1 stops the first-frame marker choice until the formationA branch
                // resets it to 0.
                this.passStage = 1;
            }
        }
        if (this.frameCounter % 5 == 0 && this.timerRunning && this.puck.target != this.selectedPlayer) {
            // hand control to the free player closest to the puck
            int best = -1;
            int bestDist2 = 0;
            int k36 = 0;
            while (k36 < this.team1Players.length) {
                int dist2 = ((this.team1Players[k36].posX - this.puck.aimX) * (this.team1Players[k36].posX - this.puck.aimX)) + ((this.team1Players[k36].posY - this.puck.aimY) * (this.team1Players[k36].posY - this.puck.aimY));
                if (this.team1Players[k36].isFree() && (best == -1 || bestDist2 > dist2)) {
                    best = k36;
                    bestDist2 = dist2;
                }
                k36++;
            }
            // Only a different nearest skater is selected. It gets speed 4 and turns toward the
            // puck.
            if (this.team1Players[best] != this.selectedPlayer) {
                selectPlayer(this.team1Players[best]);
                this.selectedPlayer.speed = 4;
                this.selectedPlayer.turnTowardTarget(this.puck.aimX, this.puck.aimY);
            }
        }
        // Every 20 frames, while the puck is loose or its holder's isHumanControlled() is false,
        // the free team-2 skater nearest the puck chases it at speed 4.
        if (this.frameCounter % 20 == 0 && this.timerRunning && (this.puck.target == null || !this.puck.target.isHumanControlled())) {
            int best2 = -1;
            int bestDist3 = 0;
            int k37 = 0;
            while (k37 < this.team2Players.length) {
                int dist3 = ((this.team2Players[k37].posX - this.puck.aimX) * (this.team2Players[k37].posX - this.puck.aimX)) + ((this.team2Players[k37].posY - this.puck.aimY) * (this.team2Players[k37].posY - this.puck.aimY));
                if (this.team2Players[k37].isFree() && (best2 == -1 || bestDist3 > dist3)) {
                    best2 = k37;
                    bestDist3 = dist3;
                }
                k37++;
            }
            if (best2 >= 0) {
                this.team2Players[best2].speed = 4;
                this.team2Players[best2].setTarget(this.puck.aimX, this.puck.aimY);
            }
        }
    }

    /**
     * Changes gameState and runs its entry actions. Menus (0, 9) pause updates and the clock, play
     * (1) starts or resumes the clock, the face-off (2) resets the dots, statistics (4) rescales
     * column 1, help (5, 10) scrolls to the top, aiming (7) resets the aim and the shootout units,
     * and the attempt (8) plays a sound. Other states only change the byte.
     */
    public void setState(byte state) {
        this.gameState = state;
        switch (state) {
            case 0:
                suspend();
                return;
            case 1:
                if (!this.timerRunning) {
                    // A face-off win with periodClock 0 and ballLoose false starts the period
                    // clock at now and returns. Every other case resumes the thread and the paused
                    // clock.
                    if (this.periodClock == 0 && !this.ballLoose) {
                        this.matchClock = System.currentTimeMillis();
                        this.timerRunning = true;
                        return;
                    }
                    resume();
                    resumeTimer();
                    return;
                }
                resume();
                resumeTimer();
                return;
            case 2:
                initFaceoff();
                resume();
                return;
            case 4:
                this.lastActionTime = System.currentTimeMillis();
                // Column 1 becomes a rate per 20 ticks: total * 20 / statTicks. After endPeriod,
                // 750 * 20 / 2000 gives 7. The rescale happens in place, so every entry into state
                // 4 divides the running total again. With no tick counted, as before the face-off
                // of period 4, the column stays as it is.
                if (this.statTicks == 0) {
                    return;
                }
                this.stats[0][1] *= 20;
                this.stats[0][1] /= this.statTicks;
                this.stats[1][1] *= 20;
                this.stats[1][1] /= this.statTicks;
                return;
            case 5:
                this.helpScroll = 0;
                return;
            case 7:
                // The camera centres rink point (0, 1300), the edge between rows 2 and 3 of the
                // aim grid.
                this.aimOffsetX = 0;
                this.aimOffsetY = 1300;
                this.aimStepX = 0;
                this.aimStepY = 0;
                this.shootoutShooter.deactivate();
                this.shootoutGoalie.deactivate();
                this.puck.reset(0, 0);
                return;
            case 8:
                this.midlet.playSound(2);
                return;
            case 9:
                suspend();
                this.menuSelection = 0;
                return;
            case 10:
                this.helpScroll = 0;
                return;
            default:
                return;
        }
    }

    public void initFaceoff() {
        // Difficulty sets where the player's dot starts: 270, 180 or 90 degrees for difficulty
        // values 0, 1, 2. The opponent's dot starts at 180 and the winning arc at 8.
        this.playerDotAngle = this.dotStartByLevel[getDifficulty()];
        this.opponentDotAngle = 180;
        this.shotDelay = 0;
        this.secondShotDelay = 0;
        // A sweep of 8 makes the first winning window 0..16 degrees. At difficulty 0 the dot goes
        // 270, 290, 310, 330, 350, then wraps from 370 to 10.
        this.sweepAngle = 8;
    }

    /**
     * Game loop: update unless paused, repaint and wait for the paint, handle the shootout goal
     * banner and the end of a regular period on time, then sleep 25 ms. matchClock is set when the
     * thread starts.
     */
    public void run() {
        this.matchClock = System.currentTimeMillis();
        while (!this.stopped) {
            if (!this.paused) {
                if (this.gameState < 7) {
                    updateMatch();
                } else {
                    updateShootoutCamera();
                }
            }
            // serviceRepaints waits until paint has run, so the next update does not start while
            // paint is drawing this frame.
            repaint();
            serviceRepaints();
            // The shootout goal banner holds for 2 s, plus the 1 s inside nextShootoutRound,
            // before the next round.
            if (this.gameState == 11) {
                try {
                    Thread.currentThread();
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
                nextShootoutRound();
            }
            // Regular periods end on time here. Period 4 never does, so only a goal ends it.
            if (this.gameState < 7 && this.timerRunning && getTimeRemaining() <= 0 && this.period < 4) {
                this.midlet.playSound(1);
                this.periodClock = 0;
                pauseTimer();
                try {
                    Thread.currentThread();
                    Thread.sleep(25L);
                } catch (Exception e2) {
                }
                setState((byte) 4);
            }
            try {
                Thread.currentThread();
                Thread.sleep(25L);
            } catch (Exception e3) {
            }
        }
        // Reached after stopThread; tells the midlet that no game is running.
        this.midlet.gameStarted = false;
    }
}

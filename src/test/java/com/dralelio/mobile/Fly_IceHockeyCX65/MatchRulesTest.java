/*
 * Checks rink rules on a HockeyCanvas that is built for the MIDlet but never shown, so state
 * changes only when a test calls update, endPeriod, turnTo or keyPressed. match() builds a fresh
 * canvas with every skater moved away from the puck, and restore() stops its thread and puts back
 * the options, flags and started state that a test may have changed. Tests that loop call
 * restore() themselves before they build the next canvas, and JUnit calls it once more at the end.
 * gameState is compared with plain numbers: 1 where play goes on, 3 after a called violation or a
 * goal, and 4 after a period ends.
 */
package com.dralelio.mobile.Fly_IceHockeyCX65;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.GameTexts;
import unnamed.HockeyCanvas;
import unnamed.Unit;

/** Match rules on a canvas that is not shown, so no game thread moves anything. */
public class MatchRulesTest {
    /**
     * Hold the current fixture so that restore() can undo it.
     */
    private Fly_IceHockeyCX65 midlet;
    private byte[] options;
    private HockeyCanvas match;

    private HockeyCanvas match() throws Exception {
        midlet = Phone.mainMenu();
        // The options are copied before any test edits them, so restore() can swap the whole array
        // back.
        options = midlet.options.clone();
        match = new HockeyCanvas(midlet);
        match.startPlay(new int[]{0, 1}, new byte[]{0, 1}, true);
        // Team 1 goes to y -500 and team 2 to y -600, at x -1000, -500, 0, 500 and 1000, so no
        // skater stands near the puck or a line unless a test puts it there.
        for (int i = 0; i < 5; i++) {
            match.team1Players[i].setPosition(-1000 + 500 * i, -500);
            match.team2Players[i].setPosition(-1000 + 500 * i, -600);
        }
        return match;
    }

    @After
    public void restore() throws Exception {
        // The thread is stopped before the shared options are reset.
        match.stopThread();
        midlet.options = options;
        // aDrawThatNeedsAWinnerIsDecidedOrPlayedOn turns these flags on, and they have to be off
        // again for the next test.
        midlet.seasonFlag = midlet.playoffFlag = false;
        midlet.gameStarted = false;
    }

    /** Carrier 0 of team 1 takes the puck where it lies; one update puts the aim 100 ahead. */
    private void carry(int y) {
        Unit carrier = match.team1Players[0];
        // Heading 0 and an aim at the carrier's own y make the next update place the aim 100
        // ahead, as the method comment says.
        carrier.setPosition(0, y);
        carrier.heading = 0;
        match.puck.aimY = y;
        match.puck.setTarget(carrier);
        match.puck.update();
    }

    @Test
    public void lineViolationsAreCalledOnlyWhenTheirOptionIsOn() throws Exception {
        // Option index for each rule: the 2 line pass uses option 3, icing uses 5 and offside uses
        // 4. Value 0 switches a rule on.
        int[] option = {3, 5, 4};
        for (int rule = 0; rule < 3; rule++) {
            for (byte value = 0; value < 2; value++) {
                match();
                midlet.options[option[rule]] = value;
                if (rule == 0) {
                    // 2 line pass: released behind the own 1100 line, taken past the middle
                    match.puck.lastTarget = match.team1Players[1];
                    // releaseY is private, so reflection sets it to -1500, behind the own 1100
                    // line.
                    Phone.set(match.puck, "releaseY", -1500);
                    carry(500);
                } else if (rule == 1) {
                    // icing: released in the own half, loose past the far 2600 line, teams even
                    match.puck.lastTarget = match.team1Players[0];
                    match.puck.aimX = 1000;
                    match.puck.aimY = 2550;
                    Phone.set(match.puck, "releaseY", -1500);
                    Phone.set(match.puck, "velY", 150);
                    match.puck.update();
                } else {
                    // offside: a teammate is past 1100 when the puck crosses it
                    match.team1Players[1].setPosition(500, 1500);
                    carry(1000);
                    match.team1Players[0].setPosition(0, 1200);
                    match.puck.update();
                    match.puck.update();
                }
                boolean on = value == 0;
                // With the rule on, play stops at gameState 3 and the banner shows the rule's
                // name. With it off, play continues at 1.
                assertEquals(GameTexts.violationNames[rule] + " " + on, on ? 3 : 1, match.gameState);
                if (on)
                    assertEquals(GameTexts.violationNames[rule], Phone.get(match, "bannerText"));
                restore();
            }
        }
    }

    @Test
    public void onlyAHitScoresAndTheEndsSwapEachPeriod() throws Exception {
        for (int period = 1; period <= 2; period++) {
            for (int hit = 0; hit < 2; hit++) {
                match().period = period;
                // A first update from y 2500 before the shot. willHit alone then decides whether
                // the second update counts a goal.
                match.puck.aimY = 2500;
                match.puck.update();
                match.puck.willHit = hit == 1;
                Phone.set(match.puck, "velY", 150);
                match.puck.update();
                int[] scores = (int[]) Phone.get(match, "scores");
                // The same shot scores for team 0 in period 1 and for team 1 in period 2, because
                // the ends swap.
                int scorer = period == 1 ? 0 : 1;
                assertEquals(hit, scores[scorer]);
                assertEquals(0, scores[1 - scorer]);
                assertEquals(hit == 1 ? 3 : 1, match.gameState);
                if (hit == 0)
                    assertTrue(match.puck.aimY < 2550);
                restore();
            }
        }
    }

    @Test
    public void thePeriodClockFollowsTheTimeOption() throws Exception {
        match();
        // With 60000 on the private clock, time options 0, 1 and 2 must report 0, 800 and 960
        // remaining.
        Phone.set(match, "periodClock", 60000);
        int[] remaining = {0, 800, 960};
        for (byte time = 0; time < 3; time++) {
            midlet.options[0] = time;
            assertEquals(remaining[time], match.getTimeRemaining());
        }
    }

    @Test
    public void aDrawThatNeedsAWinnerIsDecidedOrPlayedOn() throws Exception {
        Fly_IceHockeyCX65 phone = Phone.start();
        // Phone.start returns the same MIDlet that match() uses. The strengths are copied so that
        // finally can restore them.
        byte[] strength = phone.teamStrength.clone();
        try {
            // {seasonFlag, playoffFlag, round}; strength 30 adds no goals, so the match stays 0:0
            int[][] modes = {{0, 0, 0}, {0, 1, 0}, {1, 0, 16}, {1, 0, 5}};
            boolean[] needsWinner = {false, true, true, false};
            for (int m = 0; m < modes.length; m++) {
                match();
                phone.teamStrength[0] = phone.teamStrength[1] = 30;
                phone.seasonFlag = modes[m][0] == 1;
                phone.playoffFlag = modes[m][1] == 1;
                phone.round = modes[m][2];
                // Ends the period of a 0:0 match. The result screen state 4 is expected whether or
                // not a winner was forced.
                match.endPeriod();
                int[] scores = (int[]) Phone.get(match, "scores");
                assertEquals(needsWinner[m], scores[0] != scores[1]);
                assertEquals(4, match.gameState);
                if (needsWinner[m]) {
                    // still level after the third period: play goes on in period 4
                    scores[0] = scores[1];
                    Phone.set(match, "lastActionTime", 0L);
                    match.keyPressed(Phone.FIRE);
                    assertEquals(4, match.period);
                    assertEquals(1, match.gameState);
                    // Quick Calculation from the pause menu before the face-off shows the tally
                    match.keyPressed(Phone.CONFIRM);
                    match.keyPressed(Phone.DOWN);
                    match.keyPressed(Phone.DOWN);
                    match.keyPressed(Phone.FIRE);
                    assertEquals(4, match.gameState);
                }
                restore();
            }
        } finally {
            // The MIDlet is shared, so its strengths and round are put back even when an assertion
            // fails.
            phone.teamStrength = strength;
            phone.round = -1;
        }
    }

    @Test
    public void skatersStartOnTheSpotSpeedUpOnTheirHeadingAndStallOnSharpTurns() throws Exception {
        Unit unit = match().team1Players[2];
        unit.heading = 0;
        unit.speed = 0;
        // From a standstill a turn of two steps keeps heading 0 and gives speed 1. A turn to 4
        // then sets the heading, drops the speed to 0 and marks the skater as turning.
        unit.turnTo(2);
        assertEquals(0, unit.heading);
        assertEquals(1, unit.speed);
        unit.turnTo(4);
        assertEquals(4, unit.heading);
        assertEquals(0, unit.speed);
        assertTrue(unit.isTurning());
        // Six more calls on the same heading bring the speed from 0 to 4, not 6.
        for (int i = 0; i < 6; i++)
            unit.turnTo(4);
        assertEquals(4, unit.speed);
        // A two-step turn at speed 4 lowers the speed only to 3. stopMoving then clears the speed,
        // moveDir and the turning state.
        unit.turnTo(6);
        assertEquals(3, unit.speed);
        unit.stopMoving();
        assertEquals(0, unit.speed);
        assertEquals(0, unit.moveDir);
        assertFalse(unit.isTurning());
    }
}

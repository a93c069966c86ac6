/*
 * A Unit keeps a position, one of eight headings and a speed from 0 to 4, and moves by one step
 * per update through advance, which scales the stepDelta table by speed/4. Three per-frame methods
 * drive it: updateFrame consumes the flags that press, release, requestDrop and setAttackChances
 * set; updateBehavior makes its own chase, pass, tackle and shoot choices; and updateIdle keeps
 * posY where it is while posX follows the puck. All three read and change state held by
 * HockeyCanvas: the puck's holder and aim point, the selected unit, the team arrays, the frame
 * counter and the random source. turnTo starts a rotation that the update methods carry out one
 * heading every four frames. getSide flips with the period's parity, so which y direction counts
 * as forward changes each period.
 */
package unnamed;

public class Unit
{

    private HockeyCanvas game;

    /**
     * Per-heading step for speed 4 and speedScale 1, with row 0 for x and row 1 for y. Heading 0
     * is +y, 2 is +x, 4 is -y and 6 is -x, and the odd headings are diagonals. For example,
     * heading 1 at speed 2 moves 60*2/4 = 30 on each axis.
     */
    public static final int    stepDelta[][]  = { {0,  60,  90,  60,  0, -60, -90, -60}, // deltaX
                                                  {90,  60,   0, -60,-90, -60,   0,  60}  // deltaY
                                                };

    /**
     * Maps heading h to (4 - h) mod 8, which the sprite getters use as the base frame index. For
     * example, heading 5 gives 7.
     */
    public static final int    oppositeDir[] = {4,3,2,1,0,7,6,5};

    public int                 posX;
    public int                 posY;

    /**
     * Offsets that updateBehavior requires to be zero before the first three team2 units may chase
     * an opposing carrier.
     */
    private int                dodgeX;
    private int                dodgeY;

    /**
     * Ranges from 0 to 4. turnTo and the per-frame ramp never raise it above 4, and assign sets it
     * to 4 directly.
     */
    public int                 speed;
    /**
     * Index into stepDelta, from 0 to 7. The rotation step wraps it from 7 to 0 and from -1 to 7.
     */
    public int                 heading;

    /**
     * Circular distance between the current heading and the requested one, from 0 to 4, as last
     * computed by turnTo.
     */
    private int                turnStep;
    private boolean            aiControlled;
    /**
     * Set by release and consumed by updateFrame, which then asks the puck to be released and
     * starts a 10-call cooldown.
     */
    private boolean            released;
    /**
     * Set by requestDrop. updateFrame turns it into puck.requestThrow, and updateBehavior turns it
     * into a pass to the nearest free team2 unit.
     */
    private boolean            grabRequested;
    /**
     * Counts down by one per update while no target is set. While it is positive the unit cannot
     * pick up the puck, and updateIdle and updateBehavior skip their other work.
     */
    private int                actionCooldown;

    /**
     * Counts down in updateIdle after a pickup. It is seeded with 10 to 14, and the held puck
     * cannot be thrown until it reaches zero.
     */
    private int                respawnTimer;

    /**
     * Set by setAttackChances. The next updateFrame call that reaches the check step uses it once,
     * then clears it.
     */
    private boolean            pendingAttack;

    /**
     * Works as a flag: 1 means walk toward targetX/targetY, and 0 means keep the current heading.
     * Arrival within 90 on both axes clears it.
     */
    public int                 hasTarget;
    private int                targetX;
    private int                targetY;
    public int                 team;
    public int                 startX;
    public int                 startY;

    /**
     * Calls left in the pause that starts when turnTo snaps the heading or speed falls to zero.
     * isTurning reports it.
     */
    private int                turnDelay=0;
    /**
     * Walking frames: phase runs 0 to 7, so the sprite offset is 0 for four updates and then 1 for
     * four.
     */
    private static final int[] phaseTable     = { 0, 0, 0, 0, 1, 1, 1, 1 };
    private int                phase;
    public int                 health;

    /**
     * While positive, updateFrame returns right after the rotation, speed-ramp and assignment
     * steps, so freeze holds position for four calls.
     */
    private int                freezeTimer;
    /**
     * True between assign and unassign. While set the unit is not free, and reaching its target
     * makes it inactive.
     */
    private boolean            assigned;
    public boolean             active;
    /**
     * Game time taken at assign. The assignment ends once getGameTime exceeds it by more than
     * 120000.
     */
    private int                assignTime;
    /**
     * Set to 20 by disable. While positive, speed is pinned to 1 and isFree is false. Above 10 it
     * selects the even sprite frame, otherwise the odd one.
     */
    private int                disabledTicks;
    /**
     * Point the puck is aimed at when setTargetAndAim or returnToStart is used. It always matches
     * the target given to those calls.
     */
    public int                 aimX;
    public int                 aimY;
    /**
     * Rotation in progress: -1, 0 or +1 heading per four frames. It stops when heading equals
     * targetHeading.
     */
    public int                 moveDir;
    public int                 targetHeading;
    public boolean             buttonHeld;
    /**
     * Time in milliseconds of the last press. release compares it against 750 ms.
     */
    public long                pressTime;         
    /**
     * The constructor's boolean stored as 1 or 0.
     */
    public int                 autoDrive;
    /**
     * Multiplier on the next advance step only, because advance resets it to 1 after using it.
     */
    public int                 speedScale;
    public int                 stealChance;
    public int                 hitChance;

    /**
     * Time in milliseconds of the updateIdle pickup. Holding the puck longer than 2500 ms past it
     * sets a foul type and flags a hold.
     */
    private long               respawnStart;        

    public Unit(final HockeyCanvas game, final boolean aiControlled, final boolean autoDrive)
    {
        this.game = game;
        this.aiControlled = aiControlled;
        this.autoDrive = autoDrive ? 1 : 0;
    }

    public Unit(final HockeyCanvas game,final boolean aiControlled)
    {
        this(game, aiControlled, false);
    }

    /**
     * Resets motion, target, action, assignment and button state for a new placement, and marks
     * the unit active. The start point and team passed in are kept for getSide and returnToStart.
     */
    public void spawn(final int startX,final int startY,final int team,final int health)
    {
        this.startX = startX;
        this.startY = startY;
        this.team = team;
        this.health = health;
       
        if(getSide() == 1)
        {
            heading = 0;
            posY = (startY - 2250) / 2;
        } else
        {
            heading = 4;
            posY = -(startY - 2250) / 2;
        }
        posX = 0;
        posY = 0;
        dodgeX = 0;
        dodgeY = 0;
        speed = 0;
        heading = 2;
        turnStep = 0;
        released = false;
        actionCooldown = 0;
        hasTarget = 0;
        pendingAttack = false;
        grabRequested = false;
        assigned = false;
        turnDelay = 0;
        phase = 0;
        active = true;
        disabledTicks = 0;
        moveDir = 0;
        buttonHeld = false;
        speedScale = 1;
    }

    public void deactivate()
    {
        active = false;
    }

    /**
     * Team 0 faces side 1 in odd periods, and every other team value faces side 1 in even periods.
     * For example, in period 2 team 0 gets 0 and team 1 gets 1.
     */
    public int getSide()
    {
        if(team == 0)
        {
            if(game.period % 2 == 1)
                return 1;
            else
                return 0;
        }
        if(game.period % 2 == 0)
            return 1;
        else
            return 0;
    }

    public void setPosition(final int x, final int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Clamps the point to x in [-1500, 1500] and y in [-3000, 3000] before storing it. For
     * example, (2000, -3500) becomes (1500, -3000).
     */
    public void setTarget(int x, int y)
    {
        if(x > 1500)
            x = 1500;
        if(x < -1500)
            x = -1500;
        if(y > 3000)
            y = 3000;
        if(y < -3000)
            y = -3000;
        targetX = x;
        targetY = y;
        hasTarget = 1;
    }

    /**
     * Same clamping as setTarget, but the clamped point also becomes the aim point.
     */
    public void setTargetAndAim(int x, int y)
    {
        if(x > 1500)
            x = 1500;
        if(x < -1500)
            x = -1500;
        if(y > 3000)
            y = 3000;
        if(y < -3000)
            y = -3000;
        targetX = x;
        targetY = y;
        aimX = x;
        aimY = y;
        hasTarget = 1;
    }

    /**
     * Stores the clamped target but leaves hasTarget alone, so only this call's turn is applied.
     * The heading comes from a 90-unit dead zone on each axis: a target more than 90 above gives
     * 0, 1 or 7, more than 90 below gives 4, 3 or 5, and otherwise 2 or 6, with 6 also chosen when
     * posX equals x.
     */
    public void turnTowardTarget(int x, int y)
    {
        if(x > 1500)
            x = 1500;
        if(x < -1500)
            x = -1500;
        if(y > 3000)
            y = 3000;
        if(y < -3000)
            y = -3000;
        targetX = x;
        targetY = y;
        if(Math.abs(posY - y) > 90)
        {
            if(posY < y)
            {
                if(Math.abs(posX - x) > 90)
                {
                    if(posX < x)
                        turnTo(1);
                    else
                        turnTo(7);
                } else
                {
                    turnTo(0);
                }
            } else
            if(Math.abs(posX - x) > 90)
            {
                if(posX < x)
                    turnTo(3);
                else
                    turnTo(5);
            } else
            {
                turnTo(4);
            }
        } else
           if(posX < x)
            turnTo(2);
        else
            turnTo(6);
    }

    /**
     * The start point is mirrored in y by side: side 1 walks to (startX, startY), and side 0 walks
     * to (startX, -startY).
     */
    public void returnToStart()
    {
        targetX = startX;
        if(getSide() == 1)
            targetY = startY;
        else
            targetY = -startY;
        aimX = targetX;
        aimY = targetY;
        hasTarget = 1;
    }

    /**
     * Adjusts speed and schedules a rotation toward dir instead of turning at once. If dir equals
     * the current heading, the unit only speeds up by one, to a maximum of 4.
     */
    public void turnTo(final int dir)
    {
        if(heading == dir)
        {
            if(++speed > 4)
                speed = 4;
            moveDir = 0;
        } else
        {
            if(speed == 0)
                speed++;
            else
            {
                // Distance around the eight-heading circle. For example, heading 1 to dir 7 gives
                // 6, which folds to 4 - (6 - 4) = 2.
                turnStep = Math.abs(dir - heading);
                if(turnStep > 4)
                    turnStep = 4 - (turnStep - 4);
                
                // A turn at least as large as the current speed snaps the heading straight to dir,
                // stops the unit and starts a four-call turn pause.
                if(speed <= turnStep)
                {
                    turnDelay = 4;
                    speed = 0;
                    moveDir = 0;
                    heading = dir;
                    return;
                } 
                
                // Otherwise the unit loses half the turn size in speed. For example, heading 0 at
                // speed 4 toward dir 2 loses 1 and ends at speed 3.
                speed -= turnStep / 2;
                if(speed <= 0)
                {
                    speed = 0;
                    turnDelay = 4;
                }
            }
            moveDir = 1;
       
            // Picks the shorter way round: heading 0 to dir 2 gives +1, and heading 1 to dir 7
            // gives -1. A difference of exactly 4 gives -1 when dir is larger and +1 when it is
            // smaller.
            targetHeading = dir;
            if(targetHeading > heading)
            if(targetHeading - heading < 4)
                moveDir = 1;
            else
                moveDir = -1;

            if(targetHeading < heading)
            if(heading - targetHeading < 4)
                moveDir = -1;
            else
                moveDir = 1;
        }
    }

    /**
     * The unit stands where it is: no speed and no turn under way.
     */
    public void stopMoving()
    {
        speed = 0;
        moveDir = 0;
        turnDelay = 0;
    }

    public void freeze()
    {
        freezeTimer = 4;
    }

    /**
     * Returns a doubled index plus a frame bit while disabled or walking, and the bare oppositeDir
     * value when turning, acting or standing.
     */
    public int getSpriteIndex()
    {
        if(isDisabled())
        {
            if(disabledTicks > 10)
                return oppositeDir[heading] * 2;
            else
                return oppositeDir[heading] * 2 + 1;
        }
        if(isTurning())
            return oppositeDir[heading];
        
        if(isActing())
            return oppositeDir[heading];
        
        if(speed != 0)
            return oppositeDir[heading] * 2 + phaseTable[phase];
        else
            return oppositeDir[heading];
    }
  
    public int getOppositeIndex()
    {
        return oppositeDir[heading];
    }

    public boolean isActing()
    {
       return actionCooldown > 0 || buttonHeld;
    }

    /**
     * Scales x by 127/3000 and adds 88. For example, posX 0 maps to 88, and posX 1500 maps to 63 +
     * 88 = 151.
     */
    public int getScreenX()
    {
        return (posX * 127) / 3000 + 63 + 25;
    }

    public int getScreenY()
    {
         // Flips y so that larger posY draws higher. posY 3000 maps to -138 + 148 = 10, and posY
         // -3000 maps to 286.
         return -(posY * 276) / 6000 + 138 + 10;
    }

    /**
     * The actual release happens in the next updateFrame call. A unit that is not human-controlled
     * and has held the button for more than 750 ms also gives the puck a slideBonus of 15.
     */
    public void release()
    {
        released = true;
     
        if(!isHumanControlled() && buttonHeld && System.currentTimeMillis() - pressTime > 750L)
            game.puck.slideBonus = 15;
        
        buttonHeld = false;
    }

    public void press()
    {
        buttonHeld = true;
        pressTime = System.currentTimeMillis();
    }

    /**
     * Odds are percentages compared against a roll from 0 to 99. They are used once, by the next
     * updateFrame check step.
     */
    public void setAttackChances(final int stealChance, final int hitChance)
    {
        this.stealChance = stealChance;
        this.hitChance = hitChance;
        pendingAttack = true;
    }

    public void requestDrop()
    {
        grabRequested = true;
    }

    public boolean isHumanControlled()
    {
        return !aiControlled;
    }

    public boolean isTurning()
    {
       return turnDelay > 0;
    }

    public void disable()
    {
        disabledTicks = 20;
    }

    public boolean isDisabled()
    {
        return disabledTicks > 0;
    }

    /**
     * Sends the unit to (-1500, 0) at full speed. Arriving there makes it inactive and clears
     * game.foulPlayer.
     */
    public void assign(final int i)
    {
        assignTime = i;
        assigned = true;
        setTarget(-1500, 0);
        speed = 4;
    }

    /**
     * Also reactivates the unit, undoing the deactivation done on arrival.
     */
    public void unassign()
    {
        assigned = false;
        active = true;
    }

    /**
     * Free means neither assigned nor disabled. Only free units take a loose puck, retarget or
     * tackle.
     */
    public boolean isFree()
    {
        return !assigned && disabledTicks == 0;
    }

    /**
     * True only past 1100 in the y direction opposite to the one the unit faces. For example, side
     * 1 with posY 1200 returns true, and side 1 with posY 900 returns false.
     */
    public boolean isOnWrongSide()
    {
        if(
            ( 
                ( // sur la mauvaise ligne de buts
                    getSide() == 1 &&
                    posY > 0 
                ) || (
                    getSide() == 0 &&
                    posY < 0 
                )
            ) && (
                Math.abs(posY) > 1100
            )            
        )
            return true;
        else
            return false;
    }

    public void updateFrame()
    {

        // Carries out one heading step of a rotation started by turnTo, every fourth frame. The
        // unit is kept moving at speed 1 or more while it turns.
        if(moveDir != 0 && game.frameCounter % 4L == 0L)
        {
            // orienter le joueur

            if(speed == 0)
                speed = 1;

            heading += moveDir;
            
            if(heading > 7)
                heading = 0;
            if(heading < 0)
                heading = 7;

            if(targetHeading == heading)
                moveDir = 0;
        }

        // Speed creeps up by one every fifth frame, to a maximum of 4. The selected unit is
        // excluded unless its target is exactly its start point.
        if(game.frameCounter % 5L == 0L && speed > 0 && speed < 4 && (this != game.selectedPlayer || (targetX == startX && targetY == startY)))
            speed++;

        if(assigned && game.getGameTime() - assignTime > 120000)
            unassign();

        // Freezing skips the turn-pause countdown, the disable countdown, movement and all flag
        // handling below.
        if(freezeTimer > 0)
        {
            freezeTimer--;
            return;
        }

        if (turnDelay > 0)
            turnDelay--;

        if(disabledTicks > 0)
        {
             speed = 1;
             disabledTicks--;
        }

        phase++;

        if(phase >= phaseTable.length)
            phase = 0;
       
        // Se rendre vers la cible


        if(hasTarget == 1)
        {
           
            // Arrival test uses a 90-unit box on both axes. On arrival the unit snaps onto the
            // target, stops, and faces 0 or 4 by side.
            if(Math.abs(posX - targetX) <= 90 && Math.abs(posY - targetY) <= 90)
            {

                if (getSide() == 1)
                {
                    heading = 0;
                    moveDir = 0;
                } else
                {
                    heading = 4;
                    moveDir = 0;
                }

                speed = 0;
                posX = targetX;
                posY = targetY;
                hasTarget = 0;
                if(assigned)
                {
                    active = false;
                    game.foulPlayer = null;
                }
            } else
            {
                // While walking, the heading is recomputed every call with the same dead-zone
                // rules as turnTowardTarget.
                if(speed == 0)
                    speed = 1;
                
                if (Math.abs(posY - targetY) > 90)
                {
                    if(posY < targetY)
                    {
                        if(Math.abs(posX - targetX) > 90)
                        {
                            if(posX < targetX)
                                turnTo(1);
                            else
                                turnTo(7);
                        } else
                        {
                            turnTo(0);
                        }
                    } else
                    if(Math.abs(posX - targetX) > 90)
                    {
                        if(posX < targetX)
                            turnTo(3);
                        else
                            turnTo(5);
                    } else
                    {
                        turnTo(4);
                    }
                } else
                if(posX < targetX)
                    turnTo(2);
                else
                    turnTo(6);
            
                advance(heading);
            
                // While walking, a loose puck aimed within 150 on each axis is taken. A unit that
                // was not already selected turns to face forward and stops before it is selected.
                if(isFree() && game.timerRunning && game.puck.target == null && actionCooldown <= 0 && game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 150, 150))
                {
                    game.puck.setTarget(this);
                    if (game.selectedPlayer != this)
                    {
                        if(getSide() == 1)
                            turnTo(0);
                        else
                            turnTo(4);

                        speed = 0;
                    }
                    game.selectPlayer(this);
                }
            }
   
            // Returning here means the cooldown, boundary handling, retargeting and the release,
            // drop and check flags wait until the target is reached.
            return;
        }

        if(actionCooldown > 0)
            actionCooldown--;

        advance(heading);
       
        // Boundary handling runs after the move. It pushes back out of the goal corners, deflects
        // off the table corners, or clamps to the side walls.
        if (speed > 0)
        {
            // coin dans les buts
   
            if(Math.abs(posX) > 1140 && Math.abs(posY) > 2700 && 
                (
                    (heading == 1 && posX > 0 && posY > 0) ||
                    (heading == 3 && posX > 0 && posY < 0) ||
                    (heading == 5 && posX < 0 && posY < 0) ||
                    (heading == 7 && posX < 0 && posY > 0)
                )
            )
            {
                // Undoes the step just taken, without speedScale, then stops the unit.
                posX -= stepDelta[0][heading] * speed / 4;
                posY -= stepDelta[1][heading] * speed / 4;
                speed = 0;
            }
        
            // coin de la table hors des buts
        
            if(Math.abs(posX) > 1020 && Math.abs(posY) > 2600)
            {
                if(heading == 0)
                {
                    if(posX < 0)
                        heading = 1;
                    else
                        heading = 7;
                
                    if(speed > 0)
                        speed--;
                
                } else
                if(heading == 2)
                {
                    if(posY < 0)
                        heading = 1;
                    else
                        heading = 3;
                
                    if(speed > 0)
                        speed--;
                
                } else
                if(heading == 4)
                {
                    if(posX < 0)
                        heading = 3;
                    else
                        heading = 5;
                    if(speed > 0)
                        speed--;
                } else
                if(heading == 6)
                {
                    if(posY < 0)
                        heading = 7;
                    else
                        heading = 5;                   
                    
                    if(speed > 0)
                        speed--;
                }
           } else
           {
                if(Math.abs(posX) > 1380)
                {
                    // Keeps the sign and clamps the size. For example, posX -1400 becomes 1380 *
                    // -1400 / 1400 = -1380. A sideways heading stops, and a diagonal heading
                    // straightens along y.
                    posX = 1380 * posX / Math.abs(posX);
                    if(heading == 2 || heading == 6)
                        speed = 0;
                    else
                    if(heading == 3 || heading == 5)
                    {
                        heading = 4;
                        if(speed > 0)
                            speed--;
                    } else
                    if(heading == 1 || heading == 7)
                    {
                        heading = 0;
                        if(speed > 0)
                            speed--;
                    }
                }
                if(Math.abs(posY) > 2950)
                {
                    // The same clamp at 2950 for y. A straight y heading stops, and a diagonal
                    // heading becomes horizontal.
                    posY = 2950 * posY / Math.abs(posY);
                    if(heading == 0 || heading == 4)
                        speed = 0;
                    else
                    if(heading == 1 || heading == 3)
                    {
                        heading = 2;
                        if(speed > 0)
                            speed--;
                    } else
                    if(heading == 5 || heading == 7)
                    {
                        heading = 6;
                        if(speed > 0)
                            speed--;
                    }
                }
           }
        }
                  
        // About one call in three, a free unit that is not selected repositions while the puck
        // moves. Its x goes back to startX, and its y follows the puck's aimY when the puck is in
        // the forward half.
        if(isFree() && game.random.nextInt() % 3 == 0 && game.selectedPlayer != this && game.puck.moving)
        {
            int i = startX;
            int j;
            if(getSide() == 1)
            {
                if(game.puck.aimY > 0)
                    j = (game.puck.aimY + 1500) * (startY + 2250) / 3000 - 1500;
                else
                    j = (startY - 2250) / 2;
            } else
            if(game.puck.aimY < 0)
                j = -(-game.puck.aimY + 1500) * (startY + 2250) / 3000 + 1500;
            else
                j = -(startY - 2250) / 2;
            
            // A loose puck within 2000 on each axis replaces the computed point with the puck's
            // aim point.
            if(game.timerRunning && game.puck.target == null && game.isWithin(posX, posY, game.puck.aimX, game.puck.aimY, 2000, 2000) && game.timerRunning)
            {
                i = game.puck.aimX;
                j = game.puck.aimY;
            }
            setTarget(i, j);
        }
     
        // Outside target-walking, the pickup radius is 250 instead of 150.
        if(isFree() && game.timerRunning && game.puck.target == null && actionCooldown <= 0 && game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 250, 250))
        {
            game.puck.setTarget(this);
            if(game.selectedPlayer != this)
            {
                if(getSide() == 1)
                    turnTo(0);
                else
                    turnTo(4);
                speed = 0;
            }
            game.selectPlayer(this);
        }

        if(released)
        {
            released = false;
            actionCooldown = 10;
            game.puck.requestRelease();
        }


        if (grabRequested)
        {
            grabRequested = false;
            actionCooldown = 10;
            game.puck.requestThrow();
        }

        // faire une mise en échec si la rondelle est suffisament près
        if (pendingAttack)
        { 
            pendingAttack = false;
            // Only a team2 unit that holds the puck, has nonzero health and is within 150 on each
            // axis can be checked. The hit roll comes first, and the steal roll happens only when
            // the hit misses.
            for(int i = 0; i < game.team2Players.length; i++)
                if(game.team2Players[i] == game.puck.target && game.puck.target.health != 0 &&
                   game.isWithin(game.team2Players[i].posX, game.team2Players[i].posY, posX, posY, 150, 150))
                {
                    // abs(nextInt() % 100) lies in 0 to 99, so a hitChance of 15 passes about 15
                    // times in 100.
                    final boolean hit = Math.abs(game.random.nextInt() % 100) < hitChance;

                    if (hit)
                    {
                        game.puck.target.disable();
                             
                        game.recordStat(0, 4);
                        game.recordStat(0, 4);
                        boolean sendOff = false;
                        // The send-off chance is 3% when hitChance is exactly 2 and 15%
                        // otherwise, and the team 1 captain is never sent off.
                        if(hitChance == 2)
                            sendOff = Math.abs(game.random.nextInt() % 100) < 3;
                        else
                            sendOff = Math.abs(game.random.nextInt() % 100) < 15;
                        if (game.getTeam1Captain() == this)
                            sendOff = false;
                     
                        game.callFoul(this, sendOff);
                    } else
                    if(Math.abs(game.random.nextInt() % 100) < stealChance)
                    {
                        
                        // On the stealChance roll the carrier is disabled and put on cooldown, the
                        // puck passes to this unit, and its speed halves.
                        game.puck.target.disable();
                        game.team2Players[i].actionCooldown = 10;
                        game.puck.setTarget(this);
                        
                        game.selectPlayer(this);
                        speed /= 2;
                        game.midlet.playSound(5);
                    } else
                    {
                        game.midlet.playSound(5);
                    }
                }
        }        
    }

    /**
     * The x part of the step that advance would take with the current heading, speed and
     * speedScale.
     */
    public int getStepX()
    {
        return stepDelta[0][heading] * speed * speedScale / 4;
    }
    
    public void advance(int dir)
    {
        // Candidate position. Only the area test below may replace it.
        int i = posX + stepDelta[0][dir] * speed * speedScale / 4;
        int j = posY + stepDelta[1][dir] * speed * speedScale / 4;
       
        speedScale = 1;

        // contourner la zone des buts
      
        if(
            Math.abs(j) > 2550 &&
            Math.abs(j) < 2775 &&
            Math.abs(i) < 360
        )
        {
                
            if(dir == 1 || dir == 7)
                dir = 0;

            if(dir == 3 || dir == 5)
                dir = 4;

            if(dir == 2 || dir == 6)
            {
                if(j < 0)
                    j = posY + 200;
                else
                    j = posY - 200;

                i = posX;

            } else
            {
                if(i < 0)
                    i = posX - 200;
                else
                    i = posX + 200;

                j = posY;
           }
        }

        posX = i;
        posY = j;
    }

    /**
     * Returns 0 when holding the puck. Returns 1 when on cooldown, or when the puck is loose and
     * aimed within 390 on each axis. Otherwise returns 0.
     */
    public int getThreatLevel()
    {
        if(game.puck.target == this)
            return 0;
       
        if(actionCooldown > 0)
          return 1;

        if (game.puck.target == null && game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 390, 390))
            return 1;
        else
            return 0;
    }

    /**
     * Six sectors come from the puck's aimX band (above 360, below -360, or between) and the sign
     * of this unit's posY. For example, aimX 500 with posY -10 gives 2.
     */
    public int getSector()
    {
        if(game.puck.aimX > 360)
        {
            if(posY < 0)
                return 2;
            else
                return 1;
        }
        if(game.puck.aimX < -360)
        {
            if(posY < 0)
                return 4;
            else
                return 5;
        }

        if(posY < 0)
            return 3;
        else
            return 0;
    }

    public void updateIdle()
    {
        // Runs first so that a shootout, gameState 8, advances to its next round the call the
        // timer hits zero.
        if(respawnTimer > 0)
        {
            
            respawnTimer--;
            
            if(respawnTimer <= 0 && game.gameState == 8)
            {
                game.nextShootoutRound();
                return;
            }
        }

        // Once the timer has run out while this unit holds the puck, a hold longer than 2500 ms
        // sets foulType by quadrant: 2 for y > 0 and x >= 0, 1 for y > 0 and x < 0, 4 for y <= 0
        // and x >= 0, and 3 for y <= 0 and x < 0.
        if(respawnTimer <= 0 && game.puck.target == this)
        {
            if(System.currentTimeMillis() - respawnStart > 2500L)
            {
                if ( posY > 0)
                {
                    if (posX >= 0)
                        game.foulType = 2;
                    else
                        game.foulType = 1;
                }
                else
                {
                    if (posX >= 0)
                        game.foulType = 4;
                    else
                        game.foulType = 3;
                }
               game.flagGoalieHold();
            }

            // The throw is blocked by any unit in the blocking array that is within 150 in x and
            // between 0 and 150 closer to y = 0. A human-controlled unit checks team1 and throws
            // to team2, and any other unit does the reverse.
            int ok = 1;
            Unit players[] = game.team1Players;
            if(!isHumanControlled())
                players = game.team2Players;
           
            for(int j = 0; j < players.length; j++)
                if(
                    Math.abs(posX - players[j].posX) < 150 &&
                    Math.abs(posY) - Math.abs(players[j].posY) < 150 &&
                    Math.abs(posY) > Math.abs(players[j].posY)
                )
                    ok = 0;
        
            if(ok != 0)
            {
                actionCooldown = 10;

                players = game.team2Players;
                if(!isHumanControlled())
                    players = game.team1Players;
           
                Unit unit = null;
                int bestDist = 0;
                // Picks the nearest unit by squared distance. Ties keep the earlier index.
                for(int l = 0; l < players.length; l++)
                {
                    final int dist = (posX - players[l].posX) * (posX - players[l].posX) + (posY - players[l].posY) * (posY - players[l].posY);
                    if(unit == null || dist < bestDist)
                    {
                        unit = players[l];
                        bestDist = dist;
                    }
                }

                game.puck.requestThrowAt(unit);

                return;
            }
        }

        if(actionCooldown > 0)
        {
            actionCooldown--;
            return;
        }

        // x tracks the puck's aim at one seventh. For example, aimX 1400 puts the unit at 200,
        // while posY stays where it is.
        posX = game.puck.aimX / 7;
      
        if( !game.puck.willHit &&
            (game.timerRunning || game.gameState == 8) &&
            game.puck.target == null &&
            actionCooldown <= 0 &&
            game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 290, 290)
        )
        {
            game.puck.setTarget(this);
            // abs(nextInt() % 10 / 2) lies in 0 to 4, so the hold timer starts at 10 to 14.
            respawnTimer = Math.abs(game.random.nextInt() % 10 / 2) + 10;
            respawnStart = System.currentTimeMillis();
        }
    }

    /**
     * An automatic counterpart to updateFrame. It has no freeze check, and its speed ramp applies
     * even to the selected unit.
     */
    public void updateBehavior()
    {

        if (moveDir != 0 && game.frameCounter % 4L == 0L)
        {
            // orienter le joueur

            if(speed == 0)
               speed = 1;

            heading += moveDir;

            if(heading > 7)
                heading = 0;
            if(heading < 0)
                heading = 7;

            if(targetHeading == heading)
                moveDir = 0;
        }

        if(game.frameCounter % 5L == 0L && speed > 0 && speed < 4)
            speed++;

        if(assigned && game.getGameTime() - assignTime > 120000)
            unassign();

        if(turnDelay > 0)
            turnDelay--;

        if(disabledTicks > 0)
        {
            speed = 1;
            disabledTicks--;
        }
        
        phase++;

        if(phase >= phaseTable.length)
            phase = 0;

        // passer la rondelle à un coéquipier plus avancé
        if(
            isFree() &&
            game.timerRunning &&
            game.puck.target == this &&
            (
                (
                    getSide() == 0 &&
                    posY < 0 
                ) ||
                (
                    getSide() == 1 &&
                    posY > 0 
                )
            )
        )
        {
            final Unit aunit[] = game.team2Players;
            for(int i = 0; i < aunit.length; i++)
                if(
                    aunit[i] != this &&
                    aunit[i].isFree() &&
                    (
                        posY > 0 &&
                        aunit[i].posY > posY
                        ||
                        posY < 0 &&
                        aunit[i].posY < posY
                    ) 
                )
                {
                    actionCooldown = 10;
                    game.puck.requestThrowAt(aunit[i]);
                    return;
                }
        }

        // Se rendre vers la cible
        if(hasTarget == 1)
        {
            // Arrival and walking follow the same rules as updateFrame.
            if(Math.abs(posX - targetX) <= 90 && Math.abs(posY - targetY) <= 90)
            {
                if(getSide() == 1)
                {
                    heading = 0;
                    moveDir = 0;
                } else
                {
                    heading = 4;
                    moveDir = 0;
                }
                speed = 0;
                posX = targetX;
                posY = targetY;
                hasTarget = 0;
                if(assigned)
                {
                   active = false;
                   game.foulPlayer = null;
                }
            } else
            {
                if(speed == 0)
                    speed = 1;
                if(Math.abs(posY - targetY) > 90)
                {
                    if(posY < targetY)
                    {
                        if(Math.abs(posX - targetX) > 90)
                        {
                            if(posX < targetX)
                                turnTo(1);
                            else
                               turnTo(7);
                        } else
                        {
                            turnTo(0);
                        }
                    } else
                    if(Math.abs(posX - targetX) > 90)
                    {
                        if(posX < targetX)
                            turnTo(3);
                        else
                            turnTo(5);
                    } else
                    {
                        turnTo(4);
                    }
                } else
                if(posX < targetX)
                    turnTo(2);
                else
                    turnTo(6);
            
                advance(heading);
            
               if(isFree() && game.timerRunning && game.puck.target == null && actionCooldown <= 0 && game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 150, 150))
               {
                   // When the puck can bounce and the unit is heading the way the puck lies in y
                   // (3, 4 or 5 with the puck below, or 0, 1 or 7 with it above), the pickup only
                   // succeeds on a 10 in 100 roll.
                   boolean pickUp = game.puck.canBounce;
                   if(
                       pickUp &&
                       (game.puck.aimY < posY && (heading == 3 || heading == 4 || heading == 5) || 
                        game.puck.aimY > posY && (heading == 1 || heading == 0 || heading == 7)
                       )
                   )
                       pickUp = Math.abs(game.random.nextInt() % 100) < 10;
                   
                   if(pickUp)
                   {
                       game.puck.setTarget(this);
                       if(getSide() == 1)
                           turnTo(0);
                       else
                           turnTo(4);
                       
                
                       if(speed == 0)
                           speed = 1;
                       // Clearing the target hands the new holder over to the pass and shoot logic
                       // from the next call on.
                       hasTarget = 0;
                   }
               }
           }
           return;
       }
  
       
       // Returning on cooldown also delays the grab request and any movement until the cooldown
       // runs out.
       if(actionCooldown > 0)
       {
           actionCooldown--;
           return;
       }

       if(grabRequested)
       {
           grabRequested = false;
           actionCooldown = 10;
           // Passes to the nearest free team2 unit other than this one. If none is free, unit
           // stays null and null is passed on.
           final Unit players[] = game.team2Players;
           Unit unit = null;
           int bestDist = 0;
           for(int idx = 0; idx < players.length; idx++)
               if(players[idx] != this && players[idx].isFree())
               {
                   final int dist = (posX - players[idx].posX) * (posX - players[idx].posX) + (posY - players[idx].posY) * (posY - players[idx].posY);
                   if(unit == null || dist < bestDist)
                   {
                       unit = players[idx];
                       bestDist = dist;
                   }
               }
  
           game.puck.requestThrowAt(unit);
           return;
       }
       
       advance(heading);

       // Same boundary handling as updateFrame: goal-corner pushback, table-corner deflection, and
       // wall clamps at 1380 and 2950.
       if (speed > 0)
       {
            if(Math.abs(posX) > 1140 && Math.abs(posY) > 2700 && 
                (
                    (heading == 1 && posX > 0 && posY > 0) ||
                    (heading == 3 && posX > 0 && posY < 0) ||
                    (heading == 5 && posX < 0 && posY < 0) ||
                    (heading == 7 && posX < 0 && posY > 0)
                )
            )
            {
                posX -= stepDelta[0][heading] * speed / 4;
                posY -= stepDelta[1][heading] * speed / 4;

                speed = 0;
            }


            if(Math.abs(posX) > 1020 && Math.abs(posY) > 2600)
            {
                if(heading == 0)
                {
                    if(posX < 0)
                       heading = 1;
                    else
                        heading = 7;
                    
                    if(speed > 0)
                        speed--;
                
                } else
                if(heading == 2)
                {
                    if(posY < 0)
                        heading = 1;
                    else
                        heading = 3;
                    
                    if(speed > 0)
                        speed--;
                
                } else
                if(heading == 4)
                {
                    if(posX < 0)
                        heading = 3;
                    else
                        heading = 5;
                    
                    if(speed > 0)
                        speed--;
                
                } else
                if(heading == 6)
                {
                    if(posY < 0)
                        heading = 7;
                    else
                        heading = 5;
                    
                    if(speed > 0)
                        speed--;
                
                }
            
           } else
           {
                if(Math.abs(posX) > 1380)
                {
                    posX = 1380 * posX / Math.abs(posX);
                    if(heading == 2 || heading == 6)
                        speed = 0;
                    else
                    if(heading == 3 || heading == 5)
                    {
                        heading = 4;
                        if(speed > 0)
                            speed--;
                    } else
                    if(heading == 1 || heading == 7)
                    {
                        heading = 0;
                        if(speed > 0)
                            speed--;
                    }
                }
                if(Math.abs(posY) > 2950)
                {
                   posY = 2950 * posY / Math.abs(posY);
                   if(heading == 0 || heading == 4)
                      speed = 0;
                   else
                   if(heading == 1 || heading == 3)
                   {
                      heading = 2;
                      if(speed > 0)
                          speed--;
                   } else
                   if(heading == 5 || heading == 7)
                   {
                      heading = 6;
                      if(speed > 0)
                          speed--;
                   }
                }
           } 
       }

       if(
            isFree() &&
            game.timerRunning && 
            game.random.nextInt() % 3 == 0 &&
            game.puck.target != this && 
            game.puck.moving
       )
       {
           // The base point uses the same start-based formula as updateFrame. The three checks
           // below can replace it in order, and a later match wins.
           int i2 = startX;
           int j2;

           if(getSide() == 1)
           {
               if(game.puck.aimY > 0)
                   j2 = (game.puck.aimY + 1500) * (startY + 2250) / 3000 - 1500;
               else
                   j2 = (startY - 2250) / 2;
           } else
           if(game.puck.aimY < 0)
               j2 = -(-game.puck.aimY + 1500) * (startY + 2250) / 3000 + 1500;
           else
               j2 = -(startY - 2250) / 2;
           
           // A loose puck within 1400 on each axis becomes the target, where updateFrame uses
           // 2000.
           if(game.puck.target == null && game.isWithin(posX, posY, game.puck.aimX, game.puck.aimY, 1400, 1400) && game.timerRunning)
           {
               i2 = game.puck.aimX;
               j2 = game.puck.aimY;
           }
           // The fourth and fifth team2 units chase an opposing carrier with nonzero health from
           // up to 13400 away on each axis.
           if(
                (
                    game.team2Players[3] == this ||
                    game.team2Players[4] == this
                ) && 
                game.puck.target != null &&
                game.puck.target.team != team &&
                game.puck.target.health != 0 &&
                game.isWithin(posX, posY, game.puck.aimX, game.puck.aimY, 13400, 13400) && game.timerRunning
            )
           {
               i2 = game.puck.aimX;
               j2 = game.puck.aimY;
           }
          
           // The first three team2 units chase an opposing carrier within 1400 only on an extra
           // one-in-three roll. Both dodge offsets must be zero and the puck must not be aimed at
           // the origin.
           if(
                (
                     game.team2Players[0] == this ||
                     game.team2Players[1] == this ||
                     game.team2Players[2] == this
                ) &&
                dodgeX == 0 &&
                dodgeY == 0 &&  
                game.random.nextInt() % 3 == 0 &&
                game.puck.target != null &&
                game.puck.target.team != team &&
                game.puck.target.health != 0 &&
                game.isWithin(posX, posY, game.puck.aimX, game.puck.aimY, 1400, 1400) &&
                (
                    game.puck.aimX != 0 ||
                    game.puck.aimY != 0
                )
           )
           {
               i2 = game.puck.aimX;
               j2 = game.puck.aimY;
           }
           setTarget(i2, j2);
       }

       if(
            isFree() &&
            game.timerRunning &&
            game.puck.target == null &&
            actionCooldown <= 0 &&
            game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 150, 150)
       )
       {
           game.puck.setTarget(this);

           if(getSide() == 1)
               turnTo(0);
           else
               turnTo(4);

           if(speed == 0)
               speed = 1;
       }

       // Every sixth frame, a free unit within 150 of an opposing carrier with nonzero health
       // tries a check.
       if(
            isFree() &&
            game.timerRunning &&
            game.puck.target != null &&
            game.puck.target.health != 0 &&
            game.puck.target.team != team &&
            actionCooldown <= 0 &&
            game.frameCounter % 6L == 0L && 
            game.isWithin(game.puck.aimX, game.puck.aimY, posX, posY, 150, 150)
       )
       {
           // Default odds are tackleStealChanceByLevel for the steal, 2% to hit and 3% to send off.
           // One time in four, the steal and hit odds come from checkStealChanceByLevel and
           // checkHitChanceByLevel and the send-off chance is 15%.
           int stealOdds = game.tackleStealChanceByLevel[game.getDifficulty()];
           int hitOdds = 2;
           int sendOffOdds = 3;
           
           if(game.random.nextInt() % 4 == 0)
           {
               stealOdds = game.checkStealChanceByLevel[game.getDifficulty()];
               hitOdds = game.checkHitChanceByLevel[game.getDifficulty()];
               sendOffOdds = 15;
           }
           
           // The steal roll happens only after a missed hit. With hitOdds 2 and stealOdds 30, a
           // steal happens about 0.98 * 0.30, or roughly 29, times in 100.
           final boolean hit = Math.abs(game.random.nextInt() % 100) < hitOdds;
           if(hit)
           {
               game.puck.target.disable();
               game.recordStat(1, 4);
               game.recordStat(1, 4);
               boolean sendOff = Math.abs(game.random.nextInt() % 100) < sendOffOdds;

               // The team 2 captain is never sent off.
               if (game.getTeam2Captain() == this)
                    sendOff = false;

               game.callFoul(this, sendOff);
           } else
           if(Math.abs(game.random.nextInt() % 100) < stealOdds)
           {
               game.puck.target.disable();
               game.puck.target.actionCooldown = 10;
               game.puck.setTarget(this);
               speed /= 2;
               game.midlet.playSound(5);
           } else
           {
               game.midlet.playSound(5);
           }
       }
       // Every third frame the holder checks its position. Past 1500 toward its forward end it
       // turns and shoots; otherwise it walks to y = 1800 or -1800 at its current x.
       if(game.puck.target == this && game.frameCounter % 3L == 0L)
            if(
                (
                    getSide() == 1 &&
                    posY >= 1500
                ) ||
                (
                    getSide() == 0 &&
                    posY <= -1500
                )
            )
            {
                // The first turnTo faces the goal direction. The second, random turnTo then aims
                // straight about one time in three, or diagonally toward x = 0 otherwise. For
                // example, side 1 with posX > 0 takes heading 7.
                if (getSide() == 1)
                    turnTo(0);
                else
                    turnTo(4);

                if(speed == 0)
                    speed = 1;
                
                if(getSide() == 1)
                    switch(Math.abs(game.random.nextInt() % 3))
                    {
                       case 0:
                            turnTo(0);
                            break;
                        default:
                            if(posX > 0)
                                turnTo(7);
                            else
                                turnTo(1);
                            break;
                    }
                else
                    switch(Math.abs(game.random.nextInt() % 3))
                    {
                        case 0:
                            turnTo(4);
                            break;
                        default:
                        if(posX > 0)
                            turnTo(5);
                        else
                            turnTo(3);
                        break;
                    }
                  
                // The cooldown keeps the unit from picking the puck straight back up after
                // releasing it.
                actionCooldown = 10;

                game.puck.requestRelease();


            } else
            if(getSide() == 1)
                setTarget(posX, 1800);
            else
                setTarget(posX, -1800);
        
    }
}

/*
 * Tracks the puck as a point in rink coordinates that either follows a carrying Unit or slides
 * freely under a velocity that decays each frame. HockeyCanvas sets a carrier with setTarget and
 * queues a shot with requestRelease or a pass with requestThrow or requestThrowAt; update()
 * resolves those requests once per frame. In the same frame, update checks the two-line pass,
 * offside and icing rules through game.callPenalty, works out shot power and a random willHit
 * outcome, reflects the puck off the boards and corners, and calls game.scoreGoal when a hitting
 * shot crosses the goal line between the posts. Any penalty or shootout call returns early and
 * skips the rest of that frame.
 */
package unnamed;

public class Aim
{
	private HockeyCanvas game;
	public int aimX;
	public int aimY;
	/**
	 * Position at the end of the previous update; used to set moving and to tell whether the puck
	 * crossed the goal line this frame.
	 */
	private int prevX;
	private int prevY;
	/**
	 * Where the last shot or pass left the stick; the two-line pass and icing checks read it.
	 */
	private int releaseX;
	private int releaseY;
	/**
	 * Position before this frame's move; offside compares it with aimY to detect a crossing of the
	 * 1100 line.
	 */
	private int lastAimX;
	private int lastAimY;
	public Unit target;
	private int idleFrames;
	private boolean releasePending;
	public boolean moving;
	private boolean throwPending;
	private int power;
	/**
	 * Direction of the human power meter, +1 while rising and -1 while falling.
	 */
	private int powerStep;
	private Unit pendingTarget;
	public boolean willHit;
	/**
	 * Per-frame displacement of a free puck; update moves it one unit toward zero each frame and
	 * zeroes it below 20.
	 */
	private int velX;
	private int velY;
	private int spinBonus;
	public int slideBonus;
	private long startTime;
	private int elapsedSec;
	public boolean canBounce;
	private boolean targetChanged;
	private boolean wasInZone;
	public Unit lastTarget;

	public Aim(HockeyCanvas game)
	{
		this.game = game;
		reset(0, 0);
	}

	/**
	 * Puts every position field at (x, y) and clears velocity, pending requests and power state;
	 * pendingTarget, lastTarget, willHit and startTime keep their old values.
	 */
	public void reset(int x, int y)
	{
		aimX = x;
		aimY = y;
		prevX = x;
		prevY = y;
		releaseX = x;
		releaseY = y;
		lastAimX = x;
		lastAimY = y;
		idleFrames = 0;
		target = null;
		velX = 0;
		velY = 0;
		releasePending = false;
		moving = false;
		throwPending = false;
		power = 0;
		wasInZone = false;
		powerStep = 1;
		targetChanged = false;
		spinBonus = 0;
		slideBonus = 0;
		elapsedSec = 0;
		canBounce = true;
	}

	/**
	 * Only raises a flag; the shot itself is computed on the next update.
	 */
	public void requestRelease()
	{
		game.midlet.playSound( 3 );
		releasePending = true;
	}

	public void requestThrow()
	{
		game.midlet.playSound( 4 );
		throwPending = true;
	}

	/**
	 * pendingTarget is only used when the carrier is not game.selectedPlayer.
	 */
	public void requestThrowAt( final Unit player )
	{
		game.midlet.playSound( 4 );
		throwPending = true;
		pendingTarget = player;
	}

	/**
	 * unit must not be null, since isHumanControlled is called on it. A computer carrier that is
	 * already throwable starts with power 25 and a fresh timer, and update turns that timer into
	 * elapsedSec.
	 */
	public void setTarget( final Unit unit )
	{
		target = unit;
		targetChanged = true;
		power = 0;
		canBounce = true;
		if ( !target.isHumanControlled() )
		{
			if ( isTargetThrowable() )
			{
				slideBonus = 0;
				elapsedSec = 0;
				power = 25;
				startTime = System.currentTimeMillis();
			}
		}
	}

	// Maps rink coordinates to screen pixels
	public int screenX()
	{
		// Worked example: aimX 0 gives 88 and aimX 3000 gives 215.
		return aimX * 127 / 3000 + 63 + 25;
	}

	public int screenY()
	{
		// Screen y grows as aimY falls: aimY 2975 gives -136 + 143 = 7, and aimY -2975 gives 279.
		return -aimY * 276 / 6000 + 138 + 10 - 5;
	}

	/**
	 * Sums the meter with the bonuses and subtracts waiting time, then clamps to 0..100; power 35,
	 * spin 10, slide 0 and 7 seconds give 38.
	 */
	public int getPower()
	{
		int power = this.power + spinBonus + slideBonus - elapsedSec;
		if ( power > 100 )
		{
			power = 100;
		}
		if ( power < 0 )
		{
			power = 0;
		}
		return power;
	}

	public boolean isTargetThrowable()
	{
		// True for a side-1 carrier at positive y, or a side-0 carrier at negative y, more than
		// 1100 from centre; side 1 at posY 1500 passes and at 900 fails.
		return target != null && ( ( target.getSide() == 1 && target.posY > 0 ) || ( target.getSide() == 0 && target.posY < 0 ) ) && Math.abs( target.posY ) > 1100;
	}

	public void update()
	{
		try
		{
			// In a shootout (state 8), the round ends once the puck leaves the band -300..2600 in
			// y.
			if ( game.gameState == 8 && ( aimY < -300 || aimY > 2600 ) )
			{
				game.nextShootoutRound();
				return;
			}
			if ( target == game.selectedPlayer )
			{
				// While the selected player carries the puck, power is kept only when throwable.
				// Entering that zone restarts the meter at 35, and wasInZone makes this happen
				// only on the frame of entry.
				boolean throwable = isTargetThrowable() || game.gameState == 8;
				power = ( throwable ? power : 0 );
				if ( !wasInZone && throwable )
				{
					spinBonus = 0;
					slideBonus = 0;
					elapsedSec = 0;
					power = 35;
					startTime = System.currentTimeMillis();
				}
				if ( throwable )
				{
					// Whole seconds since entry, which getPower subtracts, so holding the puck
					// lowers the power by one per second.
					elapsedSec = (int) ( System.currentTimeMillis() - startTime ) / 1000;
				}
				wasInZone = throwable;
			}
			else if ( target != null )
			{
				// spinBonus therefore survives only while the carrier is game.selectedPlayer.
				spinBonus = 0;
				slideBonus = 0;
				elapsedSec = 0;
			}
			// Runs only on the first update after setTarget. A pass between units of the same
			// control type that left from beyond 1100 in one half and is now in the other half is
			// penalty 0 on the passer.
			if ( targetChanged )
			{
				targetChanged = false;
				if ( game.isTwoLinePassOn() && lastTarget != null && target != null && lastTarget.isHumanControlled() == target.isHumanControlled() )
				{
					if ( ( target.getSide() == 1 && releaseY < -1100 && aimY > 0 ) || ( target.getSide() == 0 && releaseY > 1100 && aimY < 0 ) )
					{
						game.callPenalty( 0, lastTarget );
						return;
					}
				}
			}
			// The loops index both teams with team1.length, so the two arrays are expected to have
			// equal length. A computer carrier checks team1 and a human carrier checks team2 for
			// another free unit already past the line the puck just crossed.
			if ( game.isOffsideOn() && target != null )
			{
				Unit[] team1 = game.team1Players;
				Unit[] team2 = game.team2Players;
				if ( lastAimY <= 1100 && aimY > 1100 )
				{
					for ( int i = 0; i < team1.length; ++i )
					{
						if ( ( !target.isHumanControlled() && team1[i] != target && team1[i].isFree() && team1[i].getSide() == 1 && team1[i].posY > 1100 ) || ( target.isHumanControlled() && team2[i] != target && team2[i].isFree() && team2[i].getSide() == 1 && team2[i].posY > 1100 ) )
						{
							game.callPenalty( 2, target );
							return;
						}
					}
				}
				if ( lastAimY >= -1100 && aimY < -1100 )
				{
					for ( int i = 0; i < team1.length; ++i )
					{
						if ( ( !target.isHumanControlled() && team1[i] != target && team1[i].isFree() && team1[i].getSide() == 0 && team1[i].posY < -1100 ) || ( target.isHumanControlled() && team2[i] != target && team2[i].isFree() && team2[i].getSide() == 0 && team2[i].posY < -1100 ) )
						{
							game.callPenalty( 2, target );
							return;
						}
					}
				}
			}
			// Updated only after the offside check, which needs the previous position.
			lastAimX = aimX;
			lastAimY = aimY;
			if ( target != null )
			{
				if ( target.isHumanControlled() )
				{
					game.recordStat( 1, 1 );
				}
				else
				{
					game.recordStat( 0, 1 );
				}
			}
			// Records the release point and lastTarget for the later two-line and icing checks.
			if ( releasePending )
			{
				releaseX = aimX;
				releaseY = aimY;
				lastTarget = target;
				if ( target.isHumanControlled() )
				{
					game.recordStat( 1, 2 );
				}
				else
				{
					game.recordStat( 0, 2 );
				}
				releasePending = false;
				if ( target != null )
				{
					// Default shot velocity is two and a half times the carrier's step in its
					// heading; it is kept only when neither willHit nor power is set below.
					velX = Unit.stepDelta[0][target.heading] * 5 / 2;
					velY = Unit.stepDelta[1][target.heading] * 5 / 2;
					// The human meter value survives only in the attacking half strictly between
					// 500 and 2550 from centre.
					if ( target.isHumanControlled() )
					{
						if ( ( target.getSide() == 1 && target.posY > 0 ) || ( target.getSide() == 0 && target.posY < 0 ) )
						{
							if ( Math.abs( target.posY ) <= 500 || Math.abs( target.posY ) >= 2550 )
							{
								power = 0;
								powerStep = 1;
							}
						}
						else
						{
							power = 0;
							powerStep = 1;
						}
					}
					else
					{
						// A computer shot loses the difficulty penalty when no pass earned a spin
						// bonus. Then 5 for each 1450 units beyond 1100 is added; posY 2000 adds
						// 900*5/1450 = 3, and a negative term below 1100 ends at 0 anyway because
						// such a carrier is not throwable.
						power = getPower();
						if ( spinBonus == 0 )
						{
							power -= game.shotPowerPenaltyByLevel[game.getDifficulty()];
						}
						spinBonus = 0;
						slideBonus = 0;
						if ( Math.abs( target.posY ) < 2550 )
						{
							int temp = Math.abs( target.posY ) - 1100;
							power += temp * 5 / 1450;
						}
						for ( int i = 0; i < game.team2Players.length; ++i )
						{
							// Minus 25 for each team2 unit within 200 of the puck on both axes.
							if ( Math.abs( game.team2Players[i].posX - aimX ) < 200 && Math.abs( game.team2Players[i].posY - aimY ) < 200 )
							{
								power -= 25;
							}
						}
						int targetIndex = 0;
						for ( int j = 0; j < game.team1Players.length; ++j )
						{
							if ( target == game.team1Players[j] )
							{
								targetIndex = j;
							}
						}
						// Rating rows are offset by one from team1Players indices, and targetIndex
						// stays 0 when the carrier is not found; column 2 is read on both sides.
						int ourDefense = game.midlet.playerRatings[game.homeTeamId][targetIndex + 1][2];
						int theirDefense = game.midlet.playerRatings[game.awayTeamId][0][2];
						power += ( ourDefense - theirDefense );
						if ( power < 0 )
						{
							power = 0;
						}
						if ( power > 100 )
						{
							power = 100;
						}
						if ( !isTargetThrowable() )
						{
							power = 0;
						}
					}
					if ( target.isHumanControlled() )
					{
						// For humans the chance is power divided by (3 - getDifficulty()), so
						// difficulty 0 with power 90 gives 30%; the difficulty must never be 3.
						willHit = Math.abs( game.random.nextInt() ) % 100 < power / ( 3 - game.getDifficulty() );
					}
					else
					{
						willHit = Math.abs( game.random.nextInt() ) % 100 < power;
					}
					if ( game.gameState == 8 )
					{
						willHit = false;
						power = 0;
						// Base 90 plus half the rating difference between the shooter's team row 1
						// and the other team's row 0, with teams alternating by shotNumber parity.
						power = 90 + ( game.midlet.playerRatings[game.teamIds[game.shotNumber % 2]][1][2] - game.midlet.playerRatings[game.teamIds[1 - game.shotNumber % 2]][0][2] ) / 2;
						if ( Math.abs( aimX ) < 360 )
						{
							power -= 20;
						}
						else
						{
							int temp = Math.abs( game.aimOffsetX - aimX );
							if ( temp < 1500 )
							{
								power -= 45;
							}
						}
						// The y term is rounded toward zero to a multiple of 5: an offset of 550
						// from aimOffsetY subtracts 25, and an offset of 0 subtracts 45.
						power -= ( 45 - Math.abs( aimY - game.aimOffsetY ) * 40 / 1100 ) / 5 * 5;
						if ( power < 5 )
						{
							power = 5;
						}
						if ( power > 95 )
						{
							power = 95;
						}
						willHit = ( Math.abs( game.random.nextInt() ) % 100 < power );
						System.out.println( willHit );
					}
					if ( willHit || power > 0 )
					{
						// Turn the carrier toward the puck's half and side; 360 marks the band
						// around x 0.
						if ( aimY >= 0 )
						{
							if ( Math.abs( aimX ) < 360 )
							{
								target.turnTo( 0 );
							}
							else if ( aimX < 0 )
							{
								target.turnTo( 1 );
							}
							else
							{
								target.turnTo( 7 );
							}
						}
						else if ( Math.abs( aimX ) < 360 )
						{
							target.turnTo( 4 );
						}
						else if ( aimX < 0 )
						{
							target.turnTo( 3 );
						}
						else
						{
							target.turnTo( 5 );
						}
						int cx;
						int cy = cx = 0;
						// The goal point is x ±150 on the carrier's side for a hit, ±370 for a
						// miss and 0 in a shootout, with y ±2550 in the carrier's half.
						if ( willHit )
						{
							cx = ( ( target.posX > 0 ) ? 150 : -150 );
						}
						else if ( game.gameState == 8 )
						{
							cx = 0;
						}
						else
						{
							cx = ( ( target.posX > 0 ) ? 370 : -370 );
						}
						if ( game.gameState == 8 )
						{
							cx = 0;
						}
						cy = ( ( target.posY >= 0 ) ? 2550 : -2550 );
						velX = cx - target.posX;
						velY = cy - target.posY;
						// Splits the vector so no axis exceeds about 150 per frame. A carrier at
						// (500, 1500) that hits gets (-350, 1050), 7 steps, and velocity (-50,
						// 150).
						int steps = Math.max( Math.abs( velX ), Math.abs( velY ) ) / 150;
						if ( steps > 1 )
						{
							velX /= steps;
							velY /= steps;
						}
					}
				}
				target = null;
				// The puck has left the stick, so a pass asked for in the same frame has no carrier.
				throwPending = false;
			}
			if ( throwPending )
			{
				releaseX = aimX;
				releaseY = aimY;
				lastTarget = target;
				// Each pass by a throwable computer carrier raises spinBonus from 0 to 10, 20 and
				// then 35, or sets it to 30 beyond 2550. canBounce gets a 40% chance.
				if ( !target.isHumanControlled() )
				{
					if ( isTargetThrowable() )
					{
						if ( Math.abs( target.posY ) > 2550 )
						{
							spinBonus = 30;
						}
						else if ( spinBonus < 10 )
						{
							spinBonus = 10;
						}
						else if ( spinBonus < 20 )
						{
							spinBonus = 20;
						}
						else
						{
							spinBonus = 35;
						}
					}
					canBounce = ( Math.abs( game.random.nextInt() % 100 ) < 40 );
				}
				if ( target.isHumanControlled() )
				{
					game.recordStat( 1, 3 );
				}
				else
				{
					game.recordStat( 0, 3 );
				}
				throwPending = false;
				if ( target == game.selectedPlayer )
				{
					// The pass aims at where nextPlayer will be after one step at its speed, with
					// the same 150-per-axis cap as a shot.
					velX = game.nextPlayer.posX + Unit.stepDelta[0][game.nextPlayer.heading] * game.nextPlayer.speed - game.selectedPlayer.posX;
					velY = game.nextPlayer.posY + Unit.stepDelta[1][game.nextPlayer.heading] * game.nextPlayer.speed - game.selectedPlayer.posY;
					int steps = Math.max( Math.abs( velX ), Math.abs( velY ) ) / 150;
					if ( steps > 1 )
					{
						velX /= steps;
						velY /= steps;
					}
					target = null;
				}
				else if ( pendingTarget != null && target != null )
				{
					velX = pendingTarget.posX + Unit.stepDelta[0][pendingTarget.heading] * pendingTarget.speed - target.posX;
					velY = pendingTarget.posY + Unit.stepDelta[1][pendingTarget.heading] * pendingTarget.speed - target.posY;
					int steps = Math.max( Math.abs( velX ), Math.abs( velY ) ) / 150;
					if ( steps > 1 )
					{
						velX /= steps;
						velY /= steps;
					}
					target = null;
				}
			}
			if ( target != null )
			{
				// Keep the aim just ahead of the carrier in its heading; a zero step divides by zero
				try
				{
					// Dividing the step by its absolute value keeps only its sign, so a carrier
					// stepping toward -x puts aimX at posX - 100.
					aimX = target.posX + Unit.stepDelta[0][target.heading] / Math.abs( Unit.stepDelta[0][target.heading] ) * 100;
				}
				catch ( Exception e )
				{
					aimX = target.posX;
				}
				try
				{
					aimY = target.posY + Unit.stepDelta[1][target.heading] / Math.abs( Unit.stepDelta[1][target.heading] ) * 100;
				}
				catch ( Exception e )
				{
					aimY = target.posY;
				}
			}
			else
			{
				aimX += velX;
				aimY += velY;
				if ( game.isIcingOn() && target == null && lastTarget != null )
				{
					// Icing needs a release in one half and the puck past 2600 at the far end, in
					// the passer's attacking half, and is only called when both teams have the
					// same number of free units.
					if ( ( releaseY > 0 && aimY < -2600 ) || ( releaseY < 0 && aimY > 2600 ) )
					{
						if ( ( lastTarget.getSide() == 1 && aimY > 0 ) || ( lastTarget.getSide() == 0 && aimY < 0 ) )
						{
							int cnt1 = 0;
							int cnt2 = 0;
							for ( int k = 0; k < game.team1Players.length; ++k )
							{
								if ( game.team1Players[k].isFree() )
								{
									++cnt1;
								}
								if ( game.team2Players[k].isFree() )
								{
									++cnt2;
								}
							}
							if ( cnt1 == cnt2 )
							{
								game.callPenalty( 1, lastTarget );
								return;
							}
						}
					}
				}
				// Corner: when the combined overshoot beyond (1200, 2700) exceeds 300, the puck
				// steps back. A diagonal move reverses; a straight move keeps two thirds of its
				// speed and turns toward centre on the other axis, so velY 90 with aimX > 0
				// becomes velY 60 and velX -60.
				if ( Math.abs( aimX ) > 1200 && Math.abs( aimY ) > 2700 )
				{
					if ( Math.abs( aimX ) - 1200 + ( Math.abs( aimY ) - 2700 ) > 300 )
					{
						if ( velX != 0 && velY != 0 )
						{
							aimX -= velX;
							aimY -= velY;
							velX = -velX;
							velY = -velY;
						}
						else if ( velX == 0 )
						{
							aimX -= velX;
							aimY -= velY;
							velY = velY * 2 / 3;
							velX = -Math.abs( velY ) * aimX / Math.abs( aimX );
						}
						else if ( velY == 0 )
						{
							aimX -= velX;
							aimY -= velY;
							velX = velX * 2 / 3;
							velY = -Math.abs( velX ) * aimY / Math.abs( aimY );
						}
					}
				}
				else if ( Math.abs( aimX ) > 1440 )
				{
					if ( game.gameState == 8 )
					{
						game.nextShootoutRound();
					}
					// Clamps to the side board, keeping the sign of aimX; x reverses only when
					// there is no y motion, otherwise x motion stops.
					aimX = 1440 * Math.abs( aimX ) / aimX;
					if ( Math.abs( velY ) < 1 )
					{
						velX = -velX;
					}
					else
					{
						velX = 0;
					}
				}
				else if ( Math.abs( aimY ) > 2975 )
				{
					aimY = 2975 * Math.abs( aimY ) / aimY;
					if ( Math.abs( velX ) < 1 )
					{
						velY = -velY;
					}
					else
					{
						velY = 0;
					}
				}
			}
			// Friction moves each component one unit toward zero, then anything under 20 stops: 25
			// becomes 24, and 20 becomes 19 and then 0.
			if ( velX > 0 )
			{
				--velX;
			}
			if ( velY > 0 )
			{
				--velY;
			}
			if ( velX < 0 )
			{
				++velX;
			}
			if ( velY < 0 )
			{
				++velY;
			}
			if ( Math.abs( velX ) < 20 )
			{
				velX = 0;
			}
			if ( Math.abs( velY ) < 20 )
			{
				velY = 0;
			}
			if ( prevX == aimX && prevY == aimY )
			{
				moving = false;
			}
			else
			{
				idleFrames = ( ( idleFrames < 0 ) ? ( idleFrames + 1 ) : 0 );
				moving = true;
			}
			// Goal mouth: free puck between 2550 and 2775 deep and within 360 of centre.
			if ( Math.abs( aimY ) > 2550 && Math.abs( aimY ) < 2775 && Math.abs( aimX ) < 360 && target == null )
			{
				// Scores only when the puck crossed the line this frame and the shot was a hit;
				// the puck is parked at ±2700.
				if ( Math.abs( prevY ) <= 2550 && willHit )
				{
					velX = 0;
					velY = 0;
					aimY = 2700 * Math.abs( aimY ) / aimY;
					game.scoreGoal( aimY > 0 );
				}
				else
				{
					aimX -= velX;
					aimY -= velY;
					velX = -velX;
					velY = -velY;
					if ( velX != 0 || velY != 0 )
					{
						// A missed shot reflects with a random skew: yv is 1..7, so yv 3 turns
						// (100, 100) into (130, 70).
						int yv = Math.abs( game.random.nextInt() % 7 ) + 1;
						velX = velX * ( 10 + yv ) / 10;
						velY = velY * ( 10 - yv ) / 10;
					}
				}
			}
			// Stored after the goal test, which compares against the position before this frame.
			prevX = aimX;
			prevY = aimY;
			// The human meter climbs 5 per frame, 10 above 50 and 15 above 75, then reverses at
			// 100 and restarts upward at 0; from 70 it goes to 85, 100, and back to 85.
			if ( target != null && target.isHumanControlled() && ( ( target.getSide() == 1 && target.posY > 0 ) || ( target.getSide() == 0 && target.posY < 0 ) ) && Math.abs( target.posY ) > 500 && Math.abs( target.posY ) < 2550 )
			{
				power += 5 * powerStep;
				if ( power > 50 )
				{
					power += 5 * powerStep;
				}
				if ( power > 75 )
				{
					power += 5 * powerStep;
				}
				if ( power >= 100 )
				{
					powerStep = -1;
				}
				else if ( power < 0 )
				{
					power = 0;
					powerStep = 1;
				}
			}
		}
		catch ( Exception ex )
		{}
	}
}

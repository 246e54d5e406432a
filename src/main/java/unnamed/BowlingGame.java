/*
 * Runs one bowling match as a state machine. update() advances the current state once per frame in
 * physics sub-steps, processState() sets up each state when it is entered, and paint() draws
 * either the behind-the-ball view or the top-down pin view, then the score HUD and any message
 * panel. Transitions are requested by writing nextState, and update() and handleCheat() then call
 * reset(). setupGame() (state 13) builds the players, scorecards, pin lane and worldBodies array,
 * and the later states read all of these. The ball, the pins, two walls and two gutter planes
 * share one physics world, and static fields hold the lane geometry and the dialog queues.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BowlingGame extends GameObject {
   // Lane boundary planes, each given as a point and a normal
   private static int[] gutterRightPoint;
   private static int[] gutterLeftPoint;
   private static int[] gutterRightNormal;
   private static int[] gutterLeftNormal;
   /**
    * Set once in the constructor. The gutter planes sit at x = ±21848 with normals pointing away
    * from the lane centre. The wall planes sit further out at x = ±29630 with normals pointing
    * back toward the centre.
    */
   private static int[] wallRightPoint;
   private static int[] wallLeftPoint;
   private static int[] wallRightNormal;
   private static int[] wallLeftNormal;
   /**
    * Static, so it is shared by every instance. It is set true in processState(4) and
    * processState(14), and cleared when the human moves or confirms the ball, when the roll is
    * scored and when a turn ends. It is passed to the current player's advance() each frame, and
    * in state 14 a false value with an inactive player ends the turn.
    */
   private static boolean ballInPlay;
   /**
    * Two threshold rows for lookupSpeedFactor(): row 0 holds the x cutoffs and row 1 the y
    * cutoffs. A value that has reached k thresholds of a row gets index k, so each axis yields 0,
    * 1 or 2.
    */
   private static int[][] lookupTableRanges;
   /**
    * A 3×3 table of fixed-point factors built with Engine.parseFixed and indexed by
    * lookupSpeedFactor(); the centre entry, for example, is parseFixed("0.1").
    */
   private static int[][] speedFactorTable;

   /**
    * These static vectors are recreated in setupGame() and nulled in clearReferences(). When the
    * match ends, dialogImages is read in pairs through dialogIndex, and its even-position Integers
    * are resource numbers passed to resourceName().
    */
   public static Vector dialogImages;
   public static Vector labelList;
   public static Vector dialogTexts;
   /**
    * Stack of pending popups, pushed as pairs: an Integer resource number, then a char[] title.
    * update() pops the top pair first, so the last pair added is shown first.
    */
   public static Vector popupQueue;

   public static int dialogIndex;

   /**
    * Number of players that setupGame() creates. It also bounds the turn rotation in
    * processState(12) and the saved next player in saveProgress().
    */
   public static int playerCount = 1;
   /**
    * When true, a game resumes from saved scorecards, progress is saved after every roll, and the
    * final result is compared against player 1's card.
    */
   public static boolean versusComputer;

   /**
    * Incremented when player 1's final total is below player 0's. Award and cup checks compare it
    * with 3, 4 or 5.
    */
   public static int gamesWon;

   /**
    * Set when a computer throw is fast-forwarded in update(), and cleared at the start of each
    * throw in processState(4).
    */
   public static boolean releaseLatched;
   /**
    * Set when a demo-mode game reaches its end and is sent to the end dialog (state 9).
    */
   public static boolean gameOverFlag;
   /**
    * Outcome code of the last roll, set by processState(5): 0 for ten pins at once, 5 for ten pins
    * when the streak counter is a multiple of 3, 1 for a spare, 2 for zero pins in the gutter, 3
    * for zero pins otherwise, and 4 for any other count. -1 means no result is pending.
    */
   private int rollResult;

   /**
    * Direction of the touch-mode sweep in state 8: 0 moves the meter down toward meterMin and 1
    * moves it up toward meterMax. Its default of 0 makes the first sweep go down.
    */
   private int sweepDirection;
   /**
    * Milliseconds accumulated toward the next touch-mode sweep step, which fires every 40 ms.
    */
   private int sweepTimer;
   private long lastFrameTime = 0;
   /**
    * Milliseconds of simulated time since the last state change. processState() zeroes it, each
    * sub-step adds its frame length, and the settle checks pull it back to 500. paint() also reads
    * bit 256 of it to blink the arrows.
    */
   private long elapsedTicks;
   /**
    * Remainder below 5 ms carried between frames, so that fractional physics steps are not lost.
    */
   private int leftoverMillis;
   /**
    * Replay passes done in state 15. The replay stops once this reaches 5 or key 14 is pressed.
    */
   private int replayCount;
   /**
    * 0 selects the behind-the-ball view and 1 the top-down view. State 10 switches to 1 when the
    * ball reaches the pins, and the result or replay exit switches back to 0.
    */
   private int viewMode;

   /**
    * Shared by two meters. The direction meter (state 8) runs over -256..256 and the power meter
    * (state 7) over 219730..384526; processState() sets the limits for each.
    */
   private int meterValue;
   private int meterMax;
   private int meterMin;
   /**
    * Signed speed of the power meter. It flips sign at each end of the range.
    */
   private int meterSpeed;

   private GameObject powerMeterSource;
   private GameObject powerMeterSprite;
   private GameObject arrowSource;
   private GameObject arrowSprite;
   /**
    * Release parameters read by processState(10). processState(4) loads them with the sentinels
    * -1, 512 and 196608, so that syncBallToPlayer() can tell which ones still need the computer
    * player's values.
    */
   private int releasePower;
   private int releaseDirection;
   private int releaseSpin;
   /**
    * Before a roll, this holds the pins already down in the rack. processState(5) replaces it with
    * the pins this roll knocked down by subtracting the old value from the current count.
    */
   private int pinsKnockedThisRow;
   private PinBall activeBall;
   private boolean spinAdjusted;
   private GameObject lane;
   /**
    * Point the ball is launched toward, built in processState(10) from releaseDirection at a fixed
    * lane y of 164147.
    */
   private int[] releaseTarget;
   /**
    * Every body in the physics world, laid out by setupGame(): the lane's pins first, then the
    * ball, the right and left walls, and the right and left gutters.
    */
   private PinBall[] worldBodies;
   private GameObject physicsWorld;
   /**
    * Pixel layout of the top-down view, computed once in the constructor from the screen width.
    */
   private int laneWidth;
   private int laneX;
   private int headPinY;
   private int stripeWidth;
   private int gutterX;
   private int gutterWidth;
   /**
    * Fixed-point factors that turn lane coordinates into pixels for the top-down view.
    */
   private int laneScaleX;
   private int laneScaleY;
   /**
    * While true, update() only runs the panel timer and its key handling, so the match is frozen.
    */
   private boolean messageActive;
   private char[] messageTitle;
   private char[][] messageLines;
   private int panelFillColor = 3234163;
   private int panelBorderColor = 5880818;
   private Image messageImage;
   /**
    * Milliseconds of delta accumulated while the panel is up.
    */
   private int messageTimer;

   private long aimHoldStart = -1;     // track when the cursor started holding still for AI
   private boolean cheatEnabled;
   public boolean disposed;
   public int currentPlayer;
   public boolean matchWon;
   public GameObject[] players;
   public GameObject[] frameScorecards;
   /**
    * The value returned by the scorecard's rollBall() in processState(5). State 11 sets it true at
    * the start of a turn.
    */
   public boolean turnContinues;
   /**
    * In states 8 and 7, a set flag steps back one state (8 to 6, 7 to 8) and is then cleared;
    * processState(7) and processState(8) also clear it.
    */
   public boolean backRequested;
   public int simulatedKeyCode;

   @Override
   public final void update(int delta) {
      if(this.state != 9) {
         // While a message panel is up, only the panel timer and key 14 are handled. The method
         // returns before any simulation and before reset().
         if(this.messageActive) {
            this.messageTimer += delta;
            // After 100000 ms of accumulated delta, the panel colours are set back to their
            // starting values.
            if(this.messageTimer >= 100000) {
               this.messageTimer = 0;
               this.panelFillColor = 3234163;
               this.panelBorderColor = 5880818;
            }

            // Key 14 replaces the panel with the next queued popup if there is one, and otherwise
            // closes it. The popped resource is combined with the bytes from getBytes(26) by
            // PinBall.embedChunk, and then Image.createImage decodes it.
            if(this.engine.isKeyLatched(14)) {
               if(popupQueue.size() > 0) {
                  byte[] imageData = PinBall.embedChunk(this.engine.getBytes(26), Engine.readResource(resourceName(((Integer)popupQueue.elementAt(popupQueue.size() - 2)).intValue())));
                  this.showMessage((char[])popupQueue.elementAt(popupQueue.size() - 1), this.engine.lookupText(153, this.engine.getStrings(), 0), Image.createImage(imageData, 0, imageData.length));
                  popupQueue.removeElementAt(popupQueue.size() - 1);
                  popupQueue.removeElementAt(popupQueue.size() - 1);
                  return;
               }

               this.messageActive = false;
               return;
            }

            return;
         }

         simulation: {
            // the computer's throw is skipped by simulating it to the end
            if(this.state != 14 && this.players[this.currentPlayer].kind == 1 && this.engine.isKeyLatched(14)) {
               releaseLatched = true;

               // This runs only while no score is pending (neither state 5 nor a queued 5). If the
               // computer hasn't locked its aim, a new aim is drawn and folded back inside ±17377.
               // A value above 17377 becomes 34754 minus itself, so 18000 turns into 16754, and a
               // value below -17377 is mirrored the same way.
               if(this.state != 5 && this.nextState != 5 && this.players[this.currentPlayer].kind != 0) {
                  if(!this.players[this.currentPlayer].locked) {
                     this.players[this.currentPlayer].aim(this.lane.nextRandom(), this.lane.physicsBodies);
                     if(this.players[this.currentPlayer].aimValue <= 17377) {
                        if(this.players[this.currentPlayer].aimValue < -17377) {
                           this.players[this.currentPlayer].aimValue = -34754 - this.players[this.currentPlayer].aimValue;
                        }
                     } else {
                        this.players[this.currentPlayer].aimValue = 34754 - this.players[this.currentPlayer].aimValue;
                     }
                  }

                  // Release values still at their sentinels are filled from the computer player.
                  // If the ball is still in state 0 or 1, processState(10) is called directly to
                  // set the launch velocity, and the ball is reset into state 2.
                  this.syncBallToPlayer();
                  if(this.activeBall.state == 0 || this.activeBall.state == 1) {
                     this.processState(10);
                     this.activeBall.nextState = -1;
                     this.activeBall.nextState = 2;
                     this.activeBall.reset();
                  }

                  // The ball advances in coarse fixed steps until it reaches state 3 or 4 or
                  // enters the gutter. No pins move in this phase.
                  int rollStep = Engine.fixedMul(50 << 12, 4);
                  while(this.activeBall.state != 3 && this.activeBall.state != 4 && !this.activeBall.inGutter) {
                     this.activeBall.update(rollStep);
                  }

                  this.nextState = -1;
                  // If the ball is in the gutter and every pin is in state 0 or 4, the roll is scored at
                  // once through state 5 and the pin physics is skipped.
                  if(this.activeBall.inGutter) {
                     int allDown = 1;

                     for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                        if(this.lane.physicsBodies[pin].state != 0 && this.lane.physicsBodies[pin].state != 4) {
                           allDown = 0;
                           break;
                        }
                     }

                     if(allDown != 0) {
                        this.activeBall.nextState = 4;
                        this.nextState = 5;
                        break simulation;
                     }
                  }

                  // From here the ball and pins advance in 5 ms steps. simulatedMs counts the
                  // simulated time that the settle rules below test.
                  int running = 1;
                  int simulatedMs = 0;
                  int physicsStep = Engine.fixedMul(5 << 12, 4);

                  while(running != 0) {
                     simulatedMs += 5;
                     this.activeBall.update(physicsStep);
                     // Pins keep being stepped while the ball moves faster than 40960 (10.0 in
                     // 20.12 fixed point), or while it sits in state 4 for up to 1500 simulated
                     // ms, unless it is in the gutter.
                     if((this.activeBall.state == 3 && lengthSquared(this.activeBall.velocity) > 40960 || this.activeBall.state == 4 && simulatedMs < 1500) && !this.activeBall.inGutter) {
                        for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                           this.lane.physicsBodies[pin].step(5);
                        }

                        this.physicsWorld.applyStep(physicsStep);
                        // A ball in state 3 with y below 604062 is switched to state 4.
                        if(this.activeBall.state == 3 && this.activeBall.position[1] < 604062) {
                           this.activeBall.nextState = 4;
                           this.activeBall.reset();
                        }
                        continue;
                     }

                     // Settle check. Any pin in state 5 or 2 keeps the loop running and pulls
                     // simulatedMs back to 500. A pin in state 1 keeps it running only while the
                     // ball is in the gutter and no more than 1500 ms have passed.
                     running = 0;

                     for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                        this.lane.physicsBodies[pin].step(5);
                        if(this.lane.physicsBodies[pin].state != 5 && this.lane.physicsBodies[pin].state != 2) {
                           if(this.activeBall.inGutter && simulatedMs <= 1500 && this.lane.physicsBodies[pin].state == 1) {
                              running = 1;
                           }
                        } else {
                           running = 1;
                           simulatedMs = Math.min(simulatedMs, 500);
                        }
                     }

                     // When nothing keeps the loop alive, each pin is finalised with
                     // updateAfterRelease(false) and scoring (state 5) is requested. The loop then
                     // exits because running is 0.
                     if(running == 0) {
                        for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                           this.lane.physicsBodies[pin].updateAfterRelease(false);
                        }

                        this.nextState = 5;
                        continue;
                     }

                     this.physicsWorld.applyStep(physicsStep);
                  }
               }
            }
         }

         // Frame length in ms. It is a constant 50 while in state 10 with the ball still in state
         // 2, and otherwise the real time since the last frame. The first frame measures 0, and
         // gaps over 1500 ms count as 0. On the fixed-50 path timeNow stays 0, so the following
         // frame restarts its timing.
         long timeNow = 0L;
         int frameMs;
         if(this.state == 10 && this.activeBall.state == 2) {
            frameMs = 50;
         } else {
            if(this.lastFrameTime == 0L) {
               this.lastFrameTime = System.currentTimeMillis();
            }
            timeNow = System.currentTimeMillis();
            frameMs = (int)(timeNow - this.lastFrameTime);
            if(frameMs > 1500) {
               frameMs = 0;
            }
         }

         int steps = 1;
         this.players[this.currentPlayer].advance(frameMs, ballInPlay);

         // while the ball rolls, physics runs in fixed 5 ms steps
         if(this.activeBall.state == 3 || (this.state == 10 || this.state == 15) && this.activeBall.state == 4) {
            steps = (frameMs >> 1) / 5;
            this.leftoverMillis += frameMs % 5;
            if(this.leftoverMillis >= 5) {
               ++steps;
               this.leftoverMillis -= 5;
            }

            frameMs = 5;
         }

         // stepTime is the sub-step length passed through Engine.fixedMul for update(),
         // applyStep() and the power meter. The switch runs once per sub-step, and setting steps
         // to 0 ends the loop after the current pass.
         int stepTime = Engine.fixedMul(frameMs << 12, 4);
         while(true) {
            int remaining = steps;
            steps = remaining - 1;
            if(remaining <= 0) {
               break;
            }

            this.elapsedTicks += frameMs;
            switch(this.state) {
            // While state 0 is current, the current scorecard's kind counter is held at 0.
            case 0:
               this.frameScorecards[this.currentPlayer].kind = 0;
               break;
            // Ball placement before aiming. For a human, each latch of key 17 or 18 sets a
            // sideways speed of 14389 to the left or right and clears ballInPlay and canThrow, and
            // releasing the key stops the ball. Key 14 fixes the position and moves to the
            // direction meter (state 8).
            case 6:
               this.activeBall.update(stepTime);
               if(this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(17)) {
                  ballInPlay = false;
                  this.players[this.currentPlayer].canThrow = false;
                  this.activeBall.velocity[0] = -14389;
               } else if(this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(18)) {
                  ballInPlay = false;
                  this.players[this.currentPlayer].canThrow = false;
                  this.activeBall.velocity[0] = 14389;
               }

               if(this.players[this.currentPlayer].kind == 0 && (this.engine.isKeyReleased(17) || this.engine.isKeyReleased(18))) {
                  this.activeBall.velocity[0] = 0;
               }

               if(this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(14)) {
                  ballInPlay = false;
                  this.players[this.currentPlayer].canThrow = false;
                  this.activeBall.velocity[0] = 0;
                  this.nextState = 8;
                  if(shotCopy) {
                     stats[2] = this.activeBall.position[0];
                  }
               } else if(this.players[this.currentPlayer].kind == 1 && !this.engine.isKeyLatched(14) && (this.activeBall.position[0] != this.players[this.currentPlayer].aimValue && (this.activeBall.position[0] < this.players[this.currentPlayer].aimValue && this.activeBall.velocity[0] == -14389 || this.activeBall.position[0] > this.players[this.currentPlayer].aimValue && this.activeBall.velocity[0] == 14389) || this.activeBall.position[0] == this.players[this.currentPlayer].aimValue)) {
                  this.activeBall.position[0] = this.players[this.currentPlayer].aimValue;
                  this.activeBall.velocity[0] = 0;
                  // When a ready computer player's ball rests on its target, the first frame
                  // stores aimHoldStart. The release (state 10) comes only after more than 1000
                  // ms, and the timer is then cleared for the next throw.
                  if(this.players[this.currentPlayer].kind == 1 && this.players[this.currentPlayer].isReady()) {
                     int holdDone;
                     if(this.aimHoldStart != -1L) {
                        if(System.currentTimeMillis() - this.aimHoldStart > 1000L) {
                           this.aimHoldStart = -1L;
                           holdDone = 1;
                        } else {
                           holdDone = 0;
                        }
                     } else {
                        this.aimHoldStart = System.currentTimeMillis();
                        holdDone = 0;
                     }

                     if(holdDone != 0) {
                        this.nextState = 10;                       // ⬅️ Released the ball
                     }
                  }
               }
               break;
            // Power meter. A human locks the meter value as power with key 14 and launches with no
            // spin. The computer launches with its own power and spin once the meter has climbed
            // to its throwPower. With Engine.skipAiming set, power is fixed at 302128, the
            // midpoint of 219730..384526.
            case 7:
               if(!Engine.skipAiming) {
                  if(this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(14)) {
                     this.releasePower = this.meterValue;
                     this.releaseSpin = 0;
                     this.nextState = 10;
                     if(shotCopy) {
                        stats[4] = this.releasePower;
                     }
                  } else if(this.players[this.currentPlayer].kind == 1 && this.players[this.currentPlayer].throwPower <= this.meterValue && !this.engine.isKeyLatched(14)) {
                     this.releasePower = this.players[this.currentPlayer].throwPower;
                     this.releaseSpin = this.players[this.currentPlayer].throwSpin;
                     this.nextState = 10;
                  } else if(!this.backRequested) {
                     // The power meter moves back and forth between meterMin and
                     // meterMax. It reverses direction at each end after being clamped
                     // there.
                     this.meterValue = Engine.fixedMul(this.meterSpeed, stepTime) + this.meterValue;
                     if(this.meterValue > this.meterMin) {
                        if(this.meterMax <= this.meterValue) {
                           this.meterValue = this.meterMax;
                           this.meterSpeed = -this.meterSpeed;
                        }
                     } else {
                        this.meterValue = this.meterMin;
                        this.meterSpeed = -this.meterSpeed;
                     }

                     // The sprite frame is 10 × the meter's fraction of its range, and 164796
                     // equals meterMax - meterMin (384526 - 219730). Frames therefore run from 0
                     // at the bottom to 10 at the top; the midpoint 302128 gives frame 5.
                     int frame = Engine.fixedMul(10 << 12, Engine.fixedDivide(this.meterValue - this.meterMin, 164796)) >> 12;
                     this.powerMeterSprite.setFrame(frame);
                  } else {
                     this.backRequested = false;
                     this.nextState = 8;
                  }
               } else {
                  this.releasePower = 302128;
                  this.releaseSpin = 0;
                  this.nextState = 10;
               }
               break;
            // Direction meter over -256..256. Key 14 locks the value as releaseDirection and moves
            // on to the power meter (state 7). With skipAiming set, the direction is 0.
            case 8:
               if(!Engine.skipAiming) {
                  if(this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(14)) {
                     this.releaseDirection = this.meterValue;
                     this.nextState = 7;
                     if(shotCopy) {
                        stats[0] = this.releaseDirection;
                     }
                  } else if(!this.backRequested) {
                     // In touch mode the meter sweeps by 20 every 40 ms and reverses at each limit
                     // after being clamped there.
                     if(Engine.touchMode) {
                        this.sweepTimer += frameMs;
                        if(this.sweepTimer >= 40) {
                           this.sweepTimer = 0;
                           if(this.sweepDirection != 0) {
                              if(this.sweepDirection == 1) {
                                 this.meterValue += 20;
                                 if(this.meterMax <= this.meterValue) {
                                    this.meterValue = this.meterMax;
                                    this.sweepDirection = 0;
                                 }
                              }
                           } else {
                              this.meterValue -= 20;
                              if(this.meterValue <= this.meterMin) {
                                 this.meterValue = this.meterMin;
                                 this.sweepDirection = 1;
                              }
                           }
                        }
                     }

                     if(!Engine.touchMode && this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(17)) {
                        this.meterValue -= 20;
                        if(this.meterValue <= this.meterMin) {
                           this.meterValue = this.meterMin;
                        }
                     } else if(!Engine.touchMode && this.players[this.currentPlayer].kind == 0 && this.engine.isKeyLatched(18)) {
                        this.meterValue += 20;
                        if(this.meterMax <= this.meterValue) {
                           this.meterValue = this.meterMax;
                        }
                     } else if(this.players[this.currentPlayer].kind == 1 && !this.engine.isKeyLatched(14)) {
                        if(this.players[this.currentPlayer].state <= this.meterValue) {
                           if(this.players[this.currentPlayer].state < this.meterValue) {
                              this.meterValue -= 20;
                              if(this.meterValue < this.players[this.currentPlayer].state) {
                                 this.meterValue = this.players[this.currentPlayer].state;
                              }
                           }
                        } else {
                           this.meterValue += 20;
                           if(this.meterValue > this.players[this.currentPlayer].state) {
                              this.meterValue = this.players[this.currentPlayer].state;
                           }
                        }

                        if(this.meterValue == this.players[this.currentPlayer].state) {
                           this.releaseDirection = this.meterValue;
                           this.nextState = 7;
                        }
                     }
                  } else {
                     this.backRequested = false;
                     this.nextState = 6;
                  }
               } else {
                  this.releaseDirection = 0;
                  this.nextState = 7;
               }
               break;
            // Ball in flight. Three branches end the sub-step early: the switch to the top-down
            // view, spin steering while the ball is in state 2, and plain physics while the ball
            // is still moving.
            case 10:
               this.activeBall.update(stepTime);
               // Switching to the top-down view (viewMode 1) when the ball reaches the pins resets
               // the timing counters. The standing pins are recorded at that moment.
               if(this.activeBall.state == 3 && this.viewMode == 0) {
                  for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                     this.lane.physicsBodies[pin].step(frameMs);
                  }

                  this.engine.getImage(13);
                  this.viewMode = 1;
                  this.elapsedTicks = 0L;
                  this.leftoverMillis = 0;
                  GameObject pinLane = this.lane;
                  for(int pin = 0; pin < pinLane.physicsBodies.length; pin++) {
                     pinLane.settled[pin] = pinLane.physicsBodies[pin].state == 0 || pinLane.physicsBodies[pin].state == 5;
                  }
                  if(shotCopy) {
                     stats[6] = this.activeBall.spin;
                  }
                  continue;
               }

               // A human adds or removes 16384 of spin per key latch, clamped to ±98304 (six
               // steps), except while in the gutter. The arrow shows side and step: spin 32768
               // plays sequence 1 at frame 32768/16384 - 1 = 1. Anything strictly between ±16384
               // plays the neutral sequence 0.
               if(this.activeBall.state == 2 && this.viewMode == 0) {
                  if(this.players[this.currentPlayer].kind == 0) {
                     if(this.engine.isKeyLatched(17) && !this.activeBall.inGutter) {
                        this.spinAdjusted = true;
                        this.activeBall.spin -= 16384;
                        if(this.activeBall.spin < -98304) {
                           this.activeBall.spin = -98304;
                        }
                     } else if(this.engine.isKeyLatched(18) && !this.activeBall.inGutter) {
                        this.spinAdjusted = true;
                        this.activeBall.spin += 16384;
                        if(this.activeBall.spin > 98304) {
                           this.activeBall.spin = 98304;
                        }
                     }

                     if(this.activeBall.spin < 16384) {
                        if(this.activeBall.spin <= -16384) {
                           this.arrowSprite.playSequence(2, 1, (Engine.fixedDivide(-this.activeBall.spin, 16384) >> 12) - 1, true);
                        } else {
                           this.arrowSprite.playSequence(0, 1, 0, true);
                        }
                     } else {
                        this.arrowSprite.playSequence(1, 1, (Engine.fixedDivide(this.activeBall.spin, 16384) >> 12) - 1, true);
                     }
                  }
                  continue;
               }

               // Physics continues while the ball, not yet in state 4, has a squared speed above
               // 40960, or while at most 1500 ms have passed since the view switch and the ball is
               // out of the gutter. Pins and the world are stepped only once the ball is in state
               // 3 or 4.
               if(this.activeBall.state != 4 && lengthSquared(this.activeBall.velocity) > 40960 || 1500 >= this.elapsedTicks && !this.activeBall.inGutter) {
                  if(this.activeBall.state != 3 && this.activeBall.state != 4) {
                     continue;
                  }

                  for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                     this.lane.physicsBodies[pin].step(frameMs);
                  }

                  this.physicsWorld.applyStep(stepTime);
                  if(this.activeBall.state == 3 && this.activeBall.position[1] < 604062) {
                     this.activeBall.nextState = 4;
                     this.activeBall.reset();
                  }
                  continue;
               }

               // Same settle rule as the fast-forward path. Pins in state 5 or 2 keep the roll
               // open and pull elapsedTicks back to 500. State-1 pins count only for a gutter ball
               // within 1500 ms.
               int allSettled = 1;

               for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                  this.lane.physicsBodies[pin].step(frameMs);
                  if(this.lane.physicsBodies[pin].state != 5 && this.lane.physicsBodies[pin].state != 2) {
                     if(this.activeBall.inGutter && this.elapsedTicks <= 1500 && this.lane.physicsBodies[pin].state == 1) {
                        allSettled = 0;
                     }
                  } else {
                     allSettled = 0;
                     this.elapsedTicks = Math.min(this.elapsedTicks, 500);
                  }
               }

               if(allSettled != 0) {
                  for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                     this.lane.physicsBodies[pin].updateAfterRelease(false);
                  }

                  // steps = 0 drops the remaining sub-steps of this frame once scoring is
                  // requested.
                  this.nextState = 5;
                  steps = 0;
                  continue;
               }

               this.physicsWorld.applyStep(stepTime);
               break;
            // Result screen. It advances on key 14, at once for result 4 (which shows no banner),
            // or after 3000 ms for the computer. Resetting rollResult to -1 keeps it from
            // advancing twice.
            case 14:
               if(this.rollResult != -1 && (this.engine.isKeyLatched(14) || this.rollResult == 4 || this.players[this.currentPlayer].kind == 1 && this.elapsedTicks > 3000)) {
                  if(this.rollResult != 4) {
                     // After ten pins in one roll, or when the roll just recorded is the frame's
                     // second (rollIndex - 1 == 1) and makes ten with the first, the count is
                     // zeroed. The next roll is then measured from no pins down.
                     if(this.pinsKnockedThisRow == 10 || this.frameScorecards[this.currentPlayer].rollIndex - 1 == 1 && this.frameScorecards[this.currentPlayer].getRoll(this.frameScorecards[this.currentPlayer].frameIndex, 0) + this.pinsKnockedThisRow == 10) {
                        this.pinsKnockedThisRow = 0;
                     }

                     // At most one queued popup is opened here. Later ones open one by one as each
                     // panel is closed with key 14.
                     if(popupQueue.size() > 0) {
                        byte[] imageData = PinBall.embedChunk(this.engine.getBytes(26), Engine.readResource(resourceName(((Integer)popupQueue.elementAt(popupQueue.size() - 2)).intValue())));
                        this.showMessage((char[])popupQueue.elementAt(popupQueue.size() - 1), this.engine.lookupText(153, this.engine.getStrings(), 0), Image.createImage(imageData, 0, imageData.length));
                        popupQueue.removeElementAt(popupQueue.size() - 1);
                        popupQueue.removeElementAt(popupQueue.size() - 1);
                     }
                  }

                  // A continuing turn goes straight to the next throw (state 4). Otherwise
                  // ballInPlay is cleared, so the check below moves on once the player is no
                  // longer active.
                  if(this.turnContinues) {
                     this.nextState = 4;
                     this.activeBall.saveProgress();
                  } else {
                     ballInPlay = false;
                  }

                  steps = 0;
                  this.players[this.currentPlayer].setSprite((GameObject)null);
                  this.rollResult = -1;
               }

               // End of turn: the ball is saved, the player's step() gets 0, and state 3 advances
               // the frame.
               if(!ballInPlay && !this.players[this.currentPlayer].isActive()) {
                  this.activeBall.saveProgress();
                  this.players[this.currentPlayer].step(0);
                  this.nextState = 3;
                  steps = 0;
               }
               break;
            // Replay of a full knockdown in the top-down view. Ball and pins are stepped every
            // sub-step, whether or not the world is.
            case 15:
               this.activeBall.update(stepTime);

               for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                  this.lane.physicsBodies[pin].step(frameMs);
               }

               // The replay runs until key 14 is pressed or five passes are done. While the
               // state-10 motion rule holds, only the world is stepped. When the pins settle,
               // updateAfterRelease(true) is applied, replayCount rises, and state 15 is entered
               // again, which resets the bodies for another pass.
               if(!this.engine.isKeyLatched(14) && this.replayCount < 5) {
                  if(this.activeBall.state != 4 && lengthSquared(this.activeBall.velocity) > 40960 || 1500 >= this.elapsedTicks && !this.activeBall.inGutter) {
                     if(this.activeBall.state != 3 && this.activeBall.state != 4) {
                        continue;
                     }

                     this.physicsWorld.applyStep(stepTime);
                     // inReplay is kept true for as long as the replay runs. paint() reads it to
                     // show the replay caption.
                     this.activeBall.inReplay = true;
                     continue;
                  }

                  int replayDone = 1;

                  for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                     if(this.lane.physicsBodies[pin].state != 5 && this.lane.physicsBodies[pin].state != 2) {
                        if(this.activeBall.inGutter && this.elapsedTicks <= 1500 && this.lane.physicsBodies[pin].state == 1) {
                           replayDone = 0;
                        }
                     } else {
                        this.elapsedTicks = Math.min(this.elapsedTicks, 500);
                        replayDone = 0;
                     }
                  }

                  if(replayDone != 0) {
                     for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                        this.lane.physicsBodies[pin].updateAfterRelease(true);
                     }

                     steps = 0;
                     this.replayCount++;
                     this.nextState = 15;
                     continue;
                  }

                  this.physicsWorld.applyStep(stepTime);
                  continue;
               }

               // Leaving the replay: the caption is turned off, the lane is saved, the view goes
               // back to behind-the-ball, the ball is parked in state 4, and the result screen
               // (state 14) follows. Zeroing replayCount gives the next replay five passes.
               this.activeBall.inReplay = false;
               this.lane.saveProgress();
               this.viewMode = 0;
               this.activeBall.nextState = 4;
               this.activeBall.reset();
               steps = 0;
               this.nextState = 14;
               this.replayCount = 0;
               break;
            default:
               break;
            }
         }

         this.lastFrameTime = timeNow;
      } else if(this.engine.isKeyLatched(14)) {
         this.engine.replaceTop(3);
         return;
      }

      this.reset();
   }

   /**
    * Builds the shared lane geometry on first use, and derives the top-down layout from the screen
    * width.
    */
   public BowlingGame(Engine engine) {
      // The static planes and tables are built only while wallRightPoint is null, so later
      // instances reuse them.
      if(wallRightPoint == null) {
         gutterRightPoint = new int[]{21848, 656589, 0};
         gutterLeftPoint = new int[]{-21848, 656589, 0};
         gutterRightNormal = new int[]{1 << 12, 0, 0};
         gutterLeftNormal = new int[]{-1 << 12, 0, 0};
         wallRightPoint = new int[]{29630, 656589, 0};
         wallLeftPoint = new int[]{-29630, 656589, 0};
         wallRightNormal = new int[]{-1 << 12, 0, 0};
         wallLeftNormal = new int[]{1 << 12, 0, 0};
         // These are the x and y thresholds that pick a row and column in speedFactorTable. The
         // y cutoff is 95% of the lane length 656589.
         lookupTableRanges = new int[][]{{-14066, 14066}, {328294, Engine.fixedMul(656589, Engine.parseFixed("0.95"))}};
         speedFactorTable = new int[][]{{Engine.parseFixed("0.25"), Engine.parseFixed("0.5"), Engine.parseFixed("2.0")}, {Engine.parseFixed("0.1"), Engine.parseFixed("0.1"), Engine.parseFixed("2.0")},
               {Engine.parseFixed("0.25"), Engine.parseFixed("0.5"), Engine.parseFixed("2.0")}};
      }

      // Starting at 1 means a replay that comes before any reset in state 15 runs four passes, not
      // five.
      this.replayCount = 1;
      this.engine = engine;
      // Seven two-element points, and pathLast indexes the last one, 6.
      pathPoints = new int[7][];
      for(int point = 0; point < pathPoints.length; point++) {
         pathPoints[point] = new int[2];
      }

      pathLast = pathPoints.length - 1;
      // Each measure is a fixed fraction of the screen width in 12-bit fixed point: laneWidth
      // 2884/4096 (about 0.70), laneX 628/4096, gutterX 160/4096, stripeWidth 192/4096. On a
      // 240-pixel screen this gives laneWidth about 168, laneX 36 and gutterX 9, so gutterWidth is
      // 27.
      int xScale = this.engine.getWidth() << 12;
      int yScale = this.engine.getWidth() << 12;
      this.laneWidth = Engine.fixedMul(xScale, 2884) >> 12;
      this.laneX = Engine.fixedMul(xScale, 628) >> 12;
      this.headPinY = Engine.fixedMul(yScale, 2513) >> 12;
      this.stripeWidth = Engine.fixedMul(this.engine.getWidth() << 12, 192) >> 12;
      this.gutterX = Engine.fixedMul(xScale, 160) >> 12;
      this.gutterWidth = this.laneX - this.gutterX;
      // laneScaleX turns lane x units into pixels. 43696 is the full width between the
      // gutters, 2 × 21848.
      this.laneScaleX = Engine.fixedDivide(this.laneWidth << 12, 43696);
      this.laneScaleY = Engine.fixedDivide(Engine.fixedMul(this.laneWidth << 12, Engine.fixedSin(2144)), 35569);
   }

   /**
    * Grants awards from player 0's scorecard, then writes the resume data: the next player, the
    * pin layout and every scorecard.
    */
   public final void saveProgress() {
      GameObject card = this.frameScorecards[0];
      // Award 3 needs the card's streak counter at exactly 1 and award 5 its state at 1; one call
      // grants at most one of the two.
      if(!this.engine.hasAward(3) && card.aimValue == 1) {
         this.engine.setAward(3, true);
      } else if(!this.engine.hasAward(5) && card.state == 1) {
         this.engine.setAward(5, true);
      }

      if(!this.engine.hasAward(4) && this.spinAdjusted && card.aimValue >= 1) {
         this.engine.setAward(4, true);
      }

      if(card.perfectStreak && !this.engine.hasAward(10)) {
         this.engine.setAward(10, true);
      } else if(card.canThrow && !this.engine.hasAward(11)) {
         this.engine.setAward(11, true);
      }

      // With a kind counter of at least 5, awards 13, 17 and 18 depend on opponent and cup level.
      // Award 13 takes priority; award 17 needs opponent 6 or 11 and a count of at least 7.
      if(card.kind >= 5) {
         if(this.engine.getOpponentId() == 0 && this.engine.getCupLevel() == 0 && !this.engine.hasAward(13)) {
            this.engine.setAward(13, true);
         } else if(this.engine.getOpponentId() != 6 && this.engine.getOpponentId() != 11 || card.kind < 7 || this.engine.hasAward(17)) {
            if(this.engine.getOpponentId() == 10 && this.engine.getCupLevel() == 2 && card.kind >= 8 && !this.engine.hasAward(18)) {
               this.engine.setAward(18, true);
            }
         } else {
            this.engine.setAward(17, true);
         }
      }

      // The saved player is the one who throws next. It is the same player while the turn
      // continues, and otherwise the next index, wrapping to 0 after playerCount - 1.
      if(!this.turnContinues) {
         if(this.currentPlayer + 1 >= playerCount) {
            this.engine.setSavedCurrentPlayer(0);
         } else {
            this.engine.setSavedCurrentPlayer(this.currentPlayer + 1);
         }
      } else {
         this.engine.setSavedCurrentPlayer(this.currentPlayer);
      }

      // Pins are saved only once a roll result exists. In the last frame, with the turn continuing
      // after result 0, 1 or 5, every pin is saved standing because a new rack follows. Otherwise
      // a pin counts as standing unless it is in state 4.
      if(this.rollResult != -1) {
         if(this.frameScorecards[this.currentPlayer].frameIndex == 9 && this.turnContinues && (this.rollResult == 1 || this.rollResult == 0 || this.rollResult == 5)) {
            for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
               this.engine.setSavedPinStanding(pin, true);
            }
         } else {
            for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
               this.engine.setSavedPinStanding(pin, this.lane.physicsBodies[pin].state != 4);
            }
         }
      }

      this.engine.setSavedScorecards(this.frameScorecards);
   }

   @Override
   public final void processState(int newState) {
      // Runs the entry actions of newState. Every path, including states with no case, falls
      // through to the final lines that zero elapsedTicks and leftoverMillis, so each state starts
      // its timing windows from zero.
      switch(newState) {
         case 0: {
            // Game start or resume. Every player's ball is saved and the lane reset. Against the
            // computer with saved scorecards, the saved cards, the player and the pin layout are
            // restored; otherwise each card is set up fresh.
            for(int player = 0; player < this.players.length; player++) {
               this.players[player].bowlingBall.saveProgress();
            }

            this.lane.resetAll();
            boolean restore = versusComputer && this.engine.getSavedScorecards() != null;

            // A game against the computer resumes from saved scorecards and saved pins. Each pin saved as
            // down goes to state 4 and adds to pinsKnockedThisRow.
            if(restore) {
               this.frameScorecards = this.engine.getSavedScorecards();
               this.currentPlayer = this.engine.getSavedCurrentPlayer();
               this.pinsKnockedThisRow = 0;

               for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
                  this.lane.physicsBodies[pin].nextState = -1;
                  if(this.engine.isSavedPinStanding(pin)) {
                     this.lane.physicsBodies[pin].nextState = 0;
                  } else {
                     this.lane.physicsBodies[pin].nextState = 4;
                     ++this.pinsKnockedThisRow;
                  }

                  this.lane.physicsBodies[pin].reset();
               }
            } else {
               for(int player = 0; player < playerCount; player++) {
                  this.frameScorecards[player].setupGame();
               }
            }

            this.disposed = false;

            // A restored game whose frames are all played goes to the results (state 1), or to the
            // end dialog (state 9) in demo mode. Otherwise the turn starts at state 11.
            if(this.frameScorecards[this.currentPlayer].allFramesPlayed()) {
               if(!Engine.instance.isDemoMode()) {
                  this.nextState = 1;
                  break;
               }

               gameOverFlag = true;
               this.nextState = 9;
               break;
            }

            this.nextState = 11;
            break;
         }

         // End of match: statistics, win tracking, awards, clearing of the resume data, then the
         // result screens.
         case 1: {
            this.players[this.currentPlayer].canThrow = false;
            if(versusComputer && this.frameScorecards[1].scores[9] < this.frameScorecards[0].scores[9]) {
               ++gamesWon;
            }

            GameObject card = this.frameScorecards[0];
            int total = card.scores[9];
            if(total > this.engine.getStatistic(0)) {
               this.engine.setStatistic(0, total);
            }

            // Statistic 0 keeps the best total, 1 counts games, 2 sums totals, and 3 and 4 add
            // this game's first rolls below ten and its spares.
            int nonStrikes = 0;
            this.engine.setStatistic(1, this.engine.getStatistic(1) + 1);
            this.engine.setStatistic(2, this.engine.getStatistic(2) + total);
            int spares = 0;

            // Rolls are read in pairs. An even index below 10 counts toward nonStrikes, and an odd
            // index that makes 10 with the roll before it counts as a spare; 7 then 3 at indexes 4
            // and 5 counts one. The check on indexes 18 to 20 also counts a spare made by the two
            // rolls after a last-frame 10.
            for(int roll = 0; roll < card.rolls.length; roll++) {
               if(roll % 2 == 0 && card.rolls[roll] < 10) {
                  ++nonStrikes;
               }

               if(roll % 2 == 1 && card.rolls[roll] + card.rolls[roll - 1] == 10) {
                  ++spares;
               }
            }

            if(card.rolls[18] == 10 && card.rolls[19] + card.rolls[20] == 10) {
               ++spares;
            }

            this.engine.setStatistic(3, this.engine.getStatistic(3) + nonStrikes);
            this.engine.setStatistic(4, this.engine.getStatistic(4) + spares);
            // Against the computer, player 0 wins only with a strictly higher total. The winner's
            // step() gets 1 and the loser's 2, statistic 5 counts wins, and awards 19 to 25 depend
            // on cup level and opponent.
            if(versusComputer) {
               if(total > this.frameScorecards[1].scores[9]) {
                  this.matchWon = true;
                  this.players[0].step(1);
                  this.players[1].step(2);
                  this.engine.setStatistic(5, this.engine.getStatistic(5) + 1);
                  switch(this.engine.getCupLevel()) {
                     case 0:
                        if(this.engine.getOpponentId() == 0 && !this.engine.hasAward(19)) {
                           this.engine.setAward(19, true);
                        } else if(this.engine.getOpponentId() == 2 && !this.engine.hasAward(20)) {
                           this.engine.setAward(20, true);
                        } else if(this.engine.getOpponentId() == 4 && !this.engine.hasAward(21)) {
                           this.engine.setAward(21, true);
                        }
                        break;

                     case 1:
                        if(this.engine.getOpponentId() == 6 && !this.engine.hasAward(22)) {
                           this.engine.setAward(22, true);
                        } else if(this.engine.getOpponentId() == 5 && !this.engine.hasAward(23)) {
                           this.engine.setAward(23, true);
                        }
                        break;

                     case 2:
                        if(this.engine.getOpponentId() == 9 && !this.engine.hasAward(24)) {
                           this.engine.setAward(24, true);
                        } else if(this.engine.getOpponentId() == 10 && !this.engine.hasAward(25)) {
                           this.engine.setAward(25, true);
                        }
                        break;

                     default:
                        break;
                  }

                  // Awards 0 to 2 mark reaching 3, 4 or 5 won games. Statistic 6 counts only when
                  // the number matches the cup level: 3 for level 0, 4 for level 1, 5 for level 2.
                  if(gamesWon == 3 && !this.engine.hasAward(0)) {
                     this.engine.setAward(0, true);
                  } else if(gamesWon == 4 && !this.engine.hasAward(1)) {
                     this.engine.setAward(1, true);
                  } else if(gamesWon == 5 && !this.engine.hasAward(2)) {
                     this.engine.setAward(2, true);
                  }

                  if(this.engine.getCupLevel() == 2 && gamesWon == 5 || this.engine.getCupLevel() == 1 && gamesWon == 4 || this.engine.getCupLevel() == 0 && gamesWon == 3) {
                     this.engine.setStatistic(6, this.engine.getStatistic(6) + 1);
                  }
               } else {
                  this.players[0].step(2);
                  this.players[1].step(1);
               }

               if(this.engine.getOpponentId() == 12 && !this.engine.hasAward(12) && this.engine.getCupLevel() == 2 && total > this.frameScorecards[1].scores[9]) {
                  this.engine.setAward(12, true);
               }

               // A winning margin of 100 or more grants award 14, 15 or 16 depending on the
               // opponent.
               if(total - this.frameScorecards[1].scores[9] >= 100) {
                  if(this.engine.getOpponentId() == 3 && !this.engine.hasAward(14)) {
                     this.engine.setAward(14, true);
                  } else if(this.engine.getOpponentId() == 1 && !this.engine.hasAward(15)) {
                     this.engine.setAward(15, true);
                  } else if(this.engine.getOpponentId() == 2 && !this.engine.hasAward(16)) {
                     this.engine.setAward(16, true);
                  }
               }
            }

            // The score awards are nested: 150 gives award 6, 200 adds 7, 250 adds 8 and 300 adds
            // 9, each granted once.
            if(total >= 150) {
               if(!this.engine.hasAward(6)) {
                  this.engine.setAward(6, true);
               }

               if(total >= 200) {
                  if(!this.engine.hasAward(7)) {
                     this.engine.setAward(7, true);
                  }

                  if(total >= 250) {
                     if(!this.engine.hasAward(8)) {
                        this.engine.setAward(8, true);
                     }

                     if(total >= 300 && !this.engine.hasAward(9)) {
                        this.engine.setAward(9, true);
                     }
                  }
               }
            }

            // After a match against the computer, the resume data and opponent are cleared.
            // setupGame() then calls chooseOpponent() for the next game.
            if(versusComputer) {
               this.engine.setSavedCurrentPlayer(0);
               this.engine.setSavedScorecards(null);
               this.engine.setOpponentId(-1);
            }

            this.currentPlayer = 0;
            int cupLevel = this.engine.getCupLevel();
            // Beating the number of rounds for the cup level (3, 4 or 5) unlocks.
            if(cupLevel == 0 && gamesWon == 3 || cupLevel == 1 && gamesWon == 4 || cupLevel == 2 && gamesWon == 5) {
               this.engine.setCupInProgress(false);
            }

            // The menu keys are redirected to a back command before the result screens. If
            // dialogImages has entries, screen 53 shows the trophy image; for award numbers of 19
            // or more it also shows the opponent image and, for some numbers, a badge built from
            // the opponent's ball resource. Otherwise screen 56 is shown.
            Engine.menuKeysOverridden = true;
            Engine.overrideRightCommand = this.engine.getGoBackCommand();
            Engine.overrideLeftCommand = null;
            this.engine.pushValue(7);
            if(dialogImages.size() > 0) {
               byte[] imageData = PinBall.embedChunk(this.engine.getBytes(26), Engine.readResource(resourceName(((Integer)dialogImages.elementAt(dialogIndex << 1)).intValue())));
               this.engine.awardTrophyImage = Image.createImage(imageData, 0, imageData.length);
               this.engine.showScreen(53);
               int achievement = ((Integer)dialogImages.elementAt(dialogIndex - 1 << 1)).intValue();
               if(achievement >= 19) {
                  Image opponentImage;
                  if(achievement != 19 && achievement != 21 && achievement != 23 && achievement != 24 && achievement != 25) {
                     opponentImage = null;
                  } else {
                     opponentImage = this.players[1].images[0];
                  }

                  this.engine.awardOpponentImage = opponentImage;
                  if(achievement != 19 && achievement != 20 && achievement != 22 && achievement != 23) {
                     this.engine.badgeImage = null;
                     break;
                  }

                  int ballType = this.players[1].ballChoice;
                  byte[] palette = Engine.readResource(resourcePaths[4][ballType]);
                  byte[] badgeData = PinBall.embedChunk(Engine.readResource(resourcePaths[6][0]), palette);
                  this.engine.badgeImage = Image.createImage(badgeData, 0, badgeData.length);
               }
               break;
            }

            this.engine.showScreen(56);
            break;
         }

         // New rack: every pin is stood up in state 0, the knocked count is zeroed, and the throw
         // is set up (state 4).
         case 2: {
            this.spinAdjusted = false;
            for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
               this.lane.physicsBodies[pin].nextState = 0;
               this.lane.physicsBodies[pin].reset();
            }

            this.pinsKnockedThisRow = 0;
            this.nextState = 4;
            break;
         }

         // Moves the current player's card to its next frame with no rolls made, then passes the
         // turn (state 12).
         case 3:
            this.frameScorecards[this.currentPlayer].setFrame(this.frameScorecards[this.currentPlayer].frameIndex + 1);
            this.frameScorecards[this.currentPlayer].rollIndex = 0;
            this.nextState = 12;
            break;

         // Per-throw setup. The release values get their sentinels, and the previous result is
         // cleared.
         case 4: {
            releaseLatched = false;
            Engine.multiplayerFlag = true;
            this.releasePower = -1;
            this.releaseDirection = 512;
            this.releaseSpin = 196608;
            this.rollResult = -1;
            this.lane.resetAll();

            if(this.frameScorecards[this.currentPlayer].frameIndex == 9) {
               // pin stops at the first pin in state 0, or reaches the array length when no pin is
               // in state 0.
               int pin;
               for(pin = 0; pin < this.lane.physicsBodies.length && this.lane.physicsBodies[pin].state != 0; pin++) {
               }

               // in the last frame, all pins down means a fresh rack
               if(pin == this.lane.physicsBodies.length) {
                  for(int i = 0; i < this.lane.physicsBodies.length; i++) {
                     this.lane.physicsBodies[i].nextState = 0;
                     this.lane.physicsBodies[i].reset();
                  }
               }
            }

            // The world's body list is reloaded before every throw, and then ball placement (state
            // 6) begins.
            this.physicsWorld.setBodies(this.worldBodies);
            ballInPlay = true;
            this.players[this.currentPlayer].canThrow = true;
            this.nextState = 6;
            break;
         }

         case 5: {
            Engine.multiplayerFlag = true;
            ballInPlay = false;
            this.players[this.currentPlayer].locked = false;
            // downCount counts pins in any state other than 0 and 5, the two states treated as
            // standing here. pinsStanding records the same split for each pin.
            int downCount = 0;

            for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
               if(this.lane.physicsBodies[pin].state != 0 && this.lane.physicsBodies[pin].state != 5) {
                  ++downCount;
               }
            }

            GameObject pinLane = this.lane;
            for(int pin = 0; pin < pinLane.physicsBodies.length; pin++) {
               pinLane.pinsStanding[pin] = pinLane.physicsBodies[pin].state == 0 || pinLane.physicsBodies[pin].state == 5;
            }

            // Example: a first roll fells 7 pins, so this becomes 7. If the second roll leaves 9
            // down in total, it becomes 9 - 7 = 2. The first roll of 7 plus 2 is 9, which is not
            // ten, so the result is 4.
            this.pinsKnockedThisRow = downCount - this.pinsKnockedThisRow;
            GameObject card = this.frameScorecards[this.currentPlayer];
            // Ten at once, on the frame's first roll or after a nonzero roll. The streak and kind
            // counters advance at most once per frame (except in the last frame), and
            // lastStrikeFrame records the frame. Every third in a row gives result 5 instead of 0,
            // and reaching 6 sets perfectStreak.
            if(this.pinsKnockedThisRow == 10 && (card.rollIndex == 0 || card.getRoll(card.frameIndex, card.rollIndex - 1) != 0)) {
               if(card.lastStrikeFrame == 0 && card.aimValue == 0 || card.lastStrikeFrame != card.frameIndex || card.frameIndex == 9) {
                  ++card.aimValue;
                  ++card.kind;
                  card.lastStrikeFrame = card.frameIndex;
               }

               if(card.aimValue == 6) {
                  card.perfectStreak = true;
               }

               card.state = 0;
               int result;
               if(card.aimValue % 3 != 0) {
                  result = 0;
               } else {
                  result = 5;
               }
               this.rollResult = result;
            } else if(card.frameIndex == 9 && card.rollIndex == 2 && this.pinsKnockedThisRow != 0) {
               if(card.getRoll(card.frameIndex, 0) + card.getRoll(card.frameIndex, 1) != 10 || card.getRoll(card.frameIndex, 0) == 10) {
                  if(card.getRoll(card.frameIndex, 1) + this.pinsKnockedThisRow == 10) {
                     card.aimValue = 0;
                     card.markSpare();
                     this.rollResult = 1;
                  } else {
                     this.rollResult = 4;
                  }
               } else {
                  this.rollResult = 4;
               }
            } else if(card.rollIndex != 0 && card.getRoll(card.frameIndex, card.rollIndex - 1) + this.pinsKnockedThisRow == 10 && this.pinsKnockedThisRow != 0) {
               card.aimValue = 0;
               card.markSpare();
               this.rollResult = 1;
            } else if(this.pinsKnockedThisRow == 0) {
               card.aimValue = 0;
               int result;
               // Zero pins gives result 3 for a plain miss, or result 2 when the ball went into the gutter.
               if(!this.activeBall.inGutter) {
                  result = 3;
               } else {
                  result = 2;
               }
               this.rollResult = result;
            } else {
               card.aimValue = 0;
               this.rollResult = 4;
            }

            // When this roll and the one before it don't make ten, the card's state is zeroed too.
            if(card.rollIndex != 0 && card.getRoll(card.frameIndex, card.rollIndex - 1) + this.pinsKnockedThisRow != 10) {
               card.state = 0;
            }

            // A full rack felled by a human in the top-down view plays the replay (state 15).
            // Anything else resets the view and shows the result (state 14).
            if(downCount == 10 && this.players[this.currentPlayer].kind == 0 && this.viewMode == 1) {
               this.nextState = 15;
            } else {
               this.viewMode = 0;
               this.nextState = 14;
            }

            // rollBall() records the roll. Its result decides whether the same player throws again
            // (turnContinues true).
            this.turnContinues = card.rollBall(this.pinsKnockedThisRow);
            // Against the computer, progress is saved after every roll, so a resumed game
            // continues from this rack.
            if(versusComputer) {
               this.saveProgress();
            }
            break;
         }

         // The computer picks its aim at the start of placement. The ball is set on it, and the
         // sentinel release values are filled.
         case 6:
            if(this.players[this.currentPlayer].kind == 1) {
               this.players[this.currentPlayer].aim(this.lane.nextRandom(), this.lane.physicsBodies);
               this.activeBall.position[0] = this.players[this.currentPlayer].aimValue;
               this.syncBallToPlayer();
            }
            break;

         // The power meter starts at its minimum and climbs. meterSpeed equals the range, 384526 -
         // 219730 = 164796.
         case 7:
            this.backRequested = false;
            this.powerMeterSprite.setFrame(0);
            this.meterValue = 219730;
            this.meterMin = 219730;
            this.meterMax = 384526;
            this.meterSpeed = 164796;
            break;

         case 8:
            this.backRequested = false;
            // Maps the ball's x from -21848..21848 onto -256..256: x = 0 gives fraction 0.5, so
            // 256 - 256 = 0. Values past an end are folded back, so 300 becomes 512 - 300 = 212.
            this.meterValue = -256 + (Engine.fixedMul(Engine.fixedDivide(21848 + this.activeBall.position[0], 43696), 512 << 12) >> 12);
            if(this.meterValue >= -256) {
               if(this.meterValue > 256) {
                  this.meterValue = 512 - this.meterValue;
               }
            } else {
               this.meterValue = -512 - this.meterValue;
            }

            // The computer's target direction, held in its state field, is offset by the ball's
            // meter position and folded back into ±256 the same way.
            if(this.players[this.currentPlayer].kind == 1) {
               this.players[this.currentPlayer].state += this.meterValue;
               if(this.players[this.currentPlayer].state <= 256) {
                  if(this.players[this.currentPlayer].state < -256) {
                     this.players[this.currentPlayer].state = -512 - this.players[this.currentPlayer].state;
                  }
               } else {
                  this.players[this.currentPlayer].state = 512 - this.players[this.currentPlayer].state;
               }
            }

            this.meterMin = -256;
            this.meterMax = 256;
            this.meterSpeed = 512;
            break;

         case 10: {
            this.players[this.currentPlayer].canThrow = false;
            int[] aimDirection = new int[]{0, 0, 0};
            int[] aimNormal = new int[]{0, 0, 0};
            // With fixedMul as a 12-bit product, releaseDirection 256 gives 256 × 65536 / 4096 =
            // 4096 (1.0) and a target x of 21848, the right gutter line; 128 gives half of that.
            // The velocity is the unit vector from the ball toward the target, scaled by
            // releasePower.
            int releaseX = Engine.fixedMul(Engine.fixedMul(this.releaseDirection, 65536), 21848);
            this.releaseTarget = new int[]{releaseX, 164147, 0};
            int ballX = this.activeBall.position[0];
            int[] ballPoint = new int[]{ballX, -PinBall.cameraPosition[1], 0};
            subtract(this.releaseTarget, ballPoint, aimDirection);
            normalize(aimDirection, aimNormal);
            scale(aimNormal, this.releasePower, this.activeBall.velocity);
            if(this.players[this.currentPlayer].kind == 1) {
               this.activeBall.spin = this.releaseSpin;
            } else {
               Engine.multiplayerFlag = false;
            }

            this.arrowSprite.playSequence(0, 1, 0, true);
            this.activeBall.nextState = 1;
            break;
         }

         case 11:
            this.turnContinues = true;
            // worldBodies.length - 5 is the ball's slot, right after the pins, as laid out in
            // setupGame().
            this.activeBall = this.players[this.currentPlayer].bowlingBall;
            this.worldBodies[this.worldBodies.length - 5] = this.activeBall;
            // A player with no roll yet in this frame gets a new rack (state 2). Otherwise the
            // throw starts with the pins left as they are (state 4).
            if(this.frameScorecards[this.currentPlayer].rollIndex == 0) {
               this.nextState = 2;
               break;
            }

            this.nextState = 4;
            break;

         // Passes the turn to the next player. After the last player it wraps to 0, unless that
         // player's card has all frames played; then the match ends with the results, or with the
         // end dialog in demo mode.
         case 12:
            if(this.currentPlayer + 1 >= playerCount) {
               if(this.frameScorecards[this.currentPlayer].allFramesPlayed()) {
                  if(!Engine.instance.isDemoMode()) {
                     this.nextState = 1;
                     break;
                  }

                  gameOverFlag = true;
                  this.nextState = 9;
                  break;
               }

               this.currentPlayer = 0;
               this.nextState = 11;
               break;
            }

            ++this.currentPlayer;
            this.nextState = 11;
            break;

         case 13:
            this.setupGame();
            break;

         case 14: {
            if(".wav".equals(".wav") || ".wav".equals(".wav")) {
               this.engine.stopMusicIfPlaying();
            }

            // Reactions follow the result code. Results 0, 1 and 5 call step(1) and play effect 1,
            // results 2 and 3 call step(2) and effect 5, and result 4 plays effect -1.
            this.players[this.currentPlayer].canThrow = false;
            switch(this.rollResult) {
               case 0:
               case 1:
               case 5:
                  this.players[this.currentPlayer].step(1);
                  break;
               case 2:
               case 3:
                  this.players[this.currentPlayer].step(2);
                  break;
               default:
                  break;
            }

            int effect = -1;
            switch(this.rollResult) {
               case 0:
               case 1:
               case 5:
                  effect = 1;
                  break;
               case 2:
               case 3:
                  effect = 5;
                  break;
               default:
                  break;
            }

            this.engine.playEffect(effect, 2);
            ballInPlay = true;
            break;
         }

         // Starts a replay pass. It zeroes the timers, resets the lane and ball bodies, and loads
         // them back into the physics world.
         case 15:
            this.elapsedTicks = 0L;
            this.leftoverMillis = 0;
            this.lane.clearReferences();
            this.lane.resetAll();
            this.activeBall.clearReferences();
            this.physicsWorld.setBodies(this.worldBodies);
            this.engine.playEffect(-1, 0);
            break;

         default:
            break;
      }

      this.elapsedTicks = 0L;
      this.leftoverMillis = 0;
   }

   /**
    * Applies a typed code, but only when the current player is human. The scorecard codes fill all
    * ten frames and, outside a match against the computer, then move to the next frame (state 3).
    */
   public final void handleCheat(String code) {
      boolean againstComputer = versusComputer;
      // cheatEnabled matters only for the scorecard codes against the computer below, where it
      // makes the opponent share the player's card.
      if(code.equals("#3033") && this.players[this.currentPlayer].kind == 0) {
         this.cheatEnabled = !this.cheatEnabled;
      } else if(code.equals("#1337") && this.players[this.currentPlayer].kind == 0) {
         // Knocks down every pin (state 4) and scores the roll at once.
         for(int pin = 0; pin < this.lane.physicsBodies.length; pin++) {
            this.lane.physicsBodies[pin].nextState = 4;
            this.lane.physicsBodies[pin].reset();
         }

         this.nextState = 5;
         this.reset();
      } else if(code.equals("#1338") && this.players[this.currentPlayer].kind == 0) {
         // Scores the roll at once with the pins as they stand.
         this.nextState = 5;
         this.reset();
      } else if(code.equals("#3933") && this.players[this.currentPlayer].kind == 0) {
         // A new card is filled frame by frame: rollBall() is called with the same count until it
         // returns false, then the frame index moves on. With 0, every frame is open; with 10
         // (#3833), every roll is ten.
         this.frameScorecards[this.currentPlayer] = new GameObject(false, false);

         for(int frame = 0; frame < 10; frame++) {
            for(boolean rolling = true; rolling; rolling = this.frameScorecards[this.currentPlayer].rollBall(0)) {
            }

            this.frameScorecards[this.currentPlayer].setFrame(this.frameScorecards[this.currentPlayer].frameIndex + 1);
            this.frameScorecards[this.currentPlayer].rollIndex = 0;
         }

         if(!againstComputer) {
            this.nextState = 3;
         }
      } else if(code.equals("#3833") && this.players[this.currentPlayer].kind == 0) {
         this.frameScorecards[this.currentPlayer] = new GameObject(false, false);

         for(int frame = 0; frame < 10; frame++) {
            for(boolean rolling = true; rolling; rolling = this.frameScorecards[this.currentPlayer].rollBall(10)) {
            }

            this.frameScorecards[this.currentPlayer].setFrame(this.frameScorecards[this.currentPlayer].frameIndex + 1);
            this.frameScorecards[this.currentPlayer].rollIndex = 0;
         }

         if(!againstComputer) {
            this.nextState = 3;
         }
      } else if(code.equals("#3667") && this.players[this.currentPlayer].kind == 0) {
         this.frameScorecards[this.currentPlayer] = new GameObject(false, false);

         for(int frame = 0; frame < 10; frame++) {
            boolean rolling = true;
            while(rolling) {
               // #3667 rolls ten in odd frames, except for later rolls in the last frame, and
               // fives elsewhere, so even frames become 5-and-5 spares.
               if(frame % 2 != 0 && (this.frameScorecards[this.currentPlayer].frameIndex != 9 || this.frameScorecards[this.currentPlayer].rollIndex <= 0)) {
                  rolling = this.frameScorecards[this.currentPlayer].rollBall(10);
                  continue;
               }

               rolling = this.frameScorecards[this.currentPlayer].rollBall(5);
            }

            this.frameScorecards[this.currentPlayer].setFrame(this.frameScorecards[this.currentPlayer].frameIndex + 1);
            this.frameScorecards[this.currentPlayer].rollIndex = 0;
         }

         if(!againstComputer) {
            this.nextState = 3;
         }
      }

      // Against the computer, the opponent's card at currentPlayer + 1 is filled too. With
      // cheatEnabled it becomes the very same card object; otherwise it gets random rolls. The
      // match then ends.
      if(this.players[this.currentPlayer].kind == 0 && againstComputer && (code.equals("#3667") || code.equals("#3833") || code.equals("#3933"))) {
         if(!this.cheatEnabled) {
            GameObject opponentCard = new GameObject(false, false);
            this.frameScorecards[this.currentPlayer + 1] = opponentCard;

            for(int frame = 0; frame < 10; frame++) {
               int knocked;
               for(boolean rolling = true; rolling; rolling = opponentCard.rollBall(knocked)) {
                  if(opponentCard.rollIndex != 0 && (opponentCard.rollIndex != 2 || opponentCard.getRoll(opponentCard.frameIndex, 1) != 10)) {
                     // A first roll, or a third roll after a second roll of ten, draws 0..10. Any
                     // other roll draws from 0 to ten minus the previous roll, so after 7 the
                     // value falls in 0..3.
                     knocked = Math.abs(this.engine.getRandom().nextInt() % (11 - opponentCard.getRoll(opponentCard.frameIndex, opponentCard.rollIndex - 1)));
                  } else {
                     knocked = Math.abs(this.engine.getRandom().nextInt() % 11);
                  }
               }

               opponentCard.setFrame(opponentCard.frameIndex + 1);
               opponentCard.rollIndex = 0;
            }
         } else {
            this.frameScorecards[this.currentPlayer + 1] = this.frameScorecards[this.currentPlayer];
         }

         // In demo mode the match goes to the end dialog instead of the results.
         if(Engine.instance.isDemoMode()) {
            gameOverFlag = true;
            this.nextState = 9;
            return;
         }

         this.nextState = 1;
      }
   }

   @Override
   public final void paint(Graphics g) {
      // Nothing is drawn once disposed or during a screen transition. The top bar's height offsets
      // the lane picture; it comes from image 12, which is also tiled across the top later.
      if(!this.disposed && this.engine.transitionTimer == 0) {
         int topBarHeight = this.engine.getImage(12).getHeight();
         switch(this.viewMode) {
            case 0: {
               // Behind-the-ball view. The backdrop frame is drawn at the top left and again to
               // its right, so viewWidth becomes twice the frame width. viewHeight defaults to 264
               // if there is no backdrop.
               int viewHeight = 264;
               int viewWidth = this.engine.getWidth();
               GameObject backdrop = this.engine.getSprite(Engine.LANE_FRAME_ID);
               if(backdrop != null) {
                  int halfWidth = backdrop.frameWidth();
                  viewHeight = backdrop.frameHeight();
                  Image background = backdrop.frameImage;
                  if(background != null) {
                     g.drawImage(background, 0, topBarHeight, 20);
                  }

                  backdrop.drawSprite(g, 0, 0, backdrop.frameWidth(), backdrop.frameHeight(), 2, 0 + backdrop.frameWidth(), topBarHeight);
                  int[] screenPoint = new int[3];
                  GameObject pinLane = this.lane;
                  Engine pinEngine = this.engine;
                  Image pinImage = pinEngine.getImage(1);
                  viewWidth = halfWidth << 1;
                  if(pinImage != null) {
                     // Pins are indexed by row: row size r covers pins r(r-1)/2 up to that plus
                     // r-1, so the rows are 6–9, 3–5, 1–2 and then 0. rowOffset gains a pixel when
                     // the size drops to 3 and again at 1. The anchor 3 centres each image on its
                     // projected point.
                     int rowSize = 4;
                     int rowOffset = 0;

                     // pins drawn row by row, back row first
                     while(true) {
                        for(int column = 0; column < rowSize; column++) {
                           int pin = (rowSize * (rowSize - 1) >> 1) + column;
                           if(pinLane.physicsBodies[pin].state != 4) {
                              PinBall.projectPoint(pinEngine, new int[]{pinLane.physicsBodies[pin].position[0], 1331, pinLane.physicsBodies[pin].position[1]}, screenPoint);
                              g.drawImage(pinImage, screenPoint[0], screenPoint[1] + rowOffset - 4, 3);
                           }
                        }

                        if(--rowSize <= 0) {
                           break;
                        }

                        if(rowSize % 2 == 1) {
                           ++rowOffset;
                        }
                     }
                  }
               }

               this.activeBall.paint(g);

               // During placement, a human sees left and right arrows above the ball, anchored by
               // their top-right and top-left corners (anchors 24 and 20).
               if(this.state == 6 && this.players[this.currentPlayer].kind != 1) {
                  Image leftArrow = this.engine.getImage(117);
                  int leftX = this.activeBall.screenX - (this.activeBall.image.getWidth() >> 1);
                  int leftY = this.activeBall.screenY - this.activeBall.image.getHeight() - leftArrow.getHeight();
                  g.drawImage(leftArrow, leftX, leftY, 24);
                  Image rightArrow = this.engine.getImage(119);
                  int rightX = this.activeBall.screenX + (this.activeBall.image.getWidth() >> 1);
                  int rightY = this.activeBall.screenY - this.activeBall.image.getHeight() - rightArrow.getHeight();
                  g.drawImage(rightArrow, rightX, rightY, 20);
                  // Bit 256 of elapsedTicks flips every 256 ms of simulated time, which blinks the
                  // extra arrow images.
                  if((this.elapsedTicks & 256L) == 0L) {
                     g.drawImage(this.engine.getImage(118), leftX - 5, leftY + 2, 24);
                     g.drawImage(this.engine.getImage(120), rightX + 4, rightY + 1, 20);
                  }
               }

               if(this.state == 8 || this.state == 7) {
                  char[] hint = this.engine.lookupText(162, this.engine.getStrings(), 0);
                  this.engine.getTextFont().drawChars(g, hint, 0, hint.length, this.engine.getWidth() >> 1, this.engine.getHeight(), 33);
               }

               // The power meter is centred at half the view width (2048/4096), with its bottom
               // about 0.81 of the view height (3319/4096) below the top bar.
               if(this.state == 7) {
                  int meterX = 0 + (Engine.fixedMul(viewWidth << 12, 2048) >> 12) - (this.powerMeterSource.frames()[0].frameWidth() >> 1);
                  int meterY = topBarHeight + (Engine.fixedMul(viewHeight << 12, 3319) >> 12) - this.powerMeterSource.frames()[0].frameHeight();
                  this.powerMeterSprite.drawAt(g, meterX, meterY);
               }

               if(this.state == 8) {
                  int ballX = this.activeBall.screenX;
                  int baseY = topBarHeight + (Engine.fixedMul(viewHeight << 12, 3319) >> 12);
                  int barLeft = 0 + (Engine.fixedMul(viewWidth << 12, 758) >> 12);
                  int barWidth = 0 + (Engine.fixedMul(viewWidth << 12, 3338) >> 12) - barLeft;
                  int dy = topBarHeight + (Engine.fixedMul(viewHeight << 12, 1201) >> 12) - baseY << 12;
                  // scale spreads the 512-wide meter range over the bar, so meterValue -256 lands
                  // at barLeft and 256 at its right end. dx and dy are kept in 12-bit fixed point
                  // for the normalisation.
                  int scale = Engine.fixedDivide(barWidth << 12, Math.abs(this.meterMax - this.meterMin));
                  int dx = barLeft + (barWidth >> 1) + (Engine.fixedMul(this.meterValue, scale) >> 12) - ballX << 12;
                  Image[] segments = new Image[5];
                  segments[0] = this.engine.getImage(123);
                  segments[1] = this.engine.getImage(124);
                  segments[2] = this.engine.getImage(125);
                  segments[3] = this.engine.getImage(126);
                  segments[4] = this.engine.getImage(127);
                  int[] direction = new int[]{dx, dy};
                  int length = Engine.fixedSqrt(Engine.fixedMul(direction[0], direction[0]) + Engine.fixedMul(direction[1], direction[1]));
                  int[] unit = new int[2];
                  unit[0] = Engine.fixedDivide(direction[0], length);
                  unit[1] = Engine.fixedDivide(direction[1], length);
                  int[] offset = new int[2];
                  int distance = 0;

                  // aim line drawn as a chain of segments along the direction
                  for(int segment = 0; segment < segments.length; segment++) {
                     offset[0] = Engine.fixedMul(unit[0], distance);
                     offset[1] = Engine.fixedMul(unit[1], distance);
                     g.drawImage(segments[segment], ballX + (offset[0] >> 12), baseY + (offset[1] >> 12), 3);
                     distance += segments[segment].getHeight() << 12;
                  }

                  if(!Engine.touchMode && this.players[this.currentPlayer].kind != 1) {
                     Image leftArrow = this.engine.getImage(117);
                     int leftX = ballX - (this.activeBall.image.getWidth() >> 1);
                     int leftY = baseY - leftArrow.getHeight();
                     g.drawImage(leftArrow, leftX, leftY, 24);
                     Image rightArrow = this.engine.getImage(119);
                     int rightX = ballX + (this.activeBall.image.getWidth() >> 1);
                     int rightY = baseY - rightArrow.getHeight();
                     g.drawImage(rightArrow, rightX, rightY, 20);
                     if((this.elapsedTicks & 256L) == 0L) {
                        g.drawImage(this.engine.getImage(118), leftX - 5, leftY + 2, 24);
                        g.drawImage(this.engine.getImage(120), rightX + 4, rightY + 1, 20);
                     }
                  }
               }

               // While a human's ball is in flight, the spin arrow is drawn centred at the bottom
               // of the screen.
               if(this.state == 10 && this.players[this.currentPlayer].kind == 0) {
                  this.arrowSprite.drawAt(g, this.engine.getWidth() >> 1, this.engine.getHeight() - 2);
               }
               break;
            }

            // Top-down view, painted from the outside in: the background colour on both sides,
            // then the two gutters, the lane, and lighter stripes every two stripe widths starting
            // at laneX.
            case 1: {
               g.setColor(11862016);
               g.fillRect(0, 0, (this.engine.getWidth() >> 1) - (this.laneWidth >> 1) - this.gutterWidth, this.engine.getHeight());
               g.fillRect(this.laneX + this.laneWidth + this.gutterWidth, 0, this.engine.getWidth() - (this.laneX + this.laneWidth + this.gutterWidth), this.engine.getHeight());
               g.setColor(1121065);
               g.fillRect(this.gutterX, 0, this.gutterWidth, this.engine.getHeight());
               g.fillRect(this.laneX + this.laneWidth, 0, this.gutterWidth, this.engine.getHeight());
               g.setColor(16359470);
               g.fillRect(this.laneX, 0, this.laneWidth, this.engine.getHeight());
               for(int stripeX = this.laneX; stripeX < this.laneX + this.laneWidth; stripeX += this.stripeWidth << 1) {
                  g.setColor(16764745);
                  g.fillRect(stripeX, 0, this.stripeWidth, this.engine.getHeight());
               }

               this.activeBall.drawAnimFrame(g, topBarHeight, this.laneX, this.laneWidth, this.headPinY, this.laneScaleX, this.laneScaleY);

               // Lane coordinates map to pixels around centerX and baseY: x is scaled by
               // laneScaleX, and y is measured from 656589, so a body at y = 656589 is drawn on
               // the headPinY row below the top bar.
               GameObject pinLane = this.lane;
               int baseY = topBarHeight + this.headPinY;
               int centerX = (this.laneWidth >> 1) + this.laneX;
               int xScale = this.laneScaleX;
               int yScale = this.laneScaleY;

               for(int pin = 0; pin < pinLane.physicsBodies.length; pin++) {
                  if(pinLane.physicsBodies[pin].state != 4) {
                     PinBall pinBody = pinLane.physicsBodies[pin];
                     int pinState = pinBody.state;
                     if(pinState != 4) {
                        // Pins in state 0, or in state 1 with no animation frame, draw pinTopImage
                        // centred on the point. States 5 and 2 draw their child sprite. Any other
                        // state draws its current animation frame.
                        if(pinState != 0 && (pinState != 1 || pinBody.activeFrame != null)) {
                           if(pinState != 5 && pinState != 2) {
                              GameObject frame = pinBody.activeFrame;
                              if(frame != null) {
                                 int frameWidth = frame.frameWidth();
                                 int frameHeight = frame.frameHeight();
                                 frame.drawSprite(g, 0, 0, frameWidth, frameHeight, 0,
                                       centerX + (Engine.fixedMul(xScale, pinBody.position[0]) >> 12) - (frameWidth >> 1),
                                       baseY - ((Engine.fixedMul(yScale, pinBody.position[1] - 656589) >> 12) + (frameHeight >> 1)));
                              }
                           } else {
                              GameObject child = pinBody.child;
                              if(child != null) {
                                 int halfShadowWidth = PinBall.pinTopImage.getWidth() >> 1;
                                 int halfShadowHeight = PinBall.pinTopImage.getHeight() >> 1;
                                 child.drawAt(g, centerX + (Engine.fixedMul(xScale, pinBody.position[0]) >> 12) - halfShadowWidth,
                                       baseY - ((Engine.fixedMul(yScale, pinBody.position[1] - 656589) >> 12) + halfShadowHeight));
                              }
                           }
                        } else {
                           Image shadow = PinBall.pinTopImage;
                           if(shadow != null) {
                              g.drawImage(shadow, centerX + (Engine.fixedMul(xScale, pinBody.position[0]) >> 12),
                                    baseY - (Engine.fixedMul(yScale, pinBody.position[1] - 656589) >> 12), 3);
                           }
                        }
                     }
                  }
               }

               if(this.activeBall.inReplay) {
                  char[] replayText = this.engine.lookupText(135, this.engine.getStrings(), 0);
                  this.engine.getSmallFont().drawChars(g, replayText, 0, replayText.length, this.engine.getWidth() >> 1, this.engine.getHeight() - this.engine.getBannerFont().getHeight(), 33);
               }
               break;
            }

            default:
               break;
         }

         // The top bar image is tiled across the full width, over whichever view was drawn.
         Image topBar = this.engine.getImage(12);
         if(topBar != null) {
            for(int barX = 0; barX < this.engine.getWidth(); barX += topBar.getWidth()) {
               g.drawImage(topBar, barX, 0, 20);
            }
         }

         // The HUD shows up to three frames ending at the current one: frameIndex 5 shows frames 3
         // to 5, and frames 0 to 2 start at frame 0. In the last frame only frames 8 and 9 are
         // shown, since the wider last box takes more room.
         int frameIndex = this.frameScorecards[this.currentPlayer].frameIndex;
         int firstFrame;
         if(frameIndex < 3) {
            firstFrame = 0;
         } else {
            firstFrame = frameIndex - 2;
         }

         int hudX = 25;
         GameObject hudFont = this.engine.getInGameFont();
         int frameCount;
         if(frameIndex + 1 == 10) {
            frameCount = 2;
         } else {
            frameCount = 3;
         }

         if(frameIndex + 1 == 10) {
            firstFrame = frameIndex + 1 - 2;
         }

         // Box image 19 marks the current frame and 18 the others; the last frame uses 21 when
         // current and 20 otherwise.
         for(int slot = 0; slot < frameCount && slot < 10; slot++) {
            int frame = firstFrame + slot;
            int boxImage;
            if(frame == 9) {
               if(frame == frameIndex) {
                  boxImage = 21;
               } else {
                  boxImage = 20;
               }
            } else if(frame != frameIndex) {
               boxImage = 18;
            } else {
               boxImage = 19;
            }

            Image box = this.engine.getImage(boxImage);
            if(box != null) {
               g.drawImage(box, hudX, 0, 20);
               char[] number = Integer.toString(frame + 1).toCharArray();
               hudFont.drawChars(g, number, 0, number.length, hudX + (box.getWidth() >> 1), 15, 33);
               String labels = this.frameScorecards[this.currentPlayer].frameLabels;
               if(labels != null) {
                  // frameLabels holds four characters per frame. Frames 0 to 8 show characters
                  // 4f+2 and 4f+3 (frame 3 uses 14 and 15), and the last frame shows the three
                  // characters at 37 to 39.
                  if(frame == 9) {
                     int first = (frame << 2) + 1;
                     int second = first + 1;
                     char firstMark = labels.charAt(first);
                     hudFont.drawChars(g, new char[]{firstMark}, 0, 1, hudX + 13, 29, 40);
                     char secondMark = labels.charAt(second);
                     hudFont.drawChars(g, new char[]{secondMark}, 0, 1, hudX + 30, 29, 40);
                     char thirdMark = labels.charAt(second + 1);
                     hudFont.drawChars(g, new char[]{thirdMark}, 0, 1, hudX + 46, 29, 40);
                  } else {
                     int first = (frame << 2) + 2;
                     char firstMark = labels.charAt(first);
                     hudFont.drawChars(g, new char[]{firstMark}, 0, 1, hudX + 13, 29, 40);
                     char secondMark = labels.charAt(first + 1);
                     hudFont.drawChars(g, new char[]{secondMark}, 0, 1, hudX + 30, 29, 40);
                  }
               }

               // A score of -1 means the frame isn't scored yet, so it is left blank.
               int score = this.frameScorecards[this.currentPlayer].scores[frame];
               if(score != -1) {
                  char[] scoreText = Integer.toString(score).toCharArray();
                  int scoreOffset;
                  if(frame != 9) {
                     scoreOffset = 28;
                  } else {
                     scoreOffset = 37;
                  }

                  hudFont.drawChars(g, scoreText, 0, scoreText.length, hudX + scoreOffset, 41, 40);
               }

               hudX += box.getWidth() + 1;
            }
         }

         // The total box is placed after the last frame box and shifted by half the difference
         // between the label's width and the box's width.
         Image totalBox = this.engine.getImage(22);
         if(totalBox != null) {
            int total = this.frameScorecards[this.currentPlayer].getTotalScore();
            char[] totalLabel = this.engine.lookupText(8, this.engine.getStrings(), 0);
            int totalX = hudX + (hudFont.charsWidth(totalLabel, 0, totalLabel.length) - totalBox.getWidth()) / 2;
            g.drawImage(totalBox, totalX + 1, 0, 20);
            hudFont.drawChars(g, totalLabel, 0, totalLabel.length, totalX + (totalBox.getWidth() >> 1) + 1, 5, 17);
            if(total != -1) {
               char[] totalText = Integer.toString(total).toCharArray();
               hudFont.drawChars(g, totalText, 0, totalText.length, totalX + 26, 37, 33);
            }

            totalBox.getWidth();
         }

         Image pinPanel = this.engine.getImage(23);
         if(pinPanel != null) {
            int panelX = this.engine.getWidth() - pinPanel.getWidth();
            g.drawImage(pinPanel, panelX, 0, 20);
            Image standingImage = this.engine.getImage(24);
            Image downImage = this.engine.getImage(25);
            // Mini pin panel in the top right, drawn from the back row of four at y 2 down to the
            // single head pin at y 29, using the pinX and rowY offsets. States 0, 5 and 2 use the
            // standing image; all other states use the down image.
            int[] pinX = new int[]{17, 13, 22, 8, 17, 26, 4, 13, 22, 31};
            int[] rowY = new int[]{29, 20, 11, 2};

            for(int row = 4; 0 < row; row--) {
               for(int column = 0; column < row; column++) {
                  int pin = (row * (row - 1) >> 1) + column;
                  Image pinImage;
                  if(this.lane.physicsBodies[pin].state != 0) {
                     if(this.lane.physicsBodies[pin].state != 5) {
                        if(this.lane.physicsBodies[pin].state == 2) {
                           pinImage = standingImage;
                        } else {
                           pinImage = downImage;
                        }
                     } else {
                        pinImage = standingImage;
                     }
                  } else {
                     pinImage = standingImage;
                  }

                  if(pinImage != null) {
                     g.drawImage(pinImage, panelX + pinX[pin], 0 + rowY[row - 1], 20);
                  }
               }
            }
         }

         // The result banner is shown on the result screen for every code but 4, centred with its
         // bottom at y 180.
         if(this.state == 14 && this.rollResult != 4) {
            char[] resultText = null;
            switch(this.rollResult) {
               case 0:
                  resultText = this.engine.lookupText(137, this.engine.getStrings(), 0);
                  break;

               case 1:
                  resultText = this.engine.lookupText(138, this.engine.getStrings(), 0);
                  break;

               case 2:
                  resultText = this.engine.lookupText(140, this.engine.getStrings(), 0);
                  break;

               case 3:
                  resultText = this.engine.lookupText(141, this.engine.getStrings(), 0);
                  break;

               case 5:
                  resultText = this.engine.lookupText(139, this.engine.getStrings(), 0);
                  break;

               default:
                  break;
            }

            if(resultText != null) {
               this.engine.getBannerFont().drawChars(g, resultText, 0, resultText.length, 0 + (this.engine.getWidth() >> 1), 180, 33);
            }
         }

         // End dialog: the engine's frame and header, with the wrapped text below the header
         // image.
         if(this.state == 9) {
            Engine.instance.paintFrame(g);
            Engine.instance.drawHeaderTitle(g);
            char[] dialogText = this.engine.lookupText(152, this.engine.getStrings(), 0);
            Engine.drawWrappedText(g, this.engine.getTextFont(), dialogText, 3, this.engine.getHeaderImage().getHeight() + this.engine.getTextFont().getHeight(), this.engine.getWidth() - 6, true);
         }

         // In the behind-the-ball view, the current player's sprite is drawn with its top 212
         // pixels above the bottom.
         if(this.viewMode == 0 && this.state != 9) {
            this.players[this.currentPlayer].drawAt(g, 0, this.engine.getHeight() - 212, false);
         }

         // The panel is a square about 0.95 of the screen width (3891/4096), centred in both
         // directions. It has a 4-pixel border on each side around an inner square of outer - 8,
         // and the title, image and text lines stack downward from the inner top.
         if(this.messageActive) {
            Engine panelEngine = Engine.instance;
            int outer = Engine.fixedMul(3891, panelEngine.getWidth() << 12) >> 12;
            int inner = outer - 8;
            int innerX = panelEngine.getWidth() - inner >> 1;
            int textY = panelEngine.getHeight() - inner >> 1;
            int outerX = panelEngine.getWidth() - outer >> 1;
            int outerY = panelEngine.getHeight() - outer >> 1;
            g.setColor(this.panelFillColor);
            g.fillRect(innerX, textY, inner, inner);
            g.setColor(this.panelBorderColor);
            g.fillRect(outerX, outerY, 4, outer);
            g.fillRect(innerX + inner, outerY, 4, outer);
            g.fillRect(outerX, outerY, outer, 4);
            g.fillRect(outerX, textY + inner, outer, 4);
            if(this.messageTitle != null) {
               panelEngine.getHeaderFont().drawChars(g, this.messageTitle, 0, this.messageTitle.length, panelEngine.getWidth() >> 1, textY, 17);
               textY += panelEngine.getHeaderFont().getHeight();
            }

            if(this.messageImage != null) {
               g.drawImage(this.messageImage, panelEngine.getWidth() >> 1, textY, 17);
               textY += this.messageImage.getHeight();
            }

            if(this.messageLines != null) {
               for(int line = 0; line < this.messageLines.length; line++) {
                  panelEngine.getTextFont().drawChars(g, this.messageLines[line], 0, this.messageLines[line].length, panelEngine.getWidth() >> 1, textY, 17);
                  textY += panelEngine.getTextFont().getHeight();
               }
            }
         }
      }
   }

   @Override
   public final void onTick(int delta, long time) {
   }

   @Override
   public final void onIdle(int delta) {
   }

   /**
    * Replaces any release value still holding its processState(4) sentinel with the current
    * player's choice, leaving values set by the meters unchanged.
    */
   private void syncBallToPlayer() {
      // For direction, the ball is placed at the player's aimValue. The direction is the ball's
      // meter position (the mapping used in processState(8)) plus the player's state offset,
      // folded into ±256.
      if(this.releaseDirection == 512) {
         this.activeBall.position[0] = this.players[this.currentPlayer].aimValue;
         this.activeBall.update(0);
         this.activeBall.velocity[0] = 0;
         this.releaseDirection = -256 + (Engine.fixedMul(Engine.fixedDivide(21848 + this.activeBall.position[0], 43696), 512 << 12) >> 12) + this.players[this.currentPlayer].state;
         if(this.releaseDirection <= 256) {
            if(this.releaseDirection < -256) {
               this.releaseDirection = -512 - this.releaseDirection;
            }
         } else {
            this.releaseDirection = 512 - this.releaseDirection;
         }
      }

      if(this.releasePower == -1) {
         this.releasePower = this.players[this.currentPlayer].throwPower;
      }

      if(this.releaseSpin == 196608) {
         this.releaseSpin = this.players[this.currentPlayer].throwSpin;
      }
   }

   /**
    * Opens the panel. Text is wrapped to the inner width that paint() uses, which is the outer
    * width minus the 8 pixels of border.
    */
   private void showMessage(char[] title, char[] text, Image image) {
      Engine panelEngine = Engine.instance;
      int textWidth = (Engine.fixedMul(3891, panelEngine.getWidth() << 12) >> 12) - 8;
      this.messageTitle = title;
      this.messageLines = Engine.wrapText(panelEngine.getTextFont(), text, textWidth, null);
      this.messageImage = image;
      this.messageActive = true;
   }

   /**
    * Example: x = 0 reaches only the first x threshold, so the outer index is 1. y = 400000
    * reaches 328294 but not the second cutoff (about 623759), so the inner index is 1, and the
    * result is parseFixed("0.1").
    */
   public static int lookupSpeedFactor(int x, int y) {
      int column = 0;
      int row = 0;

      // Each loop counts how many thresholds the value has reached, which gives the index. Note
      // that row indexes the inner arrays of speedFactorTable and column the outer one.
      for(; column < lookupTableRanges[0].length && x >= lookupTableRanges[0][column]; column++) {
      }

      for(; row < lookupTableRanges[1].length && y >= lookupTableRanges[1][row]; row++) {
      }

      return speedFactorTable[column][row];
   }

   /**
    * Drops the per-match objects, including the static vectors and PinBall's shared images.
    * disposed stops paint() from drawing until setupGame() rebuilds them.
    */
   public final void clearReferences() {
      this.disposed = true;
      this.physicsWorld = null;
      this.players = null;
      dialogImages = null;
      labelList = null;
      dialogTexts = null;
      popupQueue = null;
      this.frameScorecards = null;
      this.activeBall = null;
      this.lane = null;
      this.worldBodies = null;
      this.powerMeterSource = null;
      this.powerMeterSprite = null;
      this.arrowSource = null;
      this.arrowSprite = null;
      PinBall.wobbleFrames = null;
      PinBall.pinTopImage = null;
   }

   public final void setupGame() {
      // Clearing first means a repeated setup never mixes objects from two matches.
      this.clearReferences();
      this.physicsWorld = new GameObject(false, false, false);
      this.players = new GameObject[playerCount];
      dialogImages = new Vector();
      labelList = new Vector();
      dialogTexts = new Vector();
      popupQueue = new Vector();
      this.frameScorecards = new GameObject[playerCount];

      for(int player = 0; player < playerCount; player++) {
         String name;
         byte[] avatar;
         int kind;

         // Player 0 is always the local human. Player 1 is a second human only when not playing
         // the computer and Engine.extraPlayer is set; otherwise it is the computer opponent, with
         // kind 1.
         if(player != 0) {
            if(!versusComputer && Engine.extraPlayer && player == 1) {
               name = "Player 2";
               // The second human player gets a random record.
               avatar = loadRecord(Math.abs(this.engine.getRandom().nextInt() % 13));
               avatar[11] = this.engine.getPlayerAvatar()[11];
               kind = 0;
            } else {
               // If no opponent has been chosen, one is picked from gamesWon. Opponents 10, 12 and
               // 11 take their names from text entries 142, 146 and 148; the others use 142 plus
               // their id.
               if(this.engine.getOpponentId() == -1) {
                  this.engine.chooseOpponent(gamesWon);
               }

               this.engine.setOpponentAvatar(loadRecord(this.engine.getOpponentId()));
               avatar = this.engine.getOpponentAvatar();
               kind = 1;
               if(this.engine.getOpponentId() != 10) {
                  if(this.engine.getOpponentId() != 12) {
                     if(this.engine.getOpponentId() != 11) {
                        name = new String(this.engine.lookupText(142 + this.engine.getOpponentId(), this.engine.getStrings(), 0));
                     } else {
                        name = new String(this.engine.lookupText(148, this.engine.getStrings(), 0));
                     }
                  } else {
                     name = new String(this.engine.lookupText(146, this.engine.getStrings(), 0));
                  }
               } else {
                  name = new String(this.engine.lookupText(142, this.engine.getStrings(), 0));
               }
            }
         } else {
            avatar = this.engine.getPlayerAvatar();
            kind = 0;
            name = new String(this.engine.getPlayerDisplayName());
         }

         this.players[player] = new GameObject(this.engine, kind, name, avatar);
         this.players[player].playerIndex = player;
         // Each computer opponent gets the throw tables for its id as A/B pairs. Opponent 8 gets
         // twelve pairs taken from the other opponents.
         if(this.players[player].kind == 1) {
            GameObject opponent = this.players[player];
            switch(this.engine.getOpponentId()) {
               case 0:
                  opponent.throwTables.addElement(level0ThrowA);
                  opponent.throwTables.addElement(level0ThrowB);
                  break;
               case 1:
                  opponent.throwTables.addElement(level1ThrowA);
                  opponent.throwTables.addElement(level1ThrowB);
                  break;
               case 2:
                  opponent.throwTables.addElement(level2ThrowA);
                  opponent.throwTables.addElement(level2ThrowB);
                  break;
               case 3:
                  opponent.throwTables.addElement(level3ThrowA);
                  opponent.throwTables.addElement(level3ThrowB);
                  break;
               case 4:
                  opponent.throwTables.addElement(level4ThrowA);
                  opponent.throwTables.addElement(level4ThrowB);
                  break;
               case 5:
                  opponent.throwTables.addElement(level5ThrowA);
                  opponent.throwTables.addElement(level5ThrowB);
                  break;
               case 6:
                  opponent.throwTables.addElement(level6ThrowA);
                  opponent.throwTables.addElement(level6ThrowB);
                  break;
               case 7:
                  opponent.throwTables.addElement(level7ThrowA);
                  opponent.throwTables.addElement(level7ThrowB);
                  break;
               case 8:
                  opponent.throwTables.addElement(level0ThrowA);
                  opponent.throwTables.addElement(level0ThrowB);
                  opponent.throwTables.addElement(level2ThrowA);
                  opponent.throwTables.addElement(level2ThrowB);
                  opponent.throwTables.addElement(level4ThrowA);
                  opponent.throwTables.addElement(level4ThrowB);
                  opponent.throwTables.addElement(level6ThrowA);
                  opponent.throwTables.addElement(level6ThrowB);
                  opponent.throwTables.addElement(level1ThrowA);
                  opponent.throwTables.addElement(level1ThrowB);
                  opponent.throwTables.addElement(level3ThrowA);
                  opponent.throwTables.addElement(level3ThrowB);
                  opponent.throwTables.addElement(level5ThrowA);
                  opponent.throwTables.addElement(level5ThrowB);
                  opponent.throwTables.addElement(level12ThrowA);
                  opponent.throwTables.addElement(level12ThrowB);
                  opponent.throwTables.addElement(level7ThrowA);
                  opponent.throwTables.addElement(level7ThrowB);
                  opponent.throwTables.addElement(level11ThrowA);
                  opponent.throwTables.addElement(level11ThrowB);
                  opponent.throwTables.addElement(level9ThrowA);
                  opponent.throwTables.addElement(level9ThrowB);
                  opponent.throwTables.addElement(level10ThrowA);
                  opponent.throwTables.addElement(level10ThrowB);
                  break;
               case 9:
                  opponent.throwTables.addElement(level9ThrowA);
                  opponent.throwTables.addElement(level9ThrowB);
                  break;
               case 10:
                  opponent.throwTables.addElement(level10ThrowA);
                  opponent.throwTables.addElement(level10ThrowB);
                  break;
               case 11:
                  opponent.throwTables.addElement(level11ThrowA);
                  opponent.throwTables.addElement(level11ThrowB);
                  break;
               case 12:
                  opponent.throwTables.addElement(level12ThrowA);
                  opponent.throwTables.addElement(level12ThrowB);
                  break;
               default:
                  break;
            }

            // stats points at the opponent's first throw array, so shot-copy writes go into that
            // array.
            stats = (int[])opponent.throwTables.elementAt(0);
         }

         // This runs once per loop pass and always saves player 0's ball.
         this.players[0].bowlingBall.saveProgress();
         this.frameScorecards[player] = new GameObject(false, false);
      }

      this.activeBall = this.players[0].bowlingBall;
      this.lane = new GameObject(false, false, false, false);
      // Five extra slots hold the ball and the four planes. The walls use the three-argument
      // PinBall constructor and the gutters the one-argument one, and all four are placed on layer
      // 0.
      this.worldBodies = new PinBall[this.lane.physicsBodies.length + 5];
      PinBall wallRight = new PinBall(0, planeBody(wallRightPoint, wallRightNormal), false);
      PinBall wallLeft = new PinBall(0, planeBody(wallLeftPoint, wallLeftNormal), false);
      wallRight.layer = 0;
      wallLeft.layer = 0;
      PinBall gutterRight = new PinBall(planeBody(gutterRightPoint, gutterRightNormal));
      PinBall gutterLeft = new PinBall(planeBody(gutterLeftPoint, gutterLeftNormal));
      gutterRight.layer = 0;
      gutterLeft.layer = 0;

      int index;
      for(index = 0; index < this.lane.physicsBodies.length; index++) {
         this.worldBodies[index] = this.lane.physicsBodies[index];
      }

      this.worldBodies[index++] = this.activeBall;
      this.worldBodies[index++] = wallRight;
      this.worldBodies[index++] = wallLeft;
      this.worldBodies[index++] = gutterRight;
      this.worldBodies[index] = gutterLeft;
      this.currentPlayer = 0;
      this.matchWon = false;
      this.powerMeterSource = this.engine.getSprite(116);

      // The power meter sprite starts from the first frame of its pack table entry. frame is (0 %
      // n + n) % n, which is 0 for any nonzero frame count.
      short[] frameData = this.powerMeterSource.getPackTable();
      int start = findIndex(frameData);
      short frameTotal = frameData[start + 1];
      int frame = (0 % frameTotal + frameTotal) % frameTotal;
      // Shifting left by 32 and back right by 32 recovers the short at frameData[frameData[start]
      // + 2 × frame], and the low bits from frame drop out. With frame 0, this is the entry at the
      // offset stored in frameData[start].
      int firstFrame = (int)((frame | (long)frameData[frameData[start] + (frame << 1)] << 32) >> 32);
      this.powerMeterSprite = new GameObject(this.powerMeterSource, firstFrame, false);
      this.arrowSource = this.engine.getSprite(17);
      this.arrowSprite = new GameObject(this.arrowSource, 0, false);
      this.nextState = 0;
   }
}

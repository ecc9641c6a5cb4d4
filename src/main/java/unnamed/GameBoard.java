/*
 * Runs one team's units each tick and turns player input into moves, passes and shots. startLevel
 * builds the units and their formation. update() then picks a homeUnit to go for the ball and
 * steers each unselected unit by its formation state, its action code and the static
 * MatchScreen.gameState, while handleTap, handleCancel and handleConfirm act on the selected unit.
 * A unit gains the ball through startDrag, which makes it activeUnit and clears the opponent's
 * carrier. It gives the ball up through clearActive when assignTarget, shootAtGoal, prepareShot or
 * kickToSide launch the shared ball. setOpponent must come before update, which reads and clears
 * otherBoard's fields.
 */
package unnamed;

/**
 * One side's units on the pitch. It handles selection, ball carrying, passing, shooting, tackling
 * and the keeper logic. It reads and changes the static MatchScreen.gameState and the shared ball,
 * so the order of update calls between the two boards matters.
 */
public final class GameBoard {
    /**
     * Source of the logo and of fightSkill, passSkill and accuracy, which feed the tackle duels,
     * rollKick, assignTarget's aim spread and shootAtGoal's spread.
     */
    private TeamInfo config;
    private MatchScreen state;
    /**
     * When true, a unit that wins the ball through tryAutoMove or commandUnit becomes selectedUnit
     * and is left to the player instead of starting its own run.
     */
    private boolean locked;
    /**
     * 0 and 1 lay field units out on mirrored sides of the centre, passing side -1 or 1 to
     * layoutUnits. 2 builds a single keeper and switches update to the keeper branch.
     */
    private int mode;
    private GameImage unitImage;
    /**
     * Sized by startLevel. Index 0 is special: tryAutoMove turns it to direction 4 on pickup, and
     * update picks a homeUnit only when units[0].state is not 2.
     */
    public Footballer[] units;
    public MapView screen;
    public BallSprite ball;
    /**
     * The unit under player control. update skips the AI block for it, and input handlers act only
     * on it.
     */
    private Footballer selectedUnit;
    /**
     * The unit carrying the ball; followActiveUnit pins the ball ahead of it. Null while the ball
     * is loose or in flight.
     */
    public Footballer activeUnit;
    /**
     * Distance in pixels that followActiveUnit keeps the ball ahead of the carrier on each axis it
     * faces along.
     */
    private int ballOffset;
    public GameBoard otherBoard;
    /**
     * Static, so both boards share the width of the last board's units[0], set at the end of
     * startLevel. The keeper dive uses it as the minimum sideways gap.
     */
    private static int unitSize;
    private RandomSource random;
    /**
     * The unit expected to reach the ball next: the receiver set by assignTarget, the chaser set
     * by resetPosition, or the nearest unit to a kick's landing point.
     */
    public Footballer targetUnit;
    /**
     * The unit taking a restart in the set-piece states. Open play and clearStates reset it to
     * null.
     */
    public Footballer pressedUnit;
    /**
     * Recomputed at the start of each update as the unit that should go for the ball.
     * handleConfirm and selectHome select it.
     */
    private Footballer homeUnit;
    /**
     * Counted down by tickCooldown. startDrag and the state-4 setup load 5, and commandUnit loads
     * 50 before a restart kick.
     */
    public int cooldown;
    /**
     * Upper bound on the nearest opponent's distance in the carrier's path list for the carrier to
     * count as pressed.
     */
    private int maxDistance;
    /**
     * True from assignTarget until a unit collects the pass or a loose low ball clears it in
     * tryAutoMove. While set, only targetUnit may take the pass.
     */
    private boolean moveQueued;
    /**
     * Set to 0 by layoutUnits and the keeper setup. State 4 uses it to index the unit whose action
     * it resets.
     */
    private int selectedIndex;
    /**
     * True after pushBallAhead has sent the ball ahead of the carrier. While set, the carrier
     * makes no pass or shot decision until rollKick succeeds and the ball is pinned again.
     */
    private boolean actionPending;
    /**
     * Percentage applied to the carrier's radius in startDrag: 490 * 65 / 100 gives 318.
     */
    private int speedPercent;
    /**
     * History of 60 entries. update saves one entry per tick and isTickDone replays them.
     */
    public StateHistory ticker;
    public int score;
    /**
     * Reset to the unit count by startLevel, and lowered by one for each unit that finishes its
     * walk in state 15.
     */
    public int reserveCount;
    /**
     * Percent chance that a touch on the ball counts in keeper mode (mode 2) during open play.
     */
    private int kickChance;
    /**
     * In tryAutoMove, a unit may take a ball the opponent carries only if random.next() % 50 is at
     * least this. The remainder lies in -49..49, so only -49..-36 block the take.
     */
    private int escapeThreshold;
    /**
     * Set to the unit count by startLevel. State 11 restores liveCount from it in keeper mode.
     */
    public int maxUnitCount;
    /**
     * Lowered once for each unit that reaches action 6 in state 11.
     */
    private int liveCount;
    /**
     * Column offsets per formation slot, in cells from the centre and mirrored by side.
     * layoutUnits indexes this and yOffsets by slot, so modes 0 and 1 need at most five slots.
     */
    private int[] xOffsets;
    /**
     * Row of each formation slot in cells of innerHeight / 11. Slot 3, for example, sits 10 rows
     * down.
     */
    private int[] yOffsets;
    /**
     * Number of units, fixed by startLevel, where mode 2 forces 1.
     */
    private int slotCount;
    /**
     * Widest random miss of a pass in pixels before assignTarget scales it by passSkill.
     */
    private int aimSpread;

    /**
     * Loads the unit sprite sheet. With a team, the sheet's palette is swapped for the team's
     * uniform file, so each side gets its own colours from one image. A load failure is printed
     * and leaves unitImage null.
     */
    public GameBoard(TeamInfo team) {
        this.locked = false;
        this.unitImage = null;
        this.selectedUnit = null;
        this.activeUnit = null;
        this.targetUnit = null;
        this.pressedUnit = null;
        this.cooldown = 0;
        this.moveQueued = false;
        this.selectedIndex = -1;
        this.actionPending = false;
        this.speedPercent = 65;
        this.score = 0;
        // startLevel overwrites reserveCount, maxUnitCount and liveCount with the real unit count,
        // so these defaults only hold before the first level.
        this.reserveCount = 10;
        this.kickChance = 75;
        this.escapeThreshold = -35;
        this.maxUnitCount = 10;
        this.liveCount = this.maxUnitCount;
        this.xOffsets = new int[]{-5, 6, -2, 4, -1};
        this.yOffsets = new int[]{7, 4, 6, 10, 9};
        this.aimSpread = 10 * MapView.unitScale;

        try {
            if (team == null) {
                this.unitImage = GameImage.load("/units.png");
            } else {
                // replacePalette takes the uniform name from config, so every team with a uniform
                // file can share the same sheet.
                PalettedPng image;
                (image = PalettedPng.fromResource("/units.png")).replacePalette("/form/" + team.uniform + ".act");
                this.unitImage = image.toImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.config = team;
        // The MatchScreen singleton, used for sounds, for the selectedPlayer check and for
        // reaching all players' boards.
        this.state = MatchScreen.getInstance();
    }

    /**
     * Reads config, so it needs the board to have been built with a team.
     */
    public final int getLogoIndex() {
        return this.config.logo;
    }

    /**
     * Prepares the board for a match and must run before update or any input handler, since it
     * creates units, random, ticker and the screen and ball links. count is the number of units,
     * forced to 1 in mode 2.
     */
    protected final void startLevel(int mode, MapView screen, BallSprite ball, int count) {
        this.mode = mode;
        if (mode == 2) {
            count = 1;
        }

        this.slotCount = count;
        this.random = new RandomSource();
        this.units = new Footballer[this.slotCount];
        this.ticker = new StateHistory(this, 60);
        this.screen = screen;
        this.ball = ball;
        // maxDistance scales with percentUnit so the pressure test in update keeps its reach at
        // any screen size.
        this.maxDistance = 1400 * MapView.percentUnit;
        this.ticker.clear();
        // The array is created a second time here, so at the loop below every slot is empty and
        // gets a fresh Footballer.
        this.units = new Footballer[this.slotCount];
        this.targetUnit = null;
        this.pressedUnit = null;
        this.homeUnit = null;
        this.cooldown = 0;
        this.moveQueued = false;
        this.selectedIndex = -1;
        this.locked = false;
        this.actionPending = false;
        this.score = 0;
        // reserveCount, maxUnitCount and liveCount all start at the number of units created.
        this.reserveCount = this.units.length;
        this.selectedUnit = null;
        this.activeUnit = null;
        this.maxUnitCount = this.units.length;
        this.liveCount = this.maxUnitCount;
        // Each unit starts idle (action 0) and facing direction 0 before the formation code gives
        // it a position.
        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] == null) {
                this.units[i] = new Footballer(this.unitImage, this);
            } else {
                this.units[i].resetForMatch();
            }

            this.units[i].action = 0;
            this.units[i].setDirection(0);
        }

        // Mode 0 places slot columns on the left of the centre line and mode 1 mirrors them to the
        // right.
        if (this.mode == 0) {
            this.layoutUnits(-1);
        } else if (this.mode == 1) {
            this.layoutUnits(1);
        } else {
            // single keeper in the middle of the goal
            this.units[0].homeX = (this.screen.bandLeft + this.screen.bandRight) / 2;
            this.units[0].homeY = this.screen.topY + 14;
            this.units[0].setSize(1500, 2250, 4000);
            this.units[0].state = 2;
            this.selectedIndex = 0;
            this.clearStates();
        }

        // Sends each unit toward the home point its layout chose.
        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] != null) {
                this.units[i].returnToFormation();
            }
        }

        // The ball is kept half its own width ahead of the carrier.
        this.ballOffset = this.ball.boundsW / 2;
        // Needs at least one unit, which startLevel has just created.
        unitSize = this.units[0].boundsW;
    }

    public final void setOpponent(GameBoard opponent) {
        this.otherBoard = opponent;
    }

    /**
     * Unlocking also drops the selection, so the AI takes the former selected unit back on the
     * next update.
     */
    public final void setLocked(boolean value) {
        if (value) {
            this.locked = true;
        } else {
            this.locked = false;
            this.selectedUnit = null;
        }
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Spreads the slots over a grid of 14 columns by 11 rows of the inner area. Each unit gets a
     * random target inside its cell. Even slots get state 1, tracking the ball's depth, and odd
     * slots get state 0, holding a fixed depth.
     */
    private void layoutUnits(int side) {
        // Midpoint of the span. With spanLeft 20 and spanWidth 200 this is 120.
        int centerX = (this.screen.spanLeft + (this.screen.spanLeft + this.screen.spanWidth)) / 2;
        int cellWidth = this.screen.innerWidth / 14;
        int cellHeight = this.screen.innerHeight / 11;

        for (int slot = 0; slot < this.slotCount; ++slot) {
            // Slot 0 has xOffset -5, so with side -1 it sits 5 cells right of centre and with side
            // 1 it sits 5 cells left.
            int x = centerX + this.xOffsets[slot] * cellWidth * side;
            // The row is counted from y 0, not from topY.
            int y = this.yOffsets[slot] * cellHeight;
            this.units[slot].randomizeTarget(x, y, x + cellWidth, y + cellHeight);
            if (slot % 2 == 0) {
                this.units[slot].state = 1;
            } else {
                this.units[slot].state = 0;
            }
        }

        // Selection index starts at unit 0. clearStates then sets every unit's action to 0 and
        // drops pressedUnit.
        this.selectedIndex = 0;
        this.clearStates();
    }

    public final Footballer getSelectedUnit() {
        return this.selectedUnit;
    }

    /**
     * Steers the selected unit in direction, or stops it when direction is -1. Taps are ignored
     * while that unit is tackling (action 10) or timed out (action 8), and during set-piece states
     * 1, 3, 4, 11 and 14.
     */
    public final void handleTap(int direction) {
        if (this.selectedUnit != null && (this.selectedUnit.action == 10 || this.selectedUnit.action == 8)) {
            return;
        }
        if (MatchScreen.gameState != 1 && MatchScreen.gameState != 3 && MatchScreen.gameState != 14 && MatchScreen.gameState != 4 && MatchScreen.gameState != 11) {
            // The three clauses together reduce to selectedUnit being non-null.
            if (this.activeUnit == this.selectedUnit && this.selectedUnit != null || this.activeUnit != this.selectedUnit && this.selectedUnit != null || MatchScreen.gameState != 0 && this.selectedUnit != null) {
                // In a stoppage run by this board, a tap only turns the selected unit to aim and
                // rebuilds its queue of teammates in front. The unit does not move.
                if (MatchScreen.gameState != 0 && MatchScreen.activePlayer == this) {
                    if (this.selectedUnit != null && this.selectedUnit.getDirection() != direction) {
                        this.selectedUnit.clearQueue();
                        this.selectedUnit.setDirection(direction);
                        this.engageNearby(this.selectedUnit);
                        this.selectedUnit.reset();
                        return;
                    }
                } else {
                    // Direction -1 means the key was released.
                    if (direction == -1) {
                        this.selectedUnit.reset();
                    } else {
                        // The unit turns and moves twice. For the carrier, the first step also
                        // pulls the ball back to its feet and clears actionPending. Because
                        // actionPending is then false, every such tap by the carrier ends with
                        // pushBallAhead.
                        this.selectedUnit.clearQueue();
                        this.selectedUnit.turnAndMove(direction);
                        if (this.activeUnit == this.selectedUnit) {
                            this.followActiveUnit();
                            this.actionPending = false;
                            this.ball.reset();
                        }

                        this.selectedUnit.turnAndMove(direction);
                        if (this.activeUnit == this.selectedUnit) {
                            this.followActiveUnit();
                        }

                        if (this.activeUnit == this.selectedUnit && !this.actionPending) {
                            this.pushBallAhead(this.selectedUnit, 1);
                        }
                    }

                    // Rebuilds the carrier's pass options for its new facing so the highlight and
                    // handleConfirm use fresh neighbours.
                    if (this.activeUnit == this.selectedUnit) {
                        this.engageNearby(this.selectedUnit);
                    }
                }
            }
        }
    }

    /**
     * Secondary button. A selected carrier resolves its pending kick according to gameState. Any
     * other selected unit that is idle (action 0) starts a dribble.
     */
    public final void handleCancel() {
        if (this.selectedUnit != null && this.selectedUnit == this.activeUnit) {
            switch (MatchScreen.gameState) {
                // States 1 and 2 treat the button as confirm.
                case 1:
                case 2:
                    this.handleConfirm();
                    break;
                // States 6 and 10 kick with full power only inside the goal area, then return to
                // open play and drop the selection.
                case 6:
                case 10:
                    this.prepareShot(!this.isInGoalArea());
                    MatchScreen.gameState = 0;
                    this.selectedUnit.action = 0;
                    this.setSelectedUnit(null);
                    break;
                // Other states kick at full power in the carrier's direction.
                default:
                    this.prepareShot(false);
            }

        } else {
            if (this.selectedUnit != null && this.selectedUnit.action == 0) {
                this.selectedUnit.dribble();
            }

        }
    }

    /**
     * Main button. A selected carrier shoots when isInGoalArea holds, passes to its first queued
     * teammate when it has one, and otherwise kicks softly. With no carrier in open play it
     * selects the home unit.
     */
    public final void handleConfirm() {
        if (this.selectedUnit != null && this.selectedUnit == this.activeUnit) {
            if (this.isInGoalArea()) {
                // shootAtGoal clears activeUnit without setting moveQueued, so the block below
                // then selects the home unit.
                this.shootAtGoal();
                this.setSelectedUnit(null);
                MatchScreen.gameState = 0;
                return;
            } else if (!this.selectedUnit.isQueueEmpty()) {
                // assignTarget clears activeUnit and sets moveQueued, so in open play the block
                // below only resets aimDirection.
                this.assignTarget(this.selectedUnit.neighbors[this.selectedUnit.getFirstSlot()]);
                this.setSelectedUnit(null);
                switch (MatchScreen.gameState) {
                    // The switch only turns state 12 back into open play. Every other state is
                    // left as it is.
                    case 12:
                        MatchScreen.gameState = 0;
                    default:
                }
            } else {
                this.prepareShot(true);
            }
        }

        if (this.activeUnit == null && MatchScreen.gameState == 0) {
            if (!this.moveQueued) {
                // With no homeUnit yet, it is looked up as the unit nearest the ball.
                if (this.homeUnit != null) {
                    this.setSelectedUnit(this.homeUnit);
                }

                if (this.homeUnit == null) {
                    this.homeUnit = this.findHomeUnit();
                }

                this.setSelectedUnit(this.homeUnit);
            } else if (this.targetUnit != null) {
                MatchScreen.aimDirection = -1;
            }
        }

    }

    /**
     * With a selection, jumps to unit 0. Otherwise selects the home unit if update has chosen one.
     */
    public final void selectHome() {
        if (this.selectedUnit != null) {
            this.setSelectedUnit(this.units[0]);
        } else if (this.homeUnit != null) {
            this.setSelectedUnit(this.homeUnit);
        }

    }

    /**
     * Fills unit's queue with every teammate whose y is below limitY. Smaller y is the direction
     * shootAtGoal kicks toward. enqueueSorted decides the order.
     */
    private void separateFrom(Footballer unit, int limitY) {
        unit.clearQueue();

        for (int i = 0; i <= this.units.length - 1; ++i) {
            if (this.units[i] != null && this.units[i] != unit && this.units[i].getY() < limitY) {
                unit.enqueueSorted(this.units[i]);
            }
        }

    }

    /**
     * Units in state 0 or 2 consider every teammate above bottomEdge. Others consider only
     * teammates that isInFront accepts.
     */
    private void routeUnit(Footballer unit) {
        if (unit.state != 0 && unit.state != 2) {
            this.engageNearby(unit);
        } else {
            this.separateFrom(unit, this.screen.bottomEdge);
        }

    }

    /**
     * Rebuilds unit's queue from the teammates for which isInFront returns true.
     */
    private void engageNearby(Footballer unit) {
        unit.clearQueue();

        for (int i = 0; i <= this.units.length - 1; ++i) {
            if (unit.isInFront(this.units[i])) {
                unit.enqueue(this.units[i]);
            }
        }

    }

    /**
     * Centre-to-centre distance in pixels of the two sprites.
     */
    public static int distanceBetween(Sprite first, Sprite second) {
        return distance(first.getX(), first.getY(), second.getX(), second.getY());
    }

    /**
     * Squares are summed as long: across the pitch dx² + dy² passes 2^31.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        // With dx 3 and dy 4 the sum is 25, and Scheduler.sqrt of that gives 5.
        int dx = x1 - x2;
        int dy = y1 - y2;
        return Scheduler.sqrt((long) dx * dx + (long) dy * dy);
    }

    /**
     * Unit closest to the ball. The topY argument does not enter the search.
     */
    private Footballer findHomeUnit() {
        return this.findUnitAt(this.screen.topY);
    }

    /**
     * The y argument passed down does not affect the result, which is the unit closest to sprite's
     * position.
     */
    private Footballer findNearestTo(Sprite sprite) {
        return this.findNearestToPoint(sprite, this.screen.topY);
    }

    private Footballer findNearest(int x, int y) {
        return this.findClosestUnit(x, y);
    }

    /**
     * Linear search over non-null units. The strict comparison keeps the lower index on a tie. It
     * returns null only when every slot is null.
     */
    private Footballer findClosestUnit(int x, int y) {
        int best = Integer.MAX_VALUE;
        Footballer closest = null;

        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] != null) {
                int dist = distance(this.units[i].getX(), this.units[i].getY(), x, y);
                if (best > dist) {
                    closest = this.units[i];
                    best = dist;
                }
            }
        }

        return closest;
    }

    /**
     * y is not used; the distance is measured from sprite's own position.
     */
    private Footballer findNearestToPoint(Sprite sprite, int y) {
        return this.findClosestUnit(sprite.getX(), sprite.getY());
    }

    /**
     * y is not used: every caller gets the unit closest to the ball.
     */
    private Footballer findUnitAt(int y) {
        return this.findNearestToPoint(this.ball, y);
    }

    /**
     * One tick for this board: choose homeUnit, run each unit through tackle, keeper, open-play or
     * set-piece logic, then record a history entry. The other board runs its own update, and each
     * reads what the other left in activeUnit, moveQueued and targetUnit, so the order of the two
     * calls changes who reacts first.
     */
    public final void update() {
        if (this.units[0].state != 2) {
            // With the opponent not carrying, homeUnit is the unit nearest the opponent's pass
            // receiver, or nearest the ball's landing point when nobody passes and the ball moves,
            // or else nearest the ball.
            if (this.otherBoard.activeUnit == null) {
                if (this.otherBoard.moveQueued && this.otherBoard.targetUnit != null) {
                    this.homeUnit = this.findNearestTo(this.otherBoard.targetUnit);
                } else if (!this.otherBoard.moveQueued) {
                    if (!this.moveQueued && this.ball.isMoving()) {
                        int targetX = this.ball.targetX;
                        int targetY = this.ball.targetY;
                        this.homeUnit = this.findClosestUnit(targetX, targetY);
                    } else {
                        this.homeUnit = this.findHomeUnit();
                    }
                } else {
                    this.homeUnit = this.findHomeUnit();
                }
            } else {
                // Against a carrier, homeUnit is the unit nearest the ball. The fallback only
                // applies when every slot is null.
                this.homeUnit = this.findUnitAt(this.otherBoard.activeUnit.getY());
                if (this.homeUnit == null) {
                    this.homeUnit = this.findNearestTo(this.otherBoard.activeUnit);
                }
            }
        }

        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] == null) {
                continue;
            }
            // Only the board that MatchScreen marks as selectedPlayer shows selection. The
            // highlight marks the teammate that handleConfirm would pass to.
            if (this.state.selectedPlayer == this) {
                this.units[i].setSelected(this.units[i] == this.selectedUnit);
                this.units[i].setHighlighted(this.selectedUnit != null && this.selectedUnit.count != 0 && i == this.selectedUnit.getFirstSlot());
            }

            // A unit in action 8 waits out its timer and does nothing else until tickTimer reports
            // the end.
            if (this.units[i].action == 8) {
                if (this.units[i].tickTimer()) {
                    this.units[i].action = 0;
                }
                continue;
            }

            // Touching unit 0 of MatchScreen's third board throws a non-keeper into randomAction.
            if (this.units[i].state != 2 && this.units[i].collidesWith(MatchScreen.getInstance().players[2].units[0])) {
                this.units[i].randomAction();
            }

            if (this.units[i].isMoving()) {
                this.units[i].update();
            }

            if (this.units[i].action == 10) {
                // tackle: the first unit hit decides the duel by fight skill
                Footballer tackler = this.units[i];
                int index = 0;
                while (index < this.otherBoard.units.length + this.units.length) {
                    Footballer other = index < this.otherBoard.units.length ? this.otherBoard.units[index] : this.units[index - this.otherBoard.units.length];
                    if (tackler == other || !tackler.collidesWith(other)) {
                        index++;
                        continue;
                    }
                    // The tackler's skill counts double. With opponent skill 4 and own skill 3 the
                    // modulus is 10, and abs(r % 10) from 5 to 9 fells the opponent, while 0 to 4
                    // fells the tackler.
                    int otherSkill = other.team.config.fightSkill;
                    int ownSkill = this.config.fightSkill << 1;
                    if (Math.abs(this.random.next() % (otherSkill + ownSkill)) > otherSkill) {
                        other.randomAction();
                    } else {
                        tackler.randomAction();
                    }

                    this.state.playKickSound();
                    break;
                }

                // A tackler touching the ball always wins rollKick (action 10) and knocks the ball
                // on at 1.5 times its own speed. velX 200 gives 300. The opponent loses its
                // carrier.
                if (this.rollKick(i)) {
                    Footballer kicker = this.units[i];
                    this.ball.launchAt(kicker.velX * 3 / 2, kicker.velY * 3 / 2);
                    this.otherBoard.clearActive();
                }

                // When the tackle timer runs out, the unit gets its normal radius back and stops.
                if (this.units[i].tickTimer()) {
                    this.units[i].action = 0;
                    this.units[i].setRadius(490);
                    this.units[i].reset();
                }
                continue;
            }

            // Every unit turns to face the ball each tick. The end of this loop applies the facing only
            // outside keeper mode and states 11 and 15.
            this.units[i].facing = this.units[i].directionTo(this.ball.getX(), this.ball.getY());
            // AI for every unit the player is not steering. Breaking out of handled skips to the
            // facing update at the end of the loop.
            if (this.units[i] != this.selectedUnit) {
                handled:
                {
                    // Open play. A field unit drops back to action 0 here, since action 8 has
                    // already been dealt with above.
                    if (MatchScreen.gameState == 0) {
                        if (this.units[i].state != 2 && this.units[i].action != 8) {
                            this.units[i].action = 0;
                        }

                        // After the reset above, only a state-2 unit can still have action 2 here.
                        // It is cleared without further moves this tick.
                        if (this.units[i].action == 2) {
                            if (this.units[i].action != 8) {
                                this.units[i].action = 0;
                            }
                        } else if (this.mode != 2) {
                            // No set piece is running in open play, so no unit stays the restart
                            // taker.
                            this.pressedUnit = null;
                            // The ball is loose or with the opponent, and this board has no pass
                            // in flight.
                            if (this.activeUnit == null && !this.moveQueued) {
                                if (this.units[i] == this.homeUnit) {
                                    // When neither side holds or passes, the home unit chases the
                                    // ball and becomes targetUnit.
                                    if (this.otherBoard.activeUnit == null && !this.otherBoard.moveQueued) {
                                        this.resetPosition(i);
                                    } else {
                                        if (this.otherBoard.activeUnit != null) {
                                            // The remainder r % 50 lies in -49..49, so the attempt
                                            // fires only for -49..-41. The steal then needs abs(r
                                            // % (own + opp)) below own skill. With own 3 and
                                            // opponent 5 that means 0, 1 or 2 out of 0..7.
                                            if (this.units[i].collidesWith(this.otherBoard.activeUnit) && this.random.next() % 50 < -40) {
                                                if (Math.abs(this.random.next() % (this.config.fightSkill + this.otherBoard.config.fightSkill)) < this.config.fightSkill) {
                                                    Footballer carrier = this.otherBoard.activeUnit;
                                                    this.otherBoard.clearActive();
                                                    carrier.randomAction();
                                                    this.otherBoard.targetUnit = null;
                                                } else {
                                                    this.units[i].randomAction();
                                                }
                                            }

                                            this.units[i].moveTowards(this.ball.getX(), this.ball.getY());
                                        }

                                        // Also reached while the opponent's pass is in flight. The
                                        // home unit is then only marked as target and is given no
                                        // move here.
                                        this.targetUnit = this.units[i];
                                    }
                                } else if (this.targetUnit == this.units[i]) {
                                    // A unit that is no longer home gives up the chaser role.
                                    this.targetUnit = null;
                                }

                                if (this.targetUnit != this.units[i]) {
                                    // A state 1 unit follows the ball's depth, or its landing
                                    // depth if it moves. It is kept at least a third of
                                    // innerHeight above bottomEdge. With ball y 300, halfSize 10,
                                    // bottomEdge 400 and innerHeight 300, y is 310, capped to 300,
                                    // then 290 unless phase is 1.
                                    if (this.units[i].state == 1) {
                                        int x = this.units[i].anchorX;
                                        int y;
                                        if (!this.ball.isMoving()) {
                                            y = this.ball.getY() + this.units[i].halfSize;
                                        } else {
                                            y = this.ball.targetY + this.units[i].halfSize;
                                        }

                                        if (y > this.screen.bottomEdge - this.screen.innerHeight / 3) {
                                            y = this.screen.bottomEdge - this.screen.innerHeight / 3;
                                        }

                                        if (this.units[i].phase != 1) {
                                            y -= this.units[i].halfSize;
                                        }

                                        if (!this.units[i].isNear(y)) {
                                            this.units[i].moveTowards(x, y);
                                        }
                                    } else if (this.units[i].state == 0) {
                                        // A state 0 unit holds a fixed line a quarter of
                                        // innerHeight below topY plus one unit size.
                                        this.units[i].moveTowards(this.units[i].anchorX, this.screen.topY + this.screen.innerHeight / 4 + (this.units[i].halfSize << 1));
                                    }
                                }

                                // A unit that just gained the ball is handed to the player when
                                // locked, and otherwise is left to the AI with nobody selected.
                                if (this.tryAutoMove(i)) {
                                    if (this.locked) {
                                        this.setSelectedUnit(this.units[i]);
                                        break handled;
                                    }
                                    this.setSelectedUnit(null);
                                    break handled;
                                }

                                // When locked and defending with nothing selected, the home unit
                                // is selected so the player has someone to steer.
                                if (this.locked && this.otherBoard.activeUnit != null && this.selectedUnit == null) {
                                    this.setSelectedUnit(this.homeUnit);
                                }
                                break handled;
                            }

                            // From here on this side holds the ball or has a pass in flight.
                            if (this.units[i] != this.activeUnit) {
                                moved:
                                {
                                    if (MatchScreen.gameState == 0) {
                                        // The pass receiver runs to where the ball will land.
                                        if (this.moveQueued && this.targetUnit == this.units[i]) {
                                            this.units[i].moveTowards(this.ball.targetX, this.ball.targetY);
                                            break moved;
                                        }

                                        if (!this.moveQueued && this.ball.isMoving() && this.activeUnit == null) {
                                            this.units[i].moveTowards(this.ball.targetX, this.ball.targetY);
                                            break moved;
                                        }
                                    }

                                    // Support runners: state 1 keeps a quarter of innerHeight
                                    // ahead of the ball's depth (smaller y), with the floor
                                    // applied in moveUnitToY. State 0 holds a line a sixth of
                                    // innerHeight below topY.
                                    if (this.units[i].state == 1) {
                                        this.moveUnitToY(i, 0, this.screen.innerHeight / 4);
                                    } else if (this.units[i].state == 0) {
                                        this.setUnitY(i, 0, this.screen.topY + this.screen.innerHeight / 6);
                                    }
                                }

                                // Only while the pass is in flight can a teammate collect it here.
                                if (this.activeUnit == null && this.tryAutoMove(i)) {
                                    if (this.locked) {
                                        this.setSelectedUnit(this.units[i]);
                                    }
                                }
                            } else {
                                // After a push, the carrier must touch the ball and win rollKick
                                // before the ball returns to its feet and a new decision is
                                // allowed.
                                if (this.actionPending && this.rollKick(i)) {
                                    this.ball.reset();
                                    this.followActiveUnit();
                                    this.actionPending = false;
                                }

                                if (!this.actionPending) {
                                    // Refills the carrier's path list with the opponents its area
                                    // contains.
                                    this.collectNeighbors(i);
                                    // path holds opponents in reach. If the closest is nearer
                                    // than maxDistance (1400 * percentUnit), the carrier shoots,
                                    // passes, clears or runs.
                                    if (this.units[i].path.count() > 0 && this.units[i].path.getNearest(0) < this.maxDistance) {
                                        // Pressed: shoot in the goal area, else pass to the first
                                        // routed teammate, else clear with kickToSide from the
                                        // half with larger y, else keep running.
                                        if (this.isInGoalArea()) {
                                            this.shootAtGoal();
                                        } else {
                                            this.routeUnit(this.units[i]);
                                            if (!this.units[i].isQueueEmpty()) {
                                                this.assignTarget(this.units[i].neighbors[0]);
                                            } else if (this.units[i].getY() > this.screen.halfHeight) {
                                                this.kickToSide();
                                            } else {
                                                this.finishDrag(i);
                                            }
                                        }
                                    } else {
                                        // Not pressed: only teammates with smaller y than the
                                        // carrier are offered, and a pass goes only to one whose
                                        // own path list is empty. Otherwise the carrier shoots
                                        // once within sideWidth of topY, or keeps running.
                                        this.separateFrom(this.units[i], this.units[i].getY());
                                        if (!this.units[i].isQueueEmpty() && this.units[i].neighbors[0].path.count() == 0) {
                                            this.assignTarget(this.units[i].neighbors[0]);
                                        } else if (this.units[i].getY() < this.screen.sideWidth + this.screen.topY) {
                                            this.shootAtGoal();
                                        } else {
                                            this.finishDrag(i);
                                        }
                                    }
                                }
                            }
                        } else {
                            // keeper mode
                            int ballX = this.ball.getX();
                            // The keeper's base line is two unit scales below topY and moves to
                            // four when the ball is in the top quarter.
                            int keeperY = this.screen.topY + (MapView.unitScale << 1);
                            switch (this.units[i].action) {
                                case 0: {
                                    // The keeper holding the ball stops, every board drops its
                                    // selection, and state 14 makes this board the active player.
                                    // The next update turns state 14 into 11, where the keeper's
                                    // restart runs.
                                    if (this.activeUnit == this.units[i]) {
                                        this.units[i].action = 0;
                                        this.units[i].setRadius(490);
                                        this.units[i].reset();
                                        this.setSelectedUnit(null);
                                        this.state.players[0].setSelectedUnit(null);
                                        this.state.players[1].setSelectedUnit(null);
                                        this.ball.reset();
                                        MatchScreen.gameState = 14;
                                        MatchScreen.activePlayer = this;
                                        break;
                                    }

                                    this.units[i].setRadius(490);
                                    // velY below 0 means the ball heads toward smaller y, the
                                    // keeper's line.
                                    if (this.ball.isMoving() && this.activeUnit == null && this.ball.velY < 0) {
                                        // Ticks until the ball reaches the keeper's row. With
                                        // keeper y 40, ball y 240 and velY -50 that is 4.
                                        int steps = Math.abs((this.units[i].y - this.ball.y) / this.ball.velY);
                                        // gap is measured from the ball's current x, not from the
                                        // crossing point. The condition below reassigns ballX to
                                        // the predicted crossing x, so if the dive test fails, the
                                        // shuffle further down aims at that crossing point.
                                        int gap;
                                        // The predicted crossing point (x + steps * velX) must
                                        // lie inside the band, within 7 steps, and at least
                                        // unitSize away sideways. Otherwise the keeper only
                                        // shuffles along.
                                        if ((ballX = this.ball.x + steps * this.ball.velX) + this.ball.velX > this.screen.bandLeft
                                                && ballX + this.ball.velX < this.screen.bandRight && steps <= 7
                                                && (gap = Math.abs(this.ball.x - this.units[i].x)) >= unitSize) {
                                            // dive towards the point where the ball crosses the goal line
                                            if (steps > 1) {
                                                // The sideways gap is spread over the remaining
                                                // steps. A gap of 40 with 4 steps gives 13, so speed
                                                // 26. The doubled value is capped at 980.
                                                gap /= steps - 1;
                                            }

                                            int speed = gap << 1;
                                            if (speed > 980) {
                                                speed = 980;
                                            }

                                            // A right-hand crossing picks animation 12 and a left
                                            // one picks 13. The timer set to the step count is
                                            // used later by action 7's handling.
                                            this.units[i].setRadius(speed);
                                            int animation;
                                            if (ballX + this.ball.velX > this.units[i].x) {
                                                animation = 12;
                                            } else {
                                                animation = 13;
                                            }

                                            this.units[i].setDirectionIfChanged(animation);
                                            this.units[i].timer = steps;
                                            break;
                                        }
                                    } else {
                                        // Outside state 9, a ball inside the span and within
                                        // pageWidth of topY makes the keeper rush it.
                                        if (MatchScreen.gameState != 9 && ballX > this.screen.spanLeft && ballX < this.screen.spanLeft + this.screen.spanWidth && this.ball.getY() <= this.screen.topY + this.screen.pageWidth) {
                                            this.units[i].setRadius(490);
                                            this.resetPosition(i);
                                            break;
                                        }

                                        if (this.ball.getY() < this.screen.topY + this.screen.innerHeight / 4) {
                                            // With the ball in the top quarter, the keeper covers
                                            // the point halfway between the centre and the ball.
                                            // Note that >> binds looser than -, so it halves (x
                                            // - centerX). With centerX 120 and x 200 the result
                                            // is 160.
                                            ballX = this.screen.centerX + (this.ball.x - this.screen.centerX >> 1);
                                        }
                                    }

                                    // The keeper never leaves the band's x range, whatever point
                                    // it aims at.
                                    if (ballX < this.screen.bandLeft) {
                                        ballX = this.screen.bandLeft;
                                    } else if (ballX > this.screen.bandRight) {
                                        ballX = this.screen.bandRight;
                                    }

                                    if (this.ball.getY() < this.screen.topY + this.screen.innerHeight / 4) {
                                        keeperY = this.screen.topY + 4 * MapView.unitScale;
                                    }

                                    // Once at its base line, the keeper uses kickTo with argument
                                    // 9 toward the clamped x. Otherwise it walks there.
                                    if (this.units[i].isNear(keeperY)) {
                                        this.units[i].kickTo(ballX, keeperY, 9);
                                        break;
                                    }

                                    this.units[i].moveTowards(ballX, keeperY);
                                    break;
                                }
                                // Recovery after a dive: the keeper stays in action 6, and
                                // tryAutoMove refuses it the ball, until its timer runs out.
                                case 6:
                                    if (this.units[i].tickTimer()) {
                                        this.units[i].action = 0;
                                    }
                                    break;
                                // At the end of the dive timer, dive animations 12 and 13 become
                                // 15 and 14, and the keeper enters a six-tick recovery.
                                case 7:
                                    if (this.units[i].tickTimer()) {
                                        int direction;
                                        switch (direction = this.units[i].getDirection()) {
                                            case 12:
                                                direction = 15;
                                                break;
                                            case 13:
                                                direction = 14;
                                                break;
                                            default:
                                                break;
                                        }

                                        this.units[i].reset();
                                        this.units[i].setRadius(490);
                                        this.units[i].setDirectionIfChanged(direction);
                                        this.units[i].action = 6;
                                        this.units[i].timer = 6;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The keeper may gather the ball on every tick of keeper mode.
                            this.tryAutoMove(i);
                        }
                    } else {
                        // Set-piece states. Action 7 is only meaningful in keeper mode and is
                        // dropped here.
                        if (this.units[i].action == 7) {
                            this.units[i].action = 0;
                        }

                        // Keeps the ball pinned to the carrier during stoppages.
                        if (this.activeUnit != null) {
                            this.followActiveUnit();
                        }

                        // State 1 restart. The home unit walks to the ball as taker unless another
                        // taker is still busy. Other units face direction 0.
                        if (MatchScreen.gameState == 1) {
                            if (MatchScreen.activePlayer == this) {
                                switch (this.units[i].action) {
                                    case 0:
                                        if (this.units[i] == this.homeUnit && (this.pressedUnit == null || this.pressedUnit.action == 0)) {
                                            this.units[i].placeAt(this.ball);
                                            this.pressedUnit = this.units[i];
                                            this.targetUnit = this.units[i];
                                            this.units[i].action = 1;
                                            break;
                                        }

                                        this.units[i].setDirectionIfChanged(0);
                                        break;
                                    case 1:
                                        // On arrival the taker takes possession and the ball's
                                        // tile is moved: pulled above bottomEdge if below it, else
                                        // to the left or right edge by which half it is on. The
                                        // taker is then placed at the new tile.
                                        if (!this.units[i].isMoved()) {
                                            this.units[i].reset();
                                            this.startDrag(i);
                                            if (this.ball.tileY > this.screen.bottomEdge) {
                                                this.ball.tileY = this.screen.bottomEdge - this.units[0].halfSize;
                                            } else if (this.ball.tileX < this.screen.centerX) {
                                                this.ball.tileX = this.screen.leftEdge + this.units[0].boundsW;
                                            } else {
                                                this.ball.tileX = this.screen.rightEdge - this.units[0].boundsW;
                                            }

                                            this.units[i].placeAt(this.ball);
                                            this.units[i].action = 2;
                                        }
                                        break;
                                    case 2:
                                        // tickCooldown returns true on the sixth call after
                                        // startDrag loads 5. The taker then faces inward (1 left
                                        // of the band, 7 right of it, else 0), gets options and
                                        // play resumes.
                                        if (!this.units[i].isMoved() && this.tickCooldown()) {
                                            if (this.units[i].x < this.screen.bandLeft) {
                                                this.units[i].setDirection(1);
                                            } else if (this.units[i].x > this.screen.bandRight) {
                                                this.units[i].setDirection(7);
                                            } else {
                                                this.units[i].setDirection(0);
                                            }

                                            this.routeUnit(this.units[i]);
                                            if (this.locked) {
                                                this.setSelectedUnit(this.units[i]);
                                            }

                                            this.units[i].action = 0;
                                            MatchScreen.gameState = 0;
                                        }
                                        break;
                                    case 3:
                                        // A taker in action 3 passes to its first queued teammate
                                        // once the cooldown expires. With no teammate queued it
                                        // waits.
                                        if (this.activeUnit == this.units[i] && !this.locked && this.tickCooldown() && !this.activeUnit.isQueueEmpty()) {
                                            this.assignTarget(this.activeUnit.neighbors[0]);
                                            this.pressedUnit = null;
                                            MatchScreen.gameState = 0;
                                            this.units[i].action = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // The defending board only turns its units to direction 0.
                                this.units[i].setDirectionIfChanged(0);
                            }
                        } else if (MatchScreen.gameState == 3) {
                            // State 3 restart. The keeper takes it from the centre of the top
                            // line.
                            if (MatchScreen.activePlayer == this) {
                                switch (this.units[i].action) {
                                    case 1:
                                        if (!this.units[i].isMoved()) {
                                            // Takes possession and walks the ball to the centre of
                                            // topY, then action 2 waits in commandUnit for the
                                            // unit to stop.
                                            this.startDrag(i);
                                            this.ball.tileX = this.screen.centerX;
                                            this.ball.tileY = this.screen.topY;
                                            this.units[i].moveTowards(this.ball.tileX, this.ball.tileY);
                                            this.units[i].action = 2;
                                        }
                                        break;
                                    case 2:
                                        this.commandUnit(i);
                                        break;
                                    case 3:
                                        // After commandUnit's 50-tick cooldown, the keeper clears
                                        // with kickToSide and open play resumes.
                                        if (this.activeUnit == this.units[i] && !this.locked && this.tickCooldown()) {
                                            this.kickToSide();
                                            this.pressedUnit = null;
                                            MatchScreen.gameState = 0;
                                            this.units[i].action = 0;
                                        }
                                        break;
                                    default:
                                        // The keeper starts the restart. Field units wait for the
                                        // kick in their lines.
                                        if (this.units[i].state == 2) {
                                            this.ball.tileX = this.screen.centerX;
                                            this.units[i].placeAt(this.ball);
                                            this.pressedUnit = this.units[i];
                                            this.units[i].action = 1;
                                            break;
                                        }

                                        if (this.units[i].state == 1) {
                                            // '/' binds tighter than '<<', so the offset is
                                            // (innerHeight / 3) * 2. With innerHeight 300 that is
                                            // 200 ahead of the ball, floored at topY + 100.
                                            this.moveUnitToY(i, 0, this.screen.innerHeight / 3 << 1);
                                            break;
                                        }

                                        if (this.units[i].state == 0) {
                                            this.setUnitY(i, 0, 0);
                                        }
                                        break;
                                }
                            } else {
                                if (this.units[i].state == 1) {
                                    // A negative offset places the other board's state 1 units
                                    // behind the ball. With innerHeight 300 the offset is -200, so
                                    // a ball at 50 gives y 250.
                                    this.moveUnitToY(i, 0, (-this.screen.innerHeight << 1) / 3);
                                } else if (this.units[i].state == 0) {
                                    this.setUnitY(i, 0, 0);
                                }
                            }
                        } else if (MatchScreen.gameState == 4) {
                            // State 4, where this board is active: the keeper is placed at the
                            // ball, and after the cooldown it whistles and launches the ball to
                            // the pitch centre at speed 433, then state 11 follows.
                            if (MatchScreen.activePlayer == this) {
                                switch (this.units[i].action) {
                                    case 1:
                                        if (this.units[i].state == 2) {
                                            this.units[i].placeAt(this.ball);
                                        }

                                        if (!this.units[i].isMoved() && this.tickCooldown()) {
                                            this.state.playWhistle();
                                            this.startDrag(i);
                                            this.followActiveUnit();
                                            this.ball.launchAtWithSpeed(this.screen.centerX, this.screen.halfHeight, 433);
                                            this.clearActive();
                                            this.units[i].action = 0;
                                            MatchScreen.gameState = 11;
                                        }
                                        break;
                                    case 6:
                                        // Field units in action 6 try to gain the ball. Once the
                                        // keeper is done and the ball is held or at rest, the
                                        // selected index and this unit return to action 0 and
                                        // state 11 follows.
                                        if (this.units[i].state != 2) {
                                            if (this.activeUnit != this.units[i]) {
                                                this.tryAutoMove(i);
                                            }
                                            break;
                                        }

                                        if (this.ball.isMoving() && this.activeUnit == null) {
                                            break;
                                        }

                                        this.units[this.selectedIndex].action = 0;
                                        this.units[i].action = 0;
                                        MatchScreen.gameState = 11;
                                        break;
                                    default:
                                        if (this.units[i].state == 2) {
                                            this.units[i].placeAt(this.ball);
                                            this.pressedUnit = this.units[i];
                                            this.units[i].action = 1;
                                            this.cooldown = 5;
                                            break;
                                        }

                                        this.units[i].setDirectionIfChanged(0);
                                        break;
                                }
                            } else {
                                this.units[i].setDirectionIfChanged(0);
                            }
                        } else if (MatchScreen.gameState != 7) {
                            // States 8 and 17 end as soon as a unit touches the ball, since
                            // rollKick outside open play succeeds on any contact.
                            if (MatchScreen.gameState == 8) {
                                this.finishTurn(i);
                            } else if (MatchScreen.gameState == 17) {
                                this.finishTurn(i);
                            } else if (MatchScreen.gameState != 6 && MatchScreen.gameState != 9 && MatchScreen.gameState != 10) {
                                // State 11 in this board's units: the keeper takes and restarts
                                // the ball, and field units stop and count down liveCount.
                                if (MatchScreen.gameState == 11) {
                                    switch (this.units[i].action) {
                                        case 1:
                                            // If the keeper lost the ball before its kick, it
                                            // chases it again.
                                            if (this.activeUnit != this.pressedUnit) {
                                                this.resetPosition(i);
                                                this.tryAutoMove(i);
                                                break;
                                            }

                                            if (!this.units[i].isMoved()) {
                                                this.units[i].setDirectionIfChanged(0);
                                                this.units[i].action = 2;
                                            }
                                            break;
                                        case 2:
                                            this.commandUnit(i);
                                            break;
                                        case 3:
                                            // Action 3 and action 5 each lower liveCount once,
                                            // since the unit moves on to action 6 at once.
                                            this.liveCount--;
                                            this.units[i].action = 6;
                                            break;
                                        case 5:
                                            if (!this.units[i].isMoving()) {
                                                this.liveCount--;
                                                this.units[i].action = 6;
                                            }
                                            break;
                                        case 6:
                                            // In keeper mode a unit in action 6 refills liveCount,
                                            // whistles and moves to state 12 to wait for the fire
                                            // button.
                                            if (this.mode == 2) {
                                                this.liveCount = this.maxUnitCount;
                                                MatchScreen.gameState = 12;
                                                MatchScreen.getInstance().playWhistle();
                                            }
                                            break;
                                        default:
                                            // Default: the keeper chases the ball, takes it and
                                            // becomes the taker. Field units face 0 and switch to
                                            // action 5.
                                            if (this.units[i].state == 2) {
                                                this.resetPosition(i);
                                                this.startDrag(i);
                                                this.units[i].reset();
                                                this.pressedUnit = this.units[i];
                                                this.units[i].action = 1;
                                                break;
                                            }

                                            this.units[i].setDirectionIfChanged(0);
                                            this.units[i].action = 5;
                                            break;
                                    }
                                } else if (MatchScreen.gameState == 12) {
                                    // State 12 waits for the fire button before resetUnit restarts
                                    // play.
                                    if (MatchScreen.fireHeld) {
                                        this.resetUnit(i);
                                    }
                                } else if (MatchScreen.gameState == 14) {
                                    // State 14 lasts one update and hands over to state 11.
                                    MatchScreen.gameState = 11;
                                } else if (MatchScreen.gameState == 15) {
                                    if (this.activeUnit != null) {
                                        this.clearActive();
                                    }

                                    if (this.selectedUnit != null) {
                                        this.setSelectedUnit(null);
                                    }

                                    switch (this.units[i].action) {
                                        case 2:
                                            if (!this.units[i].isMoved()) {
                                                --this.reserveCount;
                                                this.units[i].action = 6;
                                            }
                                            break;
                                        case 6:
                                            break;
                                        default:
                                            this.units[i].moveTowards(-2 * this.units[0].boundsW, this.screen.halfHeight);
                                            this.units[i].action = 2;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Applies the facing computed at the top of the loop, except to a moving unit, the
                // carrier, keeper mode and states 11 and 15.
                if (!this.units[i].moving && this.units[i] != this.activeUnit && this.mode != 2 && MatchScreen.gameState != 15 && MatchScreen.gameState != 11) {
                    this.units[i].setDirection(this.units[i].facing);
                }
            } else {
                // The player's unit can still collect a loose ball, and as carrier it regains a
                // pushed ball when rollKick succeeds.
                if (MatchScreen.gameState == 0) {
                    if (this.units[i] != this.activeUnit) {
                        this.tryAutoMove(i);
                    } else if (this.rollKick(i)) {
                        this.ball.reset();
                        this.followActiveUnit();
                        this.actionPending = false;
                    }
                }
            }
        }

        // Each update adds one ticker entry, which isTickDone later replays.
        this.ticker.saveState(0);
    }

    /**
     * Open play resumes once the unit touches the ball.
     */
    private void finishTurn(int index) {
        if (this.rollKick(index)) {
            MatchScreen.gameState = 0;
        }

    }

    /**
     * In keeper mode, the fire button clears the ball with kickToSide and returns to open play
     * with no active player. In other modes it only idles the unit.
     */
    public final void resetUnit(int index) {
        if (this.mode == 2) {
            this.kickToSide();
            this.units[index].action = 0;
            MatchScreen.activePlayer = null;
            MatchScreen.gameState = 0;
            MatchScreen.fireHeld = false;
            this.pressedUnit = null;
        } else {
            this.units[index].action = 0;
        }

    }

    /**
     * Idles every unit except those in action 8, whose timer still runs.
     */
    public final void clearStates() {
        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] != null && this.units[i].action != 8) {
                this.units[i].action = 0;
            }
        }

        this.pressedUnit = null;
    }

    /**
     * Waits for the taker to stop. It then faces it inward (1 left of the span, 7 right of it,
     * else 0) or, for the keeper, toward larger y, loads a 50-tick cooldown and moves to action 3
     * for the kick.
     */
    private void commandUnit(int index) {
        this.followActiveUnit();
        if (!this.units[index].isMoving()) {
            this.ball.reset();
            if (MatchScreen.gameState != 0) {
                if (this.units[index].state != 2) {
                    if (this.units[index].getX() < this.screen.spanLeft) {
                        this.units[index].setDirection(1);
                    } else if (this.units[index].getX() > this.screen.spanLeft + this.screen.spanWidth) {
                        this.units[index].setDirection(7);
                    } else {
                        this.units[index].setDirection(0);
                    }
                } else if (this.units[index].state == 2) {
                    this.units[index].setDirection(4);
                } else {
                    this.units[index].setDirection(0);
                }
            }

            this.followActiveUnit();
            this.units[index].reset();
            this.cooldown = 50;
            this.units[index].action = 3;
            // Outside states 7, 9 and 11, a locked board hands the taker to the player with fresh
            // pass options.
            if (this.locked && MatchScreen.gameState != 11 && MatchScreen.gameState != 7 && MatchScreen.gameState != 9) {
                this.setSelectedUnit(this.units[index]);
                this.routeUnit(this.units[index]);
            }
        }

    }

    /**
     * Returns false while ticks remain. With cooldown 5, five calls return false (4, 3, 2, 1, 0)
     * and the sixth returns true and leaves 0, so later calls return true at once.
     */
    private boolean tickCooldown() {
        --this.cooldown;
        if (this.cooldown < 0) {
            this.cooldown = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Carrier keeps running: chooses a direction, moves, re-pins the ball and kicks it ahead.
     */
    private void finishDrag(int index) {
        this.chooseUnitState(index);
        this.units[index].moveInDirection();
        this.followActiveUnit();
        this.pushBallAhead(this.units[index], 1);
    }

    /**
     * At or left of spanLeft the unit takes findNearestDirection(1, 1). At or right of the span's
     * end it takes findNearestDirection(7, 1). Elsewhere it takes findNearestDirection(0, 2).
     */
    private void chooseUnitState(int index) {
        if (!this.units[index].isXGreaterThan(this.screen.spanLeft)) {
            this.units[index].setDirection(this.units[index].findNearestDirection(1, 1));
        } else if (!this.units[index].isXLessThan(this.screen.spanLeft + this.screen.spanWidth)) {
            this.units[index].setDirection(this.units[index].findNearestDirection(7, 1));
        } else {
            this.units[index].setDirection(this.units[index].findNearestDirection(0, 2));
        }

    }

    /**
     * Sends the ball ahead at 1.5 times the carrier's velocity. Integer division truncates toward
     * zero: velX 5 gives 7 and -5 gives -7. The carrier then makes no decision until it reaches
     * the ball again.
     */
    private void pushBallAhead(Footballer unit, int unused) {
        this.ball.launchAt(unit.velX * 3 / 2, unit.velY * 3 / 2);
        this.actionPending = true;
    }

    /**
     * Moves the unit along its anchor column to y unless isNear(y) already holds.
     */
    private void setUnitY(int index, int unused, int y) {
        if (!this.units[index].isNear(y)) {
            this.units[index].moveTowards(this.units[index].anchorX, y);
        }

    }

    /**
     * Targets the ball's depth, or its landing depth if moving, minus offset, with a floor at topY
     * + innerHeight / 3. The y is shifted up by halfSize unless phase is 1.
     */
    private void moveUnitToY(int index, int unused, int offset) {
        int x = this.units[index].anchorX;
        int y;
        if (!this.ball.isMoving()) {
            y = this.ball.getY() - offset;
        } else {
            y = this.ball.targetY - offset;
        }

        if (y < this.screen.topY + this.screen.innerHeight / 3) {
            y = this.screen.topY + this.screen.innerHeight / 3;
        }

        if (this.units[index].phase != 1) {
            y -= this.units[index].halfSize;
        }

        if (!this.units[index].isNear(y)) {
            this.units[index].moveTowards(x, y);
        }

    }

    /**
     * A ball with more than 15 moving steps left is met where it will land. Otherwise the unit
     * runs at the ball as it is now. Either way the unit becomes targetUnit.
     */
    private void resetPosition(int index) {
        if (this.ball.isMoving() && this.ball.moveSteps > 15) {
            this.units[index].moveTowards(this.ball.targetX, this.ball.targetY);
        } else {
            this.units[index].moveTowards(this.ball.getX(), this.ball.getY());
        }

        this.targetUnit = this.units[index];
    }

    /**
     * Lets a unit collect the ball and returns true only when it takes possession. Units in action
     * 6, and the unit startDrag last gave the ball, are skipped.
     */
    private boolean tryAutoMove(int index) {
        if (this.units[index].action == 6) {
            return false;
        }
        // While BallSprite.justLaunched is set no unit picks the ball up. startDrag sets it. The flag
        // is static, so it is shared by both boards.
        if (!BallSprite.justLaunched && this.units[index] != this.ball.getPlayField()) {
            // isAirborneBelow(120) selects a ball the unit can meet. Its speed, counted as |velX|
            // + |velY|, decides between control and a deflection.
            if (this.rollKick(index)) {
                if (this.ball.isAirborneBelow(120)) {
                    int speed = Math.abs(this.ball.velX) + Math.abs(this.ball.velY);
                    if (speed > 650) {
                        // too fast to control: deflect the ball away
                        this.ball.velX = (this.ball.velX << 4) / 128;
                        // Both components drop to 16/128, an eighth: velX 800 becomes 100, and
                        // velY 400 becomes 50, then -50 toward topY. velX is turned toward the
                        // pitch centre.
                        this.ball.velY = (this.ball.velY << 4) / 128;
                        if (this.ball.velY > 0) {
                            this.ball.velY = -this.ball.velY;
                        }

                        if (this.units[index].getX() < this.screen.centerX) {
                            if (this.ball.velX < 0) {
                                this.ball.velX = -this.ball.velX;
                            }
                        } else if (this.ball.velX > 0) {
                            this.ball.velX = -this.ball.velX;
                        }

                        // A deflected ball cancels any queued pass on both boards.
                        if (this.otherBoard != null) {
                            this.otherBoard.moveQueued = false;
                        }

                        this.moveQueued = false;
                        this.ball.holder = this;
                        this.ball.updatePosition();
                    } else if (MatchScreen.gameState != 0 || this.otherBoard == null || this.otherBoard.activeUnit == null || this.random.next() % 50 >= this.escapeThreshold) {
                        int pressured = 0;
                        if (this.otherBoard != null && this.otherBoard.activeUnit != null) {
                            pressured = 1;
                        }

                        this.startDrag(index);
                        // Unit 0 only turns toward larger y on pickup and makes no run.
                        if (index == 0) {
                            this.units[index].setDirection(4);
                            return true;
                        }

                        this.moveQueued = false;
                        this.collectNeighbors(index);
                        // An unlocked board runs with the ball at once. A locked board only pins
                        // the ball and leaves the move to the player.
                        if (!this.locked) {
                            if (pressured != 0) {
                                this.chooseUnitState(index);
                                this.units[index].moveInDirection();
                                this.followActiveUnit();
                                this.pushBallAhead(this.units[index], 1);
                            } else {
                                this.finishDrag(index);
                            }
                        } else {
                            this.followActiveUnit();
                        }

                        return true;
                    }
                } else {
                    // A queued pass is caught only by its targetUnit. With no pass queued,
                    // ball.isAirborneBelow(1) decides. Every other case returns false without
                    // touching the ball.
                    if (!this.moveQueued || this.units[index] != this.targetUnit) {
                        // When the control roll fails, only the pass's own target, or any unit
                        // while no pass is queued and isAirborneBelow(1) holds, goes on to cancel
                        // the pass and update the ball.
                        if (this.moveQueued || !this.ball.isAirborneBelow(1)) {
                            return false;
                        }
                    }

                    this.moveQueued = false;
                    this.ball.updatePosition();
                }
            } else if (this.ball.isAirborneBelow(1)) {
                // Also reached when the unit does not touch the ball, so for any such unit a ball
                // for which isAirborneBelow(1) holds cancels the queued pass.
                this.moveQueued = false;
                this.ball.updatePosition();
            }
        }

        return false;
    }

    /**
     * Decides whether a touch on the ball counts. No contact gives false. A tackling unit always
     * wins and claims the ball. Outside open play any contact succeeds.
     */
    private boolean rollKick(int index) {
        if (!this.units[index].collidesWith(this.ball)) {
            return false;
        } else if (this.units[index].action == 10) {
            this.ball.holder = this;
            return true;
        } else {
            switch (MatchScreen.gameState) {
                case 0:
                    if (this.mode != 2) {
                        // The chance falls as passSkill rises, and passSkill must be non-zero.
                        // passSkill 60 gives 140, so every remainder 0..99 succeeds. passSkill 200
                        // gives 70, so 70 out of 100.
                        int chance = 40 + 6000 / this.config.passSkill;
                        if (Math.abs(this.random.next() % 100) < chance) {
                            return true;
                        }

                        return false;
                    }

                    if (this.mode == 2) {
                        if (Math.abs(this.random.next() % 100) < this.kickChance) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * Passes from activeUnit, which must be set, to target. Callers pass neighbors entries from
     * routing or engageNearby. A null target does nothing.
     */
    private boolean assignTarget(Footballer target) {
        if (target == null) {
            return false;
        }
        this.activeUnit.reset();
        this.activeUnit.setDirection(DirectionClassifier.classifyMove(target, this.activeUnit));
        int spread;
        // The miss shrinks with passSkill. With aimSpread 100 and passSkill 80, spread is 20 and
        // each axis misses by r % 20, in -19..19. passSkill 100 aims exactly.
        int aimX = (spread = this.aimSpread * (100 - this.config.passSkill) / 100) == 0 ? target.getX() : target.getX() + this.random.next() % spread;
        int aimY = spread == 0 ? target.getY() : target.getY() + this.random.next() % spread;
        int dist = distanceBetween(this.activeUnit, target);
        int range = 40 * MapView.unitScale;
        // Speed grows with distance and has no cap here. With unitScale 10 the range is 400, so
        // distance 0 gives 325, 200 gives 650 and 400 gives 975.
        int speed = 325 + dist * 650 / range;
        this.ball.launchAtWithSpeed(aimX, aimY, speed);
        // The passer loses the ball, and moveQueued lets only target collect it.
        this.clearActive();
        this.moveQueued = true;
        this.targetUnit = target;
        return true;
    }

    /**
     * Clears the ball into the half with larger y. x varies around centerX by up to half the span,
     * and depth sets the range and speed. With halfHeight 200 and a remainder of 40, depth is 140,
     * y 340 and range 1105. With maxSpeed 600, speed is 810.
     */
    private void kickToSide() {
        int maxSpeed = this.ball.maxSpeed;
        int x = this.screen.centerX + this.random.next() % (this.screen.spanWidth / 2);
        int depth = this.screen.halfHeight / 2 + this.random.next() % (this.screen.halfHeight / 2);
        int y = this.screen.halfHeight + depth;
        int extraRange = depth * 650 / this.screen.halfHeight;
        int extraSpeed = maxSpeed / 2 * depth / this.screen.halfHeight;
        System.out.println("KICK TO Y: " + y + " OF:" + this.screen.innerHeight);
        this.ball.launchAtWithRange(x, y, extraRange + 650, maxSpeed + extraSpeed);
        this.clearActive();
        // The own unit nearest the landing point becomes the target that chases it.
        this.targetUnit = this.findNearest(this.ball.targetX, this.ball.targetY);
    }

    /**
     * Kicks along the carrier's facing through launchFromCorner. Soft halves the spin and uses
     * power 487 instead of 975. activeUnit must be set.
     */
    private void prepareShot(boolean soft) {
        int spin = this.ball.maxSpeed / 2;
        int power = 975;
        if (soft) {
            spin /= 2;
            power = 487;
        }

        this.state.playKickAlert();
        this.ball.launchFromCorner(this.activeUnit.getDirection(), power, spin);
        this.clearActive();
        int targetX = this.ball.targetX;
        int targetY = this.ball.targetY;
        this.targetUnit = this.findClosestUnit(targetX, targetY);
    }

    /**
     * Shoots at topY around the middle of the goal band. The spread shrinks with accuracy:
     * bandWidth 80 and accuracy 75 give half 40 and spread 10, so r % 10 is added. Accuracy 100
     * adds nothing.
     */
    private void shootAtGoal() {
        int x = this.screen.bandLeft + this.screen.bandWidth / 2 + this.random.next() % (this.screen.bandWidth / 2);
        int half;
        int spread;
        int offset = (spread = (half = this.screen.bandWidth / 2) - half * this.config.accuracy / 100) != 0 ? this.random.next() % spread : 0;
        int speed = this.ball.maxSpeed * 7 / 10;
        this.ball.launchAtWithRange(x + offset, this.screen.topY, 975, speed);
        // Unlike prepareShot, this tolerates having no carrier.
        if (this.activeUnit != null) {
            this.activeUnit.reset();
        }

        if (this.locked) {
            this.setSelectedUnit(null);
        }

        this.clearActive();
        this.state.playKickAlert();
    }

    /**
     * Drops possession. The carrier's queues and radius are reset and targetUnit is cleared only
     * if a carrier existed. actionPending is cleared in every case.
     */
    public final void clearActive() {
        if (this.activeUnit != null) {
            this.activeUnit.clearQueue();
            this.activeUnit.sortedCount = 0;
            this.activeUnit.reset();
            this.activeUnit.setRadius(490);
            this.targetUnit = null;
        }

        this.activeUnit = null;
        this.actionPending = false;
    }

    /**
     * Gives unit index the ball: the opponent, or every board when there is no opponent, loses its
     * carrier, and the ball is attached with this board as holder. justLaunched stops any unit
     * picking the ball up at once, and the carrier's radius is scaled by speedPercent.
     */
    private void startDrag(int index) {
        if (this.otherBoard != null) {
            this.otherBoard.clearActive();
        } else {
            // The keeper's board has no opponent: the ball leaves both teams.
            this.state.players[0].clearActive();
            this.state.players[1].clearActive();
        }

        // A selected unit getting the ball receives fresh pass options in front.
        if (this.units[index] == this.selectedUnit) {
            this.engageNearby(this.selectedUnit);
        }

        this.ball.reset();
        this.ball.setState(1);
        this.ball.setPlayField(this.units[index]);
        this.targetUnit = null;
        this.activeUnit = this.units[index];
        this.units[index].setRadius(490 * this.speedPercent / 100);
        this.ball.holder = this;
        BallSprite.justLaunched = true;
        this.cooldown = 5;
    }

    /**
     * Deselects the previous unit and restores its radius. Selecting the carrier rebuilds its
     * options in front. Selecting null also resets the shared aimDirection.
     */
    public final void setSelectedUnit(Footballer unit) {
        if (this.selectedUnit != null) {
            this.selectedUnit.clearQueue();
            this.selectedUnit.setSelected(false);
            this.selectedUnit.setRadius(490);
        }

        if (unit != null) {
            unit.setRadius(490);
            this.selectedUnit = unit;
            this.selectedUnit.setSelected(true);
            if (unit == this.activeUnit) {
                this.selectedUnit.sortedCount = 0;
                this.engageNearby(this.selectedUnit);
            }
        } else {
            if (this.selectedUnit != null) {
                this.selectedUnit.clearQueue();
                this.selectedUnit.sortedCount = 0;
            }

            this.selectedUnit = null;
            MatchScreen.aimDirection = -1;
        }

    }

    /**
     * Keeps the ball ballOffset ahead of the carrier in its facing direction. 0 is toward
     * smaller y, 2 toward larger x, 4 toward larger y and 6 toward smaller x. Odd values offset on
     * both axes.
     */
    private void followActiveUnit() {
        // Example: with ballOffset 4 and the carrier at (100, 200) facing 3, the ball is set to
        // (104, 204). Directions 8 to 17 fold into straight up or straight down.
        if (this.activeUnit != null) {
            int direction = -1;
            // keep the ball in front of the carrier
            switch (this.activeUnit.getDirection()) {
                case 0:
                case 8:
                case 10:
                case 11:
                case 16:
                case 17:
                    this.ball.setPosition(this.activeUnit.getX(), this.activeUnit.getY() - this.ballOffset, 0);
                    direction = 0;
                    break;
                case 1:
                    this.ball.setPosition(this.activeUnit.getX() + this.ballOffset, this.activeUnit.getY() - this.ballOffset, 0);
                    break;
                case 2:
                    this.ball.setPosition(this.activeUnit.getX() + this.ballOffset, this.activeUnit.getY(), 0);
                    break;
                case 3:
                    this.ball.setPosition(this.activeUnit.getX() + this.ballOffset, this.activeUnit.getY() + this.ballOffset, 0);
                    break;
                case 4:
                case 9:
                case 12:
                case 13:
                case 14:
                case 15:
                    this.ball.setPosition(this.activeUnit.getX(), this.activeUnit.getY() + this.ballOffset, 0);
                    direction = 4;
                    break;
                case 5:
                    this.ball.setPosition(this.activeUnit.getX() - this.ballOffset, this.activeUnit.getY() + this.ballOffset, 0);
                    break;
                case 6:
                    this.ball.setPosition(this.activeUnit.getX() - this.ballOffset, this.activeUnit.getY(), 0);
                    break;
                case 7:
                    this.ball.setPosition(this.activeUnit.getX() - this.ballOffset, this.activeUnit.getY() - this.ballOffset, 0);
                    break;
                default:
            }

            // Only the straight up and down groups name the ball's direction directly. The others
            // take the carrier's normalized direction.
            if (direction == -1) {
                direction = this.activeUnit.getNormalizedDirection();
            }

            this.ball.setDirection(direction);
            // The ball's animation advances only while the carrier moves.
            if (this.activeUnit.velX != 0 || this.activeUnit.velY != 0) {
                this.ball.advanceFrame();
            }

        }
    }

    /**
     * Tells a carrier within sideWidth of topY whether to shoot. An AI carrier may shoot anywhere
     * in that strip. activeUnit must be set.
     */
    private boolean isInGoalArea() {
        boolean result = false;
        if (this.activeUnit.getY() < this.screen.sideWidth + this.screen.topY) {
            if (this.activeUnit == this.selectedUnit) {
                // Inside the band, the player's carrier shoots only facing 0, 1 or 7, that is,
                // with some movement toward smaller y.
                if (this.activeUnit.getX() > this.screen.bandLeft && this.activeUnit.getX() < this.screen.bandRight) {
                    if (this.activeUnit.getDirection() != 7 && this.activeUnit.getDirection() > 1) {
                        return false;
                    }
                    return true;
                }

                // Here x is at or beyond bandRight. Facing 0, or 6 and above, counts: for example
                // 7, toward smaller x and smaller y.
                if (this.activeUnit.getX() > this.screen.bandLeft) {
                    if (this.activeUnit.getX() >= this.screen.bandRight) {
                        if (this.activeUnit.getDirection() < 6 && this.activeUnit.getDirection() != 0) {
                            return false;
                        }
                        result = true;
                    }
                    return result;
                }

                // Left of the band, directions 0 to 2 count.
                if (this.activeUnit.getDirection() < 0 || this.activeUnit.getDirection() > 2) {
                    return false;
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Lists opponents inside the carrier's area. The opponent's unit 0 is skipped.
     */
    private void collectNeighbors(int index) {
        this.units[index].path.clear();

        for (int i = 1; i < this.otherBoard.units.length; ++i) {
            if (this.otherBoard.units[i] != null && this.units[index].containsPoint(this.otherBoard.units[i].getX(), this.otherBoard.units[i].getY())) {
                this.units[index].path.add(this.otherBoard.units[i], this.units[index]);
            }
        }

    }

    /**
     * Steps the history replay one entry and reports whether its end is reached.
     */
    public final boolean isTickDone() {
        this.ticker.replayNext();
        return this.ticker.isAtHistoryEnd();
    }

}

/*
 * Runs one football match scene: onShow loads texts, sounds, the ball and three boards (home,
 * away, and a neutral one built from a null team), then gathers every pitch sprite, the ball and
 * all board units into one drawables list. Each onUpdate, called after a 75 ms delay, turns the
 * queued key into board actions, moves the ball, and decides from the ball's position whether play
 * goes on or a restart state begins. It then updates the boards, steers the camera according to
 * gameState and advances the match clock. paint draws the pitch and the y-sorted drawables, then
 * either the pause menu or the HUD with scores, clock and state message. The static fields
 * gameState, activePlayer, aimDirection and fireHeld carry state between key handling, updating
 * and painting.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sports.goalenglizi.Main;

/**
 * Single scene object reached through getInstance; it is reused across matches, so onShow rebuilds
 * every per-match field and onDestroy releases them.
 */
public final class MatchScreen extends SceneAdapter implements Listener, Paintable, KeyHandler {
    private static MatchScreen instance;

    /**
     * When true, no board takes user input, the home board stays unlocked, startInterlude does
     * nothing, and in state 12 the neutral board's unit 0 is reset on every update.
     */
    private boolean autoPlay = false;
    private MapView pitch;
    /**
     * Normalized key stored by onKeyPressed and acted on by the next onUpdate, which sets it back
     * to -1; while selectedPlayer is null it is neither read nor cleared.
     */
    private int pendingKey = -1;

    /**
     * Aim from 0 to 7, following the keypad clockwise from key 2 (0) through 3, 6, 9, 8, 7 and 4
     * to key 1 (7); -1 until an aim key is pressed. onUpdate passes it to handleTap every frame.
     */
    public static int aimDirection = -1;

    private BallSprite ball;

    /**
     * Index 0 is the home team, 1 the away team, 2 the neutral board with no team.
     */
    public GameBoard[] players;
    public GameBoard selectedPlayer;

    /**
     * True until onHide runs, and again while the pause menu is open or the scene is paused;
     * onUpdate then skips all game logic but still sorts the drawables.
     */
    private boolean suspended = true;

    /**
     * Value 0 is live play, the only state in which the clock runs. The other values pick the
     * restart message and camera mode: paint shows throw-in for 1, goal kick for 3 and 14, goal
     * for 4, offside for 10, kick-off for 11, press fire for 12 and the foul text for 16. Value 15
     * ends the match.
     */
    public static int gameState = 11;
    /**
     * Board whose unit the camera follows in restart states; set to the neutral board at kick-off.
     */
    public static GameBoard activePlayer = null;
    /**
     * Set by a fire key in state 12 or 15; in state 15 the next update finishes the scene.
     */
    public static boolean fireHeld = false;
    /**
     * Set on a key press and cleared on release, so a held or repeated key changes the aim only
     * once per press.
     */
    private boolean keyHandled = false;
    /**
     * Set by startInterlude. While true, game logic and the clock stop, the boards only get
     * isTickDone, and the HUD is replaced by the blinking badge. A fire key or -6 ends it through
     * stopPlayerSounds.
     */
    private boolean interrupted = false;
    private boolean showBadge = false;
    /**
     * Stays true during live play, so the first update after leaving state 0 clears the states of
     * all three boards once.
     */
    private boolean firstFrame = true;

    /**
     * Each live update adds 75; when the sum reaches tickMs, one game second is counted and tickMs
     * is subtracted, keeping the remainder. Example: after 14 updates the sum is 1050, so seconds
     * goes up by one and 50 is carried over.
     */
    private long elapsedMs = 0;
    private int minutes = 0;
    private int seconds = 0;
    private int tickMs = 1000;

    private Font hudFont;
    private Font menuFont;
    private Font clockFont;

    /**
     * Drives the badge blink in paint: the badge shows while the counter is 1 to 7; at 8 it flips
     * to -8 and counts back up. That gives 7 visible frames and 9 hidden ones per cycle.
     */
    private int blinkCounter = 0;

    private int clockColor = ColorUtil.WHITE;
    private int hudColor = 0xFEFEFE;

    private boolean sfxEnabled = true;

    /**
     * All pitch sprites, the ball and every board unit, reordered by y on each update through
     * compare so that paint draws them back to front.
     */
    private Vector drawables;

    private String throwInText;
    private String kickOffText;
    private String goalText;
    private String offsideText;
    private String pressFireText;
    private String goalKickText;

    /**
     * Copy of matchLength used for the full-time check; the red clock in paint tests matchLength
     * itself.
     */
    private int matchMinutes;

    private MenuNode menu;
    /**
     * While true, paint draws the menu instead of the HUD, and key presses drive the menu instead
     * of queuing game keys.
     */
    private boolean inMenu;

    private MidiSound whistleSound;
    private MidiSound hornSound;
    private MidiSound goalSound;
    private MidiSound goalMissedSound;
    private MidiSound kickSound;

    public String levelName;
    private int playerCount;
    private int matchLength;

    private TeamInfo homeTeam;
    private TeamInfo awayTeam;

    /**
     * Static, so it keeps from onPause the state of sound at pause time; onHide turns sound back
     * on only when this is true.
     */
    private static boolean resumeSound;

    public static MatchScreen getInstance() {
        if (instance == null) instance = new MatchScreen();
        return instance;
    }

    /**
     * Loads the fonts, takes the shared pitch and creates the ball and an empty three-board array;
     * the boards themselves are built in onShow.
     */
    protected MatchScreen() {
        selectedPlayer = null;
        hudFont = Font.load("f1");
        menuFont = Font.load("f1");
        clockFont = Font.load("f2");
        pitch = MapView.getInstance();
        ball = new BallSprite();
        players = new GameBoard[3];
        gameState = 11;
    }

    /**
     * Must run before onShow, which builds the boards from home and away, loads the level for team
     * and takes matchLength as the match length in minutes.
     */
    public final void setup(String team, TeamInfo home, TeamInfo away,
                            int playerCount, int matchLength, boolean auto) {
        inMenu = false;
        autoPlay = auto;
        levelName = team;
        homeTeam = home;
        awayTeam = away;
        this.playerCount = playerCount;
        this.matchLength = matchLength;
    }

    public final void onShow() {
        // Steps run in a fixed order and report loading progress to GameScreen: 20 after the
        // sounds, 30 to 50 per board, and 100 once the level is loaded.
        Assets.loadR();

        throwInText = LocaleManager.getString("THROWIN");
        kickOffText = LocaleManager.getString("KICKOFF");
        goalText = LocaleManager.getString("GOAL");
        offsideText = LocaleManager.getString("OFFSIDE");
        pressFireText = LocaleManager.getString("PRESSFIRE");
        goalKickText = LocaleManager.getString("GOALKICK");

        menu = new MenuNode(this);
        menu.setWrapAround(true);
        menu.addItem(new MenuItem(this, 0, "CONTINUE"));
        // The label depends on the current sound setting; handle relabels this item after each
        // toggle.
        menu.addItem(new MenuItem(this, 1, MidiSound.loadEnabled() ? "TURN_SND_ON" : "TURN_SND_OFF"));
        menu.addItem(new MenuItem(this, 2, "EXIT"));
        menu.setSelectedIndex(0);

        // A failed load is swallowed. Any sound not yet created keeps its previous value, and
        // progress 20 is skipped. Every play call is wrapped in try and onDestroy checks for null.
        try {
            whistleSound = MidiSound.createFromResource("/whistle.mid");
            kickSound = MidiSound.createFromResource("/kick.mid");
            hornSound = MidiSound.createFromResource("/horn.mid");
            goalSound = MidiSound.createFromResource("/goal.mid");
            goalMissedSound = MidiSound.createFromResource("/goal_missed.mid");
            GameScreen.getInstance().setProgress(20);
        } catch (Exception ignored) {
        }

        gameState = 11;
        matchMinutes = matchLength;

        // Only the two team boards get opponents; the neutral board starts with one unit instead
        // of playerCount.
        players[0] = new GameBoard(homeTeam);
        GameScreen.getInstance().setProgress(30);
        players[1] = new GameBoard(awayTeam);
        GameScreen.getInstance().setProgress(40);
        players[2] = new GameBoard(null);
        GameScreen.getInstance().setProgress(50);

        players[0].setOpponent(players[1]);
        players[1].setOpponent(players[0]);

        selectedPlayer = autoPlay ? null : players[0];

        elapsedMs = 0;
        minutes = 0;
        seconds = 0;
        ball.initFrames();

        players[0].startLevel(0, pitch, ball, playerCount);
        players[1].startLevel(1, pitch, ball, playerCount);
        players[2].startLevel(2, pitch, ball, 1);

        // In auto play no board takes user input. Otherwise the home board is the user's and is
        // locked, which the camera code in onUpdate tests for.
        selectedPlayer = autoPlay ? null : players[0];
        players[0].setLocked(!autoPlay);
        players[1].setLocked(false);
        players[2].setLocked(false);

        // Must come before the drawables are built, since the loop below copies pitch.sprites.
        pitch.loadLevel(levelName);

        GameScreen.getInstance().setProgress(100);

        // Initial capacity 25, growing by one element at a time.
        drawables = new Vector(25, 1);
        for (Enumeration e = pitch.sprites.elements(); e.hasMoreElements(); )
            drawables.addElement(e.nextElement());
        drawables.addElement(ball);
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < players[i].units.length; j++)
                drawables.addElement(players[i].units[j]);

        // Play begins in state 11 with the neutral board active and the view scrolled to the pitch
        // centre.
        activePlayer = players[2];
        pitch.setScroll(pitch.centerX, pitch.halfHeight);

        // Reuses onHide to clear suspended and the pause flag, so updates start right after
        // loading.
        onHide();
    }

    /**
     * Resumes the scene; sound is re-enabled only if onPause found it on.
     */
    public final void onHide() {
        suspended = false;
        Main.Paused = false;
        if (resumeSound) MidiSound.setEnabled(true);
    }

    /**
     * The clock adds the same 75 per update, so match time follows the number of updates rather
     * than wall time.
     */
    public final long getDelay() {
        return 75;
    }

    public final void onUpdate() {
        if (!Main.Paused) {
            // In auto play the press-fire state does not wait for a key.
            if (autoPlay && gameState == 12)
                players[2].resetUnit(0);

            if (!suspended) {
                if (0L == 0L) {
                    System.currentTimeMillis();
                }

                // Fire keys (-10, -5, 5) confirm the selected unit, or end an interlude. 0
                // cancels, * selects home, and # toggles sfxEnabled. -7 reaches this switch only
                // in state 15, because in any other state onKeyPressed opens the pause menu for it
                // instead of queuing it.
                if (selectedPlayer != null && pendingKey != -1) {
                    switch (pendingKey) {
                        case -10:
                        case -5:
                        case Canvas.KEY_NUM5:
                            if (interrupted) stopPlayerSounds();
                            else selectedPlayer.handleConfirm();
                            break;
                        case Canvas.KEY_NUM0:
                            selectedPlayer.handleCancel();
                            break;
                        case Canvas.KEY_STAR:
                            selectedPlayer.selectHome();
                            break;
                        case -7:
                            Main.getInstance().showRootMenu(this);
                            break;
                        case -6:
                            if (interrupted) stopPlayerSounds();
                            break;
                        case Canvas.KEY_POUND:
                            sfxEnabled = !sfxEnabled;
                            break;
                    }
                    pendingKey = -1;
                }

                // A selected unit receives the current aim on every update, not only when a key is
                // pressed.
                if (!interrupted) {
                    if (selectedPlayer != null && selectedPlayer.getSelectedUnit() != null)
                        selectedPlayer.handleTap(aimDirection);

                    if (ball.isMoving()) {
                        ball.update();
                        // During the goal state a moving ball may be bounced by bounceBall.
                        if (gameState == 4) bounceBall();
                    }

                    // In states 0, 8 and 17 the ball's position decides whether play goes on or
                    // becomes a restart.
                    if (gameState == 0 || gameState == 8 || gameState == 17) {
                        // Ball still in play unless it has left the pitch sideways or over the bottom line
                        if (!ball.isHalted() && ball.getPlayField() != null && !ball.getPlayField().moving ||
                                (ball.getX() >= pitch.leftEdge || ball.velX > 0) && (ball.getX() <= pitch.rightEdge || ball.velX < 0) &&
                                (ball.getY() <= pitch.bottomEdge || ball.velY < 0)) {
                            // A ball above topY ends the phase with a kick-off (11), or a goal (4)
                            // when the neutral board has no active unit, x lies strictly between
                            // bandLeft and bandRight, and isAirborneBelow(130) holds. Each team's
                            // target unit timer also ticks once.
                            if (ball.getY() < pitch.topY) {
                                activePlayer = players[2];
                                gameState = 11;
                                if (players[2].activeUnit == null && ball.getX() > pitch.bandLeft && ball.getX() < pitch.bandRight && ball.isAirborneBelow(130))
                                    gameState = 4;
                                if (players[0].targetUnit != null) players[0].targetUnit.tickTimer();
                                if (players[1].targetUnit != null) players[1].targetUnit.tickTimer();
                            } else if (ball.velY < 0 && ball.getY() <= pitch.topY) {
                                bounceBall();
                            }
                        } else {
                            // The throw-in goes to the board opposite the last holder. With no
                            // holder, or with the neutral board holding, it goes to team 0 or 1 at
                            // random; the absolute value of the remainder by 2 is always 0 or 1.
                            if (ball.holder != null && ball.holder != players[2])
                                activePlayer = ball.holder.otherBoard;
                            else
                                activePlayer = players[Math.abs(new RandomSource().next() % 2)];
                            gameState = 1;
                        }

                        // Runs whenever the state is not 0 at this point, including 8 or 17 left
                        // unchanged. The ball's tile position is fixed at its current spot, both
                        // team boards are cleared, the user's selection is dropped and the active
                        // board's cooldown is reset.
                        if (gameState != 0) {
                            ball.tileX = ball.getX();
                            ball.tileY = ball.getY();
                            players[0].clearActive();
                            players[1].clearActive();
                            players[0].clearStates();
                            players[1].clearStates();
                            if (selectedPlayer != null) selectedPlayer.setSelectedUnit(null);
                            if (activePlayer != null) activePlayer.cooldown = 0;
                            if (gameState == 4) {
                                MidiSound goalSnd = goalSound;
                                // The goal tune plays unless there is a user board and the ball's
                                // holder is a different board, in which case the missed-goal tune
                                // plays.
                                if (selectedPlayer != null && ball.holder != selectedPlayer)
                                    goalSnd = goalMissedSound;
                                try {
                                    goalSnd.play();
                                } catch (Exception ignored) {
                                }
                                if (gameState == 4) {
                                    bounceBall();
                                    // The goal is credited to the holder's board, if the ball has one.
                                    if (ball.holder != null) ball.holder.score++;
                                }
                            }
                        }
                    }

                    if (gameState == 0) {
                        firstFrame = true;
                    } else {
                        if (firstFrame) {
                            players[0].clearStates();
                            players[1].clearStates();
                            players[2].clearStates();
                        }
                        firstFrame = false;
                    }

                    // Boards update only after the state decisions above, in the order home, away,
                    // neutral.
                    players[0].update();
                    players[1].update();
                    players[2].update();

                    // Camera choice by state: the default follows the active board's pressed unit;
                    // states 0, 4, 5, 7, 8, 11 and 12 follow the ball; 15 decides whether the
                    // match ends; 16 leaves the view where it is.
                    switch (gameState) {
                        default:
                            if (activePlayer != null && activePlayer.pressedUnit != null)
                                pitch.centerOn(activePlayer.pressedUnit.getTileX(), activePlayer.pressedUnit.getTileY());
                            break;
                        case 0:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                            pitch.centerOn(ball.getTileX(), ball.getTileY());
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 10:
                        case 14:
                            // With a locked board and a selected unit, the camera goes to the
                            // unit's first queued team-mate while its queue is not empty, and to
                            // the unit itself otherwise.
                            if (activePlayer != null && activePlayer.isLocked() && activePlayer.getSelectedUnit() != null) {
                                if (!activePlayer.getSelectedUnit().isQueueEmpty())
                                    pitch.centerOn(activePlayer.getSelectedUnit().neighbors[activePlayer.getSelectedUnit().getFirstSlot()].getTileX(),
                                            activePlayer.getSelectedUnit().neighbors[activePlayer.getSelectedUnit().getFirstSlot()].getTileY());
                                else
                                    pitch.centerOn(activePlayer.getSelectedUnit().getTileX(),
                                            activePlayer.getSelectedUnit().getTileY());
                            } else if (activePlayer != null && activePlayer.pressedUnit != null) {
                                pitch.centerOn(activePlayer.pressedUnit.getTileX(), activePlayer.pressedUnit.getTileY());
                            }
                            break;
                        case 15:
                            // Shift binds after addition, so the camera y is (halfHeight +
                            // leftEdge) >> 7. For example, 1000 + 280 gives 1280 >> 7 = 10.
                            if (players[0].reserveCount + players[1].reserveCount > 0 && !fireHeld)
                                pitch.centerOn(0, pitch.halfHeight + pitch.leftEdge >> 7);
                            else {
                                players[0].clearStates();
                                players[1].clearStates();
                                players[0].reserveCount = players[0].maxUnitCount;
                                players[1].reserveCount = players[1].maxUnitCount;
                                Main.getInstance().sceneFinished(this);
                            }
                            break;
                        case 16:
                            break;
                    }
                } else {
                    // During an interlude the boards only get isTickDone; nothing moves and the
                    // clock stops.
                    players[0].isTickDone();
                    players[1].isTickDone();
                    players[2].isTickDone();
                }

                // Full time is checked only at each minute rollover, and only with unequal scores.
                // Example: with matchMinutes 3 and a score of 1-1 at 3:00, play goes on; if a goal
                // makes it 2-1 at 3:20, the horn sounds at 4:00 and the state becomes 15.
                if (gameState == 0 && !suspended && !interrupted && gameState != 15) {
                    elapsedMs += 75;
                    if (elapsedMs >= tickMs) {
                        seconds++;
                        if (seconds >= 60) {
                            minutes++;
                            if (matchMinutes <= minutes && players[0].score != players[1].score) {
                                fireHeld = false;
                                try {
                                    hornSound.play();
                                } catch (Exception ignored) {
                                }
                                gameState = 15;
                            }
                            // Keeps seconds within 0 to 59.
                            seconds -= 60;
                        }
                        elapsedMs -= tickMs;
                    }
                }

                System.currentTimeMillis();
            }
            // Runs even while suspended, so the draw order stays right for paint.
            Scheduler.sort(drawables, this);
        }
    }

    public final void paint(Painter gfx) {
        if (!Main.Paused) {
            gfx.setFont(menuFont);
            pitch.paint(gfx);

            // Every entity gets the scroll offset and paints its overlay before any sprite is
            // rendered, so all overlays lie beneath all sprites.
            for (int i = 0; i < drawables.size(); i++) {
                ((Entity) drawables.elementAt(i)).setCamera(pitch.getScrollX(), pitch.getScrollY());
                ((Entity) drawables.elementAt(i)).paintOverlay(gfx);
            }

            for (int i = 0; i < drawables.size(); i++) {
                // An exception from one entity's render is swallowed so the rest still draw.
                try {
                    ((Entity) drawables.elementAt(i)).render(gfx);
                } catch (Exception ignored) {
                }
            }

            // Each line is 1.5 font heights tall and the block is centred vertically. Example:
            // font height 10 gives lineH 15, three items take 45, and on a 320 px screen startY is
            // 137. The box is inset 30 px from each side with 12 px padding, and the early return
            // keeps the HUD hidden.
            if (inMenu) {
                int lineH;
                gfx.setFont(menuFont);
                int totalH = (lineH = menuFont.getHeight() * 3 / 2) * menu.getItemCount();
                int startY = (GameScreen.getScreenHeight() - totalH) / 2;
                gfx.fillAlphaRect(30, startY - 12, GameScreen.getScreenWidth() - 30 - 30, totalH + 12 + 12, 128, 0);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Unselected items use this colour value, the selected one white.
                    int color = 0x0AAAAAAA;
                    if (i == menu.getSelectedIndex()) color = ColorUtil.WHITE;
                    gfx.drawOutlinedString(ColorUtil.BLACK, color, item.getLabel(), GameScreen.getScreenWidth() / 2,
                            startY + i * lineH, Graphics.TOP | Graphics.HCENTER, 0);
                }
                return;
            }

            gfx.setColorRGB(255, 255, 255);

            if (!interrupted) {
                gfx.setFont(hudFont);
                gfx.setColor(hudColor);
                // The logo sheet width sets the inset: the home logo is drawn at x 2 and the away
                // logo at the screen width minus that width minus 2.
                int gap = Assets.teamLogosSheet.getWidth();
                String home = Integer.toString(players[0].score);
                // Each score sits 16 px inward from its team logo.
                gfx.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, home, gap + 16, 4, Graphics.TOP | Graphics.HCENTER, 0);
                String away = Integer.toString(players[1].score);
                gfx.drawOutlinedString(ColorUtil.BLACK, ColorUtil.WHITE, away, GameScreen.getScreenWidth() - gap - 16, 4, Graphics.TOP | Graphics.HCENTER, 0);
                Assets.teamLogosSheet.paint(gfx, 2, 2, players[0].getLogoIndex());
                Assets.teamLogosSheet.paint(gfx, GameScreen.getScreenWidth() - gap - 2, 2, players[1].getLogoIndex());

                gfx.setFont(clockFont);
                int clockClr = clockColor;
                // 16711680 is 0xFF0000, red, shown once the clock runs past the match length.
                if (minutes >= matchLength && seconds > 0) clockClr = 16711680;
                // Pads both fields to two digits; for example, 5 minutes 7 seconds shows as 05:07.
                String min = (minutes < 10 ? "0" + minutes : "" + minutes);
                String sec = (seconds < 10 ? "0" + seconds : "" + seconds);
                gfx.drawOutlinedString(ColorUtil.BLACK, clockClr, min + ":" + sec, GameScreen.getScreenWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER, 0);
                gfx.setColor(clockColor);
            }

            if (interrupted) {
                // The badge appears only while blinkCounter is between 1 and 7, and the counter
                // advances once per painted frame.
                if (blinkCounter > 0 && blinkCounter < 8) {
                    int badgeX = GameScreen.getScreenWidth() - Assets.rIcon.image.getWidth() - 5;
                    gfx.drawImage(Assets.rIcon, badgeX, 5, Graphics.TOP | Graphics.LEFT);
                    showBadge = false;
                } else if (blinkCounter >= 8) {
                    blinkCounter = -blinkCounter;
                }
                blinkCounter++;
            } else if (gameState != 0) {
                switch (gameState) {
                    default:
                        break;
                    case 1:
                        drawMessage(throwInText, gfx);
                        break;
                    case 3:
                    case 14:
                        drawMessage(goalKickText, gfx);
                        break;
                    case 4:
                        drawMessage(goalText, gfx);
                        break;
                    case 10:
                        drawMessage(offsideText, gfx);
                        break;
                    case 11:
                        drawMessage(kickOffText, gfx);
                        break;
                    case 12:
                        drawMessage(pressFireText, gfx);
                        break;
                    case 16:
                        drawMessage("FOUL!", gfx);
                        break;
                }
            }

            // Frame 1 of the commands sheet is drawn at the bottom-right corner on every unpaused
            // frame outside the menu.
            int frameH = Assets.commandsSheet.getFrameHeight(1);
            int frameW = Assets.commandsSheet.getFrameWidth(1);
            Assets.commandsSheet.paint(gfx,
                    GameScreen.getScreenWidth() - frameW,
                    GameScreen.getScreenHeight() - frameH, 1);
        } else {
            // While paused, the screen turns white and shows the localized landscape message,
            // wrapped to two thirds of the width and with each line centred. Main.landScapeMSG is
            // rebuilt on every paint.
            gfx.setColor(ColorUtil.WHITE);
            gfx.fillRect(0, 0, GameScreen.getInstance().getWidth(), GameScreen.getInstance().getHeight());
            gfx.setColor(ColorUtil.BLACK);
            Main.landScapeMSG = TextWrapper.wrap(null,
                    LocaleManager.getString("LANDE_SCAPE_MSG").toUpperCase(),
                    GameScreen.getInstance().getWidth() - GameScreen.getInstance().getWidth() / 3,
                    menuFont);
            for (int i = 0; i < Main.landScapeMSG.size(); i++) {
                gfx.drawString(Main.landScapeMSG.elementAt(i).toString().toUpperCase(),
                        GameScreen.getInstance().getWidth() / 2 -
                                menuFont.stringWidth(Main.landScapeMSG.elementAt(i).toString().toUpperCase()) / 2,
                        GameScreen.getInstance().getHeight() / 2 + menuFont.getHeight() * i -
                                menuFont.getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The game pauses whenever the size differs from the MIDlet size and resumes when it matches
     * again; suspended is not touched here.
     */
    public final void onSizeChanged(int w, int h) {
        if (w == Main.MIDLET_WIDTH && h == Main.MIDLET_HEIGHT) {
            Main.Paused = false;
            System.err.println("game resume");
        } else if (w != Main.MIDLET_WIDTH || h != Main.MIDLET_HEIGHT) {
            Main.Paused = true;
            System.err.println("size changed the game must be paused w=" + w + " h=" + h);
        }
    }

    public final void onKeyPressed(int keyCode) {
        if (!Main.Paused) {
            int key = SheetSprite.normalizeKeyCode(keyCode);
            // In the menu, -7 closes it and resumes, -6 and -5 trigger the selected item, -2 moves
            // to the next item and -1 to the previous one, with wrap-around as set in onShow.
            if (inMenu) {
                switch (key) {
                    default:
                        break;
                    case -7:
                        suspended = false;
                        inMenu = false;
                        break;
                    case -6:
                    case -5:
                        menu.handleDefaultAction(0);
                        break;
                    case -2:
                        menu.selectNext();
                        break;
                    case -1:
                        menu.selectPrevious();
                        break;
                }
            } else {
                // Opens the pause menu and returns before the key is queued, so onUpdate never
                // sees it outside state 15.
                if (key == -7 && gameState != 15) {
                    suspended = true;
                    inMenu = true;
                    return;
                } else if (!keyHandled) {
                    // Arrow keys combine with the current aim into diagonals; digit keys set it directly
                    switch (key) {
                        default:
                            break;
                        // -4 acts like key 6 (aim 2) but forms a diagonal with a vertical aim:
                        // from 0 it gives 1 and from 4 it gives 3. For example, pressing -1 and
                        // then -4 gives 0 and then 1. -3, -2 and -1 work the same way, matching
                        // keys 4, 8 and 2.
                        case -4:
                            if (aimDirection == 0) aimDirection = 1;
                            else if (aimDirection == 4) aimDirection = 3;
                            else aimDirection = 2;
                            break;
                        case -3:
                            if (aimDirection == 0) aimDirection = 7;
                            else if (aimDirection == 4) aimDirection = 5;
                            else aimDirection = 6;
                            break;
                        case -2:
                            if (aimDirection == 6) aimDirection = 5;
                            else if (aimDirection == 2) aimDirection = 3;
                            else aimDirection = 4;
                            break;
                        case -1:
                            if (aimDirection == 6) aimDirection = 7;
                            else if (aimDirection == 2) aimDirection = 1;
                            else aimDirection = 0;
                            break;
                        case Canvas.KEY_NUM1:
                            aimDirection = 7;
                            break;
                        case Canvas.KEY_NUM2:
                            aimDirection = 0;
                            break;
                        case Canvas.KEY_NUM3:
                            aimDirection = 1;
                            break;
                        case Canvas.KEY_NUM4:
                            aimDirection = 6;
                            break;
                        case Canvas.KEY_NUM6:
                            aimDirection = 2;
                            break;
                        case Canvas.KEY_NUM7:
                            aimDirection = 5;
                            break;
                        case Canvas.KEY_NUM8:
                            aimDirection = 4;
                            break;
                        case Canvas.KEY_NUM9:
                            aimDirection = 3;
                            break;
                    }
                }

                // A fire key in the press-fire or full-time state sets fireHeld as well as being
                // queued.
                if ((gameState == 12 || gameState == 15) && (key == -10 || key == Canvas.KEY_NUM5 || key == -5))
                    fireHeld = true;
                // The key is queued even when the aim was not changed; a later press before the
                // next update replaces it.
                keyHandled = true;
                pendingKey = key;
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
        keyHandled = false;
    }

    /**
     * Records whether sound was on, so onHide can restore it, then mutes it and stops updates.
     */
    public final void onPause() {
        suspended = true;
        Main.Paused = true;
        if (MidiSound.loadEnabled()) resumeSound = true;
        else resumeSound = false;
        MidiSound.setEnabled(false);
    }

    /**
     * Releases the assets, boards, drawables and every loaded sound, and clears the interlude. The
     * scene object itself stays, so the next onShow must rebuild all of them.
     */
    public final void onDestroy() {
        Assets.unloadR();
        activePlayer = null;
        selectedPlayer = null;
        players[0] = null;
        players[1] = null;
        players[2] = null;
        drawables.removeAllElements();
        drawables = null;
        LevelData.getInstance().reset();
        if (whistleSound != null) whistleSound.close();
        whistleSound = null;
        if (hornSound != null) hornSound.close();
        hornSound = null;
        if (goalSound != null) goalSound.close();
        goalSound = null;
        if (goalMissedSound != null) goalMissedSound.close();
        goalMissedSound = null;
        if (kickSound != null) kickSound.close();
        kickSound = null;
        interrupted = false;
    }

    /**
     * Orders entities by ascending y; onUpdate passes this scene to Scheduler.sort along with the
     * drawables.
     */
    public final int compare(Object a, Object o) {
        int aY = ((Entity) a).getY();
        int bY = ((Entity) o).getY();
        if (aY > bY) return 1;
        if (bY > aY) return -1;
        return 0;
    }

    /**
     * Item 0 resumes play, item 1 flips sound and relabels itself, item 2 opens the root menu; any
     * other index does nothing.
     */
    public final void handle(MenuItem item) {
        switch (item.getIndex()) {
            case 0:
                inMenu = false;
                suspended = false;
                return;
            case 1:
                MidiSound.setEnabled(!MidiSound.loadEnabled());
                item.setLabel(MidiSound.loadEnabled() ? "TURN_SND_ON" : "TURN_SND_OFF");
                return;
            case 2:
                Main.getInstance().showRootMenu(this);
            default:
        }
    }

    private void drawMessage(String text, Painter gfx) {
        // The message is centred horizontally, with its bottom edge one font height above the
        // screen bottom.
        int cx = GameScreen.getScreenWidth() >> 1;
        gfx.setFont(hudFont);
        gfx.drawString(text, cx, GameScreen.getScreenHeight() - hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Calls play on each board's ticker and clears interrupted, so onUpdate resumes game logic on
     * its next run.
     */
    private void stopPlayerSounds() {
        players[0].ticker.play();
        players[1].ticker.play();
        players[2].ticker.play();
        interrupted = false;
    }

    /**
     * Only a halted ball moving upward at y 0 or less is turned back, at a third of its speed with
     * integer division. Example: velY -10 becomes 3.
     */
    private void bounceBall() {
        if (!ball.isHalted()) return;
        if (ball.velY < 0 && ball.getY() <= 0) ball.velY = -ball.velY / 3;
    }

    public final void startInterlude() {
        // Interludes never start in auto play.
        if (autoPlay) return;
        interrupted = true;
    }

    public final void playKickSound() {
        try {
            kickSound.play();
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the same tune as playKickSound.
     */
    public final void playKickAlert() {
        try {
            kickSound.play();
        } catch (Exception ignored) {
        }
    }

    public final void playWhistle() {
        try {
            whistleSound.play();
        } catch (Exception ignored) {
        }
    }
}

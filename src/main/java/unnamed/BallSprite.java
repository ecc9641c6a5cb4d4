/*
 * Models the match ball as an animated sprite with a separate shadow image drawn by paintOverlay.
 * Each launch method sets the direction, spin and drag, calls update, raises the static
 * justLaunched flag and puts the ball in state 2 (in flight). render clears the flag again after
 * the next draw. In state 2, update drops the playField reference once that footballer no longer
 * collides with the ball. halt also plays a kick alert unless the match is in certain game states.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BallSprite extends Sprite
{
    /**
     * Every launch method sets this, and render and initFrames clear it, so it is true only from a
     * launch until the next render or reinit.
     */
    public static boolean justLaunched = false;
    /**
     * The footballer tied to the ball; update clears it in state 2 once the two stop colliding.
     */
    private Footballer playField;
    /**
     * The constructor, initFrames and reset set 3, every launch sets 2, and setState can store any
     * value.
     */
    private int state;
    public int tileX;
    public int tileY;
    public int maxSpeed;
    /**
     * Passed to setDragNormal on every launch.
     */
    private int boundX;
    /**
     * Passed to setDragSpin on every launch.
     */
    private int boundY;
    public GameBoard holder;
    
    public final void render(final Painter painter) {
        super.render(painter);
        BallSprite.justLaunched = false;
    }
    
    public BallSprite() {
        super("/ball.png", 7, 7);
        this.state = 3;
        this.maxSpeed = 13;
        this.boundX = 122;
        this.boundY = 75;
        this.holder = null;
        // Rows 0–3 and rows 4–7 use the same first values (0, 3, 2, 1), but rows 0–3 run the
        // second value 2, 1, 0 and rows 4–7 run it 0, 1, 2.
        this.setFrameRow(0, new int[][] { { 0, 0 }, { 0, 2 }, { 0, 1 }, { 0, 0 } });
        this.setFrameRow(1, new int[][] { { 0, 0 }, { 3, 2 }, { 3, 1 }, { 3, 0 } });
        this.setFrameRow(2, new int[][] { { 0, 0 }, { 2, 2 }, { 2, 1 }, { 2, 0 } });
        this.setFrameRow(3, new int[][] { { 0, 0 }, { 1, 2 }, { 1, 1 }, { 1, 0 } });
        this.setFrameRow(4, new int[][] { { 0, 0 }, { 0, 0 }, { 0, 1 }, { 0, 2 } });
        this.setFrameRow(5, new int[][] { { 0, 0 }, { 3, 0 }, { 3, 1 }, { 3, 2 } });
        this.setFrameRow(6, new int[][] { { 0, 0 }, { 2, 0 }, { 2, 1 }, { 2, 2 } });
        this.setFrameRow(7, new int[][] { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 } });
        GameImage ballImage = null;
        try {
            // If loading throws, the trace is printed and null is passed to setImage.
            ballImage = GameImage.load("/sball.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.setImage(ballImage);
        this.setSize(520, 520, 520);
    }
    
    public final void initFrames() {
        BallSprite.justLaunched = false;
        this.playField = null;
        this.state = 3;
        this.holder = null;
    }
    
    public final void paintOverlay(final Painter painter) {
        if (super.image != null) {
            final Scaler scaler;
            // World coordinates are fixed point with 7 fractional bits, hence the >> 7. Y is
            // flipped against worldHeight before scaling and flipped back after, and the camera
            // offset is subtracted last.
            final int screenX = ((scaler = Scaler.getInstance()).interpolate(this.getX(), MapView.getInstance().worldHeight - this.getY(), 0) >> 7) - super.cameraX;
            final MapView view = MapView.getInstance();
            final int scaled = scaler.scale(MapView.getInstance().worldHeight - this.getY(), 0);
            painter.drawImage(super.image, screenX, (view.worldHeight - scaled >> 7) - super.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    public final void setPlayField(final Footballer playField) {
        this.playField = playField;
    }
    
    public final Footballer getPlayField() {
        return this.playField;
    }
    
    public final void reset() {
        super.reset();
        this.state = 3;
    }
    
    public final void update() {
        super.update();
        // This release applies only in state 2, so a ball that is not in flight keeps its
        // footballer even when they stop overlapping.
        if (this.state == 2 && this.playField != null && !this.playField.collidesWith(this)) {
            this.playField = null;
        }
    }
    
    public final void launchAtWithSpeed(final int dirX, final int dirY, final int radiusScaled) {
        this.reset();
        this.setRadius(radiusScaled);
        this.moveTowards(dirX, dirY);
        int maxSpeed;
        // The spin is half of moveSteps, capped at maxSpeed. For example, moveSteps 40 gives 20,
        // which is capped to 13, while moveSteps 10 gives 5.
        if ((maxSpeed = super.moveSteps / 2) > this.maxSpeed) {
            maxSpeed = this.maxSpeed;
        }
        this.setSpin(maxSpeed);
        this.halt();
        this.setDragNormal(this.boundX);
        this.setDragSpin(this.boundY);
        this.update();
        BallSprite.justLaunched = true;
        this.state = 2;
    }
    
    public final void launchAtWithRange(final int dirX, final int dirY, final int radiusScaled, final int spin) {
        this.reset();
        this.setRadius(radiusScaled);
        this.moveTowards(dirX, dirY);
        this.setSpin(spin);
        this.halt();
        this.setDragNormal(this.boundX);
        this.setDragSpin(this.boundY);
        // Unlike launchAtWithSpeed, this launch sets the target from velocity and spin before the
        // first update.
        this.updatePosition();
        this.update();
        BallSprite.justLaunched = true;
        this.state = 2;
    }
    
    public final void halt() {
        super.halt();
        // The kick alert is skipped while gameState is 0, 4 or 12.
        if (MatchScreen.gameState != 0 && MatchScreen.gameState != 4 && MatchScreen.gameState != 12) {
            MatchScreen.getInstance().playKickAlert();
        }
    }
    
    public final void launchAt(final int dirX, final int dirY) {
        // Unlike the other launches, this one skips reset and stores the velocity directly with
        // zero spin.
        super.velX = dirX;
        super.velY = dirY;
        this.setSpin(0);
        super.moving = true;
        this.halt();
        this.setDragNormal(this.boundX);
        this.setDragSpin(this.boundY);
        this.update();
        BallSprite.justLaunched = true;
        this.state = 2;
    }
    
    public final void launchFromCorner(final int dirX, final int radiusScaled, final int spin) {
        this.reset();
        this.setRadius(radiusScaled);
        this.turnAndMove(dirX);
        this.setSpin(spin);
        this.halt();
        this.setDragNormal(this.boundX);
        this.setDragSpin(this.boundY);
        this.updatePosition();
        this.update();
        BallSprite.justLaunched = true;
        this.state = 2;
    }
    
    public final void updatePosition() {
        // Multiplication comes before the shift, so the target is position + velocity × spin × 2.
        // For example, x 100, velX 3 and spin 5 give 100 + 30 = 130.
        super.targetX = this.getX() + (super.velX * super.spin << 1);
        super.targetY = this.getY() + (super.velY * super.spin << 1);
    }
    
    public final void setState(final int state) {
        this.state = state;
    }
}

/*
 * Moves and draws an eight-direction animated sprite in fixed-point world coordinates, where
 * shifting right by 7 turns a position into tiles or pixels. moveTowards or turnAndMove picks a
 * velocity and a step count. update then advances position, frame and a bouncing jump height each
 * tick and clamps the result to the static bounds set by setBounds. setCamera must run before
 * render to project the world position onto the screen. Frames are stored as one row of cells per
 * direction, with frame 0 as the resting frame and walking frames cycling from 1.
 */
package unnamed;

public class Sprite implements Entity
{

    public Sprite(GameImage sheet, int imageID, int frameSkip)
    {
        spriteSheet = sheet;
        // Cells of a pre-loaded sheet are 37 by 50 pixels.
        frameWidth = 37;
        frameHeight = 50;
        initFrames();
    }

    /**
     * If loading throws, the error is printed, spriteSheet stays null and construction still
     * finishes with 7x7 cells.
     */
    public Sprite(String sheetPath, int imageID, int frameSkip)
    {
        try
        {
            spriteSheet = GameImage.load(sheetPath);
        }
        catch(Exception exception) { exception.printStackTrace(); }
        frameWidth = 7;
        frameHeight = 7;
        initFrames();
    }

    /**
     * Sets the static clamp that update applies to every sprite's x and y; the minimums are always
     * 0.
     */
    public static void setBounds(int x, int y, int maxX, int maxY)
    {
        minX = 0;
        minY = 0;
        Sprite.maxX = maxX;
        Sprite.maxY = maxY;
    }

    private void initFrames()
    {
        // Eight direction rows, one for each direction value from 0 to 7, each with one empty slot
        // until setFrameRow or setFrames fills it.
        frames = new Frame[8][1];
    }

    public final void setFrames(Frame frameData[][])
    {
        frames = frameData;
    }

    public boolean collidesWith(Sprite other)
    {
        // The boxes are centred on x and y: with boundsW of 20 on both sprites, centres 19 apart
        // overlap on x and centres 20 apart do not.
        boolean overlapX = Math.abs(other.x - x) < (other.boundsW + boundsW) / 2;
        boolean overlapY = Math.abs(other.y - y) < (other.boundsH + boundsH) / 2;
        if(overlapX && overlapY)
            return true;
        else
            return false;
    }

    public final void setSize(int w, int h, int totalFrames)
    {
        boundsW = w;
        boundsH = h;
    }

    public final void setImage(GameImage img)
    {
        image = img;
    }

    public final void setSpin(int spin)
    {
        this.spin = spin;
    }

    public final void setDragNormal(int drag)
    {
        dragNormal = drag;
    }

    public final void setDragSpin(int drag)
    {
        dragSpin = drag;
    }

    public void setFrameRow(int row, int frameList[][])
    {
        // Replaces the row with one Frame per entry in frameList, built from that entry's first
        // two numbers.
        frames[row] = new Frame[frameList.length];
        for(int i = 0; i < frames[row].length; i++)
            frames[row][i] = new Frame(frameList[i][0], frameList[i][1]);

    }

    public final void setPosition(int x, int y, int jump)
    {
        this.x = x;
        this.y = y;
        this.jump = jump;
    }

    public void paintOverlay(Painter g)
    {
    }

    public final void setCamera(int camX, int camY)
    {
        cameraX = camX;
        cameraY = camY;
        Scaler scaler = Scaler.getInstance();
        // World y is flipped against MapView's worldHeight before Scaler combines it with jump.
        // The result drops 7 fractional bits to become pixels and the camera offset is subtracted.
        // screenY is then raised a further jump/5 pixels.
        screenX = (scaler.interpolate(x, MapView.getInstance().worldHeight - y, jump) >> 7) - cameraX;
        screenY = ((MapView.getInstance().worldHeight - scaler.scale(MapView.getInstance().worldHeight - y, jump)) >> 7) - cameraY - jump / 5;
    }

    public void render(Painter g)
    {
        // Drawing is skipped when direction has no frame row or when the cell lies outside the
        // screen.
        if(direction < 0 || direction >= frames.length || screenX + frameWidth <= 0 || screenY + frameHeight <= 0 || screenX - frameWidth / 2 >= GameScreen.getScreenWidth() || screenY - frameHeight >= GameScreen.getScreenHeight())
        {
            return;
        } else
        {
            // The cell is cut at column*frameWidth and row*frameHeight and placed with its bottom
            // centre on the projected point.
            g.drawImageClipped(spriteSheet, frames[direction][frame].column * frameWidth, frames[direction][frame].row * frameHeight, frameWidth, frameHeight, screenX - frameWidth / 2, screenY - frameHeight);
            return;
        }
    }

    public final void advanceFrame()
    {
        // Cycles from 1 to the row's last index and wraps to 1, never to 0: with four frames it
        // runs 1, 2, 3, 1, 2.
        if(frame < frames[direction].length - 1)
        {
            frame++;
        } else
        {
            frame = 1;
        }
    }

    public void moveTowards(int tx, int ty)
    {
        targetX = tx;
        targetY = ty;
        int relX = tx - x;
        int relY = ty - y;
        // A target within radius-2 on both axes counts as reached and stops the sprite, unless it
        // is halted.
        if(Math.abs(relX) < radius - 2 && Math.abs(relY) < radius - 2 && !halted)
        {
            reset();
            return;
        }
        int sectorIndex;
        if(relX != 0)
        {
            // The slope is scaled by 1000, and the loop stops at the first bound not below it. The
            // index then steps back when the slope is below the midpoint of its two bounds. For
            // relX 100 and relY 50 the slope is 500 and the loop stops at 577 (index 2). Because
            // 500 is above the midpoint 422, the index stays 2.
            int slope = Math.abs(relY * 1000 / relX);
            for(sectorIndex = 0; sectorIndex < slopeBounds.length && slope > slopeBounds[sectorIndex]; sectorIndex++);
            if(sectorIndex > 0 && slope < (slopeBounds[sectorIndex] + slopeBounds[sectorIndex - 1]) / 2)
                sectorIndex--;
        } else
        {
            // A purely vertical move takes the last sector, which gives velX 0 and velY equal to
            // radius.
            sectorIndex = slopeBounds.length - 1;
        }
        // At index 2 with radius 10, velX = 10*866/1000 = 8 and velY = 10*500/1000 = 5; the signs
        // then follow the target.
        velX = (radius * slopeStepY[sectorIndex]) / 1000;
        velY = (radius * slopeStepX[sectorIndex]) / 1000;
        if(relX < 0)
            velX = -velX;
        if(relY < 0)
            velY = -velY;
        setDirection(directionTo(tx, ty));
        // moveSteps is the distance along the longer axis divided by that axis's velocity: in the
        // example, 100/8 gives 12 ticks, after which update snaps to the target.
        if(relX == 0 && relY == 0)
        {
            moveSteps = 0;
        } else
        if(relX == 0)
            moveSteps = Math.abs(relY / velY);
        else
        if(relY == 0)
            moveSteps = Math.abs(relX / velX);
        else
        if(Math.abs(relX) > Math.abs(relY) && relX != 0)
            moveSteps = Math.abs(relX / velX);
        else
        if(relY != 0)
            moveSteps = Math.abs(relY / velY);
        else
            moveSteps = 0;
        moving = true;
    }

    public final void turnAndMove(int dir)
    {
        setDirection(dir);
        moveInDirection();
    }

    public void moveInDirection()
    {
        switch(direction)
        {
        case 0:
            // Direction 0 targets smaller y, 2 larger x, 4 larger y and 6 smaller x, with the odd
            // codes on the diagonals between. The target lies stepSize away, 10000 units or 78
            // tiles after the shift by 7.
            moveTowards(x, y - stepSize);
            break;

        case 1:
            moveTowards(x + stepSize, y - stepSize);
            break;

        case 2:
            moveTowards(x + stepSize, y);
            break;

        case 3:
            moveTowards(x + stepSize, y + stepSize);
            break;

        default:
            break;

        case 4:
            moveTowards(x, y + stepSize);
            break;

        case 5:
            moveTowards(x - stepSize, y + stepSize);
            break;

        case 6:
            moveTowards(x - stepSize, y);
            break;

        case 7:
            moveTowards(x - stepSize, y - stepSize);
            break;
        }
    }

    public void setDirection(int dir)
    {
        // Wraps by 8 only once, so inputs from -8 to 15 end up in 0 to 7.
        if(dir > 7)
            dir -= 8;
        else
        if(dir < 0)
            dir += 8;
        if(direction != dir)
        {
            // A moving sprite restarts its walk cycle at frame 1 when it turns; a resting one
            // stays on frame 0.
            if(frame > 0)
                frame = 1;
            direction = dir;
        }
    }

    public final void setDirectionIfChanged(int dir)
    {
        // Unlike setDirection, this does not wrap the value and always restarts at frame 1, even
        // from rest.
        if(direction != dir)
        {
            frame = 1;
            direction = dir;
        }
    }

    public void reset()
    {
        // Returns the sprite to rest: frame 0, no velocity, no jump, and halted cleared.
        moveSteps = 0;
        frame = 0;
        moving = false;
        halted = false;
        velX = 0;
        velY = 0;
        spin = 0;
        jump = 0;
    }

    public final void setRadius(int r)
    {
        radius = r;
    }

    public final int getRadius()
    {
        return radius;
    }

    public final boolean isXGreaterThan(int threshold)
    {
        return x > threshold;
    }

    public final boolean isXLessThan(int threshold)
    {
        return x < threshold;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getTileX()
    {
        return x >> 7;
    }

    public final int getTileY()
    {
        return y >> 7;
    }

    public final int getDirection()
    {
        return direction;
    }

    public final int getNormalizedDirection()
    {
        // Subtracts 8 until direction is at most 7, raises negatives to 0 and stores the result
        // back in the field.
        do
        {
            if(direction <= 7)
                break;
            direction -= 8;
        } while(true);
        if(direction < 0)
            direction = 0;
        return direction;
    }

    public void halt()
    {
        // While halted, update keeps moving after moveSteps runs out. It only resets once drag
        // brings both velocities to 7 or less on a tick where jump is 0.
        halted = true;
    }

    public final boolean isHalted()
    {
        return halted;
    }

    public void update()
    {
        // When the planned steps are used up, the sprite is placed exactly on the target, which
        // removes the remainder left by integer velocities.
        if(moveSteps <= 0 && !halted)
        {
            x = targetX;
            y = targetY;
            reset();
            return;
        }
        advanceFrame();
        x += velX;
        y += velY;
        // jump rises by spin, and each airborne tick spin falls by friction. A tick where jump
        // equals 0 reverses spin, scales it by dragSpin/128 and scales the velocities as well.
        // With spin 3, friction 1 and drag 128, jump runs 3, 5, 6, 6, 5, 3, 0, and spin is then 3
        // again.
        jump += spin;
        if(jump == 0)
        {
            if(spin != 0)
            {
                spin = -(spin * dragSpin) >> 7;
                velX = (velX * dragSpin) >> 7;
                velY = (velY * dragSpin) >> 7;
            } else
            {
                // On the ground, velocities are scaled by dragNormal/128 each tick; the default of
                // 128 leaves them unchanged.
                velX = (velX * dragNormal) >> 7;
                velY = (velY * dragNormal) >> 7;
            }
            if(Math.abs(velX) <= 7 && Math.abs(velY) <= 7 && halted)
                reset();
        } else
        {
            spin -= friction;
        }
        if(x < minX)
            x = minX;
        if(x > maxX)
            x = maxX;
        if(y < minY)
            y = minY;
        if(y > maxY)
            y = maxY;
        moveSteps--;
    }

    public final int directionTo(int tx, int ty)
    {
        int relX = tx - x;
        int relY = ty - y;
        // sector boundaries at slopes 414 and 2414 (tangents of 22.5 and 67.5 degrees, scaled by 1000)
        int sector;
        if(relX != 0)
        {
            int slope = Math.abs((relY * 1000) / relX);
            if(slope < 414)
                sector = 0;
            else
            if(slope > 2414)
                sector = 2;
            else
                sector = 1;
        } else
        {
            sector = 2;
        }
        // Combines the sector with the signs of relX and relY. A shallow slope gives 2 or 6, a
        // steep one 0 or 4, and the middle band the diagonal between. For relX 10 and relY 10 the
        // slope is 1000, the sector is 1 and the result is 3.
        if(relX > 0)
        {
            if(relY > 0)
            {
                switch(sector)
                {
                default:
                    return 2;

                case 2:
                    return 4;

                case 1:
                    return 3;
                }
            }
            switch(sector)
            {
            default:
                return 2;

            case 2:
                return 0;

            case 1:
                return 1;
            }
        }
        if(relY > 0)
        {
            switch(sector)
            {
            default:
                return 6;

            case 2:
                return 4;

            case 1:
                return 5;
            }
        }
        switch(sector)
        {
        default:
            return 6;

        case 2:
            return 0;

        case 1:
            return 7;
        }
    }

    public final boolean isMoving()
    {
        return moving;
    }

    public final boolean isAirborneBelow(int jumpThreshold)
    {
        return jump <= jumpThreshold;
    }

    public final boolean isWithin(int px, int py, int dx, int dy)
    {
        return Math.abs(x - px) < dx && Math.abs(y - py) < dy;
    }

    protected Frame frames[][];
    private int radius;
    protected int screenX;
    protected int screenY;
    /**
     * Ticks left in the current move, counted down by update.
     */
    protected int moveSteps;
    public boolean moving;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int velX;
    public int velY;
    public int jump;
    public int spin;
    private int friction;
    /**
     * Drag factors are in 1/128ths: 128 keeps speed, and smaller values slow the sprite each tick.
     */
    private int dragNormal;
    private int dragSpin;
    public int frame;
    public int direction;
    public GameImage image;
    protected GameImage spriteSheet;
    protected int frameWidth;
    protected int frameHeight;
    public int boundsW;
    public int boundsH;
    private boolean halted;
    private int stepSize;
    public int cameraX;
    public int cameraY;
    // tangents of 15-degree steps scaled by 1000, used to pick the movement sector
    private static int slopeBounds[] = {
        0, 268, 577, 1000, 1732, 3732, 0x7fffffff
    };
    // sines of the sector angles scaled by 1000
    private static int slopeStepX[] = {
        0, 259, 500, 707, 866, 966, 1000
    };
    // cosines of the sector angles scaled by 1000
    private static int slopeStepY[] = {
        1000, 966, 866, 707, 500, 259, 0
    };
    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;

    {
        // These defaults run before either constructor, so each sprite starts at rest, facing
        // direction 4, with unity drag and friction 1.
        moving = false;
        x = 0;
        y = 0;
        velX = 0;
        velY = 0;
        jump = 0;
        spin = 0;
        friction = 1;
        dragNormal = 128;
        dragSpin = 128;
        frame = 0;
        direction = 4;
        image = null;
        halted = false;
        stepSize = 10000;
        cameraX = 0;
        cameraY = 0;
    }
}

package unnamed;

/**
 * One piece of a sprite frame: the sheet cell it draws and its offset from the frame origin, all
 * starting at zero. The sprite argument is not stored.
 */
final class FrameSegment
{

    FrameSegment(SheetSprite sprite)
    {
        offsetX = 0;
        offsetY = 0;
    }

    public int cellIndex;
    public int offsetX;
    public int offsetY;
}

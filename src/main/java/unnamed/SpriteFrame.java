package unnamed;

/**
 * One frame of a sprite: segments, each drawing a sheet cell shifted by its offset.
 */
final class SpriteFrame
{

    SpriteFrame(SheetSprite sprite)
    {
        this.sprite = sprite;
    }

    /**
     * The rectangle covering every segment, relative to the frame origin: sourceX, sourceY give
     * its top left corner. A frame without segments gives an empty rectangle at 0,0.
     */
    SheetCell computeBounds()
    {
        SheetCell[] cells = SheetSprite.getCells(sprite);
        SheetCell bounds = new SheetCell(sprite);
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < segments.length; i++) {
            FrameSegment segment = segments[i];
            SheetCell cell = cells[segment.cellIndex];
            if (i == 0 || segment.offsetX < bounds.sourceX)
                bounds.sourceX = segment.offsetX;
            if (i == 0 || segment.offsetY < bounds.sourceY)
                bounds.sourceY = segment.offsetY;
            if (i == 0 || segment.offsetX + cell.width > right)
                right = segment.offsetX + cell.width;
            if (i == 0 || segment.offsetY + cell.height > bottom)
                bottom = segment.offsetY + cell.height;
        }
        bounds.width = right - bounds.sourceX;
        bounds.height = bottom - bounds.sourceY;
        return bounds;
    }

    private SheetSprite sprite;
    public FrameSegment[] segments;
}

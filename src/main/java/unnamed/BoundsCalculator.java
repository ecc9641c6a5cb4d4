package unnamed;

/**
 * One frame of a sprite: segments, each drawing a cell (count) shifted by total, max.
 */
final class BoundsCalculator
{

    BoundsCalculator(Sprite2 sprite)
    {
        this.sprite = sprite;
    }

    /**
     * The rectangle covering every segment, relative to the frame origin: sourceX, sourceY give
     * its top left corner. A frame without segments gives an empty rectangle at 0,0.
     */
    FrameMetrics computeBounds()
    {
        FrameMetrics[] cells = Sprite2.getCells(sprite);
        FrameMetrics bounds = new FrameMetrics(sprite);
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < segments.length; i++) {
            Tally segment = segments[i];
            FrameMetrics cell = cells[segment.count];
            if (i == 0 || segment.total < bounds.sourceX)
                bounds.sourceX = segment.total;
            if (i == 0 || segment.max < bounds.sourceY)
                bounds.sourceY = segment.max;
            if (i == 0 || segment.total + cell.width > right)
                right = segment.total + cell.width;
            if (i == 0 || segment.max + cell.height > bottom)
                bottom = segment.max + cell.height;
        }
        bounds.width = right - bounds.sourceX;
        bounds.height = bottom - bounds.sourceY;
        return bounds;
    }

    private Sprite2 sprite;
    public Tally[] segments;
}

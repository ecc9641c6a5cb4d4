package unnamed;

/**
 * One cell of a sprite sheet: the source rectangle in the image. The sprite argument is not
 * stored.
 */
final class SheetCell
{

    SheetCell(SheetSprite sprite)
    {
    }

    public int sourceX;
    public int sourceY;
    public int width;
    public int height;
}

/*
 * Sorts the move between two sprites into one of eight direction codes, 0 to 7, from which way x
 * and y change and whether the y change is at least the x change.
 */
package unnamed;

public final class DirectionClassifier {
   public int kind;
   public int weight;
   public int count;
   private static int startX;
   private static int startY;
   private static int endX;
   private static int endY;

   /**
    * Stores both positions in static fields that the helpers read. Example: (0,0) to (-3,5) takes
    * the first branch and, since 5 >= 3, returns 0.
    */
   public static int classifyMove(Sprite from, Sprite to) {
      startX = from.getX();
      endX = to.getX();
      endY = to.getY();
      startY = from.getY();
      if (startX >= endX) {
         if (startX >= endX && startY <= endY) {
            if (isDiagonalDown()) {
               return 0;
            } else {
               return 1;
            }
         } else if (isDiagonalUp()) {
            return 3;
         } else {
            return 2;
         }
      } else if (startX <= endX && startY <= endY) {
         if (isDiagonalDown()) {
            return 7;
         } else {
            return 6;
         }
      } else if (isDiagonalUp()) {
         return 4;
      } else {
         return 5;
      }
   }

   private static boolean isDiagonalDown() {
      return endY - startY >= Math.abs(endX - startX);
   }

   private static boolean isDiagonalUp() {
      return startY - endY >= Math.abs(endX - startX);
   }
}

/*
 * Holds the playfield geometry, the scroll offsets and the sprites placed around the field, and
 * paints the backdrop, background, ground strip and field outline. The constructor derives fixed
 * edges in world units (pixels shifted left by 7) and samples projected rows and columns through
 * the shared Scaler. loadLevel must run before paint, because it builds the backdrop image, the
 * vertical scroll limits and the sprite list. Each paint re-bases the Scaler on the screen centre
 * and samples the columns again, while centerOn and setScroll move the clamped scroll offsets that
 * paint subtracts from every coordinate.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapView {
   /**
    * Filled by loadLevel with four markers from the level images plus twelve edge markers, sixteen
    * in all; it is null before the first load.
    */
   public Vector sprites;
   private int innerWidthUnits = 70;
   private int innerHeightUnits = 60;
   private int outerWidthUnits = 90;
   private int outerHeightUnits = 70;
   private int rowUnits = 2;
   private int bandUnits = 20;
   public int innerHeight;
   public int innerWidth;
   private int worldWidth;
   public int worldHeight;
   private int scrolledWidth;
   private int scrolledHeight;
   private int innerWidthScaled;
   private int innerHeightScaled;
   private static MapView instance;
   /**
    * Both statics are set by the constructor: unitScale to 896 and percentUnit to 896 / 100 = 8.
    */
   public static int percentUnit;
   public static int unitScale;
   public final int leftEdge;
   public final int topY;
   public final int rightEdge;
   public final int bottomEdge;
   public final int bandLeft;
   public final int bandRight;
   public int bandWidth;
   public final int sideLeft;
   public final int sideRight;
   public final int halfHeight;
   public final int centerX;
   public final int spanLeft;
   public final int spanWidth;
   public final int sideWidth;
   public final int pageWidth;
   private GameImage backdrop = null;
   private int scrollX;
   private int scrollY;
   private int velocityX = 0;
   private int velocityY = 0;
   private int sampleTop;
   private int sampleMid;
   private int sampleLow;
   private int markerLeft;
   private int markerRight;
   private int cellLeft;
   private int cellMidLeft;
   private int cellMidRight;
   private int cellRight;
   private int slotLeft;
   private int slotRight;
   private int midX;
   private int bandSampleA;
   private int bandSampleB;
   private int midWidth;
   private int minScrollY;
   private int maxScrollX;
   private int maxScrollY;
   /**
    * The Scaler's reset and base decide every sampled pixel value, and paint moves its base on
    * every frame.
    */
   Scaler physics = Scaler.getInstance();
   private LevelData level;

   public static MapView getInstance() {
      if (instance == null) {
         instance = new MapView();
      }

      return instance;
   }

   private MapView() {
      // Unit sizes times 7 give pixels, and a left shift by 7 gives world units: width 90 × 7 =
      // 630 pixels and 630 << 7 = 80640, while the height gives 490 pixels and 62720.
      this.scrolledWidth = this.outerWidthUnits * 7;
      this.scrolledHeight = this.outerHeightUnits * 7;
      this.innerWidthScaled = this.innerWidthUnits * 7;
      this.innerHeightScaled = this.innerHeightUnits * 7;
      this.worldWidth = this.scrolledWidth << 7;
      this.worldHeight = this.scrolledHeight << 7;
      this.innerWidth = this.innerWidthScaled << 7;
      this.innerHeight = this.innerHeightScaled << 7;
      this.topY = this.rowUnits * 7 << 7;
      unitScale = 896;
      percentUnit = unitScale / 100;
      this.scrollX = 0;
      this.scrollY = 0;
      // With these sizes, leftEdge is (80640 − 62720) / 2 = 8960, rightEdge is 71680, bottomEdge
      // is 53760, centerX is 40320, and the band spans 31360 to 49280.
      this.leftEdge = (this.worldWidth - this.innerWidth) / 2;
      this.rightEdge = this.leftEdge + this.innerWidth;
      this.bottomEdge = this.innerHeight;
      this.halfHeight = this.innerHeight / 2;
      this.centerX = (this.leftEdge + this.rightEdge) / 2;
      this.bandWidth = this.bandUnits * 7 << 7;
      this.bandLeft = this.centerX - this.bandWidth / 2;
      this.bandRight = this.centerX + this.bandWidth / 2;
      // In integer math with unitScale 896, spanLeft is 40320 − 18063 = 22257, spanWidth is 36126
      // and sideWidth is 14784, so sideLeft is 23968 and sideRight is 56672.
      this.spanLeft = this.centerX - 2016 * unitScale / 100;
      this.spanWidth = 4032 * unitScale / 100;
      this.sideWidth = 1650 * unitScale / 100;
      this.sideLeft = this.bandLeft - this.sideWidth / 2;
      this.sideRight = this.bandRight + this.sideWidth / 2;
      this.pageWidth = 11 * unitScale;
      // The Scaler is reset and given its base before any sampling, because sampleRows and
      // sampleColumns read its state.
      this.physics.reset(50000);
      this.physics.setBase(this.centerX << 7);
      this.sampleRows();
      this.sampleColumns();
      // maxScrollY starts at the screen height, so vertical scrolling stays pinned at 0 until
      // loadLevel sets the real limits.
      this.maxScrollX = this.scrolledWidth;
      this.maxScrollY = GameScreen.getScreenHeight();
      Sprite.setBounds(0, 0, this.worldWidth, this.worldHeight);
      this.level = LevelData.getInstance();
   }

   /**
    * Feeds worldHeight minus 0, bottomEdge and sideWidth through the Scaler, subtracts each result
    * from worldHeight and shifts it back to pixels; paint uses sampleTop as the ground line and
    * all three as outline rows.
    */
   private void sampleRows() {
      this.sampleTop = this.worldHeight - this.physics.scale(this.worldHeight - 0, 0) >> 7;
      this.sampleMid = this.worldHeight - this.physics.scale(this.worldHeight - this.bottomEdge, 0) >> 7;
      this.sampleLow = this.worldHeight - this.physics.scale(this.worldHeight - this.sideWidth, 0) >> 7;
   }

   public final void loadLevel(String levelName) {
      this.level.loadLevel(levelName, false);
      // The backdrop is one title image wide and 490 pixels tall; the integer row count leaves any
      // remainder below the last full tile undrawn.
      this.backdrop = GameImage.create(this.level.titleImage.image.getWidth(), this.scrolledHeight);
      Painter backdropGraphics = this.backdrop.getGraphics();
      GameImage tile = this.level.titleImage;
      int tileHeight = tile.image.getHeight();
      int rows = this.backdrop.image.getHeight() / tileHeight;

      for(int row = 0; row < rows; ++row) {
         backdropGraphics.drawImage(tile, 0, row * tileHeight, Graphics.TOP | Graphics.LEFT);
      }

      // setScroll keeps scrollY at most sampleMid + 30 minus the screen height. A non-scrollable
      // level lowers minScrollY by one more background height, matching paint, which draws that
      // background the same amount higher.
      this.maxScrollY = this.sampleMid + 30;
      this.minScrollY = this.maxScrollY - this.sampleTop - this.level.getBackgroundHeight() - this.level.getSceneBufferHeight() + 30;
      if (!this.level.scrollable) {
         this.minScrollY -= this.level.getBackgroundHeight();
      }

      this.sampleRows();
      this.sprites = new Vector(20, 1);
      RandomSource random;
      // Marker x values are in world units, so the frame's pixel width is scaled by 128. The
      // random range is spanLeft − leftEdge = 13297 less that width. The first frame goes right of
      // leftEdge, and the second goes left of rightEdge and is also dropped a random amount below
      // sideWidth / 2.
      GameImage frame = this.level.frameImages[Math.abs((random = new RandomSource()).next() % this.level.frameImages.length)];
      this.sprites.addElement(new MarkerSprite(this, this.leftEdge + Math.abs(random.next()) % (this.spanLeft - frame.image.getWidth() * 128 - this.leftEdge), this.topY + 15, frame));
      frame = this.level.frameImages[Math.abs(random.next() % this.level.frameImages.length)];
      this.sprites.addElement(new MarkerSprite(this, this.rightEdge - Math.abs(random.next()) % (this.spanLeft - frame.image.getWidth() * 128 - this.leftEdge), this.topY + Math.abs(random.next()) % (this.sideWidth / 2) + 15, frame));
      this.sprites.addElement(new MarkerSprite(this, this.bandLeft, this.topY, this.level.logoImage));
      this.sprites.addElement(new MarkerSprite(this, this.bandRight, this.topY, this.level.logoImage));
      this.addSideSprites();
   }

   public final void paint(Painter g) {
      // Sets the Scaler base to the screen centre in world units and samples the columns again, so
      // the outline follows the scroll.
      this.physics.setBase((this.scrollX + GameScreen.getScreenWidth() / 2 << 7));
      this.sampleColumns();
      int tileWidth = this.backdrop.image.getWidth();

      // Tiles the backdrop from −scrollX across the 630-pixel width, drawing only tiles that
      // overlap the screen.
      for(int x = -this.scrollX; x < this.scrolledWidth + tileWidth; x += tileWidth) {
         if (x + tileWidth > 0 && x < GameScreen.getScreenWidth()) {
            g.drawImage(this.backdrop, x, this.sampleTop - this.scrollY, Graphics.TOP | Graphics.LEFT);
         }
      }

      // The background sits above the ground line by its own height plus the scene buffer height;
      // scrollable levels draw it one background height lower.
      int backgroundY = this.sampleTop - this.level.getBackgroundHeight() - this.level.getSceneBufferHeight() - this.scrollY;
      if (this.level.scrollable) {
         backgroundY += this.level.getBackgroundHeight();
      }

      g.drawImage(this.level.backgroundImage, 0, backgroundY, 0);

      // Tile the ground strip outward from the center: right half inside the band span, left half beyond it.
      int stripCenter = this.midX - this.scrollX;
      int halfSpan = this.midWidth / 2;
      int groundY = this.sampleTop - this.scrollY;
      int stripHeight = this.level.sceneBuffer.image.getHeight();
      int stripWidth = this.level.sceneBuffer.image.getWidth();
      int stripY = groundY - stripHeight;
      int leftX;
      // Each draw copies a half-width slice, so x moves by stripWidth / 2 per step; a strip
      // narrower than 2 pixels would give a step of 0. Drawing stops once a slice's right edge
      // reaches centre − halfSpan, and the next loop carries on from that x to the screen's left
      // edge.
      for(leftX = stripCenter; leftX + stripWidth / 2 > stripCenter - halfSpan; leftX -= stripWidth / 2) {
         g.drawImageClipped(this.level.sceneBuffer, stripWidth / 2, 0, stripWidth / 2, stripHeight, leftX, stripY);
      }

      for(; leftX + stripWidth > 0; leftX -= stripWidth / 2) {
         g.drawImageClipped(this.level.sceneBuffer, 0, 0, stripWidth / 2, stripHeight, leftX, stripY);
      }

      int rightX;
      for(rightX = stripCenter; rightX < stripCenter + halfSpan; rightX += stripWidth / 2) {
         g.drawImageClipped(this.level.sceneBuffer, stripWidth / 2, 0, stripWidth / 2, stripHeight, rightX, stripY);
      }

      for(; rightX < GameScreen.getScreenWidth(); rightX += stripWidth / 2) {
         g.drawImageClipped(this.level.sceneBuffer, 0, 0, stripWidth / 2, stripHeight, rightX, stripY);
      }

      // White outline joining the sampled points, each shifted by the scroll into screen
      // coordinates.
      g.setColorRGB(255, 255, 255);
      g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      g.drawLine(this.markerRight - this.scrollX, this.sampleMid - this.scrollY, this.cellRight - this.scrollX, this.sampleMid - this.scrollY);
      g.drawLine(this.markerLeft - this.scrollX, this.sampleTop - this.scrollY, this.markerRight - this.scrollX, this.sampleMid - this.scrollY);
      g.drawLine(this.cellMidRight - this.scrollX, this.sampleTop - this.scrollY, this.cellRight - this.scrollX, this.sampleMid - this.scrollY);
      g.drawLine(this.cellMidLeft - this.scrollX, this.sampleLow - this.scrollY, this.slotRight - this.scrollX, this.sampleLow - this.scrollY);
      g.drawLine(this.cellLeft - this.scrollX, this.sampleTop - this.scrollY, this.cellMidLeft - this.scrollX, this.sampleLow - this.scrollY);
      g.drawLine(this.slotLeft - this.scrollX, this.sampleTop - this.scrollY, this.slotRight - this.scrollX, this.sampleLow - this.scrollY);
   }

   /**
    * Eases the view toward putting the target at the screen centre. The target is clamped like
    * setScroll, each axis's velocity changes by at most 1 per call within −8..8, and the view then
    * moves by that velocity.
    */
   public final void centerOn(int targetX, int targetY) {
      targetX -= GameScreen.getScreenWidth() / 2;
      targetY -= GameScreen.getScreenHeight() / 2;
      if (targetX + GameScreen.getScreenWidth() > this.maxScrollX) {
         targetX = this.maxScrollX - GameScreen.getScreenWidth();
      } else if (targetX < 0) {
         targetX = 0;
      }

      if (targetY + GameScreen.getScreenHeight() > this.maxScrollY) {
         targetY = this.maxScrollY - GameScreen.getScreenHeight();
      } else if (targetY < this.minScrollY) {
         targetY = this.minScrollY;
      }

      // Speeds up while farther from the target than the velocity, and slows once within it.
      // Example: scrollX 0, target 100 and velocity 0 give velocity 1; at scrollX 95 with velocity
      // 8, 95 ≥ 92, so it drops to 7.
      if (targetX > this.scrollX) {
         if (this.scrollX >= targetX - this.velocityX) {
            if (this.velocityX > 0) {
               --this.velocityX;
            }
         } else if (this.velocityX < 8) {
            ++this.velocityX;
         }
      } else if (targetX < this.scrollX) {
         // Mirror case with negative velocity: scrollX 105, target 100 and velocity −8 give 105 ≤
         // 108, so velocity rises to −7.
         if (this.scrollX <= targetX - this.velocityX) {
            if (this.velocityX < 0) {
               ++this.velocityX;
            }
         } else if (this.velocityX > -8) {
            --this.velocityX;
         }
      } else if (this.velocityX > 0) {
         --this.velocityX;
      } else if (this.velocityX < 0) {
         ++this.velocityX;
      }

      if (targetY > this.scrollY) {
         if (this.scrollY >= targetY - this.velocityY) {
            if (this.velocityY > 0) {
               --this.velocityY;
            }
         } else if (this.velocityY < 8) {
            ++this.velocityY;
         }
      } else if (targetY < this.scrollY) {
         if (this.scrollY <= targetY - this.velocityY) {
            if (this.velocityY < 0) {
               ++this.velocityY;
            }
         } else if (this.velocityY > -8) {
            --this.velocityY;
         }
      } else if (this.velocityY > 0) {
         --this.velocityY;
      } else if (this.velocityY < 0) {
         ++this.velocityY;
      }

      this.setScroll(this.scrollX + this.velocityX, this.scrollY + this.velocityY);
   }

   /**
    * The upper bound is tested first, so a screen wider or taller than the range gets the upper
    * bound even when it falls below the lower one.
    */
   public final void setScroll(int x, int y) {
      if (x + GameScreen.getScreenWidth() > this.maxScrollX) {
         this.scrollX = this.maxScrollX - GameScreen.getScreenWidth();
      } else if (x < 0) {
         this.scrollX = 0;
      } else {
         this.scrollX = x;
      }

      if (y + GameScreen.getScreenHeight() > this.maxScrollY) {
         this.scrollY = this.maxScrollY - GameScreen.getScreenHeight();
      } else if (y < this.minScrollY) {
         this.scrollY = this.minScrollY;
      } else {
         this.scrollY = y;
      }

   }

   public final int getScrollX() {
      return this.scrollX;
   }

   public final int getScrollY() {
      return this.scrollY;
   }

   /**
    * Projects world points (x, worldHeight − y) through the Scaler and shifts them to pixels; the
    * results depend on the Scaler base. midWidth is the projected band width at the top line,
    * which paint uses for the strip's inner span.
    */
   private void sampleColumns() {
      this.markerRight = this.physics.interpolate(this.leftEdge, this.worldHeight - this.bottomEdge, 0) >> 7;
      this.markerLeft = this.physics.interpolate(this.leftEdge, this.worldHeight - this.topY, 0) >> 7;
      this.cellRight = this.physics.interpolate(this.rightEdge, this.worldHeight - this.bottomEdge, 0) >> 7;
      this.cellMidRight = this.physics.interpolate(this.rightEdge, this.worldHeight - this.topY, 0) >> 7;
      this.cellMidLeft = this.physics.interpolate(this.spanLeft, this.worldHeight - (this.topY + this.sideWidth), 0) >> 7;
      this.cellLeft = this.physics.interpolate(this.spanLeft, this.worldHeight - this.topY, 0) >> 7;
      this.slotRight = this.physics.interpolate(this.spanLeft + this.spanWidth, this.worldHeight - (this.topY + this.sideWidth), 0) >> 7;
      this.midX = this.physics.interpolate(this.centerX, this.worldHeight - this.topY, 0) >> 7;
      this.bandSampleA = this.physics.interpolate(this.bandLeft, this.worldHeight - this.topY, 0) >> 7;
      this.bandSampleB = this.physics.interpolate(this.bandRight, this.worldHeight - this.topY, 0) >> 7;
      this.midWidth = this.bandSampleB - this.bandSampleA;
      this.slotLeft = this.physics.interpolate(this.spanLeft + this.spanWidth, this.worldHeight - this.topY, 0) >> 7;
   }

   /**
    * Places six markers down each side, one unitScale outside leftEdge and rightEdge (x 8064 and
    * 72576). The step is (53760 − 1792) / 6 = 8661, so the rows run from 1792 to 45097.
    */
   private void addSideSprites() {
      GameImage sideImage = this.level.iconImage;
      int step = (this.bottomEdge - this.topY) / 6;
      int leftX = this.leftEdge - unitScale;
      int rightX = this.rightEdge + unitScale;
      int top = this.topY;

      for(int row = 0; row < 6; ++row) {
         this.sprites.addElement(new MarkerSprite(this, leftX, top + row * step, sideImage));
         this.sprites.addElement(new MarkerSprite(this, rightX, top + row * step, sideImage));
      }

   }
}

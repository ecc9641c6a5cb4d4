package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <h1>Footballer</h1>
 * A football player sprite.
 */
public final class Footballer extends Sprite
{
	/** The player image */
	private static GameImage playerImage = null;
	/** The selection image that appears when the player is selected */
	private static GameImage selectionImage = null;
	/** The image that appears when the player is highlighted */
	private static GameImage selectionImageAlt = null;
	/** The arrow image that appears when the player isn't visible on screen */
	private static GameImage arrowsImage = null;
	/** Whether the player is in "Highlighted" state */
	private boolean highlighted;
	/** Whether the player is selected (Controlled by user) */
	private boolean selected;
	/** True if the player has been moved */
	private boolean moved = false;

	/** The state of the player */
	public int state = 1;
	/** The (formations) phase of the player */
	public int phase = 1;

	/**
	 * Its sizes bound containsPoint. Its getNearest(0) is the first sort key in enqueueSorted.
	 */
	public PairHistory path;
	/** The neighbors of the player */
	public Footballer[] neighbors;
	/** The number of neighbors */
	public int count = 0;
	/**
	 * Reset to zero together with count by resetForMatch and clearQueue.
	 */
	public int sortedCount = 0;

	/** The current random destination X, the x a unit keeps in formation */
	public int anchorX;
	/** The direction towards the ball, worked out each tick and applied later */
	public int facing;
	/** Half the unit's height, the gap markers keep from the ball */
	public int halfSize;
	/** The home X in formation, where returnToFormation puts the unit */
	public int homeX;
	/** The home Y in formation */
	public int homeY;
	/** The current random destination Y, the y a unit keeps in formation */
	private int anchorY;
	/** The specified/specifying player action */
	public int action;
	/** The timer for resetting the player action */
	public int timer;

	/**
	 * Shared by all players and built once by the first constructor. Row index is the direction
	 * value passed to setDirectionIfChanged; rows not set below keep four null entries.
	 */
	private static Frame[][] moveTable;
	/**
	 * Stored as [column][row][6]: source x, y, width, height, then the x and y draw offsets used
	 * by render.
	 */
	private static int[][][] unitFrames = null;
	public GameBoard team;

	/**
	 * Default constructor.
	 */
	public Footballer(GameImage sprite, GameBoard team)
	{
		super(sprite, 37, 50);
		this.action = 0;
		this.timer = 0;
		this.team = team;
		try
		{
			// The images are shared and loaded once. An exception is printed and skips the rest of
			// this block; a later constructor retries whatever is still null.
			if (playerImage == null)
			{
				playerImage = GameImage.load("/splayer.png");
			}
			if (selectionImage == null)
			{
				selectionImage = GameImage.load("/sel1.png");
			}
			if (selectionImageAlt == null)
			{
				selectionImageAlt = GameImage.load("/sel2.png");
			}
			if (arrowsImage == null)
			{
				arrowsImage = GameImage.load("/green_arrows.png");
			}

			// Player Sprites
			if (unitFrames == null)
			{
				byte[] frameData = ResourceLoader.readResource("/units.bin");
				unitFrames = new int[9][10][6];
				int frameLen = 6;
				int widthIndex = 0;
				int offset = 0;
				for (int y = 0; y < 10; y++)
				{
					// Rows 0..7 have 9 cells and rows 8..9 have 6. That makes 84 cells * 6 values
					// * 2 bytes = 1008 bytes read from /units.bin.
					widthIndex = y < 8 ? 9 : 6;
					for (int x = 0; x < widthIndex; x++)
					{
						for (int i = 0; i < frameLen; i++)
						{
							// Big-endian unsigned 16-bit values, so bytes 0x01, 0x2C give 300.
							unitFrames[x][y][i] = (frameData[offset] & 255) << 8 | frameData[offset + 1] & 255;
							offset += 2;
						}
					}
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (moveTable == null)
		{
			moveTable = new Frame[33 + 1][4];
			// Rows 0..7 are the eight directions, with 13 entries that repeat most cells.
			// Direction d uses sheet line (8 - d) % 8, so direction 2 uses 6.
			setFrameRow(0, new int[][]
			{
				{ 0, 0 }, { 0, 1 }, { 0, 1 }, { 0, 2 }, { 0, 2 }, { 0, 3 }, { 0, 3 }, { 0, 4 },
				{ 0, 4 }, { 0, 5 }, { 0, 5 }, { 0, 6 }, { 0, 6 } });
			setFrameRow(1, new int[][]
			{
				{ 7, 0 }, { 7, 1 }, { 7, 1 }, { 7, 2 }, { 7, 2 }, { 7, 3 }, { 7, 3 }, { 7, 4 },
				{ 7, 4 }, { 7, 5 }, { 7, 5 }, { 7, 6 }, { 7, 6 } });
			setFrameRow(2, new int[][]
			{
				{ 6, 0 }, { 6, 1 }, { 6, 1 }, { 6, 2 }, { 6, 2 }, { 6, 3 }, { 6, 3 }, { 6, 4 },
				{ 6, 4 }, { 6, 5 }, { 6, 5 }, { 6, 6 }, { 6, 6 } });
			setFrameRow(3, new int[][]
			{
				{ 5, 0 }, { 5, 1 }, { 5, 1 }, { 5, 2 }, { 5, 2 }, { 5, 3 }, { 5, 3 }, { 5, 4 },
				{ 5, 4 }, { 5, 5 }, { 5, 5 }, { 5, 6 }, { 5, 6 } });
			setFrameRow(4, new int[][]
			{
				{ 4, 0 }, { 4, 1 }, { 4, 1 }, { 4, 2 }, { 4, 2 }, { 4, 3 }, { 4, 3 }, { 4, 4 },
				{ 4, 4 }, { 4, 5 }, { 4, 5 }, { 4, 6 }, { 4, 6 }
			});
			setFrameRow(5, new int[][]
			{
				{ 3, 0 }, { 3, 1 }, { 3, 1 }, { 3, 2 }, { 3, 2 }, { 3, 3 }, { 3, 3 }, { 3, 4 },
				{ 3, 4 }, { 3, 5 }, { 3, 5 }, { 3, 6 }, { 3, 6 }
			});
			setFrameRow(6, new int[][]
			{
				{ 2, 0 }, { 2, 1 }, { 2, 1 }, { 2, 2 }, { 2, 2 }, { 2, 3 }, { 2, 3 }, { 2, 4 },
				{ 2, 4 }, { 2, 5 }, { 2, 5 }, { 2, 6 }, { 2, 6 }
			});
			setFrameRow(7, new int[][]
			{
				{ 1, 0 }, { 1, 1 }, { 1, 1 }, { 1, 2 }, { 1, 2 }, { 1, 3 }, { 1, 3 }, { 1, 4 },
				{ 1, 4 }, { 1, 5 }, { 1, 5 }, { 1, 6 }, { 1, 6 } });

			// Row 9 is set by kickTo. Rows 12..15 are chosen by shootTo's buttState.
			setFrameRow(9, new int[][]
			{
				{ 4, 0 }, { 9, 0 }, { 9, 0 }, { 9, 1 }, { 9, 1 }

			});
			setFrameRow(12, new int[][]
			{
				{ 9, 2 }, { 9, 2 } });
			setFrameRow(13, new int[][]
			{
				{ 9, 5 }, { 9, 5 } });
			setFrameRow(15, new int[][]
			{
				{ 9, 3 }, { 9, 3 } });
			setFrameRow(14, new int[][]
			{
				{ 9, 4 }, { 9, 4 } });

			// Dribble frames (see dribble())
			setFrameRow(30, new int[][]
			{
				{ 4, 7 }, { 4, 7 } });
			setFrameRow(31, new int[][]
			{
				{ 3, 7 }, { 3, 7 } });
			setFrameRow(32, new int[][]
			{
				{ 2, 7 }, { 2, 7 } });
			setFrameRow(33, new int[][]
			{
				{ 1, 7 }, { 1, 7 } });

			setFrameRow(26, new int[][]
			{
				{ 0, 7 }, { 0, 7 } });
			setFrameRow(27, new int[][]
			{
				{ 7, 7 }, { 7, 7 } });
			setFrameRow(28, new int[][]
			{
				{ 6, 7 }, { 6, 7 } });
			setFrameRow(29, new int[][]
			{
				{ 5, 7 }, { 5, 7 } });

			// Random action frames (see randomAction())
			setFrameRow(22, new int[][]
			{
				{ 4, 8 }, { 4, 8 } });
			setFrameRow(23, new int[][]
			{
				{ 3, 8 }, { 3, 8 } });
			setFrameRow(24, new int[][]
			{
				{ 2, 8 }, { 2, 8 } });
			setFrameRow(25, new int[][]
			{
				{ 1, 8 }, { 1, 8 } });

			setFrameRow(18, new int[][]
			{
				{ 0, 8 }, { 0, 8 } });
			setFrameRow(19, new int[][]
			{
				{ 7, 8 }, { 7, 8 } });
			setFrameRow(20, new int[][]
			{
				{ 6, 8 }, { 6, 8 } });
			setFrameRow(21, new int[][]
			{
				{ 5, 8 }, { 5, 8 } });

		}
		// Every player gets the same shared Frame table.
		setFrames(moveTable);
		// 490 is the normal radius. dribble widens it to 735, and resetForMatch restores 490.
		setRadius(490);
		// There are 11 slots, but enqueue always keeps one free, so at most 10 neighbors are held.
		neighbors = new Footballer[11];
		path = new PairHistory(4 * MapView.unitScale);
		setSize(1500, 1500, 4000);
		halfSize = boundsH / 2;
	}

	public final void render(Painter g)
	{
		if (direction < 0 || direction > frames.length)
		{
			return;
		}

		// Drawn only when the frame rectangle overlaps the screen. Otherwise a selected player
		// gets an edge arrow.
		if (this.screenX + frameWidth > 0 && screenY + frameHeight > 0 && this.screenX < GameScreen.getScreenWidth() && screenY < GameScreen.getScreenHeight())
		{
			int frameRow = frames[direction][this.frame].row;
			int frameCol = frames[direction][this.frame].column;
			int x = unitFrames[frameCol][frameRow][0];
			int y = unitFrames[frameCol][frameRow][1];
			int w = unitFrames[frameCol][frameRow][2];
			int h = unitFrames[frameCol][frameRow][3];
			int offX = unitFrames[frameCol][frameRow][4];
			int offY = unitFrames[frameCol][frameRow][5];
			// The offsets move the cell so the sprite's anchor lands on screenX and screenY.
			g.drawImageClipped(spriteSheet, x, y, w, h, this.screenX - offX, screenY - offY);
		}
		else
		{
			if (selected)
			{
				// The arrow strip holds square cells of the image's height. Cell 2 is drawn at the
				// left edge, cell 3 at the right and cell 1 at the bottom; a player above the
				// screen gets no arrow.
				int s = arrowsImage.image.getHeight();
				if (this.screenX < 0)
				{
					g.drawImageClipped(arrowsImage, s << 1, 0, s, s, 0, screenY);
				}
				else if (this.screenX > GameScreen.getScreenWidth())
				{
					g.drawImageClipped(arrowsImage, s * 3, 0, s, s, GameScreen.getScreenWidth() - s, screenY);
				}
				else if (screenY > GameScreen.getScreenHeight())
				{
					g.drawImageClipped(arrowsImage, s, 0, s, s, this.screenX, GameScreen.getScreenHeight() - s);
				}
			}
		}
	}

	/**
	 * Resets this unit's attributes.
	 */
	public final void resetForMatch()
	{
		setRadius(490);
		neighbors = new Footballer[11];
		moved = false;
		count = 0;
		sortedCount = 0;
	}

	public final void setFrameRow(int index, int[][] frames)
	{
		moveTable[index] = new Frame[frames.length];
		for (int i = 0; i < moveTable[index].length; i++)
		{
			moveTable[index][i] = new Frame(frames[i][0], frames[i][1]);
		}
	}

	/**
	 * Set the highlighted state of this player.
	 * @param value The value to set.
	 */
	public final void setHighlighted(boolean value)
	{
		this.highlighted = value;
	}

	/**
	 * Set the selected state of this player.
	 * @param value The value to set.
	 */
	public final void setSelected(boolean value)
	{
		this.selected = value;
	}

	/**
	 * Peek the first slot in the neighbor queue.
	 * @return The first slot if exist, -1 otherwise.
	 */
	public final int getFirstSlot()
	{
		if (count != 0)
		{
			return 0;
		}
		return -1;
	}

	/**
	 * Determines whether the neighbor queue is empty.
	 * @return true if empty, false otherwise.
	 */
	public final boolean isQueueEmpty()
	{
		if (count == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Paint the indicator that shows the current player on render time.
	 * @param g the graphics object.
	 */
	public final void paintOverlay(Painter g)
	{
		GameImage image = playerImage;
		if (this.selected)
		{
			image = selectionImage;
		}
		else if (this.highlighted)
		{
			image = selectionImageAlt;
		}
		Scaler scaler = Scaler.getInstance();
		// Y is measured down from the world height and scaled. Shifting right by 7 divides by 128
		// (12800 gives 100) before the camera offset is subtracted.
		int sx = (scaler.interpolate(getX(), MapView.getInstance().worldHeight - getY(), 0) >> 7) - cameraX;
		MapView view = MapView.getInstance();
		int sy = (view.worldHeight - scaler.scale(MapView.getInstance().worldHeight - getY(), 0) >> 7) - cameraY;
		if (image != null)
		{
			g.drawImage(image, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Enqueue the specified player to the queue.
	 * @param player The player to enqueue.
	 */
	public final void enqueue(Footballer player)
	{
		// Players in state 2 are never queued, and count grows only when a player is inserted.
		if (count < neighbors.length - 1)
		{
			// Validate
			if (player.state == 2)
			{
				return;
			}
			else
			{
				neighbors[count] = player;
				insertSorted();
			}
			count++;
		}
	}

	/**
	 * Enqueue the specified player to the queue and keep the distances sorted.
	 * @param player The player to enqueue.
	 */
	public final void enqueueSorted(Footballer player)
	{
		if (count < neighbors.length - 1)
		{
			// Validate
			if (player.state == 2)
			{
				return;
			}
			else
			{
				neighbors[count] = player;
				// In gameState 1 the order is by distance only. Otherwise larger
				// path.getNearest(0) comes first, and ties go to the nearer player.
				if (MatchScreen.gameState == 1)
				{
					insertSorted();
				}
				else
				{
					Footballer key = neighbors[count];
					int distance = GameBoard.distanceBetween(key, this);
					int i;
					for (i = count - 1; i >= 0 && (neighbors[i].path.getNearest(0) < key.path.getNearest(0) || neighbors[i].path.getNearest(0) == key.path.getNearest(0) && GameBoard.distanceBetween(neighbors[i], this) > distance); --i)
					{
						neighbors[i + 1] = neighbors[i];
					}
					neighbors[i + 1] = key;
				}
			}
			count++;
		}
	}

	// Insertion sort
	/**
	 * Inserts the topmost element into the queue at the correct (existing) sorted position.
	 */
	private void insertSorted()
	{
		// Insertion sort by ascending distance. The loop is strict, so equal distances keep
		// arrival order; the new entry sits at neighbors[count] before count++.
		Footballer key = this.neighbors[this.count];
		int distance = GameBoard.distanceBetween(key, this);
		int i;
		for (i = this.count - 1; i >= 0 && GameBoard.distanceBetween(this.neighbors[i], this) > distance; i--)
		{
			this.neighbors[i + 1] = this.neighbors[i];
		}
		this.neighbors[i + 1] = key;
	}

	/**
	 * Randomize the target values.
	 * @param startX The start X value.
	 * @param startY The start Y value.
	 * @param endX The end X value.
	 * @param endY The end Y value.
	 */
	public final void randomizeTarget(int startX, int startY, int endX, int endY)
	{
		RandomSource rng = new RandomSource();
		// Requires endX > startX and endY > startY. Equal bounds make % divide by zero, and abs
		// keeps the offset non-negative.
		anchorX = startX + Math.abs(rng.next() % (endX - startX));
		anchorY = startY + Math.abs(rng.next() % (endY - startY));
		homeX = anchorX;
		homeY = anchorY;
	}

	/**
	 * Determines whether the player collides with the specified sprite.
	 * @param sprite		The sprite to check against.
	 * @return				True if collided, false otherwise.
	 */
	public final boolean collidesWith(Sprite sprite)
	{
		if (this.state != 2)
		{
			return super.collidesWith(sprite);
		}
		int playerW = this.boundsW;
		// In state 2 with action 7 or 10..15 the width is quadrupled. For example, boundsW 100
		// against another 100 overlaps when |dx| < 250.
		if (this.action == 10 || this.action == 11 || this.action == 12 || this.action == 13 || this.action == 7 || this.action == 14 || this.action == 15)
		{
			playerW = this.boundsW << 2;
		}
		boolean x = Math.abs(sprite.x - this.x) < (sprite.boundsW + playerW) / 2;
		boolean y = Math.abs(sprite.y - this.y) < (sprite.boundsH + this.boundsH) / 2;
		if (x && y)
		{
			return true;
		}
		return false;
	}

	/**
	 * Moves the player towards its target; the argument is unused.
	 * @param ratio Unused.
	 */
	public final void resetPosition(int ratio)
	{
		moveTowards(this.homeX, this.homeY);
	}

	/**
	 * Return the player to formation.
	 */
	public final void returnToFormation()
	{
		// Placed on the ground: a unit set above it (jump 8) never lands exactly on 0 in update
		// and sinks further each step of its first run.
		setPosition(this.homeX, this.homeY, 0);
	}

	/**
	 * Checks whether the player was moved.
	 * @return Whether the player was moved.
	 */
	public final boolean isMoved()
	{
		return moved;
	}

	/**
	 * Cancels the movement.
	 */
	public final void reset()
	{
		super.reset();
		this.moved = false;
	}

	public final void moveInDirection()
	{
		super.moveInDirection();
		if (moving)
		{
			this.moved = true;
		}
	}

	/**
	 * Set direction and set the current frame to zero.
	 * @param direction The direction to set.
	 */
	public final void setDirection(int direction)
	{
		super.setDirection(direction);
	}

	/**
	 * Clear the queue of the player.
	 */
	public final void clearQueue()
	{
		// Clears the highlight of queued players before the queue is emptied.
		for (int i = 0; i < count; i++)
		{
			this.neighbors[i].highlighted = false;
		}
		count = 0;
		sortedCount = 0;
	}

	/**
	 * Place the current player at the specified player marker.
	 * @param marker The player marker.
	 */
	public final void placeAt(BallSprite marker)
	{
		moveTowards(marker.tileX, marker.tileY);
		this.timer = 5;
	}

	/**
	 * Moves this unit towards coordinate.
	 * @param destX		The target X.
	 * @param destY		The target Y.
	 */
	public final void moveTowards(int destX, int destY)
	{
		super.moveTowards(destX, destY);
		// Y is clamped at 0, and reset() cancels the move and clears moved.
		if (getY() < 0)
		{
			setPosition(getX(), 0, 0);
			reset();
		}
		if (moving)
		{
			this.moved = true;
		}
	}

	/**
	 * Move the current player.
	 * @param destX The X value to set.
	 * @param destY The Y value to set.
	 * @param power Unused.
	 */
	public final void kickTo(int destX, int destY, int power)
	{
		// Calls the base move directly, so Y is not clamped and moved stays unchanged. power is
		// not read.
		super.moveTowards(destX, destY);
		setDirectionIfChanged(9);
	}

	/**
	 * Fire the player (used for making the player leap).
	 * @param buttState The direction row to set.
	 */
	public final void shootTo(int buttState)
	{
		// 13 and 11 turn to 6, anything else turns to 2. buttState then becomes the frame row, and
		// action 7 widens collisions.
		if (buttState == 13 || buttState == 11)
		{
			turnAndMove(6);
		}
		else
		{
			turnAndMove(2);
		}
		setDirectionIfChanged(buttState);
		this.action = 7;
	}

	/**
	 * Dribble the ball using the current player.
	 */
	public final void dribble()
	{
		setRadius(735);
		moveInDirection();
		setDirectionIfChanged(getNormalizedDirection() + 26);
		this.action = 10;
		this.timer = 2;
	}

	/**
	 * Checks if this player contains the specified key point.
	 * @param keyX		The point X.
	 * @param keyY		The point Y.
	 * @return				True if contains it, false otherwise.
	 */
	public final boolean containsPoint(int keyX, int keyY)
	{
		return isWithin(keyX, keyY, this.path.maxSize, this.path.initialSize);
	}

	/**
	 * Finds the nearest direction around the specified one.
	 * @param dx The start direction.
	 * @param dy The search radius.
	 * @return The nearest direction, wrapped to 0..7.
	 */
	public final int findNearestDirection(int dx, int dy)
	{
		int nearestIdx = dx;
		int radiusSize = dy;
		// Checks offsets 1..dy on each side of dx, +i before -i. The smallest getCountAt wins, and
		// strict > keeps the earlier pick on ties.
		for (int i = 1; i <= radiusSize; i++)
		{
			if (this.path.getCountAt(nearestIdx) > this.path.getCountAt(dx + i))
			{
				nearestIdx = dx + i;
			}
			if (this.path.getCountAt(nearestIdx) > this.path.getCountAt(dx - i))
			{
				nearestIdx = dx - i;
			}
		}
		// Wraps only once, so for example 8 becomes 0 and -1 becomes 7.
		if (nearestIdx > 7)
		{
			nearestIdx -= 8;
		}
		else if (nearestIdx < 0)
		{
			nearestIdx += 8;
		}
		return nearestIdx;
	}

	/**
	 * Cause this player to go in a random action.
	 */
	public final void randomAction()
	{
		// Action 8 blocks a new random pose until it is changed. The timer gives 15 ticks.
		if (this.action != 8)
		{
			RandomSource rand = new RandomSource();
			// The remainder's absolute value is 0..7, which selects rows 18..25.
			int index = Math.abs(rand.next() % 8);
			setDirectionIfChanged(index + 18);
			this.action = 8;
			this.timer = 15;
		}
	}

	/**
	 * Determines whether this player is near the specified Y.
	 * @param Y The Y to check.
	 * @return Whether the player is near to it.
	 */
	public final boolean isNear(int Y)
	{
		// The window is exclusive and spans twice the radius on each side. Radius 490 gives within
		// 980.
		if (getY() > Y - (getRadius() << 1) && getY() < Y + (getRadius() << 1))
		{
			return true;
		}
		return false;
	}

	/**
	 * Ticks the player timer.
	 * @return Whether the timer is over.
	 */
	public final boolean tickTimer()
	{
		this.timer--;
		// Reports over once the count drops below zero, then clamps to 0. A timer of 5 ends on the
		// 6th tick, and every tick after that reports over too.
		if (this.timer < 0)
		{
			this.timer = 0;
			return true;
		}
		return false;
	}

	public final boolean isInFront(Footballer sprRef)
	{
		if (sprRef == null || sprRef == this)
		{
			return false;
		}
		int x2 = getX();
		int x1 = sprRef.getX();
		int y2 = getY();
		int y1 = sprRef.getY();
		// Equal coordinates count as in front. Direction values outside 0..7 always give false.
		switch (getDirection())
		{
		default:
			return false;

		case 0:
			if (y1 <= y2)
			{
				return true;
			}
			return false;

		case 1:
			if (x1 >= x2 && y1 <= y2)
			{
				return true;
			}
			return false;

		case 2:
			if (x1 >= x2)
			{
				return true;
			}
			return false;

		case 3:
			if (x1 >= x2 && y1 >= y2)
			{
				return true;
			}
			return false;

		case 4:
			if (y1 >= y2)
			{
				return true;
			}
			return false;

		case 5:
			if (x1 <= x2 && y1 >= y2)
			{
				return true;
			}
			return false;

		case 6:
			if (x1 <= x2)
			{
				return true;
			}
			return false;

		case 7:
			if (x1 <= x2 && y1 <= y2)
			{
				return true;
			}
			return false;
		}
	}

}

/*
 * Cuts a sprite sheet image into cells and builds frames, where each frame is a list of segments
 * that each draw one cell at an offset. The cell and frame tables come from a binary description
 * or from splitting the image into an even grid. The binary form is either a NIBE-tagged layout
 * with multi-segment frames or fixed 12-byte records with one segment each. A sequence table maps
 * sequence indices to frames; the loading constructors fill it in order, and paint and the size
 * getters index through it. Static helpers also reduce MIDP key codes to direction and fire codes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Frame-based sprite drawn from regions of an image.
 */
public class SheetSprite {
    private GameImage image;

    private int frameCount;

    private int[] frameSequence;

    private int sequenceIndex;

    private int x;

    private int y;

    private int rows;

    private int cols;

    private SheetCell[] cells;

    private SpriteFrame[] frames;

    /**
     * Throws NullPointerException for a null image, a null sequence or fewer than 4 bytes. The
     * first four bytes choose the format: a NIBE tag means the layout is read after the tag,
     * otherwise the whole array is read as raw records.
     */
    public SheetSprite( GameImage image, byte[] sequence ) {
        // Verify the input
        if ((image == null) || (sequence == null) || (sequence.length < 4)) {
            throw new NullPointerException( "Sprite: wrong arguments" );
        }

        // Verify the type of the source image
        if (new String( sequence, 0, 4 ).equals( "NIBE" )) {
            // If have NIBE format, read it
            readNibe( sequence, 4 );
        } else {
            // Read as frames
            readRaw( sequence, 0 );
        }

        // Assign image
        this.image = image;
        // Allocate frame
        this.sequenceIndex = 0;
        this.frameSequence = new int[ frames.length ];
        for (int i = 0; i < frames.length; i++) {
            frameSequence[i] = i;
        }
    }

    /**
     * Splits the image into full-width frames a quarter of its height, giving one column of four.
     * A 128-high image gives frames 32 high; a 130-high image throws IllegalArgumentException,
     * because 130/4 = 32 and 32 does not divide 130.
     */
    public SheetSprite( int length, int the_width, GameImage image ) {
        this( image, image.image.getWidth(), image.image.getHeight() / 4 );
    }

    /**
     * The sheet must divide exactly into frames in both directions, or IllegalArgumentException is
     * thrown. Cells are numbered row by row: a 96x64 sheet with 32x32 frames gives 3 columns and 2
     * rows, and index 4 is row 1, column 1, with source (32,32). Each frame holds one segment at
     * offset 0,0 that draws the cell with the same index.
     */
    private SheetSprite( GameImage sheet, int frameWidth, int frameHeight ) {
        // Save values
        int sheetWidth = sheet.image.getWidth();
        int sheetHeight = sheet.image.getHeight();

        // Check arguments
        if( sheet == null )
            throw new NullPointerException();
        if( frameWidth <= 0 || frameHeight <= 0 )
            throw new IllegalArgumentException();
        if( sheetWidth / frameWidth * frameWidth != sheetWidth )
            throw new IllegalArgumentException();
        if( sheetHeight / frameHeight * frameHeight != sheetHeight )
            throw new IllegalArgumentException();

        // Remember values
        image = sheet;
        frameCount = ( sheetWidth / frameWidth ) * ( sheetHeight / frameHeight );

        // Init structures
        sequenceIndex = 0;
        cells = new SheetCell[ frameCount ];
        frames = new SpriteFrame[ frameCount ];
        frameSequence = new int[ frameCount ];

        // Precalc values
        rows = sheetHeight / frameHeight;
        cols = sheetWidth / frameWidth;

        // Calc frames
        for( int row = 0; row < rows; row++ ) {
            for( int col = 0; col < cols; col++ ) {
                final int index = row * cols + col;

                SheetCell cell = new SheetCell( this );
                cell.sourceX = col * frameWidth;
                cell.sourceY = row * frameHeight;
                cell.width = frameWidth;
                cell.height = frameHeight;

                FrameSegment segment = new FrameSegment( this );
                segment.cellIndex = index;
                segment.offsetX = 0;
                segment.offsetY = 0;

                SpriteFrame frame = new SpriteFrame( this );
                frame.segments = new FrameSegment[ 1 ];
                frame.segments[ 0 ] = segment;

                cells[ index ] = cell;
                frames[ index ] = frame;
                frameSequence[ index ] = index;
            }
        }
    }

    /**
     * Reads a big-endian 16-bit value and sign-extends it through the short cast, so bytes 0xFF,
     * 0xFE give 0xFFFE, which becomes -2.
     */
    private static int readShort( byte[] sequence, int position ) {
        return (short) ( ( sequence[ position ] & 0x000000FF ) << 8 | sequence[ position + 1 ] & 0x000000FF );
    }

    /**
     * After the tag comes a cell count, then 8 bytes per cell: x, y, width, height. Next is a
     * frame count, then for each frame a segment count and 6 bytes per segment: cell index, x
     * offset, y offset. Lengths are not checked against the array, so truncated data throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean readNibe( byte[] data, int offset ) {
        int pos = offset;
        FrameSegment[] segments;
        if ( offset >= data.length ) {
           return false;
        } else {
           this.cells = new SheetCell[ readShort( data, pos ) ];
           pos += 2;

           for ( int i = 0; i < this.cells.length; ++i ) {
              SheetCell cell = new SheetCell( this );
              cell.sourceX = readShort( data, pos );
              cell.sourceY = readShort( data, pos + 2 );
              cell.width = readShort( data, pos + 4 );
              cell.height = readShort( data, pos + 6 );
              pos += 8;
              this.cells[ i ] = cell;
           }

           this.frameCount = readShort( data, pos );
           pos += 2;
           this.frames = new SpriteFrame[ this.frameCount ];

           SpriteFrame frame;
           for ( int i = 0; i < this.frameCount; ++i ) {
              int c = readShort( data, pos );
              pos += 2;
              segments = new FrameSegment[ c ];

              for ( int j = 0; j < c; ++j ) {
                 FrameSegment segment = new FrameSegment( this );
                 segment.cellIndex = readShort( data, pos );
                 segment.offsetX = readShort( data, pos + 2 );
                 segment.offsetY = readShort( data, pos + 4 );
                 pos += 6;
                 segments[ j ] = segment;
              }

              frame = new SpriteFrame( this );
              frame.segments = segments;
              this.frames[ i ] = frame;
           }
           return true;
        }
    }
 
    /**
     * Each 12-byte record gives one cell (x, y, width, height) and one frame whose single segment
     * draws that cell at the last two values as offsets. For example, 36 bytes yield three frames,
     * with frame i using cell i.
     */
    private boolean readRaw( byte[] sequence, int start ) {
        if (sequence.length % 12 != 0) {
            return false;
        }

        SheetCell cell = null;
        SpriteFrame frame = null;
        FrameSegment segment = null;
        int pos = 0;

        frameCount = sequence.length / 12;

        cells = new SheetCell[ frameCount ];
        frames = new SpriteFrame[ frameCount ];

        for( int i = 0; i < frameCount; i++ ) {
            cell = new SheetCell( this );
            cell.sourceX = readShort( sequence, pos );
            cell.sourceY = readShort( sequence, pos + 2 );
            cell.width = readShort( sequence, pos + 4 );
            cell.height = readShort( sequence, pos + 6 );

            segment = new FrameSegment( this );
            segment.cellIndex = i;
            segment.offsetX = readShort( sequence, pos + 8 );
            segment.offsetY = readShort( sequence, pos + 10 );

            frame = new SpriteFrame( this );
            frame.segments = new FrameSegment[ 1 ];
            frame.segments[ 0 ] = segment;

            pos += 12;

            cells[ i ] = cell;
            frames[ i ] = frame;
        }
        return true;
    }

    /**
     * Counts sequence entries, which equal the frame count after each loading constructor.
     */
    public final int getFrameCount() {
        return frameSequence.length;
    }

    public final void paint( Painter painter, int x, int y, int sequenceIndex ) {
        // Position and sequence index are stored so that getWidth and getHeight report the frame
        // painted last.
        this.x = x;
        this.y = y;
        this.sequenceIndex = sequenceIndex;

        // sequenceIndex picks an entry of frameSequence, which names the frame. Each segment draws
        // its cell shifted by the segment offset from x,y.
        SpriteFrame frame = frames[ frameSequence[ this.sequenceIndex ] ];
        int i = 0;
        FrameSegment segment = null;
        SheetCell cell = null;

        for( i = 0; i < frame.segments.length; i++ ) {
            segment = frame.segments[i];
            cell = cells[ segment.cellIndex ];
            painter.drawImageClipped( image, cell.sourceX, cell.sourceY, cell.width, cell.height, this.x + segment.offsetX, this.y + segment.offsetY );
        }
    }

    public final int getWidth() {
        return getFrameWidth( sequenceIndex );
    }

    public final int getHeight() {
        return getFrameHeight( sequenceIndex );
    }

    /**
     * index is a sequence index, mapped through frameSequence before the frame's computeBounds
     * supplies the size.
     */
    public final int getFrameWidth( int index ) {
        return frames[ frameSequence[ index ] ].computeBounds().width;
    }

    public final int getFrameHeight( int index ) {
        return frames[ frameSequence[ index ] ].computeBounds().height;
    }

    /**
     * Gives package code the sprite's own cell array, not a copy.
     */
    static SheetCell[] getCells( SheetSprite sprite ) {
        return sprite.cells;
    }

    /**
     * Leaves the image and all tables null, so paint and the frame getters throw
     * NullPointerException on such an instance.
     */
    public SheetSprite() {
    }
    
	/**
	 * Returns the key code if it is a digit, star, pound or a code from -1 to -10;
	 * otherwise Integer.MIN_VALUE.
	 */
	public static int normalizeKeyCode( int keyCode ) {
		// MIDP numeric keys use the character codes '0' to '9', and star and pound use '*' and
		// '#'. Codes -1 to -10 also pass, so KEY_NUM2 is kept and -11 becomes Integer.MIN_VALUE.
		if( keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR || ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) || ( keyCode < 0 && keyCode >= -10 ) ) {
			return keyCode;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Maps the digits 2, 8, 4, 6 and 5 to the directional and fire key codes;
	 * any other code is returned as normalized by normalizeKeyCode.
	 */
	public static int toGameAction( int keyCode ) {
		keyCode = normalizeKeyCode( keyCode );
		// Codes outside the five cases come back unchanged, including Integer.MIN_VALUE from
		// normalisation and -6 to -10. For example, KEY_NUM6 gives -4 and -7 stays -7.
		switch( keyCode ) {
			case -1:
			case Canvas.KEY_NUM2:
				return -1; // up
			case -2:
			case Canvas.KEY_NUM8:
				return -2; // down
			case -3:
			case Canvas.KEY_NUM4:
				return -3; // left
			case -4:
			case Canvas.KEY_NUM6:
				return -4; // right
			case -5:
			case Canvas.KEY_NUM5:
				return -5; // fire
		}
		return keyCode;
	}

}

package unnamed;

/**
 * A text menu item typed through its multi-tap editor while it is the selected item. Selecting
 * it opens the menu given to setTarget.
 */
public class EditableText extends SubmenuItem {
	public T9Input editor;

	private StringBuffer text = new StringBuffer();

	private boolean editing;

	private int mode;

	public EditableText( Listener listener, int index, String aLabel ) {
		super( listener, index, aLabel );
		this.editor = new T9Input( this );
	}

	public final void setEditing( boolean b ) {
		this.editing = b;
	}

	public final boolean isEditing() {
		return editing;
	}

	public final String getText() {
		return text.toString();
	}

	public final void setText( String aText ) {
		text.setLength( 0 );
		text.append( aText );
	}

	public final int getMaxLength() {
		return 12;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode( int aMode ) {
		this.mode = aMode;
	}

	public final boolean isModeChangeable() {
		return true;
	}

	public final void insertChar( char c ) {
		text.append( c );
	}

	/** Appends instead when the text is empty (it may have been cleared between two taps). */
	public final void replaceLastChar( char c ) {
		if ( text.length() == 0 ) {
			text.append( c );
		} else {
			text.setCharAt( text.length() - 1, c );
		}
	}

	/** The clear command empties the text; other commands go to the menu item. */
	public void onCommand( MenuCommand command ) {
		if ( command.getIndex() == 8 ) {
			setText( "" );
		} else {
			super.onCommand( command );
		}
	}
}

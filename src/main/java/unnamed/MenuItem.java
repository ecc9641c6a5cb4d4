package unnamed;

public class MenuItem {
	private Listener owner;
	
	private int index;
	
	private String label;
	
	protected MenuNode listener;
	
	private MenuCommand defaultFrame;
	
	private boolean enabled;
	
	public MenuItem() {
	
	}
	
	public MenuItem( Listener listener, int index, String aLabel ) {
		this.owner = listener;
		this.defaultFrame = new MenuCommand( 0 );
		
		// An empty label is stored as null, the same as no label.
		if ( aLabel == null || "".equals( aLabel ) ) {
			label = null;
		} else {
			this.label = aLabel;
		}
		
		this.index = index;
		this.enabled = true;
	}
	
	public final void setListener( MenuNode aListener ) {
		this.listener = aListener;
	}
	
	public final void setLabel( String aLabel ) {
		this.label = aLabel;
	}
	
	public final String getLabel() {
		// The stored label is used as a key for LocaleManager, not shown directly.
		return LocaleManager.getString( label );
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}
	
	public void fire() {
		if ( owner != null ) {
			owner.handle( this );
		}
	}
	
	public final void activate() {
		if ( listener != null ) {
			listener.refreshState();
		}
	}
	
	/** Returns an array of the given size whose first entry is this item's default frame. */
	public MenuCommand[] getFrames( int others ) {
		// Only slot 0 is filled and the rest stay null for the caller. others must be at least 1,
		// or the next line throws ArrayIndexOutOfBoundsException.
		final MenuCommand[] commands = new MenuCommand[ others ];
		commands[0] = defaultFrame;
		return commands;
	}
	
	/** Handles a frame selection event for this menu item. */
	public void onFrameEvent( MenuCommand commandFrame ) {
		// Indices 0 and 4 both fire the owner. Other frame indices are ignored.
		if ( commandFrame.getIndex() == 0 || commandFrame.getIndex() == 4 ) {
			fire();
		}
	}
	
}

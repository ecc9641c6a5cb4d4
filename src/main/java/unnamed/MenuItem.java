package unnamed;

public class MenuItem {
	private Listener listener;
	
	private int index;
	
	private String label;
	
	protected MenuNode menu;
	
	private MenuCommand selectCommand;
	
	private boolean enabled;
	
	public MenuItem() {
	
	}
	
	public MenuItem( Listener listener, int index, String aLabel ) {
		this.listener = listener;
		this.selectCommand = new MenuCommand( 0 );
		
		// An empty label is stored as null, the same as no label.
		if ( aLabel == null || "".equals( aLabel ) ) {
			label = null;
		} else {
			this.label = aLabel;
		}
		
		this.index = index;
		this.enabled = true;
	}
	
	public final void setMenu( MenuNode aMenu ) {
		this.menu = aMenu;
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
		if ( listener != null ) {
			listener.handle( this );
		}
	}
	
	public final void activate() {
		if ( menu != null ) {
			menu.refreshState();
		}
	}
	
	/** Returns an array of the given size whose first entry is this item's select command. */
	public MenuCommand[] getCommands( int others ) {
		// Only slot 0 is filled and the rest stay null for the caller. others must be at least 1,
		// or the next line throws ArrayIndexOutOfBoundsException.
		final MenuCommand[] commands = new MenuCommand[ others ];
		commands[0] = selectCommand;
		return commands;
	}
	
	/** Handles a command chosen for this menu item. */
	public void onCommand( MenuCommand command ) {
		// Indices 0 and 4 both fire the listener. Other command indices are ignored.
		if ( command.getIndex() == 0 || command.getIndex() == 4 ) {
			fire();
		}
	}
	
}

package unnamed;

/**
 * A menu item bound to a target menu: selecting it opens the target, with the item's own menu
 * as the target's owner, so the return command comes back here.
 */
public class SubmenuItem extends MenuItem {
	private MenuNode target;

	public SubmenuItem( Listener listener, int index, String aLabel ) {
		super( listener, index, aLabel );
	}

	public final void setTarget( MenuNode aTarget ) {
		this.target = aTarget;
	}

	public final MenuNode getTarget() {
		return target;
	}

	/** Opens the target (if any), then tells the listener. */
	public void fire() {
		if ( target != null && menu != null ) {
			target.setOwner( menu );
			menu.setParent( target );
		}
		super.fire();
	}
}

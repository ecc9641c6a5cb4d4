package unnamed;

/**
 * A menu item holding one of count options (0..count-1). The left and right keys step the value
 * through decrease and increase; selecting it opens the menu given to setTarget.
 */
public class ValueItem extends SubmenuItem {
	private int count;

	private int value;

	public ValueItem( Listener listener, int index, String aLabel ) {
		super( listener, index, aLabel );
	}

	public final void setOptions( int aCount, int aValue ) {
		this.count = aCount;
		this.value = aValue;
	}

	public final int getValue() {
		return value;
	}

	public final int getCount() {
		return count;
	}

	/** Steps the value up and returns true, or returns false at the last option. */
	public final boolean increase() {
		if ( value < count - 1 ) {
			value++;
			return true;
		}
		return false;
	}

	/** Steps the value down and returns true, or returns false at the first option. */
	public final boolean decrease() {
		if ( value > 0 ) {
			value--;
			return true;
		}
		return false;
	}
}

/*
 * Drives MenuNode, MenuItem and EditableText directly, with no screen, and checks results through
 * getters and a listener log. The test class is the listener of every item it builds, so each
 * fired item is appended to fired. Multi-tap input goes through the field's editor object, whose
 * key calls change the field's text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

/**
 * MenuNode navigation: skipping disabled items, wrapping, opening a bound menu and the return to
 * its owner; and the multi-tap editor of the team name field.
 */
public class MenuNodeTest implements Listener
{
	/**
	 * Raw Vector of every item passed to handle, in firing order; it is never cleared, so checks
	 * read only its last element.
	 */
	private final Vector fired = new Vector();

	public void handle(MenuItem item)
	{
		fired.addElement(item);
	}

	@Test
	public void movesPastDisabledItemsAndWraps()
	{
		MenuNode menu = new MenuNode(null);
		for (int i = 0; i < 4; i++)
			menu.addItem(new MenuItem(this, i, "ITEM" + i));
		menu.getItem(2).setEnabled(false);
		menu.setSelectedIndex(0);
		// From 0 the first step lands on 1, and the second skips disabled item 2, giving 3.
		menu.selectNext();
		menu.selectNext();
		assertEquals("item 2 is skipped", 3, menu.getSelectedIndex());
		menu.selectPrevious();
		assertEquals(1, menu.getSelectedIndex());
		menu.selectPrevious();
		menu.selectPrevious();
		assertEquals("no wrap around by default", 0, menu.getSelectedIndex());

		menu.setWrapAround(true);
		menu.selectPrevious();
		assertEquals("up from the first goes to the last", 3, menu.getSelectedIndex());
		menu.selectNext();
		assertEquals("down from the last goes to the first", 0, menu.getSelectedIndex());
		menu.setWrapAround(false);
		menu.selectPrevious();
		assertEquals("and can be switched off", 0, menu.getSelectedIndex());
	}

	@Test
	public void boundItemOpensItsTargetAndBackReturnsToTheOwner()
	{
		MenuNode main = new MenuNode(null);
		MenuNode sub = new MenuNode(null);
		MenuItem plain = new MenuItem(this, 0, "PLAIN");
		main.addItem(plain);
		// addNewItem binds item 1 to sub, so firing that item also opens sub.
		main.addNewItem(this, 1, "OPEN", sub);
		sub.addItem(new MenuItem(this, 2, "A"));
		sub.addItem(new MenuItem(this, 3, "B"));
		main.setSelectedIndex(1);

		// A root without an owner ignores the return command.
		main.dispatchAction(new MenuCommand(1));
		assertSame(main, main.getRoot());

		main.handleDefaultAction(0);
		assertSame("select opens the target", sub, main.getRoot());
		assertSame("and tells the listener", main.getItem(1), fired.lastElement());
		// Moves sub's selection from its first item to its second, which getActiveItem on main
		// then reports.
		main.selectNext();
		assertSame("navigation acts on the open menu", sub.getItem(1), main.getActiveItem());

		main.getRoot().dispatchAction(new MenuCommand(1));
		assertSame("back returns to the owner", main, main.getRoot());
		assertEquals("which keeps its selection", 1, main.getSelectedIndex());
		main.selectPrevious();
		main.handleDefaultAction(0);
		assertSame("a plain item only fires", plain, fired.lastElement());
		assertSame(main, main.getRoot());
	}

	@Test
	public void multiTapEditing() throws Exception
	{
		EditableText field = new EditableText(this, 13, "TEAM_NAME");
		T9Input editor = field.editor;
		// Key codes are character codes: 50 is '2', 51 '3', 52 '4', 55 '7', 48 '0' and 35 '#'.
		editor.handleKey(50);
		editor.handleKey(50);
		assertEquals("2 twice quickly gives b", "b", field.getText());
		// Three more quick presses of the same key keep cycling the same letter, five in all,
		// ending back on a.
		editor.handleKey(50);
		editor.handleKey(50);
		editor.handleKey(50);
		assertEquals("the fifth press wraps back to a", "a", field.getText());
		editor.handleKey(51);
		assertEquals("another key starts a new letter", "ad", field.getText());
		editor.handleKey(35);
		editor.handleKey(52);
		editor.handleKey(35);
		assertEquals("# switches capitals", "adG", field.getText());

		// A held key enters its digit once; its release lets the next press through.
		editor.handleNumericKey(55);
		editor.handleNumericKey(55);
		editor.handleKey(55);
		assertEquals("adG7", field.getText());
		editor.clearNumericPending();
		editor.handleKey(48);
		editor.handleKey(48);
		assertEquals("0 twice gives a space", "adG7 ", field.getText());

		// Waits long enough for the pending letter to be committed, so the next 0 appends instead
		// of cycling.
		Thread.sleep(800);
		editor.handleKey(48);
		assertEquals("after a pause the same key adds a new one", "adG7 0", field.getText());
		// Ten presses alternating between 3 and 4 each start a new letter, so the text runs into
		// its maximum length.
		for (int i = 0; i < 10; i++)
			editor.handleKey(i % 2 == 0 ? 51 : 52);
		assertEquals("the name stops at its maximum length", field.getMaxLength(), field.getText().length());
	}

	/**
	 * The timeout turns a hang inside handleKey into a failure instead of a stalled run.
	 */
	@Test(timeout = 5000)
	public void customModeTakesNoKey()
	{
		EditableText field = new EditableText(this, 13, "TEAM_NAME");
		field.setMode(4);
		assertFalse(field.editor.handleKey(50));
		assertEquals("", field.getText());
	}
}

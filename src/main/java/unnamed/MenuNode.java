/*
 * Holds one menu level: a list of MenuItems and a selected index. Nodes are linked by parent, and
 * navigation always acts on the top of that chain, and by owner, the node that activate returns
 * to. A selection change turns editing off on the previous EditableText item and on for the new
 * one, then refreshes a static three-slot command array shared by every node from the selected
 * item's commands. dispatchAction sends a command with index 1 to activate and any other command
 * to the selected item.
 */
package unnamed;

import java.util.Vector;

public final class MenuNode {
    /**
     * Shared by all nodes, so it reflects whichever node refreshed last.
     */
    private static MenuCommand[] slots = new MenuCommand[3];
    private static int slotCount = 3;
    private KeyHandler listener;
    private Vector items;
    /**
     * While set, selectNext, selectPrevious and getActiveItem act on the top of the parent chain
     * instead of this node.
     */
    private MenuNode parent;
    private int selectedIndex;
    private int previousIndex;
    private MenuNode owner;
    private boolean wrapAround;

    public MenuNode(KeyHandler keyHandler) {
        this.wrapAround = false;
        this.items = new Vector();
        this.parent = null;
        this.owner = null;
        this.selectedIndex = -1;
        this.previousIndex = -1;
        this.listener = keyHandler;
    }

    public final void setWrapAround(boolean b) {
        this.wrapAround = b;
    }

    public final void addItem(final MenuItem menuItem) {
        this.items.addElement(menuItem);
        menuItem.setMenu(this);
    }

    public final void addNewItem(final Listener listener, final int n, final String s, final MenuNode target) {
        final SubmenuItem item;
        (item = new SubmenuItem(listener, n, s)).setTarget(target);
        this.addItem(item);
    }

    public final void setOwner(final MenuNode owner) {
        this.owner = owner;
        this.refreshState();
    }

    /**
     * Clears the links from the top of the chain down to this node, so the whole chain is
     * detached.
     */
    public final void releaseParent() {
        if (this.parent != null) {
            this.parent.releaseParent();
        }
        this.parent = null;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final MenuItem getItem(final int n) {
        if (n >= 0 && n < this.getItemCount()) {
            return (MenuItem) this.items.elementAt(n);
        }
        throw new IllegalArgumentException("index(" + n + ") should be greater than or equal to 0 and less than number of items");
    }

    private MenuItem getSelectedItem() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.getItemCount()) {
            return null;
        }
        return this.getItem(this.selectedIndex);
    }

    public final void setSelectedIndex(final int n) {
        // Clearing parent makes this node the target of navigation again.
        this.parent = null;
        this.changeSelection(n);
        this.refreshState();
    }

    private void changeSelection(int n) {
        // An out-of-range index falls back to 0. With no items, selectedIndex becomes 0 and
        // getSelectedItem returns null.
        if (n < 0 || n >= this.getItemCount()) {
            n = 0;
        }
        this.previousIndex = this.selectedIndex;
        MenuItem menuItem = null;
        if (this.previousIndex >= 0 && this.previousIndex < this.getItemCount()) {
            menuItem = this.getItem(this.previousIndex);
        }
        if (menuItem instanceof EditableText) {
            ((EditableText) menuItem).setEditing(false);
        }
        this.selectedIndex = n;
        final MenuItem selectedItem;
        if ((selectedItem = this.getSelectedItem()) instanceof EditableText) {
            ((EditableText) selectedItem).setEditing(true);
        }
    }

    final void refreshState() {
        MenuCommand[] frames = null;
        int i = 0;
        if (this.selectedIndex >= 0 && this.items.size() > 0) {
            final MenuItem selectedItem;
            frames = (selectedItem = this.getSelectedItem()).getCommands(slotCount);
        }
        if (frames == null) {
            frames = new MenuCommand[slotCount];
        }
        // With an owner, slot 1 gets a MenuCommand(1) unless the item already fills it. dispatchAction
        // treats index 1 as the return to the owner.
        if (this.owner != null && frames[1] == null) {
            frames[1] = new MenuCommand(1);
        }
        for (MenuCommand[] array = frames; i < slotCount; ++i) {
            // A slot is replaced when exactly one side is empty, or when both are set and the
            // stored command's getName is non-null and differs. A stored command with a null
            // getName is kept.
            if (MenuNode.slots[i] != null || array[i] != null) {
                if (MenuNode.slots[i] == null && array[i] != null || MenuNode.slots[i] != null && array[i] == null) {
                    MenuNode.slots[i] = array[i];
                    if (this.listener != null) {
                    }
                }
                else {
                    if (MenuNode.slots[i].getName() == null || MenuNode.slots[i].getName().equals(array[i].getName())) {
                        continue;
                    }
                    MenuNode.slots[i] = array[i];
                }
            }
        }
    }

    private void moveSelection(final int n) {
        int index = this.selectedIndex;
        // skip items that are not enabled
        while ((index += n) >= 0 && index < this.getItemCount() && !this.getItem(index).isEnabled()) {
        }
        if (index >= 0 && index < this.getItemCount()) {
            this.changeSelection(index);
        }
        else {
            if (!this.wrapAround) {
                return;
            }
            // The step is ±1, so leaving the list lands exactly on -1 or on the item count.
            if (index == -1) {
                this.changeSelection(this.getItemCount() - 1);
            }
            if (index == this.getItemCount()) {
                this.changeSelection(0);
            }
        }
        this.refreshState();
    }

    public final void selectNext() {
        MenuNode parent;
        // Finds the top of the parent chain.
        for (parent = this; parent.parent != null; parent = parent.parent) {
        }
        parent.moveSelection(1);
    }

    public final void selectPrevious() {
        MenuNode parent;
        for (parent = this; parent.parent != null; parent = parent.parent) {
        }
        parent.moveSelection(-1);
    }

    public final MenuItem getActiveItem() {
        MenuNode parent;
        for (parent = this; parent.parent != null; parent = parent.parent) {
        }
        return (parent.items.size() > 0 && parent.selectedIndex >= 0) ? parent.getSelectedItem() : null;
    }

    public final MenuNode getRoot() {
        MenuNode parent;
        for (parent = this; parent.parent != null; parent = parent.parent) {
        }
        return parent;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setParent(final MenuNode parent) {
        this.parent = parent;
        if (parent != null) {
            // The parent keeps its selection if it is within 1..count-1, otherwise it goes to 0.
            // setSelectedIndex also clears the parent's own parent.
            parent.setSelectedIndex((parent.selectedIndex > 0 && parent.selectedIndex < parent.getItemCount()) ? parent.selectedIndex : 0);
        }
        else {
            this.refreshState();
        }
    }

    public final void activate() {
        // Activation passes up the chain. Only the top node hands control to its owner, clearing
        // the owner's parent and reapplying its selection.
        if (this.parent != null) {
            this.parent.activate();
            if (this.listener != null) {
            }
        }
        else if (this.owner != null) {
            this.owner.setParent(null);
            this.owner.setSelectedIndex((this.owner.selectedIndex > 0 && this.owner.selectedIndex < this.owner.getItemCount()) ? this.owner.selectedIndex : 0);
        }
    }

    public final void dispatchAction(final MenuCommand command) {
        if (command == null) {
            return;
        }
        if (command.getIndex() == 1) {
            this.activate();
        }
        else {
            // Any other command goes to the selected item.
            this.getSelectedItem().onCommand(command);
        }
    }

    public final void handleDefaultAction(final int n) {
        // The argument is ignored. An empty slot 0 gives a null command, which dispatchAction
        // ignores.
        this.dispatchAction(MenuNode.slots[0]);
    }

    public final String toString() {
        return this.getClass().getName() + "[caption=" + null + ", id=" + null + ", items=" + this.items.size() + "]";
    }
}

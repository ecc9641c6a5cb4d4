/*
 * Pairs a command index with its name from a fixed table of nine names; the index constructor
 * looks the name up once, and toString prints the class name followed by that name in parentheses.
 */
package unnamed;

public final class MenuCommand {
    private static String[] NAMES = new String[] {
            "CMD_SELECT",
            "CMD_BACK",
            "CMD_EXIT",
            "CMD_EDIT_START",
            "CMD_EDIT_SAVE",
            "CMD_EDIT_CANCEL",
            "CMD_SWITCH_NEXT",
            "CMD_SWITCH_PREV",
            "CMD_EDIT_CLEAR"
    };

    private int index;
    private String name;

    /**
     * Leaves index at 0 and name null, so getName returns null for an object made this way.
     */
    public MenuCommand() {
        super();
    }

    /**
     * The index must lie between 0 and 8, or the table lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public MenuCommand(int index) {
        super();
        this.index = index;
        this.name = MenuCommand.NAMES[index];
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getName() {
        return this.name;
    }

    public final String toString() {
        return (new StringBuffer().append(this.getClass().getName()).append("(").append(this.name).append(")").toString());
    }
}

/*
 * Holds a team's name, home, uniform, logo and three skill values, filled either from key/value
 * text or from a binary record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class TeamInfo {

    public String name;

    public String home;

    public String uniform;

    public int logo;

    public int passSkill;

    public int fightSkill;

    public int accuracy;

    public TeamInfo() {
    }

    public TeamInfo(final String str) {
        this.name = TextWrapper.findValue("NAME", str);
        this.home = TextWrapper.findValue("HOME", str);
        this.uniform = TextWrapper.findValue("UNIFORM", str);
        // LOGO is parsed on its own, so a bad logo doesn't block the skills; the three skills
        // share one try, so a bad value stops there and leaves the remaining skills at 0.
        try {
            this.logo = Integer.parseInt(TextWrapper.findValue(
                    "LOGO", str));
        }
        catch (final NumberFormatException ignored) {
        }
        try {
            this.passSkill = Integer.parseInt(TextWrapper.findValue("PASS_SKILL", str));
            this.fightSkill = Integer.parseInt(TextWrapper.findValue("FIGHT_SKILL", str));
            this.accuracy = Integer.parseInt(TextWrapper.findValue("ACCURACY", str));
        }
        catch (final NumberFormatException ignored) {
        }
    }

    /**
     * Binary layout: three UTF strings, then four ints in field order; short data makes
     * DataInputStream throw EOFException.
     */
    public TeamInfo(final byte[] resource) throws IOException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(resource);
        final DataInputStream dis = new DataInputStream(bais);
        this.name = dis.readUTF();
        this.home = dis.readUTF();
        this.uniform = dis.readUTF();
        this.logo = dis.readInt();
        this.passSkill = dis.readInt();
        this.fightSkill = dis.readInt();
        this.accuracy = dis.readInt();
    }
    
}

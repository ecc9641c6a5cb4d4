package unnamed;

import java.util.Vector;

/**
 * Static string helpers: trimming, splitting, line wrapping and the key/value sections of the
 * .cfg files. A .cfg section starts with a line "[TAG]" and runs to the next line starting with
 * '['; inside it each line is "KEY=VALUE".
 */
public final class TextWrapper {

    private TextWrapper() {
    }

    /**
     * Strips leading and trailing whitespace. An empty result is the literal "", so callers may
     * compare it with ==.
     */
    public static String trim(String s) {
        if (s == null) {
            return "";
        }
        s = s.trim();
        return s.length() == 0 ? "" : s;
    }

    /**
     * Splits at every separator, keeping empty pieces: "/a/b" gives "", "a", "b".
     */
    public static String[] split(char separator, String s) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, index));
            start = index + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Replaces every occurrence of what in s by with.
     */
    public static String replace(String what, String with, String s) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int index;
        while ((index = s.indexOf(what, start)) != -1) {
            result.append(s.substring(start, index)).append(with);
            start = index + what.length();
        }
        return result.append(s.substring(start)).toString();
    }

    /**
     * Decodes UTF-8 bytes; a non-positive length gives "".
     */
    public static String fromBytes(byte[] data, int offset, int length) {
        if (length <= 0) {
            return "";
        }
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (Exception e) {
            return new String(data, offset, length);
        }
    }

    /**
     * Breaks text into lines no wider than width in font, at spaces and at line breaks. A word
     * wider than a whole line is broken between characters. The lines are appended to lines (a
     * new Vector when null), which is returned.
     */
    public static Vector wrap(Vector lines, String text, int width, Font font) {
        if (lines == null) {
            lines = new Vector();
        }
        if (text == null) {
            return lines;
        }
        String[] paragraphs = split('\n', replace("\r", "", text));
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(' ', trim(paragraphs[p]));
            String line = "";
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                if (word.length() == 0) {
                    continue;
                }
                String joined = line.length() == 0 ? word : line + " " + word;
                if (font.stringWidth(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                // The word starts a new line; while it is too wide its head fills whole lines.
                while (word.length() > 1 && font.stringWidth(word) > width) {
                    int end = word.length() - 1;
                    while (end > 1 && font.stringWidth(word.substring(0, end)) > width) {
                        end--;
                    }
                    lines.addElement(word.substring(0, end));
                    word = word.substring(end);
                }
                line = word;
            }
            lines.addElement(line);
        }
        return lines;
    }

    /**
     * The value of the first line "KEY=VALUE" whose key is exactly key, trimmed; null when there
     * is none.
     */
    public static String findValue(String key, String section) {
        Vector values = findValues(key, section);
        return values.size() == 0 ? null : (String)values.elementAt(0);
    }

    /**
     * The values of every line whose key is exactly key, in file order.
     */
    public static Vector findValues(String key, String section) {
        Vector values = new Vector();
        if (section == null) {
            return values;
        }
        String[] lines = split('\n', section);
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0 && trim(lines[i].substring(0, eq)).equals(key)) {
                values.addElement(trim(lines[i].substring(eq + 1)));
            }
        }
        return values;
    }

    /**
     * The bodies of every "[tag]" section, in file order; empty when text is null.
     */
    public static Vector parseSection(String tag, String text) {
        Vector sections = new Vector();
        if (text == null) {
            return sections;
        }
        String[] lines = split('\n', replace("\r", "", text));
        String header = "[" + tag + "]";
        StringBuffer body = null;
        for (int i = 0; i < lines.length; i++) {
            String line = trim(lines[i]);
            if (line.startsWith("[")) {
                if (body != null) {
                    sections.addElement(body.toString());
                }
                body = line.equals(header) ? new StringBuffer() : null;
            } else if (body != null) {
                body.append(line).append('\n');
            }
        }
        if (body != null) {
            sections.addElement(body.toString());
        }
        return sections;
    }

    /**
     * Text is marked as encoded by nothing we ship: the strings files are plain UTF-8, so this is
     * always false.
     */
    public static boolean isEncoded(String s) {
        return false;
    }

    /**
     * Plain text is returned as it is.
     */
    public static String decode(String s) {
        return s;
    }

    /**
     * True when the text holds right-to-left letters (Hebrew or Arabic), which need reordering for
     * drawing left to right.
     */
    public static boolean needsConvert(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x0590 && c <= 0x08FF) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverses right-to-left text into drawing order; other text is returned as it is.
     */
    public static String convert(String s) {
        if (!needsConvert(s)) {
            return s;
        }
        return new StringBuffer(s).reverse().toString();
    }
}

/*
 * Parses markup from a stream into an XmlNode tree by reading one byte at a time into a buffer and
 * checking whether the buffer's tail matches a delimiter. A start tag creates a node whose parent
 * is the current node and, unless self-closing, descends into it. A matching end tag gives the
 * trimmed text before it to the current node as its value and climbs back to the parent. Comments
 * and processing instructions are skipped. bufferPos returns to 0 after each finished construct,
 * so the buffer then holds only what followed it. parse sets up the synthetic root and depth that
 * readDocument relies on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class MarkupParser
{
    /**
     * Byte forms of the delimiters. tokens holds the same strings in the same order, indexed by
     * the token codes 0–7 used in readDocument.
     */
    private static final byte[] commentOpen;
    private static final byte[] commentClose;
    private static final byte[] piOpen;
    private static final byte[] piClose;
    private static final byte[] emptyTagClose;
    private static final byte[] endTagOpen;
    private static final byte[] tagOpen;
    private static final byte[] tagClose;
    private static final String[] tokens;
    /**
     * Starts at 1 under the synthetic root. Closing a tag climbs to the parent only while depth
     * stays above 0.
     */
    private int depth;
    private XmlNode current;
    private byte[] buffer;
    /**
     * Next write index in buffer, and the end of the current construct.
     */
    private int bufferPos;
    
    public MarkupParser() {
        super();
        this.depth = 0;
        this.bufferPos = 0;
    }
    
    /**
     * Walks back from the '=' at n to the nearest space or quote and returns the index after it,
     * which is where the attribute name starts. A space or quote must exist before n. For example,
     * in ` a="1" b="2"` with n = 8, the walk stops at the space at 6 and returns 7.
     */
    private static int findAttrStart(final String s, final int n) {
        int pos = n;
        while (s.charAt(pos) != ' ' && s.charAt(pos) != '\"') {
            --pos;
        }
        return pos + 1;
    }
    
    private boolean parseStartTag(String tag, boolean selfClosing) {
        String[] array = null;
        if ((tag = TextWrapper.trim(tag)) == "") {
            return false;
        }
        final int spaceIndex;
        // Attribute text begins at the first space. Each attribute runs from its name start to the
        // name start of the next attribute. The last one runs to length - 1: in ` a="1" b="2"` the
        // slices are `a="1" ` and `b="2`, and trimming and removing quotes then yields values 1
        // and 2.
        if ((spaceIndex = tag.indexOf(" ")) != -1) {
            final String attrText = tag.substring(spaceIndex);
            final Vector<String> vector = new Vector<String>(0, 1);
            int indexOf = 0;
            while ((indexOf != -1 || indexOf < attrText.length()) && (indexOf = attrText.indexOf("=", indexOf)) != -1) {
                final int attrStart = findAttrStart(attrText, indexOf);
                if ((indexOf = attrText.indexOf("=", indexOf + 1)) == -1 || (indexOf = findAttrStart(attrText, indexOf)) == -1) {
                    indexOf = attrText.length() - 1;
                }
                vector.addElement(TextWrapper.trim(attrText.substring(attrStart, indexOf)));
            }
            if (vector.size() > 0) {
                array = new String[vector.size()];
                vector.copyInto(array);
            }
            tag = tag.substring(0, spaceIndex);
        }
        final XmlNode xmlNode = new XmlNode(tag, this.current);
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                // The split is on '=', and quotes are removed from the value only.
                final String[] pair = TextWrapper.split('=', array[i]);
                xmlNode.setAttribute(pair[0], TextWrapper.replace("\"", "", pair[1]));
            }
        }
        // A self-closing node is created under current, but current and depth stay the same, so
        // later tags remain siblings.
        if (!selfClosing) {
            ++this.depth;
            this.current = xmlNode;
        }
        return true;
    }
    
    public final XmlNode parse(final DataInputStream stream, final boolean b) {
        // The root has a null name and no parent, and depth 1 counts it as open.
        this.current = new XmlNode(null, null);
        this.depth = 1;
        return this.readDocument(stream);
    }
    
    private XmlNode readDocument(final DataInputStream dataInputStream) {
        if (dataInputStream == null) {
            return null;
        }
        try {
            // The buffer size comes from available(), and reading stops once that many bytes have
            // been stored.
            this.buffer = new byte[dataInputStream.available()];
            int i = 0;
            int count = 0;
            int tokenStart = -1;
            int state = -1;
            while (true) {
                if ((i = dataInputStream.read()) == -1 || count >= this.buffer.length) {
                    break;
                }
                this.buffer[this.bufferPos++] = (byte)i;
                ++count;
                int n;
                // "/>", "-->" and "?>" are tested before ">" so that a tag ending in them is
                // classified by the longer delimiter.
                if (this.bufferEndsWith(MarkupParser.commentOpen)) {
                    n = 0;
                }
                else if (this.bufferEndsWith(MarkupParser.commentClose)) {
                    n = 1;
                }
                else if (this.bufferEndsWith(MarkupParser.piOpen)) {
                    n = 2;
                }
                else if (this.bufferEndsWith(MarkupParser.piClose)) {
                    n = 3;
                }
                else if (this.bufferEndsWith(MarkupParser.emptyTagClose)) {
                    n = 4;
                }
                else if (this.bufferEndsWith(MarkupParser.endTagOpen)) {
                    n = 5;
                }
                else if (this.bufferEndsWith(MarkupParser.tagOpen)) {
                    n = 6;
                }
                else if (this.bufferEndsWith(MarkupParser.tagClose)) {
                    n = 7;
                }
                else {
                    n = -1;
                }
                // a longer token that began at the same position replaces the current one
                if (state != -1 && n != -1 && n != state && this.bufferPos - tokenStart == MarkupParser.tokens[n].length() - 1) {
                    tokenStart = this.bufferPos;
                    state = n;
                    n = -1;
                }
                switch (state) {
                    case -1: {
                        if (n != -1) {
                            // tokenStart points just past the opening delimiter, so the tag text
                            // starts there.
                            tokenStart = this.bufferPos;
                            state = n;
                            continue;
                        }
                        continue;
                    }
                    case 6: {
                        if (n == 7) {
                            // The length stops before the closing ">", so only the name and
                            // attributes are passed.
                            this.parseStartTag(TextWrapper.fromBytes(this.buffer, tokenStart, this.bufferPos - tokenStart - MarkupParser.tagClose.length), false);
                            state = -1;
                            // Clearing the buffer here means the bytes before the next "</" are
                            // this element's text.
                            this.bufferPos = 0;
                            continue;
                        }
                        if (n == 4) {
                            this.parseStartTag(TextWrapper.fromBytes(this.buffer, tokenStart, this.bufferPos - tokenStart - MarkupParser.emptyTagClose.length), true);
                            state = -1;
                            this.bufferPos = 0;
                            continue;
                        }
                        continue;
                    }
                    case 2: {
                        // A processing instruction is dropped once "?>" arrives.
                        if (n == 3) {
                            state = -1;
                            this.bufferPos = 0;
                            continue;
                        }
                        continue;
                    }
                    case 5: {
                        if (n == 7) {
                            final String name = TextWrapper.trim(TextWrapper.fromBytes(this.buffer, tokenStart, this.bufferPos - tokenStart - MarkupParser.tagClose.length));
                            String value = "";
                            final String content;
                            // Content is everything stored before "</" since the last reset. For
                            // example, after "<a>" the bytes "hi</a>" give content "hi" (bytes
                            // 0–1) and name "a".
                            if ((content = TextWrapper.fromBytes(this.buffer, 0, tokenStart - MarkupParser.endTagOpen.length)) != null) {
                                value = TextWrapper.trim(content);
                            }
                            // Names are compared after lowercasing the end tag. A closing tag that
                            // does not match the current node is consumed without changing the
                            // tree.
                            if (this.current != null && name.toLowerCase().equals(this.current.getName())) {
                                if (value != "") {
                                    this.current.setValue(value);
                                }
                                --this.depth;
                                // When the outermost element closes, depth reaches 0 and current
                                // stays on that element, which becomes the returned node.
                                if (this.depth > 0) {
                                    this.current = this.current.getParent();
                                }
                            }
                            state = -1;
                            this.bufferPos = 0;
                            continue;
                        }
                        continue;
                    }
                    case 0: {
                        // A comment is dropped once "-->" arrives.
                        if (n == 1) {
                            state = -1;
                            this.bufferPos = 0;
                            continue;
                        }
                        continue;
                    }
                }
            }
            dataInputStream.close();
        }
        catch (EOFException ex) {}
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.depth = 0;
        return this.current;
    }
    
    private boolean bufferEndsWith(final byte[] array) {
        // Compares the last array.length stored bytes with the pattern.
        if (this.bufferPos < array.length) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != this.buffer[this.bufferPos - array.length + i]) {
                return false;
            }
        }
        return true;
    }
    
    static {
        commentOpen = "<!--".getBytes();
        commentClose = "-->".getBytes();
        piOpen = "<?".getBytes();
        piClose = "?>".getBytes();
        emptyTagClose = "/>".getBytes();
        endTagOpen = "</".getBytes();
        tagOpen = "<".getBytes();
        tagClose = ">".getBytes();
        tokens = new String[] { "<!--", "-->", "<?", "?>", "/>", "</", "<", ">" };
    }
}

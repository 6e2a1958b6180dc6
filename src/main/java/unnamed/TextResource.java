/*
 * Reads a key=value text file into a Hashtable in one pass, after which getString returns the raw
 * value for a key; split breaks a value into fields for the data classes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A UTF-8 text resource of key=value lines; lines starting with # are comments.
 */
public final class TextResource {

    private final Hashtable values = new Hashtable();

    /** Null where the file is missing. */
    public static final TextResource load(String path) {
        // A missing file makes load itself return null, so a caller has no table to query.
        byte[] data = GraphicsUtil.loadData(path);
        if (data == null) {
            return null;
        }
        TextResource text = new TextResource();
        try {
            String all = new String(data, "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                // trim strips the carriage return of CRLF lines along with the spaces around the
                // line.
                String line = all.substring(start, end).trim();
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' or with an empty key; a later duplicate key
                // replaces the earlier value, and a value may itself hold '='.
                if (eq > 0 && !line.startsWith("#")) {
                    text.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
                start = end + 1;
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /** Null where the key is missing. */
    public final String getString(String key) {
        return (String) values.get(key);
    }

    public final int getInt(String key) {
        // A missing key gives null, which Integer.parseInt rejects with NumberFormatException.
        return Integer.parseInt(getString(key));
    }

    /** The parts of value between sep characters; none for an empty value. */
    public static final String[] split(String value, char sep) {
        Vector parts = new Vector();
        // Separators side by side or at the end give empty parts: "a,,b" gives a, empty, b, and
        // "a," gives a and an empty last part.
        for (int start = 0; value.length() > 0; ) {
            int end = value.indexOf(sep, start);
            if (end < 0) {
                parts.addElement(value.substring(start));
                break;
            }
            parts.addElement(value.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}

/*
 * Parses JSON text by recursive descent over one shared cursor, pos, which each reader method
 * moves past whatever it consumed. value() skips whitespace and picks the object, array, string,
 * literal or number reader from the next character, and object() and array() call back into
 * value() for each member. Every refusal is built by error(), which adds the cursor offset to the
 * message. parse() also requires that nothing but whitespace follows the document.
 */
package ecs.funcs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader. {@link #parse} returns the document as a <code>Map&lt;String, Object&gt;</code> for an object,
 * a <code>List&lt;Object&gt;</code> for an array, a Double for every number, a Boolean, a String or null.
 */
public class SimpleJson {
    private final String text;
    /**
     * Index of the next unread character; it only moves forward and may equal text.length() when
     * all input is used.
     */
    private int pos;

    private SimpleJson(String text) { this.text = text; }

    /** Read a whole JSON document. Throws IllegalArgumentException when it is malformed. */
    public static Object parse(String json) {
        SimpleJson p = new SimpleJson(json);
        Object value = p.value();
        p.skipSpace();
        // Text left over after a complete value is refused here, so "{} x" fails even though "{}"
        // parsed.
        if (p.pos < json.length())
            throw p.error("unexpected text after the document");
        return value;
    }

    private Object value() {
        skipSpace();
        // Empty or all-whitespace input, such as "", ends here.
        if (pos >= text.length())
            throw error("unexpected end");
        char c = text.charAt(pos);
        if (c == '{') return object();
        if (c == '[') return array();
        if (c == '"') return string();
        // Literals are matched by prefix. "tru" matches none of them and falls through to
        // number(), which scans no characters, so Double.valueOf("") fails and the error is
        // reported as an unexpected character.
        if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
        if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
        if (text.startsWith("null", pos)) { pos += 4; return null; }
        return number();
    }

    private Map<String, Object> object() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Steps over the '{' that value() already checked.
        pos++;
        skipSpace();
        if (next('}')) return map;
        do {
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) != '"')
                throw error("expected a member name");
            String key = string();
            skipSpace();
            if (!next(':'))
                throw error("expected ':'");
            // A repeated name replaces the earlier value. LinkedHashMap keeps the key where it was
            // first inserted, so member order still follows the first appearance.
            map.put(key, value());
            skipSpace();
        } while (next(','));
        if (!next('}'))
            throw error("expected ',' or '}'");
        return map;
    }

    private List<Object> array() {
        List<Object> list = new ArrayList<Object>();
        pos++;
        skipSpace();
        if (next(']')) return list;
        do {
            // "[1 2]" stops here: after 1 there is no comma, and the check below finds '2' where
            // it expects ']'.
            list.add(value());
            skipSpace();
        } while (next(','));
        if (!next(']'))
            throw error("expected ',' or ']'");
        return list;
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"')
                return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // A backslash as the last character leaves the loop and is reported as an unterminated
            // string.
            if (pos >= text.length())
                break;
            char e = text.charAt(pos++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length())
                        throw error("bad \\u escape");
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    // Only quote, backslash and slash stand for themselves, so an escape such as
                    // \x is refused.
                    if (e != '"' && e != '\\' && e != '/')
                        throw error("bad escape \\" + e);
                    sb.append(e);
            }
        }
        throw error("unterminated string");
    }

    private Double number() {
        int start = pos;
        // Takes the longest run of sign, digit, point and exponent characters and leaves
        // validation to Double.valueOf, so "-2.5e1" reads as -25.0 and "1-2" is scanned whole and
        // refused.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
            pos++;
        try {
            return Double.valueOf(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error("unexpected character");
        }
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    /**
     * Returns rather than throws so that callers write "throw error(...)", which lets the compiler
     * see that the branch ends there.
     */
    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at offset " + pos);
    }
}

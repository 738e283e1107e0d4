/*
 * Checks SimpleJson against one document holding every kind of value, and against a set of
 * malformed inputs that must each raise IllegalArgumentException.
 */
package ecs.funcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** The chart file reader: the values the viewer casts to, and the malformed documents it must refuse. */
public class SimpleJsonTest {

    @Test
    public void readsEveryKindOfValueWithNumbersAsDoubles() {
        // The spaces around the root exercise skipSpace at both ends, and the integer 1 must come
        // back as the Double 1.0.
        Map<?, ?> doc = (Map<?, ?>) SimpleJson.parse(
                " {\"a\": [1, -2.5e1, true, false, null, \"q\\\"\\\\\\/\\n\\u00b0F\"], \"b\": {}, \"c\": []} ");
        assertEquals(Arrays.asList(1.0, -25.0, true, false, null, "q\"\\/\n\u00b0F"), doc.get("a"));
        assertEquals(Collections.emptyMap(), doc.get("b"));
        assertEquals(Collections.emptyList(), doc.get("c"));
    }

    @Test
    public void refusesMalformedDocuments() {
        // Each input fails on a different path: empty text, missing colon, trailing comma, missing
        // comma, unterminated string, extra text after the document, partial literal, unquoted
        // name and unknown escape.
        for (String bad : new String[] {"", "{\"a\" 1}", "{\"a\": 1,}", "[1 2]", "\"open", "{} x", "tru", "{a: 1}",
                "\"\\x\""}) {
            try {
                SimpleJson.parse(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}

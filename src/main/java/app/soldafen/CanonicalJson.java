/*
 * Turns JSON-like values into one fixed text form and hashes it with SHA-256, so equal content
 * gives an equal digest string. hash starts appendCanonical at depth 0. appendCanonical picks a
 * branch by runtime type, recurses into objects and arrays with depth + 1, and sends every string
 * and key through appendQuoted. Maps and Collections are converted to JSONObject or JSONArray and
 * handled again, and floating-point values are rejected. A JSONException met during the walk is
 * rethrown unchecked through sneakyThrow.
 */
package app.soldafen;

import kotlin.collections.CollectionsKt;
import app.format.CursorColumnFormatter;
import kotlin.sequences.SequencesKt;
import app.android.control.EntitlementSupport;
import app.util.CommonUtils;
import kotlin.text.Charsets;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CanonicalJson {
    public static final byte[] SUMMARY_DOMAIN;

    static {
        byte[] domainBytes = "8tunnel-quality-v1-summary:".getBytes(Charsets.UTF_8);
        SUMMARY_DOMAIN = domainBytes;
    }

    /**
     * Returns "sha256:" followed by the hex form of the digest of the UTF-8 canonical text; for an
     * empty JSONObject the hashed text is just {}.
     */
    public static final String hash(JSONObject value) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        StringBuilder builder = new StringBuilder();
        CanonicalJson.appendCanonical(builder, value, 0);
        String canonical = builder.toString();
        byte[] canonicalBytes = canonical.getBytes(Charsets.UTF_8);
        byte[] digest = messageDigest.digest(canonicalBytes);
        return CommonUtils.concat("sha256:", CursorColumnFormatter.toHex(digest));
    }

    /**
     * depth is 0 for the top value, so containers may nest down to depth 8 and any value reached
     * at depth 9 throws IllegalArgumentException. Whatever was appended before that point stays in
     * builder.
     */
    public static final void appendCanonical(StringBuilder builder, Object value, int depth) {
        try {
            if(depth > 8) {
                throw new IllegalArgumentException("canonical value too deep");
            }
            if(value == null || value.equals(JSONObject.NULL)) {
                builder.append("null");
                return;
            }
            if(value instanceof Boolean) {
                builder.append(((Boolean)value).booleanValue() ? "true" : "false");
                return;
            }
            if(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte || value instanceof BigInteger) {
                builder.append(value.toString());
                return;
            }
            // Floats and doubles are refused even when integral, so 1.0 throws while 1 is written
            // as 1. Any other Number type, such as BigDecimal, falls through to the
            // unsupported-number error below.
            if(value instanceof Float || value instanceof Double) {
                throw new IllegalArgumentException("floats are not canonical");
            }
            if(value instanceof Number) {
                throw new IllegalArgumentException("unsupported number");
            }
            if(value instanceof String) {
                CanonicalJson.appendQuoted(builder, ((String)value));
                return;
            }
            if(value instanceof JSONObject) {
                builder.append('{');
                JSONObject object = (JSONObject)value;
                Iterator<String> keys = object.keys();
                // Commas go only between members and no whitespace is ever written, so two members
                // come out as {"k":1,"m":2}, in the order the comparator gives.
                int index = 0;
                // Keys are written in sorted order.
                for(Object key : CollectionsKt.sortedWith(SequencesKt.toList(SequencesKt.asSequence(keys)), EntitlementSupport.fallbackState)) {
                    int nextIndex = index + 1;
                    if(index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    else {
                        String name = (String)key;
                        if(index > 0) {
                            builder.append(',');
                        }
                        CanonicalJson.appendQuoted(builder, name);
                        builder.append(':');
                        CanonicalJson.appendCanonical(builder, object.get(name), depth + 1);
                    }
                    index = nextIndex;
                }
                builder.append('}');
                return;
            }
            if(value instanceof JSONArray) {
                builder.append('[');
                int length = ((JSONArray)value).length();
                for(int position = 0; position < length; ++position) {
                    if(position > 0) {
                        builder.append(',');
                    }
                    CanonicalJson.appendCanonical(builder, ((JSONArray)value).get(position), depth + 1);
                }
                builder.append(']');
                return;
            }
            // Maps and Collections are rewrapped at the same depth, so the conversion does not use
            // up a nesting level; their contents then go through the JSONObject and JSONArray
            // branches.
            if(value instanceof Map) {
                CanonicalJson.appendCanonical(builder, new JSONObject(((Map)value)), depth);
                return;
            }
            if(value instanceof Collection) {
                CanonicalJson.appendCanonical(builder, new JSONArray(((Collection)value)), depth);
                return;
            }
            // Any other type, for example a Character, is rejected rather than written through
            // toString.
            throw new IllegalArgumentException("unsupported canonical type");
        }
        catch(JSONException exception) {
            // JSONException is checked, and sneakyThrow rethrows that same instance unwrapped; the
            // leading throw only satisfies the compiler, because sneakyThrow never returns.
            throw CanonicalJson.<RuntimeException>sneakyThrow(exception);
        }
    }

    public static final void appendQuoted(StringBuilder builder, String text) {
        builder.append('"');
        int length = text.length();
        for(int position = 0; position < length; ++position) {
            char ch = text.charAt(position);
            switch(ch) {
                case '\b': {
                    builder.append("\\b");
                    break;
                }
                case '\t': {
                    builder.append("\\t");
                    break;
                }
                case '\n': {
                    builder.append("\\n");
                    break;
                }
                case '\f': {
                    builder.append("\\f");
                    break;
                }
                case '\r': {
                    builder.append("\\r");
                    break;
                }
                case '"': {
                    builder.append("\\\"");
                    break;
                }
                case '\\': {
                    builder.append("\\\\");
                    break;
                }
                default: {
                    // Printable ASCII is written as is, everything else as a \\u escape.
                    if(' ' <= ch && ch < 0x7F) {
                        builder.append(ch);
                    }
                    else {
                        builder.append("\\u");
                        // Locale.ROOT keeps the digits ASCII whatever the device locale, and %04x
                        // pads with zeros, so character 0x01 becomes 0001.
                        builder.append(String.format(Locale.ROOT, "%04x", Integer.valueOf(ch)));
                    }
                    break;
                }
            }
        }
        builder.append('"');
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception object propagates as it is.
        throw (T)thrown;
    }
}

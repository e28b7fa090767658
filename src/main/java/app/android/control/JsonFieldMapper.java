package app.android.control;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;

/**
 * Canonicalizes one member of a JSON object ({@code kind} 0, given its key) or one element of a
 * JSON array (any other {@code kind}, given its index).
 */
public final class JsonFieldMapper implements Function1 {

    /**
     * Selects the branch in transform: 0 maps an object key to its member, any other value maps an
     * array index to its element.
     */
    public final int kind;

    public final TrustedManifestVerifier verifier;

    public final Object source;

    public JsonFieldMapper(TrustedManifestVerifier verifier, Object source, int kind) {
        this.kind = kind;
        this.verifier = verifier;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            switch (this.kind) {
                case 0:
                    String key = (String) value;
                    Intrinsics.checkNotNull(key);
                    // Yields the JSON-quoted key, a colon and the value; nested values get an
                    // empty skip set, so skipped fields apply only at the top level.
                    return CommonUtils.concat(EntitlementSupport.toJsonString(key), ":", this.verifier.canonicalize(((JSONObject) this.source).get(key), EmptySet.INSTANCE));
                default:
                    return this.verifier.canonicalize(((JSONArray) this.source).get(((Integer) value).intValue()), EmptySet.INSTANCE);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Maps one member of a JSON object or array to canonical text through
 * GatewayDnsVerifier.canonicalJson; kind selects which.
 */
package app.android.control;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class JsonEntryMapper implements Function1 {
    public final int kind;
    public final Object source;

    public JsonEntryMapper(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            switch (this.kind) {
                // Kind 0: source is a JSONObject and the input is a key. The result comes from
                // F2.a_2.k applied to the quoted key, a colon and the canonical value.
                case 0:
                    String key = (String) value;
                    Set protectedKeys = GatewayDnsVerifier.protectedKeys;
                    JSONObject jsonObject = (JSONObject) this.source;
                    Intrinsics.checkNotNull(key);
                    return F2.a_2.k(GatewayDnsVerifier.quoteJsonString(key), ":", GatewayDnsVerifier.canonicalJson(jsonObject.get(key)));
                // Other kinds: source is a JSONArray and the input is an index. A missing key or
                // index throws JSONException, which propagates unchecked.
                default:
                    int index = (Integer) value;
                    Set protectedKeySet = GatewayDnsVerifier.protectedKeys;
                    return GatewayDnsVerifier.canonicalJson(((JSONArray) this.source).get(index));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Holds an HTTP status, a header map and body bytes in final fields, with value equality. Two
 * responses are equal when the status, the headers and the body contents all match. Headers are
 * compared with Map equality, so insertion order does not matter.
 */
package app.billing;

import java.util.Arrays;
import java.util.LinkedHashMap;

public final class ServiceHttpResponse {

    public final int status;
    public final LinkedHashMap headers;
    public final byte[] body;

    public ServiceHttpResponse(int status, LinkedHashMap headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ServiceHttpResponse)) return false;
            ServiceHttpResponse that = (ServiceHttpResponse) other;
            if (this.status != that.status) return false;
            if (!this.headers.equals(that.headers)) return false;
            if (!Arrays.equals(this.body, that.body)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash combines as (status*31 + headersHash)*31 + bodyHash. For example, status 200
        // with empty headers and a null body gives 200*31*31 = 192200.
        int result = Integer.hashCode(status) * 31;
        int headersHash = this.headers.hashCode();
        int total = (headersHash + result) * 31;
        int bodyHash = Arrays.hashCode(this.body);
        return bodyHash + total;
    }

    @Override
    public final String toString() {
        String status = "ServiceHttpResponse(status=" + this.status + ", headers=" + headers + ", body=";
        // Arrays.toString prints the body as a bracketed list of byte values, not as an array
        // identity.
        String formattedBody = Arrays.toString(body);
        return status + formattedBody + ")";
    }
}

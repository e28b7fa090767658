// Host part of the start command and the tests (a stand-in for the phone's HTTP stack, not app code):
// Android's HttpURLConnection (OkHttp) sends PATCH, the JDK's refuses the method name. Adding PATCH to
// the JDK's list of request methods lets the app's PATCH requests go out as they do on a phone.
package device;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;

final class HttpPatch {

    private HttpPatch() {
    }

    /** Lets HttpURLConnection.setRequestMethod take "PATCH" (once per JVM). */
    @SuppressWarnings("removal")
    static synchronized void install() {
        try {
            HttpURLConnection.getFollowRedirects();
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Object base = unsafe.staticFieldBase(methods);
            long offset = unsafe.staticFieldOffset(methods);
            String[] known = (String[]) unsafe.getObject(base, offset);
            if (!Arrays.asList(known).contains("PATCH")) {
                String[] more = Arrays.copyOf(known, known.length + 1);
                more[known.length] = "PATCH";
                unsafe.putObject(base, offset, more);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

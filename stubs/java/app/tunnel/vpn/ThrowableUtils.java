// Stand-in for a class that R8 merged from several libraries' static helpers. Each member says which
// library function it hands the call on to.
package app.tunnel.vpn;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.credentials.exceptions.domerrors.DomError;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;
import androidx.credentials.internal.FrameworkClassParsingException;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /**
     * play-services SafeParcelWriter's header start (public only as beginObjectHeader, id 20293):
     * writes the field id with the variable-size mark and a length slot, and returns where the data begins.
     */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** play-services SafeParcelWriter.finishObjectHeader: fills in the length slot of beginHeader. */
    public static void endHeader(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    /** play-services SafeParcelWriter's fixed-size field header (size below 0xFFFF), as its writeInt writes it. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        parcel.writeInt(id | (size << 16));
    }

    /** play-services SafeParcelWriter.writeParcelable, a null value writing no field. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, false);
    }

    /** play-services SafeParcelWriter.writeString, a null value writing no field. */
    public static void writeString(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    /** kotlin-stdlib ResultKt.createFailure. */
    public static Object toFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** kotlin-stdlib CollectionsKt.listOf(element). */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }

    /** kotlin-stdlib SetsKt.build: finishes a set builder and returns it as a read-only set. */
    public static <E> Set<E> normalize(Set<E> builder) {
        return SetsKt.build(builder);
    }

    /**
     * androidx.credentials DomExceptionUtils' exception for a DOM error (private there): a new
     * exception of the template's kind, through the public constructors.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createDomException(DomError domError, String msg, T template) throws FrameworkClassParsingException {
        if (template instanceof CreatePublicKeyCredentialDomException) {
            return (T) new CreatePublicKeyCredentialDomException(domError, msg);
        }
        if (template instanceof GetPublicKeyCredentialDomException) {
            return (T) new GetPublicKeyCredentialDomException(domError, msg);
        }
        throw new FrameworkClassParsingException();
    }

    /**
     * Not a library function: the path-quality run's generated transfer payload (R8 merged it in
     * here). The payload of a run is an endless byte stream made of 32-byte blocks, block i being
     * SHA-256(seed, direction byte, i as 8 big-endian bytes); direction 1 is the download the
     * endpoint sends, 2 the upload the app sends. Returns size bytes starting at offset.
     */
    public static byte[] payloadChunk(byte[] seed, int direction, long offset, int size) {
        byte[] chunk = new byte[size];
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            long block = offset / 32;
            int skip = (int) (offset % 32);
            int filled = 0;
            while (filled < size) {
                digest.update(seed);
                digest.update((byte) direction);
                digest.update(java.nio.ByteBuffer.allocate(8).putLong(block).array());
                byte[] bytes = digest.digest();
                int count = Math.min(32 - skip, size - filled);
                System.arraycopy(bytes, skip, chunk, filled, count);
                filled += count;
                skip = 0;
                block++;
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return chunk;
    }
}

/*
 * Computes SHA-256 digests and renders them as 64 lowercase hex characters; each String overload
 * encodes the text as UTF-8 and funnels into the byte-array version.
 */
package app.android.control;

import java.security.MessageDigest;

/** Lowercase-hex SHA-256 digests. */
public abstract class HexDigest {
  public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public static String sha256HexUtf8(String string) { return sha256Hex(string.getBytes(kotlin.text.Charsets.UTF_8)); }
  public static String sha256Hex(String string) { return sha256HexUtf8(string); }
  public static String digest(String string) { return sha256HexUtf8(string); }

  public static String sha256Hex(byte[] data) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
      char[] out = new char[hash.length * 2];
      int i = 0;
      for (byte b : hash) {
        // Masking undoes sign extension. Byte 0xAF reads as -81; v becomes 175, which yields the
        // digits 'a' and 'f'. Without the mask the shifted index would fall outside the table.
        int v = b & 0xFF;
        out[i * 2] = HEX_DIGITS[v >>> 4];
        out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        i++;
      }
      return new String(out);
    } catch (Throwable e) {
      // A failure from MessageDigest, such as a missing algorithm, surfaces as the original
      // exception rather than a wrapped one.
      throw rethrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}

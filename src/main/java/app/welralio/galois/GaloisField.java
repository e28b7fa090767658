package app.welralio.galois;

import app.tunnel.vpn.Dispatcher;

/**
 * A specific Galois field GF(2^n) implemented via logarithm and exponent tables.
 */
public final class GaloisField {

  public static final GaloisField FIELD_256;

  static {
    // Only FIELD_256 is kept. The other instances are built and dropped.
    new GaloisField(4201, 4096, 1);
    new GaloisField(1033, 1024, 1);
    new GaloisField(67, 64, 1);
    new GaloisField(19, 16, 1);
    FIELD_256 = new GaloisField(285, 256, 0);
    new GaloisField(301, 256, 1);
  }

  /**
   * Field element 0.
   */
  public final Dispatcher zero;

  /**
   * Field element 1.
   */
  public final Dispatcher one;

  public final int primitive;
  public final int size;
  public final int generatorBase;
  public final int[] expTable;
  public final int[] logTable;

  /**
   * Create a representation of GF(size) using the given primitive polynomial.
   *
   * @param primitive the primitive irreducible polynomial.
   * @param size the size of the field.
   * @param b the generator base.
   */
  public GaloisField(int primitive, int size, int b) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = b;

    // Modulus is a bitmask for positive elements of this field.
    var modulus = size - 1;

    // To avoid recomputation, memorize the powers and the logarithms of all elements of GF(size).
    // For an element α^i = j, set expTable[i] = j and logTable[j] = i .
    expTable = new int[size];
    // logTable[0] is never written and stays 0. The log of zero is undefined, so multiply checks
    // for zero first.
    logTable = new int[size];

    var x = 1;
    for (var i = 0; i < size; i++) {
      expTable[i] = x;
      // Multiply by the generator α = 2, and apply the reduction boundary.
      x *= 2;
      if (x >= size) {
        // XOR with the primitive polynomial and truncate to 'size'.
        x ^= primitive;
        x &= modulus;
      }
    }
    // Compute the logarithm of each element in the field.
    for (var i = 0; i < modulus; i++) {
      logTable[expTable[i]] = i;
    }

    // Every field has at least the zero and one elements.
    zero = new Dispatcher(this, new int[] {0});
    one = new Dispatcher(this, new int[] {1});
  }

  /**
   * Returns the product of two field elements.
   *
   * @param a the first element.
   * @param b the second element.
   */
  public final int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    var logA = logTable[a];
    var logB = logTable[b];
    var product = logA + logB;
    // Powers of α repeat with period size - 1. With size 256, log 200 + log 100 = 300, and 300 %
    // 255 = 45.
    product %= size - 1;
    product = expTable[product];
    return product;
  }

  /**
   * Multiplicative inverse of a field element.
   *
   * @param a the element whose inverse to calculate.
   * @throws ArithmeticException if a is zero.
   */
  public final int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // α^(size-1-log a) · α^(log a) = 1. For a = 1 and size 256 this reads expTable[255], which is
    // 1.
    return expTable[size - logTable[a] - 1];
  }

  @Override
  public final String toString() {
    return "GF(0x"
    + Integer.toHexString(primitive)
    + ',' + size
    + ')';
  }

}

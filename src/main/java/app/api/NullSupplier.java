package app.api;

import kotlin.jvm.functions.Function0;

/**
 * Supplier that always returns null; {@code kind} only tells the two shared instances apart.
 */
public final class NullSupplier implements Function0 {
	public final static NullSupplier ZERO = new NullSupplier(0);
	public final static NullSupplier ONE = new NullSupplier(1);
	public final int kind;
	public NullSupplier(int kind) { this.kind = kind; }
	@Override public final Object invoke() {
		// Every kind, including any value other than 0 or 1, returns null.
		switch(kind) {
		default:
		case 0: return null;
		case 1: return null;
		}
	}
}

/*
 * Unchecked exception with no message or fields of its own.
 */
package app.billing;

public final class TunnelException extends RuntimeException {
}

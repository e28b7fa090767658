/*
 * Three fieldless constants, WAITING, CONNECTED and RETURNED, in declaration order.
 */
package app.access;

public enum ConnectionPhase {
    WAITING,
    CONNECTED,
    RETURNED
}

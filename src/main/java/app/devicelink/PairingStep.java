/*
 * Lists the two pairing stages: waiting for a device, then adding it.
 */
package app.devicelink;

public enum PairingStep {
    AWAITING_DEVICE,
    ADDING_DEVICE
}

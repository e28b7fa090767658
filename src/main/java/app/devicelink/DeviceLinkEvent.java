package app.devicelink;

/** An effect that a SessionStateMachine transition asks DeviceLinkController to run. */
public interface DeviceLinkEvent extends Effect {
}

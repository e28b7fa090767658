package app.devicelink;

/** An effect of a state transition, under the name DeviceLinkController gives it; DeviceLinkEvent hands on to it. */
public interface Effect {
}

package app.devicelink;

/** A device-link screen state, under the name DeviceLinkController gives it; State hands on to it. */
public interface LinkScreenState {
}

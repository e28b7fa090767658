package app.devicelink;

/** A device-link session state that the screen renders. */
public interface DeviceLinkUiState extends State {
}

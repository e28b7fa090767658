package app.welralio.ui;

/** A user action that a screen's view hands to its ScreenModel. */
public interface ScreenAction {
}

package app.welralio.ui;

/** A screen's model: it takes each user action that its view hands on (PhysicalNetworkFunction's default kind). */
public interface ScreenModel {
    Object handle(ScreenAction action);
}

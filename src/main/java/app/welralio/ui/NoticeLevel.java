package app.welralio.ui;

/** How a notice on a screen reads: a warning, or a success. */
public enum NoticeLevel {
    WARNING,
    SUCCESS
}

package app.devicelink;

/** Why the review is fetched (again) before the next step. */
public interface CodeSubmission {
}

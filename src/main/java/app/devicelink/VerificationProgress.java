package app.devicelink;

/** A re-authentication stage, under the name DeviceLinkController gives it; AuthState hands on to it. */
public interface VerificationProgress {
}

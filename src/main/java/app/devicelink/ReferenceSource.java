package app.devicelink;

/** A CodeSubmission under the name ReferenceHolder implements. */
public interface ReferenceSource extends CodeSubmission {
}

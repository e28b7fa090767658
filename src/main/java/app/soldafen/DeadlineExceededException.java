/*
 * Message-less unchecked exception that ChunkUploadStep throws after seven seconds.
 */
package app.soldafen;

public final class DeadlineExceededException extends RuntimeException {
}

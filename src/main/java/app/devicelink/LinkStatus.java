/*
 * Eight link statuses, four of them variants of revoked.
 */
package app.devicelink;

public enum LinkStatus {
    ACTIVE, WAITING_FOR_SLOT, WAITING_FOR_ADMIN, NOT_ADDED_YET, REVOKED_CLEANUP_PENDING, REVOKED_FLOWS_UNCONFIRMED, REVOKED_ADMISSION_UNCONFIRMED, REVOKED
}

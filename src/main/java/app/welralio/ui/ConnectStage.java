/*
 * Lists the stages of a connection attempt as plain constants with no fields or behavior;
 * declaration order fixes each constant's ordinal and its position in values().
 */
package app.welralio.ui;

public enum ConnectStage {
    PREPARING_TELEGRAM,
    CHECKING_TELEGRAM_NETWORK,
    DIRECT_TELEGRAM_AVAILABLE,
    REQUESTING_TELEGRAM_GATEWAY,
    WAITING_TELEGRAM_VPN_PERMISSION,
    VERIFYING_TELEGRAM_GATEWAY,
    OPENING_TELEGRAM,
    WAITING_TELEGRAM_DIRECT,
    WAITING_TELEGRAM_GATEWAY,
    STOPPING_TELEGRAM_GATEWAY,
    CONNECTING_TELEGRAM_GATEWAY,
    VERIFYING_RESPONSE,
    CREATING_SESSION,
    CHECKING_ACCESS,
    LINKING_IDENTITY
}

/*
 * Lists kinds of Android tunnel failure, each pairing a fixed machine-readable code with a
 * user-facing Russian message.
 */
package app.billing;

import app.welralio.ui.LocalizedStrings;

public enum FailureReason {
    ROUTE_CONTRACT("android_tunnel_route_contract_failed",
            "Настройки VPN не прошли проверку на устройстве"),
    VPN_INTERFACE("android_tunnel_vpn_interface_failed",
            "Android не создал VPN-подключение. Проверьте разрешение VPN и настройки постоянного VPN"),
    EMBEDDED_RUNTIME("android_tunnel_embedded_runtime_failed",
            "Не удалось запустить VPN на этом устройстве"),
    GATEWAY_EGRESS("android_tunnel_gateway_egress_failed",
            "Не удалось передать данные через выбранный сервер VPN"),
    PERSISTENT_STATE("android_persistent_state_failed",
            "Android не сохранил настройку автоподключения"),
    NETWORK_MONITOR("android_tunnel_network_monitor_failed",
            "Не удалось следить за изменениями сети Android"),
    RUNTIME_RECEIPT("android_tunnel_runtime_receipt_failed",
            "VPN запущен, но правильность его работы не подтверждена");

    /**
     * Returned unchanged by getCode, so it is the value to compare against or report.
     */
    public final String code;
    /**
     * Holds the raw text, which getMessage uses as the lookup key rather than returning it
     * directly.
     */
    public final String message;

    FailureReason(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getCode() {
        return code;
    }

    public final String getMessage() {
        // Passes an empty argument array, so the message is looked up with no format arguments
        // filled in.
        return LocalizedStrings.getString(message, new String[0]);
    }
}

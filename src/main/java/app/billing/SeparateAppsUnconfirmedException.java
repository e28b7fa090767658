/*
 * Unchecked exception whose message joins two localized sentences, each looked up separately
 * through LocalizedStrings and concatenated with CommonUtils.concat; the first ends in a space so
 * that the joined text reads as one.
 */
package app.billing;

import app.welralio.ui.LocalizedStrings;

import app.util.CommonUtils;

public final class SeparateAppsUnconfirmedException extends IllegalStateException {
    public SeparateAppsUnconfirmedException() {
        super(CommonUtils.concat(
            LocalizedStrings.getString(
                "Android не подтвердил, что выбранные приложения можно подключить отдельно. "
            ),
            LocalizedStrings.getString(
                "Подключение остановлено, чтобы не включить VPN для других приложений"
            )
        ));
    }
}

/*
 * Unchecked exception whose message is the localized text for this case, looked up through
 * LocalizedStrings when the exception is constructed.
 */
package app.billing;

import app.welralio.ui.LocalizedStrings;

public final class NoInstalledAppsException extends IllegalStateException {
    public NoInstalledAppsException() {
        super(LocalizedStrings.getString("Выбранные приложения Android сейчас не установлены"));
    }
}

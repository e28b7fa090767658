package app.welralio.ui;

import kotlin.text.Regex;

public abstract class CurrencyCodes {
    /**
     * Matches three uppercase ASCII letters, such as USD.
     */
    public static final Regex currencyCodePattern = new Regex("[A-Z]{3}");
}

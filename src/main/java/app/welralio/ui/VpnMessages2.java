/*
 * Supplies every user-facing text in English and Russian: each accessor builds both variants and
 * `localize` returns the Russian one only when `LocalizedStrings.language` is exactly "ru".
 * Count-bearing labels pick Russian noun forms through `formatCountWithNoun` (count included) or
 * `pluralForm` (noun only). A fixed map pairs whole Russian status sentences with English
 * equivalents and is exposed through `getStrings`. Several methods are plain aliases that forward
 * to another accessor.
 */
package app.welralio.ui;

import java.util.Locale;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public class VpnMessages2 {
    /**
     * Both fields point to one object, but every member is static, so the instance carries no
     * state.
     */
    public static final VpnMessages2 instance = new VpnMessages2();
    public static final VpnMessages2 INSTANCE = instance;
    /** Russian texts of the status messages and their English forms, read by LocalizedStrings. */
    private static final Map<String, String> strings;

    static {
        // Keys are complete Russian sentences with their final punctuation, plus one bare fragment
        // " по " mapped to " to ". Kotlin's `mapOf` keeps the last value if a key repeats.
        strings = MapsKt.mapOf(new Pair[]{new Pair("Готово", "Ready"), new Pair("Запускаем VPN", "Starting the VPN"), new Pair("Проверяем соединение", "Checking the connection"), new Pair("Не удалось подтвердить доступность выбранных приложений", "Selected app availability could not be confirmed"), new Pair("Поиск продолжается. Следующая попытка через 45 секунд.", "Search continues. Next attempt in 45 seconds."), new Pair("Поиск продолжается. Следующая попытка через 90 секунд.", "Search continues. Next attempt in 90 seconds."), new Pair("Поиск продолжается. Следующая попытка через 3 минуты.", "Search continues. Next attempt in 3 minutes."), new Pair("Поиск продолжается. Следующая попытка через 5 минут.", "Search continues. Next attempt in 5 minutes."), new Pair("Готовим подключение", "Preparing your connection"), new Pair("Ждём подтверждения запуска VPN", "Waiting for VPN startup confirmation"), new Pair("VPN запущен. Ждём подтверждения его работы", "VPN started. Waiting to verify the connection"), new Pair("Skyroute выключен и не управляет соединением.", "Skyroute is off and isn't handling your connection."), new Pair("Сеть сменилась. Проверяем работу VPN заново", "Network changed. Checking the VPN again"), new Pair("Разрешите VPN в системном окне, чтобы подключить Skyroute.", "Allow VPN access in the system prompt to connect Skyroute."), new Pair("Тариф не разрешает новые подключения VPN.", "Your plan doesn't allow new VPN connections."), new Pair("Сохраняются предыдущие настройки", "Previous settings still active"), new Pair("Это устройство Android добавлено в аккаунт.", "This Android device is linked to your account."), new Pair("Загружаем настройки VPN", "Loading VPN settings"), new Pair(" по ", " to ")});
    }

    public static String back() {
        return localize("Back", "Назад");
    }

    public static String cancel() {
        return localize("Cancel", "Отмена");
    }

    public static String close() {
        return localize("Close", "Закрыть");
    }

    public static String enterCode() {
        return localize("Enter code", "Ввести код");
    }

    public static String invalidCodeMessage() {
        return localize("The code is invalid or has already been used", "Код недействителен или уже использован");
    }

    public static String externalPaymentUnavailable() {
        return localize("External payment is temporarily unavailable. Try again later.", "Внешняя оплата временно недоступна. Попробуйте позже.");
    }

    public static String manageSubscriptions() {
        return localize("Manage subscriptions", "Управление подписками");
    }

    public static String notAvailable() {
        return localize("Not available", "Нет данных");
    }

    public static String opensInBrowser() {
        return localize("Opens in the browser", "Откроется в браузере");
    }

    public static String notEnoughResponses() {
        return localize("Not enough responses", "Недостаточно ответов");
    }

    public static String paymentMethod() {
        return localize("Payment method", "Способ оплаты");
    }

    public static String stayConnectedSaveError() {
        return localize("Couldn't save Stay connected. Your previous setting is unchanged.", "Не удалось сохранить режим «Всегда на связи». Предыдущая настройка сохранена.");
    }

    public static String renameDevice() {
        return localize("Rename device", "Переименовать устройство");
    }

    public static String tryAgain() {
        return localize("Try again", "Повторить");
    }

    public static String continueForFree() {
        return localize("Continue for free", "Продолжить бесплатно");
    }

    public static String telegramUnavailable() {
        return localize("Telegram sign-in is temporarily unavailable. Please try again.", "Вход через Telegram временно недоступен. Попробуйте ещё раз.");
    }

    public static String devicesOfText(int currentDevices, int deviceLimit) {
        // Both variants are built on every call and one is discarded. This holds for every
        // two-argument accessor here.
        return localize("Devices: " + currentDevices + " of " + deviceLimit, "Устройства: " + currentDevices + " из " + deviceLimit);
    }

    public static String deviceCount(int count) {
        // English uses the singular only for exactly 1, so 0 gives "0 devices" and -1 gives "-1
        // devices". Russian 21 gives "21 устройство", following the last-digit rule.
        return localize(count + " " + (count == 1 ? "device" : "devices"), formatCountWithNoun(count, "устройство", "устройства", "устройств"));
    }

    public static String invoiceCount(int count) {
        String str;
        if (count == 1) {
            str = "1 invoice";
        } else {
            str = count + " invoices";
        }
        // The Russian text puts the count after a colon, so the noun never has to agree with it.
        return localize(str, "Платежей: " + count);
    }

    public static String paidThroughText(String endDate) {
        String str;
        String str3 = "";
        String str4 = "PAID";
        StringBuilder sb = new StringBuilder();
        sb.append(str4);
        // With a null `endDate` both variants collapse to the bare word, "PAID" or "ОПЛАЧЕН".
        // Otherwise `endDate` is appended exactly as passed.
        if (endDate != null) {
            str = " THROUGH " + endDate;
        } else {
            str = null;
        }
        sb.append(str != null ? str : str3);
        String sb2 = sb.toString();
        String str5 = "ОПЛАЧЕН";
        StringBuilder sb3 = new StringBuilder();
        sb3.append(str5);
        // `str3` still holds "" from its initializer when `endDate` is null, so the Russian suffix
        // is empty in that case.
        if (endDate != null) {
            str3 = " ДО " + endDate;
        }
        sb3.append(str3);
        return localize(sb2, sb3.toString());
    }

    public static String appCount(int count) {
        // Reads the language directly instead of calling `localize`, so only the needed variant is
        // built. It throws if `language` is null.
        if (LocalizedStrings.language.equals("ru")) {
            return count + " " + pluralForm(count, "приложение", "приложения", "приложений");
        } else if (count == 1) {
            return "1 app";
        } else {
            return count + " apps";
        }
    }

    public static String vpnUsageSummary(int count) {
        // `appCount` has already chosen its language, and `localize` picks with the same test, so
        // the embedded phrase always matches the surrounding text.
        String app = appCount(count);
        return localize("Using VPN: " + app, "Через VPN: " + app);
    }

    public static String renewalWarning(int level) {
        // Only 0 and 1 have their own texts; 2, 3, negatives and any other level all get the
        // three-days message.
        if (level == 0) {
            return localize("Your paid period has ended. Renew your subscription to connect again.", "Оплаченный период закончился. Продлите подписку, чтобы снова подключить VPN.");
        } else if (level == 1) {
            return localize("Less than a day left. Renew now and keep your remaining time.", "Осталось меньше суток. Можно продлить заранее: оставшееся время сохранится.");
        } else {
            return localize("3 days or less left. Renewing now keeps your remaining time.", "Осталось не больше 3 дней. При продлении оставшееся время сохранится.");
        }
    }

    public static String servicePrompt(String service, boolean enabled) {
        // With `enabled` false the text states that the service uses the VPN; with true it asks
        // the user to select it. The Russian text is passed to `LayoutHelper.wrapLocalized` in
        // three parts around `service`, together with the full English sentence.
        if (!enabled) {
            return LayoutHelper.wrapLocalized("Приложения и сайты ", service, " используют VPN", service + " apps and websites use the VPN");
        }
        return LayoutHelper.wrapLocalized("Выберите ", service, ", чтобы подключить его приложения через VPN", "Select " + service + " to send its apps through the VPN");
    }

    public static String continueFreeLabel(int forDays) {
        String str;
        if (forDays == 1) {
            str = "1 day";
        } else {
            str = forDays + " days";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Продолжить бесплатно · ");
        // For `forDays` 2 this gives "Продолжить бесплатно · 2 дня", against "Continue free · 2
        // days".
        sb.append(formatCountWithNoun(forDays, "день", "дня", "дней"));
        return localize("Continue free · " + str, sb.toString());
    }

    public static String versionLabel(String version) {
        return localize("Version " + version, "Версия " + version);
    }

    public static String translateRaw(String raw) {
        return LocalizedStrings.INSTANCE.translate(raw);
    }

    public static String planName(String plan) {
        return LayoutHelper.wrapLocalized("Ваш тариф «", plan, "»", "Your plan “" + plan + "”");
    }

    public static String promoPlanMessage(String plan) {
        return LayoutHelper.wrapLocalized("Тариф по промокоду «", plan, "» подключён.", "Your promo plan, " + plan + ", is active.");
    }

    public static String freePeriodBanner(int days) {
        String str;
        if (days == 1) {
            str = "1 DAY";
        } else {
            str = days + " DAYS";
        }
        // `Locale.ROOT` keeps the upper-casing independent of the device's default locale. The
        // number is unaffected, so 5 gives "5 ДНЕЙ".
        String upperCase = formatCountWithNoun(days, "ДЕНЬ", "ДНЯ", "ДНЕЙ").toUpperCase(Locale.ROOT);
        return localize("FREE PERIOD · " + str, "ПРОБНЫЙ ПЕРИОД · " + upperCase);
    }

    public static String latencyMs(long value) {
        return localize(value + " ms", value + " мс");
    }

    public static String speedMbps(String value) {
        // Takes an already formatted string, so rounding and the decimal separator are the
        // caller's choice.
        return localize(value + " Mbps", value + " Мбит/с");
    }

    public static String transferLatencyText(String direction, String delta) {
        // `direction` and `delta` are inserted unchanged into both languages.
        return localize("Latency during transfer (" + direction + "): " + delta + " compared with the quick check.", "Задержка при передаче (" + direction + "): " + delta + " по сравнению с быстрой проверкой.");
    }

    public static String networkTypeName(String type) {
        // Switches on `hashCode` first and then confirms with `equals`, so a different string with
        // a colliding hash still falls through to "Network". A null `type` throws.
        switch (type.hashCode()) {
            case -1419358249:
                if (type.equals("ethernet")) {
                    // Ethernet and Wi-Fi are returned untranslated in both languages.
                    return "Ethernet";
                }
                break;
            case -916596374:
                if (type.equals("cellular")) {
                    return localize("Mobile network", "Мобильная сеть");
                }
                break;
            case 3649301:
                if (type.equals("wifi")) {
                    return "Wi-Fi";
                }
                break;
            default:
                break;
        }
        return localize("Network", "Сеть");
    }

    public static String stepProgress(int current, int total) {
        return localize("Step " + current + " of " + total, "Шаг " + current + " из " + total);
    }

    public static String localize(String englishText, String russianText) {
        // Any value other than exactly "ru", such as "RU" or "ru-RU", yields English. `language`
        // must be non-null or `equals` throws.
        return LocalizedStrings.language.equals("ru") ? russianText : englishText;
    }

    // Prefixes the count to the Russian noun form that fits it, using its absolute value.
    public static String formatCountWithNoun(int count, String singular, String few, String many) {
        // The form is chosen from the absolute value, but the original signed count is printed, so
        // -2 gives "-2 устройства".
        int value = Math.abs(count);
        String noun = singular;
        // Trace: 21 ends in 1 and not 11, so it keeps the singular; 12 ends in 2, but 12..14 are
        // excluded, so it gets `many`; 3 gets `few`; 0 and 5..9 get `many`.
        if (value % 10 != 1 || value % 100 == 11) {
            if (2 <= value % 10 && value % 10 < 5 && !(12 <= value % 100 && value % 100 < 15)) {
                noun = few;
            } else {
                noun = many;
            }
        }
        return count + " " + noun;
    }

    // Picks the Russian noun form that fits the count.
    public static String pluralForm(int count, String singular, String few, String many) {
        // No absolute value is taken here: for a negative count `lastDigit` is in -9..0, so every
        // negative count, and zero, returns `many`.
        int lastTwoDigits = count % 100;
        int lastDigit = count % 10;
        // Endings 11..14 skip both checks and fall to `many`. For example, 112 gives `many`, 101
        // gives `singular` and 104 gives `few`.
        if (lastTwoDigits < 11 || lastTwoDigits >= 15) {
            if (lastDigit == 1) {
                return singular;
            }
            if (2 <= lastDigit && lastDigit < 5) {
                return few;
            }
        }
        return many;
    }
    public static Map<String, String> getStrings() {
        // Returns the same map object on every call.
        return strings;
    }

    /**
     * This method and the three below it apply exactly the same language rule as `localize`.
     */
    public static String localized(String englishText, String russianText) {
        return localize(englishText, russianText);
    }

    public static String t(String englishText, String russianText) {
        return localize(englishText, russianText);
    }

    public static String localizedLabel(String englishText, String russianText) {
        return localize(englishText, russianText);
    }

    public static String choose(String englishText, String russianText) {
        return localize(englishText, russianText);
    }

    public static String manageSubscription() {
        return manageSubscriptions();
    }

    public static String backLabel() {
        return back();
    }

    public static String plural(int count, String singular, String few, String many) {
        // Returns only the noun, unlike `pluralizeRu`, which prefixes the count and takes the
        // absolute value.
        return pluralForm(count, singular, few, many);
    }

    public static String pluralizeRu(int count, String singular, String few, String many) {
        return formatCountWithNoun(count, singular, few, many);
    }

    public static String formatDeviceCount(int count) {
        return deviceCount(count);
    }

    public static String okLabel() {
        return localize("OK", "ОК");
    }

    public static String manageSubscriptionHint() {
        return opensInBrowser();
    }

    public static String unknownDate() {
        return localize("Date unknown", "Дата неизвестна");
    }

    public static String trialBadge(int days) {
        // Russian 1 gives "Пробный период · 1 день" and 5 gives "· 5 дней".
        return localize("Free trial · " + (days == 1 ? "1 day" : days + " days"), "Пробный период · " + formatCountWithNoun(days, "день", "дня", "дней"));
    }

    public static String startTrialLabel(int days) {
        // English writes the duration as a hyphenated adjective ("7-day"); Russian uses the
        // accusative after "на", so 2 gives "на 2 дня".
        return localize("Start a " + (days == 1 ? "1-day" : days + "-day") + " free trial", "Начать пробный период на " + formatCountWithNoun(days, "день", "дня", "дней"));
    }

    public static String activateFreePlan() {
        return localize("Activate the free plan", "Подключить бесплатный тариф");
    }

    public static String planDeviceLimit(int limit) {
        // The forms passed here are genitive because they follow "До": 1 gives "До 1 устройства",
        // while 2 and 5 both use "устройств". The English side reuses `deviceCount`, which
        // resolves to English whenever this variant is the one chosen.
        return localize("Up to " + deviceCount(limit), "До " + formatCountWithNoun(limit, "устройства", "устройств", "устройств"));
    }
}

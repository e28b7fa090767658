/*
 * Turns internal data-category keys and older section titles into user-facing labels, then passes
 * the result through LocalizedStrings for final translation. One lookup table is built when the
 * class loads and is shared by every call to translate. The table is many-to-one: several keys,
 * such as the five token-related ones, share a single label. A call maps a key to its label, uses
 * the input itself when the key is absent, and localizes whichever string results.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import java.util.Map;
import kotlin.Pair;

/**
 * Abstract and holding only static members, so callers use the table and translate through the
 * class rather than through an instance.
 */
public abstract class DataLabels {

    // Maps data-category keys and section titles to their display labels
    public static final Object dataCategoryLabels = MapsKt.mapOf(new Pair[]{
            new Pair("authorization", "Ключи входа в аккаунт"),
            new Pair("token", "Ключи входа в аккаунт"),
            new Pair("raw_token", "Ключи входа в аккаунт"),
            new Pair("access_token", "Ключи входа в аккаунт"),
            new Pair("refresh_token", "Ключи входа в аккаунт"),
            new Pair("cookie", "Cookies — сохранённые данные сайтов"),
            new Pair("password", "Пароли"),
            new Pair("passwd", "Пароли"),
            new Pair("secret", "Ключи доступа"),
            new Pair("secret_ref", "Ключи доступа"),
            new Pair("private_key", "Ключи доступа"),
            new Pair("credential_material", "Ключи доступа"),
            new Pair("raw_credential", "Ключи доступа"),
            new Pair("packet_payload", "Содержимое передаваемых данных"),
            new Pair("payload_content", "Содержимое передаваемых данных"),
            new Pair("message_content", "Содержимое сообщений"),
            new Pair("call_audio", "Аудио и видео звонков"),
            new Pair("call_video", "Аудио и видео звонков"),
            new Pair("full_url", "Полные адреса страниц"),
            new Pair("raw_url", "Полные адреса страниц"),
            new Pair("url", "Полные адреса страниц"),
            new Pair("destination_url", "Полные адреса страниц"),
            new Pair("browsing_history", "История посещений"),
            new Pair("destination_history", "Адреса посещённых сайтов и сервисов"),
            new Pair("raw_destination", "Адреса посещённых сайтов и сервисов"),
            new Pair("dns_query", "Запросы адресов сайтов (DNS)"),
            new Pair("raw_custom_domain", "Адреса сайтов из ваших настроек"),
            new Pair("custom_domain", "Адреса сайтов из ваших настроек"),
            new Pair("payment_card", "Данные банковских карт"),
            new Pair("card_number", "Данные банковских карт"),
            new Pair("Содержимое трафика", "Содержимое передаваемых данных"),
            new Pair("Пароли и ключи", "Пароли и ключи доступа"),
            new Pair("События подключения", "Данные о подключении"),
            new Pair("Сведения о сессии", "Данные о подключении"),
            new Pair("Идентификатор и способы входа", "Данные аккаунта и способы входа"),
            new Pair("Версия приложения и привязка устройства", "Устройство в аккаунте и версия приложения"),
            new Pair("Время, регион и объём переданных данных", "Время подключения, страна и расход данных"),
            new Pair("Технические ошибки", "Ошибки в работе приложения"),
            new Pair("DNS-запросы", "Запросы адресов сайтов (DNS)"),
    });

    // Unknown keys are translated as they are
    public static String translate(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        LocalizedStrings localizedStrings = LocalizedStrings.instance;
        // Lookup is by exact key. The field is typed Object, so this cast needs the built table to
        // be a Map at runtime, or the call throws ClassCastException. For example, "passwd" and
        // "password" both give the same passwords label.
        String localized = (String) ((Map) dataCategoryLabels).get(value);
        // A missing key gives null, so the raw input stands in: "foo" stays "foo" and still goes
        // on to translation below.
        if (localized == null) {
            localized = value;
        }
        // Both mapped labels and unknown inputs pass through LocalizedStrings here, so the final
        // text depends on that instance's own translations.
        return localizedStrings.translate(localized);
    }
}

/*
 * Turns internal data-category keys and older section titles into user-facing labels, then passes
 * the result through LocalizedStrings for final translation. One lookup table is built when the
 * class loads and is shared by every call to translate. The table is many-to-one: several keys,
 * such as the five token-related ones, share a single label. A call maps a key to its label, uses
 * the input itself when the key is absent, and localizes whichever string results.
 */
package app.welralio.ui;

import I2.i_2;
import collections.MapBuilder;
import java.util.Map;
import util.LocalizedString;

/**
 * Abstract and holding only static members, so callers use the table and translate through the
 * class rather than through an instance.
 */
public abstract class DataLabels {

    // Maps data-category keys and section titles to their display labels
    public static final Object dataCategoryLabels = MapBuilder.of(new LocalizedString[]{
            new LocalizedString("authorization", "Ключи входа в аккаунт"),
            new LocalizedString("token", "Ключи входа в аккаунт"),
            new LocalizedString("raw_token", "Ключи входа в аккаунт"),
            new LocalizedString("access_token", "Ключи входа в аккаунт"),
            new LocalizedString("refresh_token", "Ключи входа в аккаунт"),
            new LocalizedString("cookie", "Cookies — сохранённые данные сайтов"),
            new LocalizedString("password", "Пароли"),
            new LocalizedString("passwd", "Пароли"),
            new LocalizedString("secret", "Ключи доступа"),
            new LocalizedString("secret_ref", "Ключи доступа"),
            new LocalizedString("private_key", "Ключи доступа"),
            new LocalizedString("credential_material", "Ключи доступа"),
            new LocalizedString("raw_credential", "Ключи доступа"),
            new LocalizedString("packet_payload", "Содержимое передаваемых данных"),
            new LocalizedString("payload_content", "Содержимое передаваемых данных"),
            new LocalizedString("message_content", "Содержимое сообщений"),
            new LocalizedString("call_audio", "Аудио и видео звонков"),
            new LocalizedString("call_video", "Аудио и видео звонков"),
            new LocalizedString("full_url", "Полные адреса страниц"),
            new LocalizedString("raw_url", "Полные адреса страниц"),
            new LocalizedString("url", "Полные адреса страниц"),
            new LocalizedString("destination_url", "Полные адреса страниц"),
            new LocalizedString("browsing_history", "История посещений"),
            new LocalizedString("destination_history", "Адреса посещённых сайтов и сервисов"),
            new LocalizedString("raw_destination", "Адреса посещённых сайтов и сервисов"),
            new LocalizedString("dns_query", "Запросы адресов сайтов (DNS)"),
            new LocalizedString("raw_custom_domain", "Адреса сайтов из ваших настроек"),
            new LocalizedString("custom_domain", "Адреса сайтов из ваших настроек"),
            new LocalizedString("payment_card", "Данные банковских карт"),
            new LocalizedString("card_number", "Данные банковских карт"),
            new LocalizedString("Содержимое трафика", "Содержимое передаваемых данных"),
            new LocalizedString("Пароли и ключи", "Пароли и ключи доступа"),
            new LocalizedString("События подключения", "Данные о подключении"),
            new LocalizedString("Сведения о сессии", "Данные о подключении"),
            new LocalizedString("Идентификатор и способы входа", "Данные аккаунта и способы входа"),
            new LocalizedString("Версия приложения и привязка устройства", "Устройство в аккаунте и версия приложения"),
            new LocalizedString("Время, регион и объём переданных данных", "Время подключения, страна и расход данных"),
            new LocalizedString("Технические ошибки", "Ошибки в работе приложения"),
            new LocalizedString("DNS-запросы", "Запросы адресов сайтов (DNS)"),
    });

    // Unknown keys are translated as they are
    public static String translate(String value) {
        i_2.e(value, "value");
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

/*
 * Maps subscription lifecycle event types to a (title, body) pair, with each string looked up
 * through LocalizedStrings.instance.getString. buildMessage is the entry point. When it gets a
 * non-blank trial plan name, it calls buildTrialFallbackMessage. That method uses the expiryDays
 * and expiryHours tables to phrase a paid-plan expiry with a count and a trial hint. Calls without
 * a trial name, and any type those tables and the expired branch do not cover, fall back to the
 * fixed wording in messageFor.
 */
package app.update;

import java.util.Map;

import app.welralio.ui.LocalizedStrings;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class AccessStatusMessages {

    /**
     * Declared as Object, so readers cast it to Map before calling get. Keys are the day-based
     * expiry types and values are the day count passed into the title; for example,
     * ACCESS_EXPIRY_3D gives 3.
     */
    public static final Object expiryDays = MapsKt.mapOf(new Pair[]{
            new Pair("ACCESS_EXPIRY_7D", Integer.valueOf(7)),
            new Pair("ACCESS_EXPIRY_3D", Integer.valueOf(3)),
            new Pair("ACCESS_EXPIRY_2D", Integer.valueOf(2)),
            new Pair("ACCESS_EXPIRY_1D", Integer.valueOf(1))
    });
    /**
     * Hour-based counterpart of expiryDays, read only after a day lookup misses, so a key present
     * in both tables would always resolve to its day count.
     */
    public static final Object expiryHours = MapsKt.mapOf(new Pair[]{
            new Pair("ACCESS_EXPIRY_12H", Integer.valueOf(12)),
            new Pair("ACCESS_EXPIRY_4H", Integer.valueOf(4)),
            new Pair("ACCESS_EXPIRY_1H", Integer.valueOf(1))
    });

    /**
     * Returns a fixed pair per event type with no plan names filled in. A null eventType throws
     * NullPointerException, as any Java switch on a String does.
     */
    public static Pair messageFor(String eventType) {
        switch (eventType) {
            case "ACCESS_TRANSITION_12H":
                return new Pair(
                        LocalizedStrings.instance.getString("Скоро начнётся оплаченный тариф"),
                        LocalizedStrings.instance.getString("Пробный период продолжится до начала следующего тарифа.")
                );
            case "ACCESS_TRANSITION_1H":
                return new Pair(
                        LocalizedStrings.instance.getString("Скоро начнётся оплаченный период"),
                        LocalizedStrings.instance.getString("Следующий период начнётся автоматически, без перерыва.")
                );
            case "ACCESS_EXPIRY_7D":
                return new Pair(
                        LocalizedStrings.instance.getString("Доступ завершится через 7 дней"),
                        LocalizedStrings.instance.getString("Выберите следующий тариф заранее, чтобы пользоваться VPN без перерыва.")
                );
            case "ACCESS_EXPIRY_3D":
                return new Pair(
                        LocalizedStrings.instance.getString("Доступ завершится через 3 дня"),
                        LocalizedStrings.instance.getString("Продлите тариф заранее: оставшееся время сохранится.")
                );
            case "ACCESS_EXPIRY_2D":
                return new Pair(
                        LocalizedStrings.instance.getString("Доступ завершится через 2 дня"),
                        LocalizedStrings.instance.getString("Проверьте, когда заканчивается доступ и как его продлить.")
                );
            case "ACCESS_EXPIRY_1D":
                return new Pair(
                        LocalizedStrings.instance.getString("До завершения доступа 24 часа"),
                        LocalizedStrings.instance.getString("Продлите тариф сейчас, чтобы избежать перерыва.")
                );
            case "ACCESS_EXPIRY_12H":
                return new Pair(
                        LocalizedStrings.instance.getString("До завершения доступа около 12 часов"),
                        LocalizedStrings.instance.getString("Откройте 8tunnel, чтобы проверить точное время.")
                );
            case "ACCESS_EXPIRY_4H":
                return new Pair(
                        LocalizedStrings.instance.getString("До завершения доступа около 4 часов"),
                        LocalizedStrings.instance.getString("Продлите доступ заранее, если следующий период ещё не оплачен.")
                );
            case "ACCESS_EXPIRY_1H":
                return new Pair(
                        LocalizedStrings.instance.getString("До завершения доступа около часа"),
                        LocalizedStrings.instance.getString("Откройте 8tunnel и обновите статус подписки.")
                );
            case "ACCESS_EXPIRED":
                return new Pair(
                        LocalizedStrings.instance.getString("Статус доступа изменился"),
                        LocalizedStrings.instance.getString("Откройте 8tunnel, чтобы проверить текущий доступ.")
                );
            // Reached for every type not listed above, including ACCESS_TIMELINE_CHANGED from
            // LifecycleSignals.
            default:
                return new Pair(
                        LocalizedStrings.instance.getString("Статус подписки изменился"),
                        LocalizedStrings.instance.getString("Откройте 8tunnel, чтобы загрузить актуальный статус.")
                );
        }
    }

    /**
     * Trial-aware wording is chosen only when the trial plan name is non-null and non-empty after
     * StringsKt.trim. Otherwise the generic text from messageFor is used.
     */
    public static Pair buildMessage(
            String eventType,
            String paidPlanName,
            String trialPlanName
    ) {
        // Trimming first makes a whitespace-only name count as absent; for example, "  Free "
        // becomes "Free" and is the value later passed to the trial hint.
        String sanitizedTrialPlan = trialPlanName != null
                ? StringsKt.trim(trialPlanName).toString()
                : null;
        return (sanitizedTrialPlan != null && !(sanitizedTrialPlan.length() <= 0))
                ? buildTrialFallbackMessage(eventType, paidPlanName, sanitizedTrialPlan)
                : messageFor(eventType);
    }

    /**
     * Builds plan-aware wording: the title names the paid plan (or uses an unnamed label) plus a
     * count, and the body refers to the trial plan. trialPlanName must already be trimmed and
     * non-empty, which buildMessage ensures.
     */
    private static Pair buildTrialFallbackMessage(
            String eventType,
            String paidPlanName,
            String trialPlanName
    ) {
        // A blank paid plan name is treated like null, so it takes the unnamed label branch below.
        String paidPlan = paidPlanName != null
                ? StringsKt.trim(paidPlanName).toString()
                : null;
        if (paidPlan != null && paidPlan.length() <= 0) {
            paidPlan = null;
        }
        String paidPlanLabel;
        if (paidPlan != null) {
            paidPlanLabel = LocalizedStrings.instance.getString("Оплаченный тариф «{0}»", paidPlan);
            // Falls back to the plain label if the lookup with an argument yields null.
            if (paidPlanLabel == null) paidPlanLabel = LocalizedStrings.instance.getString("Оплаченный тариф");
        } else {
            paidPlanLabel = LocalizedStrings.instance.getString("Оплаченный тариф");
        }

        // Computed before the branches and shared by the day and hour cases, while the
        // ACCESS_EXPIRED branch supplies its own body instead.
        String trialHint = LocalizedStrings.instance.getString(
                "Затем начнётся бесплатный тариф «{0}».",
                trialPlanName
        );

        // Days are tried before hours. For example, ACCESS_EXPIRY_1D finds 1 here and passes "1"
        // as the second argument, while ACCESS_EXPIRY_1H misses and goes on to the hour lookup.
        Integer days = (Integer) ((Map) expiryDays).get(eventType);
        if (days != null) {
            return new Pair(
                    LocalizedStrings.instance.getString("{0} закончится через {1} дн.", paidPlanLabel, String.valueOf(days.intValue())),
                    trialHint
            );
        }

        Integer hours = (Integer) ((Map) expiryHours).get(eventType);
        if (hours != null) {
            return new Pair(
                    LocalizedStrings.instance.getString("{0} закончится примерно через {1} ч.", paidPlanLabel, String.valueOf(hours.intValue())),
                    trialHint
            );
        }

        // Transition events match neither table nor this check, so they end in messageFor and the
        // plan names are dropped.
        if (eventType.equals("ACCESS_EXPIRED")) {
            return new Pair(
                    LocalizedStrings.instance.getString("{0} закончился", paidPlanLabel),
                    LocalizedStrings.instance.getString("Теперь действует бесплатный тариф «{0}». Выберите платный, чтобы вернуть больше возможностей.", trialPlanName)
            );
        }

        return messageFor(eventType);
    }
}

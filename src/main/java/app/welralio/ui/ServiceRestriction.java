/*
 * Describes an account restriction by status, reason code and optional customer note, and turns it
 * into a localized message for the user. buildMessage picks the reason from a non-blank trimmed
 * note, or else the text mapped from the reason code, or else a generic support-decision text. It
 * then places the reason into one of two templates. Status "effective" selects the one saying the
 * account is disabled and VPN and payment are unavailable; any other status selects the one
 * announcing that the account will be disabled.
 */
package app.welralio.ui;

import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class ServiceRestriction {
    public final String customerNote;
    public final String reasonCode;
    public final String status;

    public ServiceRestriction(String status, String reasonCode, String customerNote) {
        this.status = status;
        this.reasonCode = reasonCode;
        this.customerNote = customerNote;
    }

    public final String buildMessage() {
        // The map is rebuilt on every call. Unknown or null reason codes find no entry and keep
        // the generic support-decision text.
        Map reasons = MapsKt.mapOf(new Pair[]{new Pair("non_payment", "Оплата не поступила"), new Pair("customer_request", "По вашей просьбе"), new Pair("fraud_or_abuse", "Нарушение правил использования"), new Pair("terms_violation", "Нарушение условий обслуживания"), new Pair("duplicate_account", "Повторный аккаунт"), new Pair("service_withdrawn", "Обслуживание недоступно"), new Pair("other", "По решению поддержки")});
        String note = this.customerNote;
        String fallback = "По решению поддержки";
        // The note is trimmed, so surrounding whitespace never reaches the message.
        String reason = note != null ? StringsKt.trim(note).toString() : null;
        // A blank note falls back to the reason code's text
        if (reason != null && reason.length() <= 0) {
            reason = null;
        }
        // Example: a null note with reasonCode "non_payment" gives the payment-not-received text,
        // and reasonCode "xyz" gives the generic text. A non-blank note is used as written and is
        // not passed through LocalizedStrings.
        if (reason == null) {
            String mapped = (String) reasons.get(this.reasonCode);
            if (mapped != null) {
                fallback = mapped;
            }
            reason = LocalizedStrings.getString(fallback);
        }
        // status must be non-null because it is dereferenced here and in hashCode. The reason
        // fills the {0} placeholder of the chosen template.
        return LocalizedStrings.getString(this.status.equals("effective") ? "Аккаунт отключён. Причина: {0}. VPN и оплата недоступны. Чтобы восстановить доступ, напишите в поддержку." : "Аккаунт будет отключён. Причина: {0}. Оплата уже недоступна. Чтобы сохранить доступ, напишите в поддержку.", reason);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceRestriction)) {
            return false;
        }
        ServiceRestriction serviceRestriction = (ServiceRestriction) obj;
        return Intrinsics.areEqual(this.status, serviceRestriction.status) && Intrinsics.areEqual(this.reasonCode, serviceRestriction.reasonCode) && Intrinsics.areEqual(this.customerNote, serviceRestriction.customerNote);
    }

    @Override
    public final int hashCode() {
        int hash = F2.a_2.d(this.status.hashCode() * 31, 31, this.reasonCode);
        String note = this.customerNote;
        return hash + (note == null ? 0 : note.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ServiceRestriction(status=");
        sb.append(this.status);
        sb.append(", reasonCode=");
        sb.append(this.reasonCode);
        sb.append(", customerNote=");
        return F2.a_2.l(sb, this.customerNote, ")");
    }
}

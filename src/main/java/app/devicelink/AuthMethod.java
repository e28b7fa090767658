package app.devicelink;

import java.util.List;

/** A re-authentication method as the server names it in reauth_methods. */
public enum AuthMethod {
    PASSWORD("password"),
    GOOGLE("google"),
    TELEGRAM("telegram");

    public static final Companion Companion = new Companion();
    public static final List<AuthMethod> entries = List.of(values());

    public final String value;

    AuthMethod(String value) {
        this.value = value;
    }

    public static final class Companion {
    }
}

/*
 * Profile kinds carried by the route manifest and the allowed-application plan: named services
 * plus ALL_TRAFFIC and CUSTOM.
 */
package app.vpn;

public enum AppProfile {

    TELEGRAM,
    YOUTUBE,
    WHATSAPP,
    INSTAGRAM,
    FACEBOOK,
    LINKEDIN,
    SLACK,
    DISCORD,
    CHATGPT,
    CLAUDE,
    GEMINI,
    GROK,
    X,
    REDDIT,
    NETFLIX,
    STEAM,
    ALL_TRAFFIC,
    CUSTOM;

    private AppProfile() {}
}

/*
 * Carries a text value as an action result; onResult forwards that text in an AttemptRecord.
 */
package app.devicelink;

public final class TextResult implements ActivityActionTask {
    public final String text;

    public TextResult(String str) {
        this.text = str;
    }
}

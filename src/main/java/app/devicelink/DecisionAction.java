/*
 * Lists the two decisions a user can make, each carrying its lower-case string in value.
 */
package app.devicelink;

public enum DecisionAction {
    APPROVE("approve"),
    DENY("deny");

    public final String value;

    DecisionAction(String value) {
        this.value = value;
    }
}

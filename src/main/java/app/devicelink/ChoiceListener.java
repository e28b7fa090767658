package app.devicelink;

/** Idle state: no device-link session is open. */
public final class ChoiceListener implements State {
    public static final ChoiceListener INSTANCE = new ChoiceListener();

    private ChoiceListener() {
    }

    @Override
    public String toString() {
        return "Idle";
    }
}

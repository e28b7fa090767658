package app.welralio.ui;

public final class AngleRange {
    public final double velocity;
    public final double sweep;
    public final double end;

    public AngleRange(double start, double target, double velocity, double sweep) {
        this.velocity = velocity;
        this.sweep = sweep;
        // Rejects zero, negative, NaN and infinite sweep.
        if (!(sweep > 0.0d) || !(Math.abs(sweep) <= Double.MAX_VALUE)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A zero velocity counts as the positive direction.
        double direction = velocity < 0.0d ? -1.0d : 1.0d;
        double fullTurn = 360;
        // Double % keeps the dividend's sign, so adding a turn and taking % again lands in [0,
        // 360). For example, start 350, target 10 and velocity -90 give 340.
        double distance = ((((target - start) * direction) % fullTurn) + fullTurn) % fullTurn;
        // Distance to the target in the direction of velocity, extended by whole turns
        // until it covers at least |velocity| * sweep / 3.
        this.end = (Math.max(0.0d, Math.ceil((Math.abs(velocity) * sweep / 3 - distance) / fullTurn)) * fullTurn + distance) * direction;
    }
}

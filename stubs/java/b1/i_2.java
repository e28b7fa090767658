// Stand-in for R8's name of play-services-auth's SignInHubActivity loader callbacks (not on the
// class path: no registry serves play-services-auth): the holder of the activity (f) whose result
// the loader observer in app/devicelink/ResultCallback hands back.
package b1;

public final class i_2 {
    /** The SignInHubActivity. */
    public Object f;

    public i_2(Object activity) {
        this.f = activity;
    }
}

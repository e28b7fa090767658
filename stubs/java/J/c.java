// Stand-in for R8's name of a credentials-play-services-auth controller (not on the class path):
// the executor its callbacks run on.
package J;

import java.util.concurrent.Executor;

public interface c {

    Executor d();
}

package app.api;

/**
 * A lambda of androidx.activity's ComponentActivity that R8 merged into TaskRunner (kind 13): the
 * back-press fallback, which calls the Activity's own onBackPressed through a synthetic accessor
 * that the library keeps from other code, so this file stays out of the build.
 */
final class TaskRunnerLibraryParts {
    public Object target;
    public int kind;

    public void run() {
        switch (this.kind) {
            case 13: {
                androidx.activity.h_2.a((androidx.activity.h_2) this.target);
                return;
            }
        }
    }
}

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
            // firebase-messaging's SharedPreferencesQueue.syncState (kind 14): the class and its
            // fields are private to the library. Moved here with its import app.storage.ReportOptions.
            case 14: {
                ReportOptions reportOptions = (ReportOptions) this.target;
                // Iterates under the queue's monitor. Code that changes the queue must take the
                // same lock, or the iterator can throw ConcurrentModificationException.
                synchronized (((ArrayDeque) reportOptions.pending)) {
                    SharedPreferences.Editor editor = ((SharedPreferences) reportOptions.prefs).edit();
                    String key = (String) reportOptions.key;
                    StringBuilder sb = new StringBuilder();
                    Iterator it = ((ArrayDeque) reportOptions.pending).iterator();
                    while (it.hasNext()) {
                        // Every entry gets a trailing separator: with entries a and b and
                        // separator ",", the stored value is "a,b,". An empty queue stores "".
                        sb.append((String) it.next());
                        sb.append((String) reportOptions.separator);
                    }
                    // apply() writes to disk asynchronously and reports no failure.
                    editor.putString(key, sb.toString()).apply();
                }
                return;
            }
        }
    }
}

package app.soldafen;

/**
 * Phase of the path-quality check a SoldaFenSnapshot shows: IDLE before any run, the steps
 * QualityRun reports through onPhase ("setup", "baseline", "download", "upload", "finalizing"),
 * and FINISHED once an outcome is published.
 */
public enum SessionState {
    IDLE,
    SETUP,
    BASELINE,
    DOWNLOAD,
    UPLOAD,
    FINALIZING,
    FINISHED
}

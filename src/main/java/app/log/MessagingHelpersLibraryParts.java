/*
 * Four independent static helpers that share no state. createRequestFromBundle turns a Bundle's
 * request JSON, stored as UTF-8 bytes or as a String, into a CredentialRequest.
 * migrateWorkDatabase renames the work database and its companion files from the database
 * directory into the no-backup directory. getCopyOrDefault reads a preferences value, copying byte
 * arrays and falling back to a default. getWrappedDatabase reuses a cached database wrapper only
 * while it still wraps the given database.
 */
package app.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.work.Logger;

import kotlin.collections.MapsKt;
import prefs.PreferencesKey;
import prefs.PreferencesSnapshot;
import sqlite.DatabaseRefHolder;
import workimpl.MigrationConstants;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import credentialrequest.CredentialRequest;
import requesterror.InvalidRequestException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Pieces of libraries that R8 merged into MessagingHelpers; nothing in the app calls them, and
 * each needs members its library keeps private, so this file stays out of the build:
 * - createRequestFromBundle (androidx.credentials) builds the library's merged (String, Bundle)
 *   credential classes, whose constructors the library keeps private;
 * - migrateWorkDatabase (androidx.work's WorkDatabasePathHelper) reads its private TAG and
 *   DATABASE_EXTRA_FILES;
 * - getCopyOrDefault (androidx.datastore's MutablePreferences.get) reads the internal
 *   preferencesMap (and androidx.datastore is not on the class path);
 * - getWrappedDatabase (androidx.sqlite's FrameworkSQLiteOpenHelper) uses the private DBRefHolder.
 */
final class MessagingHelpersLibraryParts {

    /**
     * Either stored form of the JSON is accepted: a byte[] is decoded as UTF-8, and anything else
     * is cast to String. Every failure inside the try, including a missing key or a value of
     * another type, comes out as InvalidRequestException.
     */
    public static CredentialRequest createRequestFromBundle(Bundle bundle) throws InvalidRequestException {
        Intrinsics.checkNotNullParameter(bundle, "data");
        try {
            Object obj = bundle.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON");
            // A missing key makes this throw, and the catch below turns that into
            // InvalidRequestException.
            Intrinsics.checkNotNull(obj);
            if (obj instanceof byte[]) {
                return new CredentialRequest(new String((byte[]) obj, Charsets.UTF_8), bundle, 0);
            }
            return new CredentialRequest((String) obj, bundle, 0);
        } catch (Exception e) {
            throw new InvalidRequestException();
        }
    }

    public static final void migrateWorkDatabase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File databasePath = context.getDatabasePath("androidx.work.workdb");
        Intrinsics.checkNotNullExpressionValue(databasePath, "context.getDatabasePath(WORK_DATABASE_NAME)");
        // Without an old database, nothing is moved and nothing is logged.
        if (!databasePath.exists()) {
            return;
        }
        Logger logger = Logger.get();
        String tag = MigrationConstants.TAG;
        logger.debug(tag, "Migrating WorkDatabase to the no-backup directory");
        File oldDatabasePath = context.getDatabasePath("androidx.work.workdb");
        Intrinsics.checkNotNullExpressionValue(oldDatabasePath, "context.getDatabasePath(WORK_DATABASE_NAME)");
        File noBackupFilesDir = context.getNoBackupFilesDir();
        Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
        File file = new File(noBackupFilesDir, "androidx.work.workdb");
        String[] suffixes = MigrationConstants.DATABASE_EXTRA_FILES;
        // The map is sized for the suffix count, but its initial capacity is never below 16.
        int capacity = MapsKt.mapCapacity(suffixes.length);
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (String suffix : suffixes) {
            linkedHashMap.put(new File(oldDatabasePath.getPath() + suffix), new File(file.getPath() + suffix));
        }
        Map migrations;
        // Insertion order is kept, so the companion files are renamed before the main database.
        // With no suffixes, only the database itself is moved.
        if (linkedHashMap.isEmpty()) {
            migrations = Collections.singletonMap(oldDatabasePath, file);
            Intrinsics.checkNotNullExpressionValue(migrations, "singletonMap(...)");
        } else {
            LinkedHashMap withDatabase = new LinkedHashMap(linkedHashMap);
            migrations = withDatabase;
            withDatabase.put(oldDatabasePath, file);
        }
        for (Map.Entry entry : (Set<Map.Entry>) migrations.entrySet()) {
            File source = (File) entry.getKey();
            File target = (File) entry.getValue();
            // A missing source is skipped. An existing target is logged as overwritten before the
            // rename, and a failed rename is only logged, not thrown.
            if (source.exists()) {
                if (target.exists()) {
                    Logger.get().warning(tag, "Over-writing contents of " + target);
                }
                String message = source.renameTo(target) ? "Migrated " + source + "" + target
                        : "Renaming " + source + "" + target + " failed";
                Logger.get().debug(MigrationConstants.TAG, message);
            }
        }
    }

    /**
     * A byte[] is handed out as a copy, so changing the result leaves the stored array intact. A
     * key that is absent, or that maps to null, yields the given default instead.
     */
    public static final Object getCopyOrDefault(PreferencesSnapshot preferencesSnapshot, PreferencesKey preferencesKey, Serializable serializable) {
        Intrinsics.checkNotNullParameter(preferencesSnapshot, "<this>");
        Intrinsics.checkNotNullParameter(preferencesKey, "key");
        Object obj = preferencesSnapshot.preferencesMap.get(preferencesKey);
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, size)");
            obj = copyOf;
        }
        return obj == null ? serializable : obj;
    }

    /**
     * The cached wrapper is returned only if isDelegate confirms that it wraps this same
     * SQLiteDatabase. Otherwise a new wrapper replaces it in the holder, so the holder ends up
     * with the wrapper of the last database passed in.
     */
    public static FrameworkSQLiteDatabase getWrappedDatabase(DatabaseRefHolder refHolder, SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(refHolder, "refHolder");
        FrameworkSQLiteDatabase wrapper = refHolder.wrapper;
        if (wrapper != null && wrapper.isDelegate(database)) {
            return wrapper;
        }
        return refHolder.wrapper = new FrameworkSQLiteDatabase(database);
    }
}

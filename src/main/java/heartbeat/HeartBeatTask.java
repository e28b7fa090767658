/*
 * Both task types lock the controller first, so for one controller a header build and a recording
 * never run at the same time. Each type also locks the storage object around its store update. The
 * header branch takes a snapshot of all entries, empties the store, and encodes the snapshot. The
 * recording branch stores the formatted current date under a key built from the user agent and
 * returns null.
 */
package heartbeat;

import app.access.SettingsAction;

import actions.ClearAction;

import android.util.Base64OutputStream;

import factories.ListFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.UserAgentSource;

import prefs.PreferenceKey;

/**
 * Builds the compressed heart beat header (type 0) or stores a heart beat for the current time (other types).
 */
public final class HeartBeatTask implements Callable {
    public final int taskType;
    public final HeartBeatController controller;

    public HeartBeatTask(HeartBeatController heartBeatController, int taskType) {
        this.taskType = taskType;
        this.controller = heartBeatController;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.taskType) {
            case 0:
                synchronized (this.controller) {
                    HeartBeatStorage heartBeatStorage = (HeartBeatStorage) this.controller.storage.get();
                    // Entries are read before the clear, so the header holds everything stored up
                    // to this point even though the store is then emptied.
                    ArrayList results = heartBeatStorage.getAllHeartBeats();
                    synchronized (heartBeatStorage) {
                        heartBeatStorage.dataStore.update(new ClearAction(heartBeatStorage));
                    }
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < results.size(); i++) {
                        HeartBeatResult result = (HeartBeatResult) results.get(i);
                        JSONObject entry = new JSONObject();
                        entry.put("agent", result.userAgent);
                        entry.put("dates", new JSONArray(result.usedDates));
                        array.put(entry);
                    }
                    JSONObject object = new JSONObject();
                    object.put("heartbeats", array);
                    // An empty store still yields an object with an empty heartbeats array, so the
                    // encoded result is never an empty string.
                    object.put("version", "2");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Base64 flags 11 = NO_PADDING | NO_WRAP | URL_SAFE
                    try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11);
                            OutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                        // The JSON bytes are gzip-compressed first and the compressed bytes are
                        // then Base64-encoded into the buffer.
                        gzipStream.write(object.toString().getBytes("UTF-8"));
                    }
                    // The buffer is read only after the try block has closed gzip, which writes
                    // its trailer, and then Base64, which flushes its last characters; reading
                    // earlier would give a truncated value.
                    return stream.toString("UTF-8");
                }
            default:
                synchronized (this.controller) {
                    HeartBeatStorage heartBeatStorage = (HeartBeatStorage) this.controller.storage.get();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The user agent is fetched under the controller lock but outside the storage
                    // lock, which covers only date formatting, key creation and the update.
                    String userAgent = ((UserAgentSource) this.controller.userAgentProvider.get()).getUserAgent();
                    synchronized (heartBeatStorage) {
                        String date = HeartBeatStorage.formatDate(currentTimeMillis);
                        PreferenceKey key = ListFactory.createKey(userAgent);
                        heartBeatStorage.dataStore.update(new SettingsAction(heartBeatStorage, date, userAgent, key));
                    }
                }
                return null;
        }
    }
}

/*
 * Appends breadcrumb lines to a per-session log and reads the most recent ones back as JSON for
 * events. writeToLog writes to whichever session was last set, and readLog reads the session given
 * at construction or last set. The report store makes a new instance for each event it reads
 * breadcrumbs for.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The breadcrumbs of a crash session: one line per recorded session event in the session's folder;
 * a report carries the last 64.
 */
class SessionRecorder {
    private static final String FILE_NAME = "breadcrumbs.log";
    private final FileStore fileStore;
    /**
     * Volatile so a session switch on one thread is seen by writers on others; writeToLog reads it
     * once, so one call always writes to one session.
     */
    private volatile String sessionId;

    SessionRecorder(FileStore fileStore, String sessionId) {
        this.fileStore = fileStore;
        this.sessionId = sessionId;
    }

    public void setCurrentSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public void writeToLog(long timestamp, String event) {
        String current = sessionId;
        // Before a session is set, and for null events, nothing is recorded.
        if (current == null || event == null) {
            return;
        }
        try {
            // Each entry is the timestamp, a space and the event on one line; newlines inside the
            // event become spaces so an entry never spans lines.
            Files.write(fileStore.getSessionFile(current, FILE_NAME).toPath(),
                    (timestamp + " " + event.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Logger.getLogger().e("Could not record session event", e);
        }
    }

    JSONArray readLog() throws JSONException {
        JSONArray breadcrumbs = new JSONArray();
        File file = fileStore.getSessionFile(sessionId, FILE_NAME);
        try {
            // A session with no log yields an empty array.
            List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
            // Only the last 64 lines are used: with 100 lines the range is 36 to 100, with 10 it
            // is 0 to 10.
            for (String line : lines.subList(Math.max(0, lines.size() - 64), lines.size())) {
                // The time is the text before the first space and the event is the rest, e.g.
                // "1234 app opened" gives time 1234 and event "app opened".
                int space = line.indexOf(' ');
                breadcrumbs.put(new JSONObject().put("time", Long.parseLong(line.substring(0, space)))
                        .put("event", line.substring(space + 1)));
            }
        } catch (IOException e) {
            Logger.getLogger().e("Could not read session events", e);
        }
        return breadcrumbs;
    }
}

/*
 * Stores each session's events as separate JSON files and merges them into one report file per
 * session. writeEvent adds a numbered "event" file to the session directory and says whether the
 * controller's threshold is reached. writeAppExecution writes the session's "app_execution"
 * metadata once. synthesizeReport combines the events with that metadata into {"events": [...],
 * "execution": {...}} in the session's report file. loadReports parses those report files back
 * into ReportWithSession objects. The owning SessionController supplies the SDK description, the
 * threshold and a hook that receives each execution payload, and every file is read and written as
 * UTF-8.
 */
package com.aliyun.emas.apm.session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.DataCollectionConfig;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.SessionStore;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.DeviceInfo;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.util.AppUtils;
import com.aliyun.emas.apm.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStore {
    /**
     * Sorts by file name in descending order, because it compares right against left: "b" comes
     * before "a".
     */
    private static final Comparator<File> FILE_NAME_COMPARATOR = ReportStore::compareByName;
    /**
     * Matches only names starting with "event", which leaves out the "app_execution" file of the
     * same directory.
     */
    private static final FilenameFilter EVENT_FILTER =
            ReportStore::acceptEventName;

    /**
     * One counter serves every session and starts again at 0 whenever a new ReportStore is built;
     * its value becomes the zero-padded event file name.
     */
    private final AtomicInteger eventCounter = new AtomicInteger();
    private final Context context;
    private final ApmOptions options;
    private final SessionStore sessionStore;
    private final ApmSession session;
    private final StartupTime startupTime;
    private final Logger logger;
    private final SessionController controller;

    public ReportStore(Context context,
                       ApmOptions options,
                       SessionStore sessionStore,
                       ApmSession session,
                       StartupTime startupTime,
                       Logger logger,
                       SessionController controller) {
        this.context = context;
        this.options = options;
        this.sessionStore = sessionStore;
        this.session = session;
        this.startupTime = startupTime;
        this.logger = logger;
        this.controller = controller;
    }

    private static boolean acceptEventName(File dir, String name) {
        return name.startsWith("event");
    }

    /**
     * A null session id or payload is logged and nothing is written, returning false. Otherwise
     * the payload goes into a new event file. The return value is true once the session holds at
     * least the controller's threshold of event files: with the default 8, the eighth write
     * returns true. A write failure is logged and returns false.
     */
    public boolean writeEvent(String eventId, String sessionId, JSONObject payload) {
        if (sessionId == null) {
            logger.e("Tried to write " + eventId + " event while no session was open");
            return false;
        }
        if (payload == null) {
            logger.e("Tried to write null " + eventId + " event");
            return false;
        }
        // The counter is taken before the write, so a failed write leaves a gap in the numbering;
        // the first name is "event0000000000".
        String fileName = eventFileName(eventCounter.getAndIncrement());
        try {
            File target = sessionStore.getSessionFile(sessionId, fileName);
            writeFile(target, payload.toString());
            return hasEnoughEvents(sessionId);
        } catch (IOException error) {
            logger.w("Could not persist " + eventId + " event for session " + sessionId, error);
            return false;
        }
    }

    // The app execution is written only once per session.
    public void writeAppExecution(String eventId, String sessionId, String userId, String userNick, double sampleRate) {
        if (sessionId == null) {
            return;
        }
        // An execution file that exists but is empty does not count as written and is built again.
        File executionFile = sessionStore.getSessionFile(sessionId, "app_execution");
        if (executionFile.exists() && executionFile.length() > 0) {
            return;
        }
        String channel = options.getChannel();
        AppUtils appUtils = AppUtils.INSTANCE;
        AppInfo app =
                new AppInfo(context.getPackageName(), appUtils.getVersionName(context), appUtils.getVersionCode(context), channel);
        String launchSession = session.getSessionId();
        long launchTime = startupTime.getEpochMillis();
        JSONObject payload = new JSONObject();
        // If serialization fails, persistAppExecution is not called, but the payload built so far
        // is still written below.
        try {
            payload.put("sdk", controller.getSdk().toJson());
            payload.put("app", app.toJson());
            payload.put("launchSession", launchSession);
            payload.put("launchTime", launchTime);
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            // Model, OS version and screen resolution become empty strings when
            // DataCollectionConfig turns their collection off.
            DeviceInfo deviceInfo = new DeviceInfo(
                    Build.BRAND,
                    DataCollectionConfig.getInstance().isCollectDeviceModel() ? Build.MODEL : "",
                    DataCollectionConfig.getInstance().isCollectOsVersion() ? Build.VERSION.RELEASE : "",
                    deviceUtils.getLanguage(),
                    DataCollectionConfig.getInstance().isCollectScreenResolution() ? deviceUtils.getResolution(context) : "",
                    deviceUtils.getDeviceArchitecture(),
                    deviceUtils.getDeviceCores(),
                    deviceUtils.calculateTotalRamInBytes(context),
                    deviceUtils.getDiskSpace(),
                    deviceUtils.isEmulator(context),
                    deviceUtils.getDeviceState(context),
                    "",
                    "",
                    deviceUtils.isRooted(context)
            );
            payload.put("device", deviceInfo.toJson());
            // Empty object when both user id and nick are empty, as buildUserJson returns.
            payload.put("user", buildUserJson(userId, userNick));
            payload.put("sampleRate", sampleRate);
            // Called only after every field has been added without error.
            controller.persistAppExecution(payload);
        } catch (JSONException error) {
            logger.w("Could not serialize " + eventId + " app execution for session " + sessionId, error);
        }
        try {
            writeFile(executionFile, payload.toString());
        } catch (IOException error) {
            logger.w("Could not persist " + eventId + " app execution for session " + sessionId, error);
        }
    }

    public boolean hasEventsFor(String sessionId) {
        List<File> files = sessionStore.listSessionFiles(sessionId, EVENT_FILTER);
        return !files.isEmpty();
    }

    /**
     * True when the SessionStore lists any report file, whether or not it can be parsed.
     */
    public boolean hasSessions() {
        return !sessionStore.listReportFiles().isEmpty();
    }

    /**
     * Reads report files in descending name order. Each must hold an "events" array and an
     * "execution" object with sdk, app, launchTime, launchSession, device, user and sampleRate. A
     * file that cannot be read or lacks any of these is deleted and left out, so its data is not
     * retried.
     */
    public List<ReportWithSession> loadReports() {
        List<File> files = listSessionFiles();
        List<ReportWithSession> sessions = new ArrayList<>();
        for (File file : files) {
            try {
                JSONObject payload = new JSONObject(readFile(file));
                ReportWithSession session = new ReportWithSession();
                session.events = payload.getJSONArray("events");
                session.reportFile = file;
                JSONObject execution = payload.getJSONObject("execution");
                session.sdk = Sdk.Companion.fromJson(execution.getJSONObject("sdk"));
                session.appInfo = AppInfo.Companion.fromJson(execution.getJSONObject("app"));
                session.start = execution.getLong("launchTime");
                session.launchSession = execution.getString("launchSession");
                session.deviceInfo = DeviceInfo.Companion.fromJson(execution.getJSONObject("device"));
                session.executionJson = execution;
                session.user = execution.getJSONObject("user");
                session.sampleRate = execution.getDouble("sampleRate");
                sessions.add(session);
            } catch (IOException | JSONException error) {
                logger.w("Could not load report file " + file + "; deleting", error);
                file.delete();
            }
        }
        return sessions;
    }

    /**
     * Both empty gives {}. Otherwise both keys are written and an empty side becomes "": id "u1"
     * with a null nick gives {"id":"u1","nick":""}.
     */
    private JSONObject buildUserJson(@Nullable String userId, @Nullable String userNick) throws JSONException {
        JSONObject userJson = new JSONObject();
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(userNick)) {
            return userJson;
        }
        userJson.put("id", TextUtils.isEmpty(userId) ? "" : userId);
        userJson.put("nick", TextUtils.isEmpty(userNick) ? "" : userNick);
        return userJson;
    }

    private List<File> listSessionFiles() {
        List<File> files = sessionStore.listReportFiles();
        Collections.sort(files, FILE_NAME_COMPARATOR);
        return files;
    }

    /**
     * Counts every event file in the session directory, including ones written by an earlier
     * ReportStore instance, using the same prefix rule as EVENT_FILTER.
     */
    private boolean hasEnoughEvents(String sessionId) {
        List<File> eventFiles = sessionStore.listSessionFiles(
                sessionId,
                ReportStore::isEventFile);
        return eventFiles.size() >= controller.getReportThreshold();
    }

    /**
     * Does nothing when the session has no event files. Events that cannot be read or parsed are
     * skipped with a warning, and no report is made if none parse. The app_execution file must
     * exist, be non-empty and be valid JSON, or the method returns without writing. The report
     * overwrites any existing report file for the session, and the event files are not removed
     * here.
     */
    public void synthesizeReport(String sessionId) {
        List<File> eventFiles = sessionStore.listSessionFiles(sessionId, EVENT_FILTER);
        if (eventFiles.isEmpty()) {
            return;
        }
        logger.d("Synthesizing report for session " + sessionId);
        // File ordering compares path names, and the ten-digit zero padding makes that match write
        // order: "event0000000002" sorts before "event0000000010".
        Collections.sort(eventFiles);
        JSONArray eventsArray = new JSONArray();
        for (File eventFile : eventFiles) {
            try {
                String content = readFile(eventFile);
                eventsArray.put(new JSONObject(content));
            } catch (IOException | JSONException error) {
                logger.w("Could not add event to report for " + eventFile, error);
            }
        }
        if (eventsArray.length() <= 0) {
            return;
        }
        JSONObject executionData;
        JSONObject report = new JSONObject();
        File outputFile = sessionStore.getReportFile(sessionId);
        try {
            File executionFile = sessionStore.getSessionFile(sessionId, "app_execution");
            if (!executionFile.exists()) {
                logger.w("Missing app execution for session " + sessionId + ", skip report.");
                return;
            }
            // Any read failure here is caught by the outer handler and logged against the report
            // file.
            String executionRaw = readFile(executionFile);
            if (TextUtils.isEmpty(executionRaw)) {
                logger.w("Empty app execution for session " + sessionId + ", skip report.");
                return;
            }
            try {
                executionData = new JSONObject(executionRaw);
            } catch (JSONException executionError) {
                logger.w("Invalid app execution for session " + sessionId + ", skip report.", executionError);
                return;
            }
            report.put("events", eventsArray);
            report.put("execution", executionData);
            if (report.length() <= 0) {
                logger.d("Empty report for session " + sessionId + ", skip report.");
                return;
            }
            writeFile(outputFile, report.toString());
        } catch (IOException | JSONException error) {
            logger.w("Could not synthesize report file for " + outputFile, error);
        }
    }

    private static int compareByName(File left, File right) {
        return right.getName().compareTo(left.getName());
    }

    private static boolean isEventFile(File dir, String name) {
        return name.startsWith("event");
    }

    /**
     * Pads the index to ten digits, so 42 becomes "event0000000042"; every non-negative int fits.
     */
    private static String eventFileName(int idx) {
        return "event".concat(String.format(Locale.US, "%010d", idx));
    }

    /**
     * Reads the whole file in 8 KB chunks and decodes it as UTF-8, so an empty file yields "". The
     * loop ends when read returns -1 at end of file.
     */
    private static String readFile(File file) throws IOException {
        int read;
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            while ((read = fis.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
        }
        return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Replaces any existing content. The writer is closed by try-with-resources even when writing
     * fails.
     */
    private static void writeFile(File file, String content) throws IOException {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
            writer.flush();
        }
    }
}

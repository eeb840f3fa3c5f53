/*
 * Splits a report file's name at its last dot, the part before being the session id and the part
 * after the event id, and reads a file as UTF-8 text.
 */
package files;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Report files are named sessionId.eventId.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * E.g. "abc.crash" gives session "abc" and event "crash"; a name without a dot gives the whole
     * name as the session and "" as the event.
     */
    public static String getSessionId(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }

    public static String getEventId(File file) {
        return FilesKt.getExtension(file);
    }

    public static String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }
}

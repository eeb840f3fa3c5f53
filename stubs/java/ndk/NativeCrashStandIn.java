package ndk;

import com.aliyun.emas.apm.crash.ndk.NativeCrashAnalysis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native signal handler library ("apmcrash"), which no registry serves: on a
 * "signal" it writes what a native crash leaves in the current native session folder (minidump,
 * tombstone, metadata, meminfo, status, logcat, maps, fds, java stack) and calls onNativeCaught,
 * as the library does.
 */
public final class NativeCrashStandIn {
    private NativeCrashStandIn() {
    }

    public static void crash(NativeCrashAnalysis analysis, String signal) throws IOException {
        File dir = analysis.getSessionDir();
        StringBuilder javaStack = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            javaStack.append("    at ").append(element).append('\n');
        }
        write(dir, "minidump.dmp", "MDMP signal " + signal);
        write(dir, "tombstone.txt", "signal " + signal + ", pid " + ProcessHandle.current().pid() + "\n" + javaStack);
        write(dir, "metadata.json", "{\"signal\":\"" + signal + "\",\"time\":" + System.currentTimeMillis() + "}");
        write(dir, "meminfo.txt", read("/proc/meminfo"));
        write(dir, "status.txt", read("/proc/self/status"));
        write(dir, "logcat.txt", "");
        write(dir, "maps.txt", read("/proc/self/maps"));
        String[] fds = new File("/proc/self/fd").list();
        write(dir, "fds.txt", fds == null ? "" : String.join("\n", fds));
        write(dir, "javastack.txt", javaStack.toString());
        analysis.onNativeCaught();
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static void write(File dir, String name, String content) throws IOException {
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}

package device;

import android.os.Debug;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

/**
 * Stand-in for the device's heap dump (Debug.dumpHprofData) under Robolectric: a small separate
 * JVM that holds a 2 MB array in a static field writes its own heap with HotSpotDiagnosticMXBean,
 * so the analysis reads a real dump with a large object in it. Like a device's heap, it holds
 * android.os.Build and Build.VERSION, which the analysis reads the device's build from.
 */
@Implements(Debug.class)
public class HeapDumpStandIn extends ShadowDebug {
    static byte[] retained;
    static DeviceClasses deviceClasses;

    @Implementation
    protected static void dumpHprofData(String fileName) throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx64m",
                "-cp", System.getProperty("java.class.path"), HeapDumpStandIn.class.getName(), fileName)
                .inheritIO().start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("heap dump exited with " + process.exitValue());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        retained = new byte[2 * 1024 * 1024];
        deviceClasses = new DeviceClasses();
        deviceClasses.define("android.os.Build", "MANUFACTURER", "robolectric", "ID", "stand-in");
        deviceClasses.define("android.os.Build$VERSION", "SDK_INT", 35);
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
    }

    static final class DeviceClasses extends ClassLoader {
        /**
         * Defines and initialises a class with the given constant static fields (name, value, ...).
         */
        void define(String name, Object... fields) throws ClassNotFoundException {
            ClassWriter writer = new ClassWriter(0);
            writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name.replace('.', '/'), null, "java/lang/Object", null);
            for (int i = 0; i < fields.length; i += 2) {
                writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, (String) fields[i],
                        fields[i + 1] instanceof String ? "Ljava/lang/String;" : "I", null, fields[i + 1]).visitEnd();
            }
            writer.visitEnd();
            byte[] bytes = writer.toByteArray();
            Class.forName(defineClass(name, bytes, 0, bytes.length).getName(), true, this);
        }
    }
}

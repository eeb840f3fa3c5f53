/*
 * Runs leak analysis on heap dumps in a background job and turns the findings into JSON report
 * files. A caller queues work with Companion.start. onHandleWork then picks either the given
 * session or every other stored session directory, and analyzeSession looks for an hprof file in
 * each one. analyzeHeap indexes the dump with shark and sorts the application and library leaks it
 * finds into a leak payload and a large-object payload. writeLeakReport saves each non-empty
 * payload to the report directory together with the session's sidecar JSON files, and the sending
 * service is started when reports are waiting.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.analysis;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.MemFileStore;
import com.aliyun.emas.apm.mem.monitor.JavaLeak;
import com.aliyun.emas.apm.mem.monitor.LargeObjectInspector;
import com.aliyun.emas.apm.mem.monitor.MemEventRule;
import com.aliyun.emas.apm.mem.monitor.MemMonitor;
import com.aliyun.emas.apm.mem.monitor.Payload;
import com.aliyun.emas.apm.mem.monitor.ReferencePath;
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService;
import com.aliyun.emas.apm.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shark.AndroidObjectInspectors;
import shark.AndroidReferenceMatchers;
import shark.ApplicationLeak;
import shark.CloseableHeapGraph;
import shark.FileSourceProvider;
import shark.FilteringLeakingObjectFinder;
import shark.HeapAnalysis;
import shark.HeapAnalysisFailure;
import shark.HeapAnalysisSuccess;
import shark.HeapAnalyzer;
import shark.HprofHeapGraph;
import shark.HprofRecordTag;
import shark.LeakTrace;
import shark.LeakTraceObject;
import shark.LeakTraceReference;
import shark.LibraryLeak;
import shark.MetadataExtractor;
import shark.ObjectInspectors;
import shark.OnAnalysisProgressListener;
import shark.internal.AndroidNativeSizeMapper;

/**
 * JobIntentService hands queued work to one background worker, one item at a time, so a long
 * analysis delays every item queued after it.
 */
public final class HeapAnalysisService extends JobIntentService {

  /**
   * Built through the marker constructor, which only forwards to the private one.
   */
  public static final Companion launcher = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    /**
     * Packs the session id, the old-dump flag and, when a rule is given, its large-object
     * threshold into an intent and queues it. Without a rule the threshold extra is absent, and
     * onHandleWork then reads it as -1.
     */
    public final void start(Context context, MemEventRule rule, String sessionId, boolean analyzeOldHprof) {
      Intent workIntent = new Intent(context, HeapAnalysisService.class);
      workIntent.putExtra("extra_sessionId", sessionId);
      workIntent.putExtra("extra_analysis_old_hprof", analyzeOldHprof);
      if (null != rule) {
        workIntent.putExtra("extra_large_object_threshold", rule.getJavaLargeObjectThresholdBytes());
      }
      // JobIntentService requires every enqueueWork call for the same service class to use the
      // same job id, so this constant must stay the same across calls.
      JobIntentService.enqueueWork(context, HeapAnalysisService.class, 6091126, workIntent);
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Override
  public void onHandleWork(Intent intent) {
    String sessionId = intent.getStringExtra("extra_sessionId");
    boolean analyzeOldHprof = intent.getBooleanExtra("extra_analysis_old_hprof", false);
    // This is -1 when the rule was null at enqueue time, and the value is passed unchanged to
    // LargeObjectInspector.
    int threshold = intent.getIntExtra("extra_large_object_threshold", -1);
    MemFileStore fileStore = new MemFileStore(getApplicationContext());
    // With the flag set, the current session is skipped and every other session directory is
    // analyzed instead. A null sessionId equals no name, so then all directories are analyzed.
    // Example: directories a, b and c with sessionId b analyze a and c, in the order listFiles
    // returns them.
    if (analyzeOldHprof) {
      // listFiles returns null when the leak directory is missing or cannot be read; then nothing
      // is analyzed.
      File[] sessions = fileStore.getJavaLeakDir().listFiles();
      ArrayList<File> otherSessions;
      if (sessions != null) {
        ArrayList<File> sessionDirs = new ArrayList<>();
        for (File session : sessions) {
          // Plain files lying beside the session directories are ignored.
          if (session.isDirectory()) {
            sessionDirs.add(session);
          }
        }
        // Every stored session except the current one
        otherSessions = new ArrayList<>();
        for (File session : sessionDirs) {
          if (!FilesKt.getNameWithoutExtension(session).equals(sessionId)) {
            otherSessions.add(session);
          }
        }
      } else {
        otherSessions = null;
      }
      if (otherSessions != null) {
        for (File exist : otherSessions) {
          this.analyzeSession(FilesKt.getNameWithoutExtension(exist), fileStore, threshold);
        }
      }
    } else if (null != sessionId) {
      this.analyzeSession(sessionId, fileStore, threshold);
    }
  }

  /**
   * Analyzes one session directory. Any throwable from analyzeHeap is logged and the whole
   * directory is handed to FileUtils.delete, so a failing dump is removed rather than left for the
   * next old-dump pass.
   */
  private final void analyzeSession(String sessionId, MemFileStore fileStore, int largeObjectThresholdBytes) {
    Logger logger = MemMonitor.get().getLogger();
    if (null != logger) {
      logger.d("analyzeSessionHeap for session=" + sessionId);
    }
    File exist = fileStore.getJavaLeakSessionDir(sessionId);
    // The search covers the whole directory tree, so an hprof file in a subdirectory also counts;
    // the first match in walk order wins.
    File file = this.findFileByExtension(exist, "hprof");
    if (null != file) {
      try {
        this.analyzeHeap(sessionId, file, fileStore, largeObjectThresholdBytes);
      } catch (Throwable e) {
        Logger failureLogger = MemMonitor.get().getLogger();
        if (null != failureLogger) {
          failureLogger.w("failed to analyze for session=" + sessionId, e);
        }

        FileUtils.INSTANCE.delete(exist);
      }
    } else {
      // A session without a dump cannot be analyzed, so it is logged and its directory deleted.
      new GiveUpAnalysis(sessionId, exist).invoke();
    }
  }

  /**
   * Opens the dump as a heap graph, which shark indexes in two passes over the file, and runs the
   * leak analysis on it. Checked exceptions leave through sneakyThrow unchanged.
   */
  private final void analyzeHeap(String sessionId, File file, MemFileStore fileStore, int largeObjectThresholdBytes)
      throws IOException, JSONException {
    try {
      // GC root record types that are kept when indexing the dump
      Set<HprofRecordTag> recordTypes = EnumSet.of(
          HprofRecordTag.ROOT_JNI_GLOBAL,
          HprofRecordTag.ROOT_JAVA_FRAME,
          HprofRecordTag.ROOT_JNI_LOCAL,
          HprofRecordTag.ROOT_MONITOR_USED,
          HprofRecordTag.ROOT_NATIVE_STACK,
          HprofRecordTag.ROOT_STICKY_CLASS,
          HprofRecordTag.ROOT_THREAD_BLOCK,
          HprofRecordTag.ROOT_THREAD_OBJECT,
          HprofRecordTag.ROOT_JNI_MONITOR);
      // The graph must be closed on every path: the success path closes it after the analysis, and
      // the error path closes it in the catch below.
      CloseableHeapGraph indexBuilder = HprofHeapGraph.Companion.openHeapGraph(new FileSourceProvider(file), null, recordTypes);
      try {
        // reportStep is the progress listener, so each analysis step is logged at info level.
        HeapAnalyzer analyzer = new HeapAnalyzer(HeapAnalysisService::reportStep);
        // Native sizes are read from this same graph before the analysis starts, then handed with
        // the threshold to LargeObjectInspector.
        Map nativeSizes = AndroidNativeSizeMapper.Companion.mapNativeSizes(indexBuilder);
        LargeObjectInspector sizeProvider = new LargeObjectInspector(nativeSizes, largeObjectThresholdBytes);
        // An object counts as a leak candidate when any filter in this list accepts it, so the
        // size inspector widens the stock app filters.
        List defaultMatchers = CollectionsKt.plus(AndroidObjectInspectors.Companion.getAppLeakingObjectFilters(), sizeProvider);
        FilteringLeakingObjectFinder ignoredRefs = new FilteringLeakingObjectFinder(defaultMatchers);
        // Every known Android reference pattern is matched. Leak paths that pass through one of
        // them are reported as library leaks rather than application leaks.
        List referenceMatchers = AndroidReferenceMatchers.Companion.buildKnownReferences(EnumSet.allOf(AndroidReferenceMatchers.class));
        Collection specialTypes = ArraysKt.asList(ObjectInspectors.values());
        AndroidObjectInspectors[] leakMatchers = AndroidObjectInspectors.values();
        int capacity = specialTypes.size() + leakMatchers.length;
        ArrayList inspectors = new ArrayList<>(capacity);
        inspectors.addAll(specialTypes);
        CollectionsKt.addAll(inspectors, leakMatchers);
        // The fifth argument turns off retained-size computation, so the retained byte and object
        // counts read below may be null. The inspectors are the generic and Android sets followed
        // by the size inspector.
        HeapAnalysis result = analyzer.analyze(file, indexBuilder, ignoredRefs, referenceMatchers, false, CollectionsKt.plus(inspectors, sizeProvider), MetadataExtractor.Companion.getNO_OP());
        if (result instanceof HeapAnalysisSuccess) {
          // Both payloads are stamped with the dump's modification time. Leaks are sorted into one
          // or the other below, and each holds at most 100 entries.
          Payload leakPayload = new Payload("java_leak", file.lastModified(), null, "mem_leak", 4, null);
          Payload allocPayload = new Payload("java_alloc", file.lastModified(), null, "mem_alloc", 4, null);

          // Only the first trace of each group is used as that group's representative.
          for (ApplicationLeak groupInfo : ((HeapAnalysisSuccess) result).getApplicationLeaks()) {
            LeakTrace lastObject = groupInfo.getLeakTraces().get(0);
            LeakTrace.GcRootType classInfo = lastObject.getGcRootType();
            List<LeakTraceReference> pathEntries = lastObject.getReferencePath();
            LeakTraceObject leakingClass = lastObject.getLeakingObject();
            // Traces with no references, or with more than 1000, are skipped entirely.
            if (!pathEntries.isEmpty() && pathEntries.size() <= 1000) {
              LeakTrace record = groupInfo.getLeakTraces().get(0);
              // First suspect reference chosen for display
                            Iterator<LeakTraceReference> iterator = record.getSuspectReferenceSubpath().iterator();
              // The sequence is read for its first element only.
              LeakTraceReference pathEntry = !iterator.hasNext() ? null : iterator.next();
              String leakClass;
              // leakClass becomes the origin object's simple name plus the reference name; for
              // example, owner MainActivity and reference mContext give MainActivity.mContext.
              // With no suspect reference, it falls back to the leaking object's full class name.
              if (pathEntry != null) {
                String fieldName = pathEntry.getReferenceGenericName();
                leakClass = pathEntry.getOriginObject().getClassSimpleName() + "." + fieldName;
                if (leakClass == null) {
                  leakClass = record.getLeakingObject().getClassName();
                }
              } else {
                leakClass = record.getLeakingObject().getClassName();
              }
              // JavaLeak receives the GC root type name, the display reference, the leaking
              // reason, the leaking class name, the retained totals and the group signature.
              String className = classInfo.name();
              String leakType = leakingClass.getLeakingStatusReason();
              String signature = leakingClass.getClassName();
              String description = groupInfo.getSignature();
              Integer retainedSize = groupInfo.getTotalRetainedHeapByteSize();
              Integer retainedObjectCount = groupInfo.getTotalRetainedObjectCount();
              JavaLeak leak = new JavaLeak(className, leakClass, leakType, signature, retainedSize, retainedObjectCount, description, null, 128, null);
              int size = pathEntries.size();
              int index = 0;
              // Copies the whole reference path, from GC root to leaking object, into the leak's
              // own list. Each entry records the owning class, the reference name and type, and
              // the origin object's leaking status, reason, type and retained figures.
              while (index < size) {
                Object element = pathEntries.get(index);
                index++;
                LeakTraceReference entry = (LeakTraceReference) element;
                List path = leak.getReferencePath();
                String refName = entry.getOwningClassName();
                LeakTraceObject owner = entry.getOriginObject();
                String ownerName = entry.getReferenceDisplayName();
                String value = entry.getReferenceType().toString();
                LeakTraceObject.LeakingStatus refKind = owner.getLeakingStatus();
                String label = owner.getLeakingStatusReason();
                String asString = owner.getTypeName();
                Integer startOffset = owner.getRetainedHeapByteSize();
                Integer endOffset = owner.getRetainedObjectCount();
                path.add(new ReferencePath(refName, ownerName, value, refKind, label, asString, startOffset, endOffset));
              }
              // A case-sensitive match on the leaking object's status reason sends the leak to the
              // alloc payload, and anything else goes to the leak payload. Once a payload holds
              // 100 entries, further leaks of that kind are dropped without notice.
              if (StringsKt.contains(leakingClass.getLeakingStatusReason(), "Large object used", false)) {
                if (allocPayload.getLeaks().size() < 100) {
                  allocPayload.getLeaks().add(leak);
                }
              } else if (leakPayload.getLeaks().size() < 100) {
                leakPayload.getLeaks().add(leak);
              }
            }
          }

          // Library leaks go through the same conversion and sorting as application leaks, and
          // fill the same two payloads under the same caps.
          for (LibraryLeak groupInfo : ((HeapAnalysisSuccess) result).getLibraryLeaks()) {
            LeakTrace lastObject = groupInfo.getLeakTraces().get(0);
            LeakTrace.GcRootType classInfo = lastObject.getGcRootType();
            List<LeakTraceReference> pathEntries = lastObject.getReferencePath();
            LeakTraceObject leakingClass = lastObject.getLeakingObject();
            if (!pathEntries.isEmpty() && pathEntries.size() <= 1000) {
              LeakTrace record = groupInfo.getLeakTraces().get(0);
              // First suspect reference chosen for display
                            Iterator<LeakTraceReference> iterator = record.getSuspectReferenceSubpath().iterator();
              LeakTraceReference pathEntry = !iterator.hasNext() ? null : iterator.next();
              String leakClass;
              if (pathEntry != null) {
                String fieldName = pathEntry.getReferenceGenericName();
                leakClass = pathEntry.getOriginObject().getClassSimpleName() + "." + fieldName;
                if (leakClass == null) {
                  leakClass = record.getLeakingObject().getClassName();
                }
              } else {
                leakClass = record.getLeakingObject().getClassName();
              }
              String className = classInfo.name();
              String leakType = leakingClass.getLeakingStatusReason();
              String signature = leakingClass.getClassName();
              String description = groupInfo.getSignature();
              Integer retainedSize = groupInfo.getTotalRetainedHeapByteSize();
              Integer retainedObjectCount = groupInfo.getTotalRetainedObjectCount();
              JavaLeak leak = new JavaLeak(className, leakClass, leakType, signature, retainedSize, retainedObjectCount, description, null, 128, null);
              int size = pathEntries.size();
              int index = 0;
              while (index < size) {
                Object element = pathEntries.get(index);
                index++;
                LeakTraceReference entry = (LeakTraceReference) element;
                List path = leak.getReferencePath();
                String refName = entry.getOwningClassName();
                LeakTraceObject owner = entry.getOriginObject();
                String ownerName = entry.getReferenceDisplayName();
                String value = entry.getReferenceType().toString();
                LeakTraceObject.LeakingStatus refKind = owner.getLeakingStatus();
                String label = owner.getLeakingStatusReason();
                String asString = owner.getTypeName();
                Integer startOffset = owner.getRetainedHeapByteSize();
                Integer endOffset = owner.getRetainedObjectCount();
                path.add(new ReferencePath(refName, ownerName, value, refKind, label, asString, startOffset, endOffset));
              }
              if (StringsKt.contains(leakingClass.getLeakingStatusReason(), "Large object used", false)) {
                if (allocPayload.getLeaks().size() < 100) {
                  allocPayload.getLeaks().add(leak);
                }
              } else if (leakPayload.getLeaks().size() < 100) {
                leakPayload.getLeaks().add(leak);
              }
            }
          }
          Logger leakLogger = MemMonitor.get().getLogger();
          if (leakLogger != null) {
            leakLogger.d("find " + leakPayload.getLeaks().size() + " leaks");
          }
          // Each call writes nothing when its payload is empty. Both calls must finish before the
          // session directory is deleted, because they read its sidecar files.
          this.writeLeakReport(fileStore, leakPayload, file, result, sessionId);
          Logger allocLogger = MemMonitor.get().getLogger();
          if (null != allocLogger) {
            allocLogger.d("find " + allocPayload.getLeaks().size() + " large objects");
          }
          this.writeLeakReport(fileStore, allocPayload, file, result, sessionId);
          // Deleting the session removes the dump and its sidecars, so a later old-dump pass will
          // not analyze it again.
          FileUtils.INSTANCE.delete(fileStore.getJavaLeakSessionDir(sessionId));
          File[] reports = fileStore.getReportDir().listFiles();
          // The sender starts whenever any report file exists, including files left from earlier
          // sessions, even if this analysis wrote none.
          if (reports != null && reports.length != 0) {
            JavaLeakService.Companion companion = JavaLeakService.Companion;
            Context applicationContext = this.getApplicationContext();
            JavaLeakService.Companion.start$default(companion, applicationContext, null, false, 6, null);
          }
        } else {
          // A failed analysis also drops the session directory, but no report is written.
          if (result instanceof HeapAnalysisFailure) {
            Logger failureLogger = MemMonitor.get().getLogger();
            if (failureLogger != null) {
              failureLogger.d("analyze failed for session=" + sessionId);
            }
            FileUtils.INSTANCE.delete(fileStore.getJavaLeakSessionDir(sessionId));
          }
        }
      } catch (Throwable e) {
        // closeFinally closes the graph and attaches any close failure to e as suppressed, so the
        // original throwable is the one that leaves.
        try {
          throw e;
        } finally {
          CloseableKt.closeFinally(indexBuilder, e);
        }
      }
      // This is reached only when the block above finished without throwing, so the graph is
      // closed exactly once.
      indexBuilder.close();
    } catch (Throwable thrown) {
      // Rethrows unchanged, so IOException and JSONException reach the catch in analyzeSession as
      // they are.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Public and static so it can serve as the method reference passed to HeapAnalyzer.
   */
  public static void reportStep(OnAnalysisProgressListener.Step step) {
    logStep(step);
  }

  private static final void logStep(OnAnalysisProgressListener.Step step) {
    Logger logger = MemMonitor.get().getLogger();
    if (logger != null) {
      logger.i("heap analyze step: " + step.getHumanReadableName());
    }
  }

  /**
   * Copies optional sidecar files from the session directory into the event. device, user, memory
   * and network are added as objects, and custom-keys is added as an array under customAttributes
   * only when it is non-empty. A missing, empty or malformed file just leaves its key out; read
   * errors are not caught here. Returns the same object it was given.
   */
  private final JSONObject attachSessionInfo(JSONObject json, MemFileStore fileStore, String sessionId) {
    File sessionDir = fileStore.getJavaLeakSessionDir(sessionId);
    File deviceFile = findFileByExtension(sessionDir, "device");
    if (null != deviceFile) {
      String text = FilesKt.readText(deviceFile, Charsets.UTF_8);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("device", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File customKeysFile = findFileByExtension(sessionDir, "custom-keys");
    if (null != customKeysFile) {
      String text = FilesKt.readText(customKeysFile, Charsets.UTF_8);
      if (!TextUtils.isEmpty(text)) {
        try {
          JSONArray attributes = new JSONArray(text);
          if (attributes.length() > 0) {
            json.put("customAttributes", attributes);
          }
        } catch (JSONException e) {
        }
      }
    }

    File userFile = findFileByExtension(sessionDir, "user");
    if (null != userFile) {
      String text = FilesKt.readText(userFile, Charsets.UTF_8);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("user", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File memFile = findFileByExtension(sessionDir, "mem");
    if (null != memFile) {
      String text = FilesKt.readText(memFile, Charsets.UTF_8);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("memory", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File networkFile = findFileByExtension(sessionDir, "network");
    if (null != networkFile) {
      String text = FilesKt.readText(networkFile, Charsets.UTF_8);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("network", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    return json;
  }

  /**
   * Walks the directory tree top-down, keeps regular files whose extension equals the given one
   * exactly, and returns the first of them, or null when none match. All matches are collected
   * before the first is taken.
   */
  private final File findFileByExtension(File directory, String extension) {
    Sequence<File> walker = FilesKt.walk(directory, FileWalkDirection.TOP_DOWN);
    List files = SequencesKt.toList(SequencesKt.filter(
        SequencesKt.filter(walker, IsFileFilter.INSTANCE),
        new ExtensionFilter(extension)));
    if (files.isEmpty()) {
      return null;
    }
    return (File) files.get(0);
  }

  /**
   * Writes one report file in the report directory, named by the session id, a dot and the
   * payload's event type.
   */
  private final void writeLeakReport(MemFileStore fileStore, Payload payload, File hprofFile, HeapAnalysis result,
                                     String sessionId)
      throws IOException, JSONException {
    // Nothing is written for an empty payload, or when toJson returns null.
    if (!payload.getLeaks().isEmpty()) {
      File reportFile = new File(fileStore.getReportDir(), sessionId + "." + payload.getEventType());
      JSONObject event = Payload.Companion.toJson(payload);
      if (null != event) {
        File sessionDir = fileStore.getJavaLeakSessionDir(sessionId);
        // internalKeys starts from the session's internal-keys array when that file holds valid
        // JSON, and is empty otherwise. Two entries are then appended: for example, a 50 MB dump
        // analyzed in 8 s adds hprofSize 52428800 and analysisDurationMillis 8000.
        File internalKeysFile = findFileByExtension(sessionDir, "internal-keys");
        JSONArray internalKeys = new JSONArray();
        if (null != internalKeysFile) {
          String text = FilesKt.readText(internalKeysFile, Charsets.UTF_8);
          if (!TextUtils.isEmpty(text)) {
            try {
              internalKeys = new JSONArray(text);
            } catch (JSONException e) {
            }
          }
        }

        JSONObject hprofSize = new JSONObject();
        hprofSize.put("key", "hprofSize");
        hprofSize.put("value", hprofFile.length());
        internalKeys.put(hprofSize);
        JSONObject duration = new JSONObject();
        duration.put("key", "analysisDurationMillis");
        duration.put("value", result.getAnalysisDurationMillis());
        internalKeys.put(duration);
        event.put("internalKeys", internalKeys);
        this.attachSessionInfo(event, fileStore, sessionId);
        JSONObject reportJson = new JSONObject();
        reportJson.put("payload", event);
        // The report is written only when the internal keys contain both javaMemSampleRate and
        // startedTime. Without either, this payload's findings are discarded, and the session
        // directory is still deleted afterwards.
        Double sampleRate = this.getSampleRate(internalKeys);
        if (sampleRate != null) {
          reportJson.put("sampleRate", sampleRate.doubleValue());
          Long startedTime = this.getStartedTime(internalKeys);
          if (startedTime != null) {
            reportJson.put("eventTime", startedTime.longValue());
            // launchTime is optional; the report is written with or without it.
            Long launchTime = this.getLaunchTime(internalKeys);
            if (launchTime != null) {
              reportJson.put("launchTime", launchTime.longValue());
            }

            // The sdk and app sidecars sit at the top level of the report beside payload, not
            // inside it. Empty or malformed content is skipped.
            File sdkDir = fileStore.getJavaLeakSessionDir(sessionId);
            File sdkFile = findFileByExtension(sdkDir, "sdk");
            if (sdkFile != null) {
              String text = FilesKt.readText(sdkFile, Charsets.UTF_8);
              if (!TextUtils.isEmpty(text)) {
                try {
                  reportJson.put("sdk", new JSONObject(text));
                } catch (JSONException e) {
                }
              }
            }

            File appDir = fileStore.getJavaLeakSessionDir(sessionId);
            File appFile = findFileByExtension(appDir, "app");
            if (null != appFile) {
              String text = FilesKt.readText(appFile, Charsets.UTF_8);
              if (!TextUtils.isEmpty(text)) {
                try {
                  reportJson.put("app", new JSONObject(text));
                } catch (JSONException e) {
                }
              }
            }

            String reportText = reportJson.toString();
            // Overwrites any report already present for this session and event type.
            FilesKt.writeText(reportFile, reportText, Charsets.UTF_8);
          }
        }
      }
    }

  }

  /**
   * Returns the value of the first entry whose key is javaMemSampleRate, or null when there is
   * none. Every entry must be an object with a string key; otherwise getJSONObject or getString
   * throws, and the report is abandoned through the catch in analyzeSession.
   */
  private final Double getSampleRate(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Intrinsics.areEqual(entry.getString("key"), "javaMemSampleRate")) {
        return entry.getDouble("value");
      }
    }
    return null;
  }

  /**
   * Uses the same first-match scan for startedTime, read as a long.
   */
  private final Long getStartedTime(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Intrinsics.areEqual(entry.getString("key"), "startedTime")) {
        return entry.getLong("value");
      }
    }
    return null;
  }

  /**
   * Uses the same scan for launchTime; a value that is not numeric makes getLong throw.
   */
  private final Long getLaunchTime(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Intrinsics.areEqual(entry.getString("key"), "launchTime")) {
        return entry.getLong("value");
      }
    }
    return null;
  }

  // Rethrows any throwable unchanged, checked or not
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so nothing is checked here. The RuntimeException return type only
    // lets callers write throw sneakyThrow(...), and the method never actually returns.
    throw (T) thrown;
  }

  /**
   * Keeps only regular files.
   */
  static final class IsFileFilter extends Lambda implements Function1 {
    /**
     * The filter holds no state, so one shared instance serves every walk.
     */
    public static final IsFileFilter INSTANCE = new IsFileFilter();

    public final Boolean isFile(File it) {
      return it.isFile();
    }

    @Override
    public Object invoke(Object x) {
      // Function1 bridge used by the sequence filter; its argument is a File from the walk.
      return isFile((File) x);
    }

    public IsFileFilter() {
      super(1);
    }
  }

  /**
   * Keeps files with the given extension.
   */
  static final class ExtensionFilter extends Lambda implements Function1 {
    /**
     * Compared with equals, so extension matching is case-sensitive.
     */
    final String extension;

    public final Boolean hasExtension(File it) {
      return FilesKt.getExtension(it).equals(extension);
    }

    @Override
    public Object invoke(Object x) {
      return hasExtension((File) x);
    }

    public ExtensionFilter(String extension) {
      super(1);
      this.extension = extension;
    }
  }

  /**
   * Drops a session that has no heap dump.
   */
  static final class GiveUpAnalysis extends Lambda implements Function0 {
    final String sessionId;
    final File sessionDir;

    /**
     * Logs the missing dump and deletes the whole session directory, sidecar files included.
     */
    public final void giveUpAnalysis() {
      Logger logger = MemMonitor.get().getLogger();
      if (null != logger) {
        logger.d("give up analysis as can not find hprof for session=" + sessionId);
      }

      FileUtils.INSTANCE.delete(sessionDir);
    }

    @Override
    public Object invoke() {
      giveUpAnalysis();
      return Unit.INSTANCE;
    }

    public GiveUpAnalysis(String sessionId, File sessionDir) {
      super(0);
      this.sessionId = sessionId;
      this.sessionDir = sessionDir;
    }
  }
}

package com.aliyun.emas.apm.mem.monitor.javaleak.analysis;

import fileio.FileTextUtils;
import fileio.TreeWalker;
import fileio.WalkDirection;

import resources.Closeables;

import factories.MapFactory;

import runtime.DefaultMarker;
import runtime.IntHolder;
import runtime.LambdaBase;
import runtime.LongHolder;
import runtime.Require;

import callbacks.EventCallback;

import sequences.MappedSequence;
import sequences.ResultMerger;

import functions.OneArgFunction;
import functions.ZeroArgAction;

import core.UnitValue;

import matching.IgnoredRefs;

import scanning.ReporterHolder;

import numbers.Sizes;

import app.fenrotor.TaggedAdapter;

import hprofio.HprofReader;
import apk.signing.PlatformBridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.FileStore2;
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
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import streams.Closer;
import streams.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import heap.AnalysisFailure;
import heap.AnalysisOutcome;
import heap.AnalysisStep;
import heap.AnalysisSuccess;
import heap.BuiltInMatchers;
import heap.ChainMapper;
import heap.ClassDef;
import heap.ClassInfo;
import heap.HeapAnalyzer;
import heap.HeapGraph;
import heap.HprofHeader;
import heap.HprofRecordTag;
import heap.HprofSource;
import heap.LargeObjectGroup;
import heap.LeakGroup;
import heap.LeakMatcher;
import heap.ObjectRecord;
import heap.PathEntry;
import heap.RecordStream;
import heap.RefKind;
import heap.SdkContext;
import heap.SpecialTypes;
import heap.StreamAdapter;

import collectionutils.ArrayUtils;
import collectionutils.CollectionOps;
import collectionutils.ListUtils;
import collectionutils.SetOps;

import heapindex.ByteSource;
import heapindex.CollectRecords;
import heapindex.CollectStrings;
import heapindex.HeapData;
import heapindex.IdSizedBytes;

import hashing.ArrayMap;
import hashing.IdIndex;

import text.Charsets;
import text.StringUtils;

import work.AppLogger;

/**
 * Background work for one or more sessions: parses each session's heap dump, sorts the findings
 * into leak and large-object reports, writes them to the report directory, and starts
 * JavaLeakService when reports are waiting.
 */
public final class HeapAnalysisService extends AppLogger {

  public static final Companion launcher = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    /**
     * Queues analysis. With analyzeOldHprof true, every stored session directory except sessionId
     * is analysed and sessionId itself is skipped. Otherwise only sessionId is analysed. The
     * threshold extra is set only when a rule is given.
     */
    public final void start(Context context, MemEventRule rule, String sessionId, boolean analyzeOldHprof) {
      Intent workIntent = new Intent(context, HeapAnalysisService.class);
      workIntent.putExtra("extra_sessionId", sessionId);
      workIntent.putExtra("extra_analysis_old_hprof", analyzeOldHprof);
      if (null != rule) {
        workIntent.putExtra("extra_large_object_threshold", rule.getJavaLargeObjectThresholdBytes());
      }
      AppLogger.enqueueWork(context, HeapAnalysisService.class, 6091126, workIntent);
    }

    public Companion(DefaultMarker marker) {
      this();
    }
  }

  @Override
  public void onHandleWork(Intent intent) {
    String sessionId = intent.getStringExtra("extra_sessionId");
    boolean analyzeOldHprof = intent.getBooleanExtra("extra_analysis_old_hprof", false);
    // -1 stands for "no rule given" and is passed to LargeObjectInspector unchanged.
    int threshold = intent.getIntExtra("extra_large_object_threshold", -1);
    FileStore2 fileStore = new FileStore2(getApplicationContext());
    // In this mode sessionId is used only to exclude a directory. A null sessionId matches no
    // directory name, so every stored session is analysed.
    if (analyzeOldHprof) {
      // listFiles returns null when the directory is missing or unreadable; nothing is analysed
      // then.
      File[] sessions = fileStore.getJavaLeakDir().listFiles();
      ArrayList<File> otherSessions;
      if (sessions != null) {
        ArrayList<File> sessionDirs = new ArrayList<>();
        for (File session : sessions) {
          if (session.isDirectory()) {
            sessionDirs.add(session);
          }
        }
        // Every stored session except the current one
        otherSessions = new ArrayList<>();
        for (File session : sessionDirs) {
          if (!FileTextUtils.getBaseName(session).equals(sessionId)) {
            otherSessions.add(session);
          }
        }
      } else {
        otherSessions = null;
      }
      if (otherSessions != null) {
        for (File exist : otherSessions) {
          this.analyzeSession(FileTextUtils.getBaseName(exist), fileStore, threshold);
        }
      }
    } else if (null != sessionId) {
      this.analyzeSession(sessionId, fileStore, threshold);
    }
  }

  /**
   * Any throwable from the analysis deletes the whole session directory, so a dump that failed is
   * not picked up again. A session with no .hprof file is deleted as well.
   */
  private final void analyzeSession(String sessionId, FileStore2 fileStore, int largeObjectThresholdBytes) {
    Logger logger = MemMonitor.get().getLogger();
    if (null != logger) {
      logger.d("analyzeSessionHeap for session=" + sessionId);
    }
    File exist = fileStore.getJavaLeakSessionDir(sessionId);
    // Only the first .hprof file in walk order is analysed; any others are ignored.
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
      new GiveUpAnalysis(sessionId, exist).invoke();
    }
  }

  /**
   * Reads the dump twice. The first scan counts records and sizes. The second scan fills indexes
   * sized from those counts. Checked exceptions leave through sneakyThrow unchanged.
   */
  private final void analyzeHeap(String sessionId, File file, FileStore2 fileStore, int largeObjectThresholdBytes)
      throws IOException, JSONException {
    try {
      TaggedAdapter source = new TaggedAdapter(file);
      HprofSource hprofSource = new HprofSource(source);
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
      // The header comes from its own stream, closed before the record scans start. If reading
      // fails, closeFinally closes it and the original throwable is rethrown.
      Closer profileStream = source.openProfileStream();

      HprofHeader hprof;
      try {
        LinkedHashMap versions = HprofHeader.VERSIONS;
        hprof = HprofReader.read(profileStream);
      } catch (Throwable e) {
        try {
          throw e;
        } finally {
          Closeables.closeFinally(profileStream, e);
        }
      }

      ((Source) profileStream).close();
      // First pass: count records and their sizes
      ReporterHolder hprofRecordsData = new ReporterHolder(9, hprofSource, hprof);
      LongHolder stringsNeeded = new LongHolder();
      stringsNeeded.value = 0L;
      LongHolder classesNeeded = new LongHolder();
      classesNeeded.value = 0L;
      LongHolder classFieldsNeeded = new LongHolder();
      classFieldsNeeded.value = 0L;
      LongHolder classStaticBytes = new LongHolder();
      classStaticBytes.value = 0L;
      IntHolder instanceBytesNeeded = new IntHolder();
      instanceBytesNeeded.value = 0;
      IntHolder instanceCount = new IntHolder();
      instanceCount.value = 0;
      IntHolder objectArrayBytes = new IntHolder();
      objectArrayBytes.value = 0;
      IntHolder objectArrayCount = new IntHolder();
      objectArrayCount.value = 0;
      IntHolder statByte = new IntHolder();
      statByte.value = 0;
      IdIndex idIndex = new IdIndex(4);
      Set<HprofRecordTag> interestingTags = EnumSet.of(
          HprofRecordTag.CLASS_DUMP,
          HprofRecordTag.INSTANCE_DUMP,
          HprofRecordTag.OBJECT_ARRAY_DUMP,
          HprofRecordTag.PRIMITIVE_ARRAY_DUMP,
          HprofRecordTag.ROOT_STICKY_CLASS
      );
      long idCount = hprofRecordsData.scan(interestingTags, new CollectStrings(
          instanceBytesNeeded,
          stringsNeeded,
          statByte,
          instanceCount,
          classesNeeded,
          objectArrayBytes,
          classFieldsNeeded,
          objectArrayCount,
          classStaticBytes,
          idIndex
      ));
      int idCountByte = Sizes.toInt(stringsNeeded.value);
      int fieldCountByte = Sizes.toInt(classesNeeded.value);
      int staticCountByte = Sizes.toInt(classFieldsNeeded.value);
      int instanceCountByte = Sizes.toInt(classStaticBytes.value);
      // Any idSize other than 8 is treated as short identifiers.
      boolean isLongIdentifiers = hprof.idSize == 8;
      int classCount = instanceBytesNeeded.value;
      int instanceCount2 = instanceCount.value;
      int objectArrayCount2 = objectArrayBytes.value;
      int primitiveArrayCount = objectArrayCount.value;
      int primitiveArrayByteCount = statByte.value;
      CollectRecords collectRecords = new CollectRecords(isLongIdentifiers, idCount, classCount, instanceCount2, objectArrayCount2, primitiveArrayCount, idCountByte, fieldCountByte, staticCountByte, instanceCountByte, primitiveArrayByteCount, idIndex);
      // Second pass: index the records the heap graph needs
      EnumSet neededRecords = EnumSet.of(
          HprofRecordTag.STRING_IN_UTF8,
          HprofRecordTag.LOAD_CLASS,
          HprofRecordTag.CLASS_DUMP,
          HprofRecordTag.INSTANCE_DUMP,
          HprofRecordTag.OBJECT_ARRAY_DUMP,
          HprofRecordTag.PRIMITIVE_ARRAY_DUMP
      );
      EnumSet interestingRecords = HprofRecordTag.ROOT_TAGS;
      // Copied before retainAll so HprofRecordTag.ROOT_TAGS is not modified. The copy keeps only
      // the root types listed in recordTypes.
      Set rootTags = CollectionOps.copyToSet(interestingRecords);
      rootTags.retainAll(recordTypes);
      hprofRecordsData.scan(SetOps.intersect(neededRecords, rootTags), collectRecords);
      int readCount = collectRecords.readCount;
      byte[] fieldBytes = collectRecords.fieldBytes;
      // fieldBytes was sized from the first-pass counts, so a different read count means the two
      // passes disagree. The exception stops analysis, and analyzeSession then deletes the
      // session.
      if (readCount != fieldBytes.length) {
        String message = ("Read " + collectRecords.readCount + " into fields bytes instead of expected " + fieldBytes.length).toString();
        throw new IllegalArgumentException(message);
      }
      ByteSource stringIndex = collectRecords.stringBuf.finish();
      ByteSource classIndex = collectRecords.classBuf.finish();
      ByteSource instanceIndex = collectRecords.instanceBuf.finish();
      ByteSource arrayIndex = collectRecords.arrayBuf.finish();
      boolean isNotAndroid = hprof.platform != SdkContext.ANDROID;
      IdSizedBytes classFields = new IdSizedBytes(collectRecords.onDroneFields, fieldBytes);
      int fieldsIndexSize = collectRecords.fieldsIndexSize;
      int positionSize = collectRecords.positionSize;
      ArrayMap stringMap = collectRecords.stringMap;
      ArrayMap classNameMap = collectRecords.classNameMap;
      ArrayList roots = collectRecords.roots;
      HeapData heapData = new HeapData(positionSize, stringMap, classNameMap, arrayIndex, stringIndex, classIndex, instanceIndex, roots, idCountByte, fieldCountByte, staticCountByte, instanceCountByte, isNotAndroid, classFields, fieldsIndexSize, idIndex);
      File hprofPath = (File) hprofSource.locator.file;
      RandomAccessFile randomAccessFile = new RandomAccessFile(hprofPath, "r");
      // 500000-byte buffer for the random-access reads made while walking the graph.
      byte[] buffer = new byte[500000];
      StreamAdapter fileReader = new StreamAdapter(1, randomAccessFile, buffer);
      StreamAdapter reader = new StreamAdapter(0, hprofSource, fileReader);
      RecordStream recordStream = new RecordStream(reader, hprof);
      HeapGraph indexBuilder = new HeapGraph(hprof, recordStream, heapData);
      // indexBuilder is closed on both paths: by closeFinally when something throws, and by
      // close() after a normal finish.
      try {
        Object analyzerLock = HeapAnalyzer.LOCK;
        new EventCallback(16);
        HeapAnalyzer analyzer = new HeapAnalyzer();
        PlatformBridge nativeSizeBridge = new PlatformBridge(22, indexBuilder);
        Map nativeSizes = (Map) indexBuilder.registry.getOrCompute("AndroidNativeSizeMapper", new MapFactory(18, nativeSizeBridge));
        LargeObjectInspector sizeProvider = new LargeObjectInspector(nativeSizes, largeObjectThresholdBytes);
        ArrayList defaultMatchers = CollectionOps.mapAll(LeakMatcher.DEFAULTS, sizeProvider);
        IgnoredRefs ignoredRefs = new IgnoredRefs(defaultMatchers);
        Iterable matcherSets = EnumSet.allOf(BuiltInMatchers.class);
        ArrayList referenceMatchers = new ArrayList<>();
        for (BuiltInMatchers matchers : (Iterable<BuiltInMatchers>) matcherSets) {
          matchers.addTo(referenceMatchers);
        }
        Collection specialTypes = (Collection) ArrayUtils.asList(SpecialTypes.values());
        LeakMatcher[] leakMatchers = LeakMatcher.values();
        // Exact size for the two additions that follow.
        int capacity = specialTypes.size() + leakMatchers.length;
        ArrayList inspectors = new ArrayList<>(capacity);
        inspectors.addAll(specialTypes);
        ListUtils.addAllTo(inspectors, leakMatchers);
        AnalysisOutcome result = HeapAnalyzer.analyze(analyzer, file, indexBuilder, ignoredRefs, referenceMatchers, CollectionOps.mapAll(inspectors, sizeProvider));
        if (result instanceof AnalysisSuccess) {
          // Both payloads carry the dump file's modification time. Leaks are collected into the
          // first and large objects into the second.
          Payload leakPayload = new Payload("java_leak", file.lastModified(), null, "mem_leak", 4, null);
          Payload allocPayload = new Payload("java_alloc", file.lastModified(), null, "mem_alloc", 4, null);

          // Only the first record of each group is reported.
          for (LeakGroup groupInfo : (List<LeakGroup>) ((AnalysisSuccess) result).leakGroups) {
            ObjectRecord lastObject = (ObjectRecord) groupInfo.records.get(0);
            ClassInfo classInfo = lastObject.classInfo;
            ArrayList pathEntries = lastObject.paths;
            ClassDef leakingClass = lastObject.classDef;
            // Groups with no reference path, or with more than 1000 entries, are dropped.
            if (!pathEntries.isEmpty() && pathEntries.size() <= 1000) {
              ObjectRecord record = (ObjectRecord) groupInfo.records.get(0);
              // First reference path entry chosen for display
              MappedSequence mapped = ResultMerger.map(CollectionOps.asSequence(record.paths), new ChainMapper(record));
              Iterator iterator = mapped.source.iterator();
              // The sequence is read for its first element only, so ChainMapper runs on at most
              // one path entry.
              PathEntry pathEntry = (PathEntry) (!iterator.hasNext() ? null : mapped.transformer.invoke(iterator.next()));
              String leakClass;
              if (pathEntry != null) {
                String fieldName = pathEntry.getFieldName();
                leakClass = pathEntry.owner.name + "." + fieldName;
                if (leakClass == null) {
                  leakClass = record.classDef.name;
                }
              } else {
                leakClass = record.classDef.name;
              }
              String className = classInfo.name;
              String leakType = leakingClass.label;
              String signature = leakingClass.name;
              String description = groupInfo.getDescription();
              Integer retainedSize = groupInfo.getRetainedSize();
              Integer retainedObjectCount = groupInfo.getRetainedCount();
              JavaLeak leak = new JavaLeak(className, leakClass, leakType, signature, retainedSize, retainedObjectCount, description, null, 128, null);
              int size = pathEntries.size();
              int index = 0;
              // Every path entry is copied in order into the leak's reference path, not only the
              // first one.
              while (index < size) {
                Object element = pathEntries.get(index);
                index++;
                PathEntry entry = (PathEntry) element;
                List path = leak.getReferencePath();
                String refName = entry.refName;
                ClassDef owner = entry.owner;
                String ownerName = entry.getOwnerName();
                String value = entry.value.toString();
                RefKind refKind = owner.refKind;
                String label = owner.label;
                String asString = owner.getAsString();
                Integer startOffset = owner.startOffset;
                Integer endOffset = owner.endOffset;
                path.add(new ReferencePath(refName, ownerName, value, refKind, label, asString, startOffset, endOffset));
              }
              // The target payload depends on the label alone, not on the list the group came
              // from. A leak group labelled "Large object used" goes to allocPayload, and a
              // large-object group without that label goes to leakPayload.
              if (StringUtils.contains(leakingClass.label, "Large object used", false)) {
                // Each payload holds at most 100 entries. Later groups over the cap are dropped
                // without notice.
                if (allocPayload.getLeaks().size() < 100) {
                  allocPayload.getLeaks().add(leak);
                }
              } else if (leakPayload.getLeaks().size() < 100) {
                leakPayload.getLeaks().add(leak);
              }
            }
          }

          // Large-object groups get the same filtering, naming, path copying and routing as leak
          // groups.
          for (LargeObjectGroup groupInfo : (List<LargeObjectGroup>) ((AnalysisSuccess) result).largeObjectGroups) {
            ObjectRecord lastObject = (ObjectRecord) groupInfo.records.get(0);
            ClassInfo classInfo = lastObject.classInfo;
            ArrayList pathEntries = lastObject.paths;
            ClassDef leakingClass = lastObject.classDef;
            if (!pathEntries.isEmpty() && pathEntries.size() <= 1000) {
              ObjectRecord record = (ObjectRecord) groupInfo.records.get(0);
              // First reference path entry chosen for display
              MappedSequence mapped = ResultMerger.map(CollectionOps.asSequence(record.paths), new ChainMapper(record));
              Iterator iterator = mapped.source.iterator();
              PathEntry pathEntry = (PathEntry) (!iterator.hasNext() ? null : mapped.transformer.invoke(iterator.next()));
              String leakClass;
              if (pathEntry != null) {
                String fieldName = pathEntry.getFieldName();
                leakClass = pathEntry.owner.name + "." + fieldName;
                if (leakClass == null) {
                  leakClass = record.classDef.name;
                }
              } else {
                leakClass = record.classDef.name;
              }
              String className = classInfo.name;
              String leakType = leakingClass.label;
              String signature = leakingClass.name;
              String description = groupInfo.getDescription();
              Integer retainedSize = groupInfo.getRetainedSize();
              Integer retainedObjectCount = groupInfo.getRetainedCount();
              JavaLeak leak = new JavaLeak(className, leakClass, leakType, signature, retainedSize, retainedObjectCount, description, null, 128, null);
              int size = pathEntries.size();
              int index = 0;
              while (index < size) {
                Object element = pathEntries.get(index);
                index++;
                PathEntry entry = (PathEntry) element;
                List path = leak.getReferencePath();
                String refName = entry.refName;
                ClassDef owner = entry.owner;
                String ownerName = entry.getOwnerName();
                String value = entry.value.toString();
                RefKind refKind = owner.refKind;
                String label = owner.label;
                String asString = owner.getAsString();
                Integer startOffset = owner.startOffset;
                Integer endOffset = owner.endOffset;
                path.add(new ReferencePath(refName, ownerName, value, refKind, label, asString, startOffset, endOffset));
              }
              if (StringUtils.contains(leakingClass.label, "Large object used", false)) {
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
          // A payload with no leaks writes no file.
          this.writeLeakReport(fileStore, leakPayload, file, result, sessionId);
          Logger allocLogger = MemMonitor.get().getLogger();
          if (null != allocLogger) {
            allocLogger.d("find " + allocPayload.getLeaks().size() + " large objects");
          }
          this.writeLeakReport(fileStore, allocPayload, file, result, sessionId);
          // The session directory is deleted only after both reports are written, because
          // writeLeakReport reads the internal-keys, device, user and other side files from it.
          FileUtils.INSTANCE.delete(fileStore.getJavaLeakSessionDir(sessionId));
          // Any file in the report directory starts the sender, including reports left by earlier
          // sessions.
          File[] reports = fileStore.getReportDir().listFiles();
          if (reports != null && reports.length != 0) {
            JavaLeakService.Companion companion = JavaLeakService.Companion;
            Context applicationContext = this.getApplicationContext();
            JavaLeakService.Companion.start$default(companion, applicationContext, null, false, 6, null);
          }
        } else {
          // Only an AnalysisFailure deletes the session. Any other non-success outcome leaves the
          // directory in place.
          if (result instanceof AnalysisFailure) {
            Logger failureLogger = MemMonitor.get().getLogger();
            if (failureLogger != null) {
              failureLogger.d("analyze failed for session=" + sessionId);
            }
            FileUtils.INSTANCE.delete(fileStore.getJavaLeakSessionDir(sessionId));
          }
        }
      } catch (Throwable e) {
        try {
          throw e;
        } finally {
          Closeables.closeFinally(indexBuilder, e);
        }
      }
      indexBuilder.close();
    } catch (Throwable thrown) {
      // The throwable passes through untouched; checked exceptions are not wrapped.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Public hook for progress steps; each step is only logged at info level.
   */
  public static void reportStep(AnalysisStep step) {
    logStep(step);
  }

  private static final void logStep(AnalysisStep step) {
    Logger logger = MemMonitor.get().getLogger();
    if (logger != null) {
      logger.i("heap analyze step: " + step.label);
    }
  }

  /**
   * Each side file is added only if it exists, has text and parses. Parse errors are swallowed and
   * that key is left out. customAttributes is added only when the array is not empty. The same
   * object is modified and returned.
   */
  private final JSONObject attachSessionInfo(JSONObject json, FileStore2 fileStore, String sessionId) {
    File sessionDir = fileStore.getJavaLeakSessionDir(sessionId);
    File deviceFile = findFileByExtension(sessionDir, "device");
    if (null != deviceFile) {
      String text = FileTextUtils.readText(deviceFile);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("device", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File customKeysFile = findFileByExtension(sessionDir, "custom-keys");
    if (null != customKeysFile) {
      String text = FileTextUtils.readText(customKeysFile);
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
      String text = FileTextUtils.readText(userFile);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("user", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File memFile = findFileByExtension(sessionDir, "mem");
    if (null != memFile) {
      String text = FileTextUtils.readText(memFile);
      if (!TextUtils.isEmpty(text)) {
        try {
          json.put("memory", new JSONObject(text));
        } catch (JSONException e) {
        }
      }
    }

    File networkFile = findFileByExtension(sessionDir, "network");
    if (null != networkFile) {
      String text = FileTextUtils.readText(networkFile);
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
   * Walks the directory top-down, subdirectories included, and returns the first regular file
   * whose extension equals the argument exactly (no dot). Returns null when none matches.
   */
  private final File findFileByExtension(File directory, String extension) {
    TreeWalker walker = new TreeWalker(directory, WalkDirection.TOP_DOWN);
    List files = ResultMerger.toList(ResultMerger.filter(
        ResultMerger.filter(walker, IsFileFilter.INSTANCE),
        new ExtensionFilter(extension)));
    if (files.isEmpty()) {
      return null;
    }
    return (File) files.get(0);
  }

  /**
   * Writes sessionId.<eventType> into the report directory. Nothing is written unless the payload
   * has leaks, toJson returns an object, and internalKeys contains both javaMemSampleRate and
   * startedTime. launchTime, sdk and app are optional.
   */
  private final void writeLeakReport(FileStore2 fileStore, Payload payload, File hprofFile, AnalysisOutcome result,
                                     String sessionId)
      throws IOException, JSONException {
    if (!payload.getLeaks().isEmpty()) {
      File reportFile = new File(fileStore.getReportDir(), sessionId + "." + payload.getEventType());
      JSONObject event = Payload.Companion.toJson(payload);
      if (null != event) {
        File sessionDir = fileStore.getJavaLeakSessionDir(sessionId);
        File internalKeysFile = findFileByExtension(sessionDir, "internal-keys");
        JSONArray internalKeys = new JSONArray();
        if (null != internalKeysFile) {
          String text = FileTextUtils.readText(internalKeysFile);
          if (!TextUtils.isEmpty(text)) {
            try {
              // An unreadable internal-keys file falls back to an empty array, which has no sample
              // rate, so no report is written.
              internalKeys = new JSONArray(text);
            } catch (JSONException e) {
            }
          }
        }

        JSONObject hprofSize = new JSONObject();
        hprofSize.put("key", "hprofSize");
        hprofSize.put("value", hprofFile.length());
        // Appended after the stored keys, so a stored entry with the same key is found first by
        // the lookups below.
        internalKeys.put(hprofSize);
        JSONObject duration = new JSONObject();
        duration.put("key", "analysisDurationMillis");
        duration.put("value", result.getDurationMillis());
        internalKeys.put(duration);
        event.put("internalKeys", internalKeys);
        this.attachSessionInfo(event, fileStore, sessionId);
        JSONObject reportJson = new JSONObject();
        reportJson.put("payload", event);
        Double sampleRate = this.getSampleRate(internalKeys);
        if (sampleRate != null) {
          reportJson.put("sampleRate", sampleRate.doubleValue());
          Long startedTime = this.getStartedTime(internalKeys);
          if (startedTime != null) {
            reportJson.put("eventTime", startedTime.longValue());
            Long launchTime = this.getLaunchTime(internalKeys);
            if (launchTime != null) {
              reportJson.put("launchTime", launchTime.longValue());
            }

            File sdkDir = fileStore.getJavaLeakSessionDir(sessionId);
            File sdkFile = findFileByExtension(sdkDir, "sdk");
            if (sdkFile != null) {
              String text = FileTextUtils.readText(sdkFile);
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
              String text = FileTextUtils.readText(appFile);
              if (!TextUtils.isEmpty(text)) {
                try {
                  reportJson.put("app", new JSONObject(text));
                } catch (JSONException e) {
                }
              }
            }

            String reportText = reportJson.toString();
            FileTextUtils.writeText(reportFile, reportText, Charsets.UTF_8);
          }
        }
      }
    }

  }

  /**
   * Returns the first entry whose key matches. An element that is not an object, or has no "key",
   * throws JSONException. That aborts the report, and analyzeSession then deletes the session.
   */
  private final Double getSampleRate(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Require.equal(entry.getString("key"), "javaMemSampleRate")) {
        return entry.getDouble("value");
      }
    }
    return null;
  }

  private final Long getStartedTime(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Require.equal(entry.getString("key"), "startedTime")) {
        return entry.getLong("value");
      }
    }
    return null;
  }

  private final Long getLaunchTime(JSONArray internalKeys) throws JSONException {
    int length = internalKeys.length();
    for (int i = 0; i < length; i++) {
      JSONObject entry = internalKeys.getJSONObject(i);
      if (Require.equal(entry.getString("key"), "launchTime")) {
        return entry.getLong("value");
      }
    }
    return null;
  }

  // Rethrows any throwable unchanged, checked or not
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as-is. The
    // declared return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }

  /**
   * Keeps only regular files.
   */
  static final class IsFileFilter extends LambdaBase implements OneArgFunction {
    public static final IsFileFilter INSTANCE = new IsFileFilter();

    /**
     * Directories are excluded; only regular files pass.
     */
    public final Boolean isFile(File it) {
      return it.isFile();
    }

    @Override
    public Object invoke(Object x) {
      return isFile((File) x);
    }

    public IsFileFilter() {
      super(1);
    }
  }

  /**
   * Keeps files with the given extension.
   */
  static final class ExtensionFilter extends LambdaBase implements OneArgFunction {
    final String extension;

    public final Boolean hasExtension(File it) {
      // Exact, case-sensitive match against the extension without its dot.
      return FileTextUtils.getExtension(it).equals(extension);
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
  static final class GiveUpAnalysis extends LambdaBase implements ZeroArgAction {
    final String sessionId;
    final File sessionDir;

    /**
     * Deletes the whole session directory, including its side files, since nothing can be reported
     * without a dump.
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
      // The action returns the shared unit value, not null.
      return UnitValue.INSTANCE;
    }

    public GiveUpAnalysis(String sessionId, File sessionDir) {
      super(0);
      this.sessionId = sessionId;
      this.sessionDir = sessionDir;
    }
  }
}

/*
 * Resolves references held by thread objects. The constructor collects the Thread class id
 * together with the ids selected by a map-filter pipeline over every graph index entry, and
 * indexes the rules with a ThreadPattern by thread name. matches requires the class id to be in
 * that set and a ThreadRecord to exist for the object. resolve finds the thread's stack frames
 * through the thread record's trace key and maps each frame with RangeFactory mode 2, carrying the
 * rule for the thread's name. matches and resolve read the same cached map, keyed by BaseService's
 * class name with loader mode 6, so it is built once per context.
 */
package app.net.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apk.signing.AppUtils2;
import app.task.KeyedCache;
import collections.EmptyItems;
import collections.ListOps;
import collections.SetOps;
import idsets.IdSets;
import model.ClassEntry;
import model.ClassFunction;
import model.FieldRef;
import model.GraphCacheLoader;
import model.GraphFunction;
import model.MatchRule;
import model.MessageSender;
import model.RequestBase;
import model.RequestEnvelope;
import model.RulePattern;
import model.TextRequest;
import model.ThreadPattern;
import model.ThreadRecord;
import results.EmptyResult;
import results.ResultMerger;
import results.TextResult;
import runtime.IntBox;
import runtime.Types;

public final class ScopeIndex implements ResolverEntry {
   public final LinkedHashMap entriesByName;
   public final Object threadKeys;
   public final RequestEnvelope context;

   public ScopeIndex(RequestEnvelope context, List rules) {
      this.context = context;
      ClassEntry threadClass = context.findClass(Thread.class.getName());
      int i = 0;
      Object keys;
      // Without a Thread class in the graph, the key set is empty and matches always returns
      // false.
      if (threadClass != null) {
         Set ids = IdSets.of(threadClass.entryId);
         RequestEnvelope graph = threadClass.graph;
         // The counter starts at zero and is passed to GraphFunction for the whole pipeline.
         IntBox counter = new IntBox();
         counter.value = 0;
         GraphIndex index = graph.index;
         keys = SetOps.union(ids,
               ResultMerger.toSet(ResultMerger.map(ResultMerger.filter(ResultMerger.map(ResultMerger.map(index.store.allEntries(), new IndexFunction(index, 0)), new GraphFunction(graph, counter, 0)),
               new ClassFunction(threadClass, 2)), KeyMappers.toId)));
      } else {
         keys = EmptyItems.SET;
      }

      this.threadKeys = keys;
      LinkedHashMap map = new LinkedHashMap<>();
      // Only rules kept by filterList against the context are considered. If two rules name the
      // same thread, the later one overwrites the earlier.
      ArrayList matching = AppUtils2.filterList((Iterable) rules, context);
      int size = matching.size();
      while (i < size) {
         Object item = matching.get(i);
         i++;
         MatchRule rule = (MatchRule) item;
         RulePattern pattern = rule.pattern();
         if (pattern instanceof ThreadPattern) {
            map.put(((ThreadPattern) pattern).threadName, rule);
         }
      }

      this.entriesByName = map;
   }

   @Override
   public boolean matches(TextRequest request) {
      Long classId = request.record.classId;
      if (((Set) this.threadKeys).contains(classId)) {
         long objectId = request.objectId;
         RequestEnvelope context = this.context;
         if ((ThreadRecord) ((Map) context.cache.getOrCreate(BaseService.class.getName(), new GraphCacheLoader(context, 6))).get(objectId) != null) {
            return true;
         }
      }

      return false;
   }

   @Override
   public TextResult resolve(RequestBase base) {
      TextRequest request = (TextRequest) base;
      FieldRef nameField = request.readFieldOf(Types.classRef(Thread.class));
      List frames = null;
      String threadName;
      MatchRule rule;
      if (nameField != null && (threadName = nameField.value.asText()) != null) {
         rule = (MatchRule) this.entriesByName.get(threadName);
      } else {
         rule = null;
      }

      // A missing name or an unmatched name leaves rule null, which still passes this test. Only a
      // MessageSender rule suppresses the frames.
      if (!(rule instanceof MessageSender)) {
         long classId = request.record.classId;
         long objectId = request.objectId;
         RequestEnvelope context = this.context;
         KeyedCache cache = context.cache;
         ThreadRecord thread = (ThreadRecord) ((Map) cache.getOrCreate(BaseService.class.getName(), new GraphCacheLoader(context, 6))).get(objectId);
         if (thread != null) {
            // Frames come from a second cached map, keyed by NetUtil's class name with loader mode
            // 5, and are looked up by the thread's trace key.
            frames = (List) ((Map) cache.getOrCreate(NetUtil.class.getName(), new GraphCacheLoader(context, 5))).get(thread.traceKey);
         }

         if (frames != null) {
            return ResultMerger.map(ListOps.asResult((Iterable) frames), new RangeFactory(classId, rule));
         }
      }

      return EmptyResult.INSTANCE;
   }
}

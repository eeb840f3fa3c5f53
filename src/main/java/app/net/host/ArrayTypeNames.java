/*
 * Resolves the outgoing references of an array object in the graph. A static list of primitive
 * array type names is built once; any array whose class name is in it yields the empty result,
 * because its slots hold no object ids. Otherwise the element ids are filtered through
 * ReferenceFormatter in mode 1 and passed to PairMapper, which receives an int index and a long id
 * for each kept element.
 */
package app.net.host;

import java.util.ArrayList;

import collections.ArrayOps;
import collections.SizeOps;
import iteration.IndexedMapResult;
import iteration.IndexedResult;
import model.ArrayRecord;
import model.Callback;
import model.RequestBase;
import model.RequestEnvelope;
import reflect.ClassRef;
import results.EmptyResult;
import results.FilterResult;
import results.ResultMerger;
import results.TextResult;
import runtime.Types;
import typemap.ClassRefs;

public final class ArrayTypeNames implements BridgeHandler {
   /**
    * One name per primitive class ref: the Java type name with "[]" appended, eight entries in
    * all.
    */
   public static final ArrayList primitiveArrayNames;

   static {
      Iterable types = ArrayOps.listOf(new ClassRef[]{Types.classRef(boolean.class), Types.classRef(char.class), Types.classRef(float.class),
            Types.classRef(double.class), Types.classRef(byte.class), Types.classRef(short.class), Types.classRef(int.class),
            Types.classRef(long.class)});
      ArrayList names = new ArrayList<>(SizeOps.sizeOrDefault(types));
      for (ClassRef type : (Iterable<ClassRef>) types) {
         names.add(ClassRefs.javaType(type).getName().concat("[]"));
      }

      primitiveArrayNames = names;
   }

   @Override
   public final TextResult resolve(RequestBase base) {
      Callback array = (Callback) base;
      // A match here means the array holds primitive values, so the method returns the empty
      // result before any record is read.
      boolean contains = ArrayTypeNames.primitiveArrayNames.contains(array.arrayClassName());
      TextResult empty = EmptyResult.INSTANCE;
      if (contains) {
         return empty;
      }

      RequestEnvelope graph = array.graph;
      ArrayRecord record = array.readRecord();
      // The class id comes from the array's own record field rather than the freshly read record,
      // and is handed to PairMapper.
      long arrayClassId = array.arrayRecord.arrayClassId;
      long[] elementIds = record.elementIds;
      // An empty element array goes straight to the empty result. Otherwise ReferenceFormatter
      // mode 1 keeps only ids that are nonzero and present in the graph, so null slots and
      // dangling ids never become references.
      FilterResult ids = ResultMerger.filter(elementIds.length != 0 ? new IndexedResult(5, elementIds) : empty, new ReferenceFormatter(graph, 1));
      PairMapper mapper = new PairMapper(arrayClassId);
      return new IndexedMapResult(ids, mapper, 2);
   }
}

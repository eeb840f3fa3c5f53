/*
 * Resolves references out of two collection layouts, chosen by which constructor ran. Mode 0 reads
 * an array field, optionally capped by a count field, and maps the elements with ElementMapper.
 * Mode 1 follows a LinkedList chain from its head field: ChainStep generates the nodes with a
 * visited set, and RangeFactory mode 1 maps them. Both modes match a request whose class id equals
 * ownerId.
 */
package app.net.host;

import java.util.Collection;
import java.util.LinkedHashSet;

import app.task.ChainStep;
import iteration.IndexedResult;
import model.Callback;
import model.FieldRef;
import model.RequestBase;
import model.TextRequest;
import results.ElementResult;
import results.EmptyResult;
import results.ResultMerger;
import results.TakeResult;
import results.TextResult;
import results.TrimmableResult;
import runtime.ClassIndexer;

public final class RecordQuery implements ResolverEntry {
   public final int mode;
   public final String name;
   public final long ownerId;
   public final String key;
   public final String secondKey;

   /**
    * Mode 0 takes the name first; the mode 1 constructor takes ownerId first. The argument order
    * alone selects the mode.
    */
   public RecordQuery(String name, long ownerId, String key, String secondKey) {
      this.mode = 0;
      this.name = name;
      this.ownerId = ownerId;
      this.key = key;
      this.secondKey = secondKey;
   }

   public RecordQuery(long ownerId, String name, String key, String secondKey) {
      this.mode = 1;
      this.ownerId = ownerId;
      this.name = name;
      this.key = key;
      this.secondKey = secondKey;
   }

   @Override
   public boolean matches(TextRequest request) {
      // Both modes currently apply the same class-id test.
      switch (this.mode) {
      case 0:
         return request.record.classId == this.ownerId;
      default:
         return request.record.classId == this.ownerId;
      }
   }

   @Override
   public TextResult resolve(RequestBase base) {
      switch (this.mode) {
      case 0: {
         TextRequest request = (TextRequest) base;
         long classId = request.record.classId;
         FieldRef field = request.readField(this.name, this.key);
         Callback array = field.valueAsCallback();
         TextResult result = EmptyResult.INSTANCE;
         if (array != null) {
            String countKey = this.secondKey;
            if (countKey != null) {
               FieldRef countField = request.readField(this.name, countKey);
               Integer count = countField.value.asInt();
               // Unboxing a null count throws NullPointerException.
               int limit = count;
               ElementResult elements = array.elements();
               // A negative count throws. A count of zero leaves the empty result without
               // consulting the elements; a count of 3 over 10 elements keeps the first 3.
               if (limit < 0) {
                  String message = ClassIndexer.concat("Requested element count ", limit, " is less than zero.");
                  throw new IllegalArgumentException(message.toString());
               }

               if (limit != 0) {
                  // Results that can trim themselves take the limit directly; any other result is
                  // wrapped in a TakeResult.
                  if ((Object) elements instanceof TrimmableResult) {
                     result = ((TrimmableResult) (Object) elements).take(limit);
                  } else {
                     result = new TakeResult(elements, limit, 1);
                  }
               }
            } else {
               result = array.elements();
            }

            // Positions are paired with the elements, and mapNotNull drops elements that
            // ElementMapper maps to null.
            result = ResultMerger.mapNotNull(new IndexedResult(result), new ElementMapper(classId, 2));
         }

         return result;
      }
      default: {
         TextRequest request = (TextRequest) base;
         long classId = request.record.classId;
         // The head node is read from the field named by name on the LinkedList class.
         FieldRef head = request.readField("java.util.LinkedList", this.name);
         TextRequest first = head.valueAsRequest();
         // Seeded with the head's object id and shared with ChainStep. The LinkedHashSet keeps ids
         // unique in the order they were added.
         Collection visited = new LinkedHashSet<>();
         if (first != null) {
            visited.add(first.objectId);
         }

         TextResult nodes = ResultMerger.generate(new ChainStep(8, this, visited), first);
         return ResultMerger.mapNotNull(new IndexedResult(nodes), new RangeFactory(this, classId, 1));
      }
      }
   }
}

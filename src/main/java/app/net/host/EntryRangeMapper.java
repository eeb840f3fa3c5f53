/*
 * Turns one table entry object into at most two ObjectReferences: one for its key and one for its
 * value. Field names come from the owning TableFlowSource, with keyColumn used as the class name
 * for both reads and valueColumn as the value field. The key reference is built by the shared
 * RangeFactory. The value reference is built here, but only when the value field holds a
 * reference.
 */
package app.net.host;

import apk.signing.MatchContext;
import functions.UnaryFunction;
import model.FieldRef;
import model.FieldValue;
import model.TextRequest;
import results.EmptyResult;
import results.ResultMerger;
import runtime.LambdaBase;

public final class EntryRangeMapper extends LambdaBase implements UnaryFunction {
   public final TableFlowSource owner;
   public final RangeFactory rangeFn;
   public final long ownerId;

   public EntryRangeMapper(TableFlowSource owner, RangeFactory rangeFn, long ownerId) {
      super(1);
      this.owner = owner;
      this.rangeFn = rangeFn;
      this.ownerId = ownerId;
   }

   @Override
   public final Object invoke(Object input) {
      TextRequest entry = (TextRequest) input;
      TableFlowSource owner = this.owner;
      String className = owner.keyColumn;
      FieldRef keyField = entry.readField(className, "key");
      // Stays null unless the value field holds a reference, so a primitive value contributes
      // nothing.
      ObjectReference valueReference = null;
      FieldValue keyValue = keyField.value;
      // The RangeFactory built by TableFlowSource runs in mode 0, which returns null when the key
      // is not a reference.
      ObjectReference keyReference = (ObjectReference) this.rangeFn.invoke(keyValue);
      FieldRef valueField = entry.readField(className, owner.valueColumn);
      FieldValue value = valueField.value;
      if (value.isReference()) {
         Long id = value.asLong();
         long targetId = id;
         // The context carries this mapper and the raw key value along with the value reference.
         MatchContext context = new MatchContext();
         context.owner = this;
         context.keyValue = keyValue;
         valueReference = new ObjectReference(targetId, false, context);
      }

      // There are four outcomes: both references, key only, value only, or the empty result when
      // neither exists.
      if (keyReference != null && valueReference != null) {
         return ResultMerger.of(new ObjectReference[]{keyReference, valueReference});
      }

      if (keyReference != null) {
         return ResultMerger.of(new ObjectReference[]{keyReference});
      }

      if (valueReference != null) {
         return ResultMerger.of(new ObjectReference[]{valueReference});
      }

      return EmptyResult.INSTANCE;
   }
}

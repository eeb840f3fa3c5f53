/*
 * One function object with three behaviours chosen by mode. Mode 0 turns a FieldValue into a
 * reference when it holds one. Mode 1 reads an id from an indexed list node, using the field names
 * of its RecordQuery source. Every other mode, including the 2 set by the MatchRule constructor,
 * wraps a stack frame's local id as a reference whose flag is true. Modes 0 and 1 return null when
 * there is no id.
 */
package app.net.host;

import apk.signing.KeyResolver;
import callbacks.IndexedResolver;
import collections.IndexedItem;
import frames.FrameResolver;
import functions.UnaryFunction;
import model.FieldRef;
import model.FieldValue;
import model.MatchRule;
import model.StackFrame;
import model.TextRequest;
import runtime.LambdaBase;

public final class RangeFactory extends LambdaBase implements UnaryFunction {
   public final int mode;
   /**
    * Holds a MatchRule in mode 2 and a ResolverEntry otherwise. Mode 1 casts it to RecordQuery, so
    * that is the only entry type it accepts.
    */
   public final Object source;
   public final long offset;

   public RangeFactory(long offset, MatchRule rule) {
      super(1);
      this.mode = 2;
      this.offset = offset;
      this.source = rule;
   }

   public RangeFactory(ResolverEntry entry, long offset, int mode) {
      super(1);
      this.mode = mode;
      this.source = entry;
      this.offset = offset;
   }

   @Override
   public final Object invoke(Object input) {
      switch (this.mode) {
      case 0: {
         FieldValue key = (FieldValue) input;
         ObjectReference reference = null;
         if (key.isReference()) {
            Long id = key.asLong();
            long targetId = id;
            KeyResolver resolver = new KeyResolver(23, this);
            reference = new ObjectReference(targetId, false, resolver);
         }

         return reference;
      }
      case 1: {
         IndexedItem item = (IndexedItem) input;
         int index = item.index;
         TextRequest element = (TextRequest) item.item;
         RecordQuery query = (RecordQuery) this.source;
         // The node is read with the query's key as the class name and its secondKey as the field.
         FieldRef field = element.readField(query.key, query.secondKey);
         ObjectReference reference = null;
         Number id = field.value.asLong();
         // asLong can be null here; the element then maps to null and is dropped by the caller's
         // mapNotNull.
         if (id != null) {
            long targetId = id.longValue();
            IndexedResolver resolver = new IndexedResolver(this, index, 13);
            reference = new ObjectReference(targetId, false, resolver);
         }

         return reference;
      }
      default: {
         StackFrame frame = (StackFrame) input;
         long localId = frame.localId;
         FrameResolver resolver = new FrameResolver(22, this);
         // Frame references are the only ones created with the flag set to true.
         return new ObjectReference(localId, true, resolver);
      }
      }
   }
}

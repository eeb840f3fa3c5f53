/*
 * Has two behaviours chosen by mode. Mode 0 renders an ObjectReference as text: its detail label
 * in brackets, " = ", then the target's type text. For example, a label "elementData" on an array
 * target gives "[elementData] = " followed by its class name. Every other mode tests a numeric id
 * for being nonzero and present in the graph; ArrayTypeNames uses this as a filter.
 */
package app.net.host;

import errors.NoMatchException;
import functions.UnaryFunction;
import model.Callback;
import model.ClassEntry;
import model.RequestBase;
import model.RequestEnvelope;
import model.TextRequest;
import model.ValueArray;
import runtime.LambdaBase;

public final class ReferenceFormatter extends LambdaBase implements UnaryFunction {
   public final int mode;
   public final RequestEnvelope resolver;

   public ReferenceFormatter(RequestEnvelope resolver, int mode) {
      super(1);
      this.mode = mode;
      this.resolver = resolver;
   }

   @Override
   public final Object invoke(Object input) {
      switch (this.mode) {
      case 0: {
         ObjectReference reference = (ObjectReference) input;
         RequestBase target = this.resolver.findObject(reference.targetId);
         ReferenceDetails details = reference.detailsSource.loadDetails();
         StringBuilder builder = new StringBuilder("[").append(details.label).append("] = ");
         String text;
         // Four target kinds are handled. Anything else, including a null lookup result, throws
         // NoMatchException.
         if (target instanceof ClassEntry) {
            text = ((ClassEntry) target).className();
         } else if (target instanceof TextRequest) {
            text = ((TextRequest) target).describe();
         } else if (target instanceof Callback) {
            text = ((Callback) target).arrayClassName();
         } else {
            if (!(target instanceof ValueArray)) {
               throw new NoMatchException();
            }

            text = ((ValueArray) target).typeName();
         }

         return builder.append(text).toString();
      }
      default: {
         long id = ((Number) input).longValue();
         // The zero check runs first, so id 0 is never looked up.
         return id != 0L && this.resolver.containsObject(id);
      }
      }
   }
}

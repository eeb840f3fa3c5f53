/*
 * Builds the ObjectReference for one array slot: the first argument is the index and the second
 * the target id. The resolver keeps this mapper and that index.
 */
package app.net.host;

import callbacks.IndexedResolver;
import functions.BinaryFunction;
import runtime.LambdaBase;

public final class PairMapper extends LambdaBase implements BinaryFunction {
   public final long ownerId;

   public PairMapper(long ownerId) {
      super(2);
      this.ownerId = ownerId;
   }

   @Override
   public final Object apply(Object first, Object second) {
      int index = ((Number) first).intValue();
      long targetId = ((Number) second).longValue();
      return new ObjectReference(targetId, false, new IndexedResolver(this, index, 14));
   }
}

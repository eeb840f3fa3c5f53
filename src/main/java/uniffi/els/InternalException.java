/*
 * Checked exception whose only constructor takes a non-null message.
 */
package uniffi.els;

import kotlin.jvm.internal.Intrinsics;

public final class InternalException extends Exception {
   public InternalException(String message) {
      super(message);
      // The null check runs after super, so a null message reaches Exception before the check
      // throws.
      Intrinsics.checkNotNullParameter(message, "message");
   }
}

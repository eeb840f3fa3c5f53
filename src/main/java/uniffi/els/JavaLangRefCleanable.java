/*
 * Adapts a java.lang.ref.Cleaner.Cleanable to the UniffiCleaner.Cleanable interface by holding it
 * and forwarding clean to it.
 */
package uniffi.els;

import java.lang.ref.Cleaner;

import y6.Intrinsics;

final class JavaLangRefCleanable implements UniffiCleaner.Cleanable {
   private final Cleaner.Cleanable cleanable;

   public JavaLangRefCleanable(Cleaner.Cleanable cleanable) {
      Intrinsics.checkNotNullParameter(cleanable, "cleanable");
      this.cleanable = cleanable;
   }

   public void clean() {
      // Cleaner.Cleanable runs its action at most once, so repeated calls do nothing, as does a
      // call after the Cleaner has already run it.
      this.cleanable.clean();
   }

   public final Cleaner.Cleanable getCleanable() {
      return this.cleanable;
   }
}

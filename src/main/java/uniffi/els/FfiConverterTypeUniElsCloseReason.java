/*
 * Maps each UniElsCloseReason to a 4-byte integer, its ordinal plus one, and maps such integers
 * back through values(). lift, lower and their RustBuffer variants reuse the
 * FfiConverterRustBuffer defaults, while read and write here define the single-value layout.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniElsCloseReason implements FfiConverterRustBuffer<UniElsCloseReason> {
   public static final FfiConverterTypeUniElsCloseReason INSTANCE = new FfiConverterTypeUniElsCloseReason();

   private FfiConverterTypeUniElsCloseReason() {
   }

   public long allocationSize_I7RO_PI(UniElsCloseReason value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // This matches the single putInt in write.
      return 4L;
   }

   public UniElsCloseReason liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniElsCloseReason reason) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, reason);
   }

   public UniElsCloseReason read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniElsCloseReason[] values = UniElsCloseReason.values();
         // For example, 1 yields values()[0], the first declared reason. Out-of-range numbers,
         // including 0 and negatives, raise an index exception that is rethrown as a
         // RuntimeException with the cause attached.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniElsCloseReason value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // Adding one keeps 0 out of the valid range, and read subtracts it again.
      buf.putInt(value.ordinal() + 1);
   }

   public UniElsCloseReason lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniElsCloseReason reason) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, reason);
   }
}

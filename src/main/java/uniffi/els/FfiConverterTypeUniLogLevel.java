/*
 * Carries UniLogLevel across the boundary as a 4-byte number, ordinal plus one, rebuilt on read by
 * indexing values() at that number minus one. The whole-buffer conversions are
 * FfiConverterRustBuffer defaults built on this layout.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniLogLevel implements FfiConverterRustBuffer<UniLogLevel> {
   public static final FfiConverterTypeUniLogLevel INSTANCE = new FfiConverterTypeUniLogLevel();

   private FfiConverterTypeUniLogLevel() {
   }

   public long allocationSize_I7RO_PI(UniLogLevel value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // The size is constant because only the integer is written.
      return 4L;
   }

   public UniLogLevel liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniLogLevel level) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, level);
   }

   public UniLogLevel read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniLogLevel[] values = UniLogLevel.values();
         // For example, 2 decodes to the second declared level, values()[1]. 0 or any too-large
         // number falls outside the array and ends up as a RuntimeException.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniLogLevel value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // read's minus one undoes this plus one, so the two must change together.
      buf.putInt(value.ordinal() + 1);
   }

   public UniLogLevel lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniLogLevel level) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, level);
   }
}

/*
 * Translates UniSerializeAlg to and from a 4-byte integer, writing the ordinal plus one and
 * reading by indexing values() with the integer minus one. lift, lower and the RustBuffer helpers
 * forward to FfiConverterRustBuffer's defaults.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniSerializeAlg implements FfiConverterRustBuffer<UniSerializeAlg> {
   public static final FfiConverterTypeUniSerializeAlg INSTANCE = new FfiConverterTypeUniSerializeAlg();

   private FfiConverterTypeUniSerializeAlg() {
   }

   public long allocationSize_I7RO_PI(UniSerializeAlg value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // A fixed 4 bytes is reserved, matching the putInt in write.
      return 4L;
   }

   public UniSerializeAlg liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniSerializeAlg alg) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, alg);
   }

   public UniSerializeAlg read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniSerializeAlg[] values = UniSerializeAlg.values();
         // For example, 1 returns the first declared algorithm. Numbers of 0 or less, or greater
         // than the constant count, go out of bounds and are reported as a RuntimeException that
         // keeps the cause.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniSerializeAlg value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // Numbering starts at 1 and follows declaration order, so the order of constants is part of
      // the wire format.
      buf.putInt(value.ordinal() + 1);
   }

   public UniSerializeAlg lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniSerializeAlg alg) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, alg);
   }
}

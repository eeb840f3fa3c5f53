/*
 * Writes each UniBizMode as a 4-byte integer, ordinal plus one, and reads it back by looking up
 * values() at that integer minus one. The first constant is therefore 1 on the wire. lift and
 * lower go through the FfiConverterRustBuffer defaults.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniBizMode implements FfiConverterRustBuffer<UniBizMode> {
   public static final FfiConverterTypeUniBizMode INSTANCE = new FfiConverterTypeUniBizMode();

   private FfiConverterTypeUniBizMode() {
   }

   public long allocationSize_I7RO_PI(UniBizMode value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // The size is fixed because only the 4-byte number is stored.
      return 4L;
   }

   public UniBizMode liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniBizMode mode) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, mode);
   }

   public UniBizMode read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniBizMode[] values = UniBizMode.values();
         // For example, 3 gives values()[2]. A 0 or a number larger than the constant count
         // indexes outside the array and is reported through the catch below.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniBizMode value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // Wire numbers depend on declaration order, so inserting or moving a constant shifts the
      // numbers of the ones after it.
      buf.putInt(value.ordinal() + 1);
   }

   public UniBizMode lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniBizMode mode) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, mode);
   }
}

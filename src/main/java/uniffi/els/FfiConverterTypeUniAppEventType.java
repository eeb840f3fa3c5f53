/*
 * Serializes UniAppEventType as a 4-byte integer equal to the constant's ordinal plus one, so the
 * first constant goes out as 1. read reverses this by indexing values() with that integer minus
 * one. Whole-buffer lift and lower are delegated to FfiConverterRustBuffer's default
 * implementations.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniAppEventType implements FfiConverterRustBuffer<UniAppEventType> {
   public static final FfiConverterTypeUniAppEventType INSTANCE = new FfiConverterTypeUniAppEventType();

   private FfiConverterTypeUniAppEventType() {
   }

   public long allocationSize_I7RO_PI(UniAppEventType value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // Every constant takes the same fixed 4 bytes that write emits.
      return 4L;
   }

   public UniAppEventType liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniAppEventType type) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, type);
   }

   public UniAppEventType read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniAppEventType[] values = UniAppEventType.values();
         // For example, 2 selects values()[1]. A 0 gives index -1 and a number above the constant
         // count runs past the end, and both become the RuntimeException below.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniAppEventType value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // The plus one keeps wire values 1-based to match the minus one in read, so reordering the
      // enum constants changes their numbers.
      buf.putInt(value.ordinal() + 1);
   }

   public UniAppEventType lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniAppEventType type) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, type);
   }
}

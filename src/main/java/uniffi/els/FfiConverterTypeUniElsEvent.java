/*
 * Stores each UniElsEvent as a 4-byte integer equal to its ordinal plus one, and turns such an
 * integer back into a constant via values(). read and write define that layout, and the lift and
 * lower variants delegate to FfiConverterRustBuffer.
 */
package uniffi.els;

import y6.Intrinsics;

public final class FfiConverterTypeUniElsEvent implements FfiConverterRustBuffer<UniElsEvent> {
   public static final FfiConverterTypeUniElsEvent INSTANCE = new FfiConverterTypeUniElsEvent();

   private FfiConverterTypeUniElsEvent() {
   }

   public long allocationSize_I7RO_PI(UniElsEvent value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // Every event costs exactly the 4 bytes that write puts.
      return 4L;
   }

   public UniElsEvent liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniElsEvent event) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, event);
   }

   public UniElsEvent read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");

      try {
         UniElsEvent[] values = UniElsEvent.values();
         // For example, an incoming 4 selects values()[3]. Values below 1 or beyond the number of
         // constants trigger the index exception caught below.
         return values[buf.getInt() - 1];
      } catch (IndexOutOfBoundsException e) {
         throw new RuntimeException("invalid enum value, something is very wrong!!", e);
      }
   }

   public void write(UniElsEvent value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // The 1-based numbering ties wire values to declaration order, so constants must not be
      // reordered without matching the other side.
      buf.putInt(value.ordinal() + 1);
   }

   public UniElsEvent lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniElsEvent event) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, event);
   }
}

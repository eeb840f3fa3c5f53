/*
 * Passes UniElsConnection objects across the boundary as raw native pointers. lower hands out the
 * pointer from uniffiClonePointer, and lift wraps a pointer in a new UniElsConnection. read and
 * write store the pointer's address as an 8-byte long.
 */
package uniffi.els;

import com.sun.jna.Pointer;

import y6.Intrinsics;

public final class FfiConverterTypeUniElsConnection implements FfiConverter<UniElsConnection, Pointer> {
   public static final FfiConverterTypeUniElsConnection INSTANCE = new FfiConverterTypeUniElsConnection();

   private FfiConverterTypeUniElsConnection() {
   }

   public Pointer lower(UniElsConnection value) {
      Intrinsics.checkNotNullParameter(value, "value");
      return value.uniffiClonePointer();
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniElsConnection connection) {
      return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, connection);
   }

   public long allocationSize_I7RO_PI(UniElsConnection value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // The size is a fixed 8 bytes because the address is always written as a long, whatever the
      // platform's pointer width.
      return 8L;
   }

   public UniElsConnection lift(Pointer value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // Each call builds a new wrapper object, even for a pointer seen before.
      return new UniElsConnection(value);
   }

   public UniElsConnection liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public UniElsConnection read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      // The 8-byte address written by write is turned back into a Pointer and then wrapped through
      // lift.
      return this.lift(new Pointer(buf.getLong()));
   }

   public void write(UniElsConnection value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // Because lower is called here, the serialized address is the one uniffiClonePointer
      // returns.
      buf.putLong(Pointer.nativeValue(this.lower(value)));
   }
}

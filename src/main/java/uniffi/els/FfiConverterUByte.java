/*
 * Moves UByte values across the boundary as one signed byte with the same bit pattern. The
 * Object-typed FfiConverter methods unbox UByte.data or rebox a byte, then forward to the typed
 * byte methods. lift and lower pass the byte through unchanged, and read and write move exactly
 * one byte in the shared buffer.
 */
package uniffi.els;

import k6.UByte;

import y6.Intrinsics;

public final class FfiConverterUByte implements FfiConverter {
   public static final FfiConverterUByte INSTANCE = new FfiConverterUByte();

   private FfiConverterUByte() {
   }

   public long allocationSize_I7RO_PI(Object value) {
      return this.allocationSize_qRK8ubM(((UByte)value).data);
   }

   public Object lift(Object value) {
      // Any Number is accepted and narrowed with byteValue, so only the low 8 bits are kept. For
      // example, the byte -1 stands for UByte 255.
      return new UByte(this.lift_Wa3L5BU(((Number)value).byteValue()));
   }

   public Object liftFromRustBuffer(RustBuffer.ByValue rbuf) {
      return new UByte(this.liftFromRustBuffer_Wa3L5BU(rbuf));
   }

   public byte liftFromRustBuffer_Wa3L5BU(RustBuffer.ByValue rbuf) {
      // The default returns a boxed UByte, and its data field is unwrapped to the raw byte.
      return ((UByte)FfiConverter.DefaultImpls.liftFromRustBuffer(this, rbuf)).data;
   }

   public Object lower(Object value) {
      return this.lower_7apg3OU(((UByte)value).data);
   }

   public Byte lower_7apg3OU(byte value) {
      // No conversion happens, because the unsigned value travels as its two's-complement signed
      // byte.
      return value;
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
      return this.lowerIntoRustBuffer_7apg3OU(((UByte)value).data);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer_7apg3OU(byte value) {
      // The byte is reboxed because the default takes the boxed value.
      return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, new UByte(value));
   }

   public Object read(java.nio.ByteBuffer buf) {
      return new UByte(this.read_Wa3L5BU(buf));
   }

   public byte read_Wa3L5BU(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      // Exactly one byte is consumed from the buffer's current position.
      return this.lift_Wa3L5BU(buf.get());
   }

   public void write(Object value, java.nio.ByteBuffer buf) {
      this.write_0ky7B_Q(((UByte)value).data, buf);
   }

   public void write_0ky7B_Q(byte value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      buf.put(value);
   }

   public long allocationSize_qRK8ubM(byte value) {
      // The size matches the single byte put by write.
      return 1L;
   }

   public byte lift_Wa3L5BU(byte value) {
      return value;
   }
}

/*
 * Moves UInt values across the boundary as a plain 32-bit int with the same bits. The Object-typed
 * FfiConverter methods unbox UInt.data or rebox an int, then forward to the typed int methods.
 * lift and lower are identity on the int, and read and write use 4 bytes of the shared buffer.
 */
package uniffi.els;

import k6.UInt;

import y6.Intrinsics;

public final class FfiConverterUInt implements FfiConverter {
   public static final FfiConverterUInt INSTANCE = new FfiConverterUInt();

   private FfiConverterUInt() {
   }

   public long allocationSize_I7RO_PI(Object value) {
      return this.allocationSize_j8A87jM(((UInt)value).data);
   }

   public Object lift(Object value) {
      // intValue keeps only the low 32 bits. For example, a UInt of 3000000000 arrives as the int
      // -1294967296 and is rewrapped with the same bits.
      return new UInt(this.lift_OGnWXxg(((Number)value).intValue()));
   }

   public Object liftFromRustBuffer(RustBuffer.ByValue rbuf) {
      return new UInt(this.liftFromRustBuffer_OGnWXxg(rbuf));
   }

   public int liftFromRustBuffer_OGnWXxg(RustBuffer.ByValue rbuf) {
      // The default yields a boxed UInt, and its data field is unwrapped here.
      return ((UInt)FfiConverter.DefaultImpls.liftFromRustBuffer(this, rbuf)).data;
   }

   public Object lower(Object value) {
      return this.lower_WZ4Q5Ns(((UInt)value).data);
   }

   public Integer lower_WZ4Q5Ns(int value) {
      return value;
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
      return this.lowerIntoRustBuffer_WZ4Q5Ns(((UInt)value).data);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer_WZ4Q5Ns(int value) {
      // The int is reboxed because the default works on the boxed value.
      return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, new UInt(value));
   }

   public Object read(java.nio.ByteBuffer buf) {
      return new UInt(this.read_OGnWXxg(buf));
   }

   public int read_OGnWXxg(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      // getInt uses the buffer's byte order, so reader and writer must share it.
      return this.lift_OGnWXxg(buf.getInt());
   }

   public void write(Object value, java.nio.ByteBuffer buf) {
      this.write_qim9Vi0(((UInt)value).data, buf);
   }

   public void write_qim9Vi0(int value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      buf.putInt(value);
   }

   public long allocationSize_j8A87jM(int value) {
      // The size matches the 4 bytes written by putInt.
      return 4L;
   }

   public int lift_OGnWXxg(int value) {
      return value;
   }
}

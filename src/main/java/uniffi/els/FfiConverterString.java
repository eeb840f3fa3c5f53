/*
 * Converts Java strings to and from UTF-8 bytes for the native boundary in two forms. lift and
 * lower use a whole owned buffer whose own length is the byte count. read and write use a 4-byte
 * length prefix followed by the bytes inside a shared ByteBuffer. Both lower and write encode
 * through toUtf8, so malformed UTF-16 throws before any bytes are placed. lift releases the
 * incoming buffer even when decoding throws.
 */
package uniffi.els;

import F6.Charsets;

import java.nio.CharBuffer;
import java.nio.charset.CodingErrorAction;

import y6.Intrinsics;

public final class FfiConverterString implements FfiConverter<String, RustBuffer.ByValue> {
   public static final FfiConverterString INSTANCE = new FfiConverterString();

   private FfiConverterString() {
   }

   public final java.nio.ByteBuffer toUtf8(String value) {
      try {
         // Make sure we don't have invalid UTF-16, check for lone surrogates.
         return Charsets.UTF_8.newEncoder().onMalformedInput(CodingErrorAction.REPORT).encode(CharBuffer.wrap(value));
      } catch (Throwable thrown) {
         // Any encoder failure, including the checked CharacterCodingException, reaches the caller
         // unchanged rather than wrapped.
         throw rethrow(thrown);
      }
   }

   public long allocationSize_I7RO_PI(String value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // This is an upper bound, not the exact size: each UTF-16 char takes at most 3 UTF-8 bytes,
      // plus 4 for the prefix. For example, "héllo" has length 5, so 19 bytes are reserved, while
      // write uses 4 + 6 = 10.
      return value.length() * 3L + 4L;
   }

   public String lift(RustBuffer.ByValue value) {
      Intrinsics.checkNotNullParameter(value, "value");

      String result;
      try {
         // The byte count comes from the buffer's len field, narrowed to int.
         byte[] byteArr = new byte[(int)value.len];
         java.nio.ByteBuffer buffer = value.asByteBuffer();
         Intrinsics.checkNotNull(buffer);
         buffer.get(byteArr);
         result = new String(byteArr, Charsets.UTF_8);
      } finally {
         // Freeing in finally releases the native buffer here whether or not the copy succeeds, so
         // callers must not free or read value afterwards.
         RustBuffer.Companion.free$els_release(value);
      }

      return result;
   }

   public String liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public String read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      // The 4-byte length that write places before the bytes must be consumed first, so reads must
      // follow the same order as writes.
      int len = buf.getInt();
      byte[] byteArr = new byte[len];
      buf.get(byteArr);
      return new String(byteArr, Charsets.UTF_8);
   }

   public RustBuffer.ByValue lower(String value) {
      Intrinsics.checkNotNullParameter(value, "value");
      java.nio.ByteBuffer encodedValue = this.toUtf8(value);
      // Exactly the encoded byte count is allocated with no length prefix, because the buffer
      // itself carries its length.
      RustBuffer.ByValue rbuf = RustBuffer.Companion.alloc_VKZWuLQ$els_release((long)encodedValue.limit());
      java.nio.ByteBuffer buffer = rbuf.asByteBuffer();
      Intrinsics.checkNotNull(buffer);
      buffer.put(encodedValue);
      return rbuf;
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(String value) {
      return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, value);
   }

   public void write(String value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      java.nio.ByteBuffer encodedValue = this.toUtf8(value);
      // CharsetEncoder.encode returns a buffer positioned at 0, so limit() is the encoded byte
      // count, and the put below copies all of it.
      buf.putInt(encodedValue.limit());
      buf.put(encodedValue);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

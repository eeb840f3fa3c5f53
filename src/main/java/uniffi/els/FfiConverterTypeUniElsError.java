/*
 * Encodes UniElsException subtypes as a 4-byte variant code from 1 to 7. On read, a
 * length-prefixed UTF-8 message read through FfiConverterString follows the code. read chooses the
 * subtype from the code and builds it with the message, while write emits only the code.
 * Whole-buffer lift and lower use the FfiConverterRustBuffer defaults.
 */
package uniffi.els;

import C3.NoWhenBranchMatchedException;

import y6.Intrinsics;

public final class FfiConverterTypeUniElsError implements FfiConverterRustBuffer<UniElsException> {
   public static final FfiConverterTypeUniElsError INSTANCE = new FfiConverterTypeUniElsError();

   private FfiConverterTypeUniElsError() {
   }

   public long allocationSize_I7RO_PI(UniElsException value) {
      Intrinsics.checkNotNullParameter(value, "value");
      // Only the 4-byte code is counted, which matches what write places in the buffer.
      return 4L;
   }

   public UniElsException liftFromRustBuffer(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
   }

   public RustBuffer.ByValue lowerIntoRustBuffer(UniElsException e) {
      return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, e);
   }

   public UniElsException read(java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(buf, "buf");
      // The code must be consumed before the message, because the message's length prefix comes
      // right after it.
      int code = buf.getInt();
      switch(code) {
      case 1:
         // Each case reads the message right after the code. For example, code 3 followed by a
         // prefixed string produces a ReadTimeOutException carrying that string.
         return new UniElsException.SessionAlreadyClosed(FfiConverterString.INSTANCE.read(buf));
      case 2:
         return new UniElsException.SessionCreationFailed(FfiConverterString.INSTANCE.read(buf));
      case 3:
         return new UniElsException.ReadTimeOutException(FfiConverterString.INSTANCE.read(buf));
      case 4:
         return new UniElsException.WriteTimeOutException(FfiConverterString.INSTANCE.read(buf));
      case 5:
         return new UniElsException.InternalException(FfiConverterString.INSTANCE.read(buf));
      case 6:
         return new UniElsException.BlackListDeviceIdException(FfiConverterString.INSTANCE.read(buf));
      case 7:
         return new UniElsException.InvalidDeviceIdException(FfiConverterString.INSTANCE.read(buf));
      default:
         // Any code outside 1 to 7, including 0, stops decoding here, and the message bytes that
         // follow are left unread.
         throw new RuntimeException("invalid error enum value, something is very wrong!!");
      }
   }

   public void write(UniElsException value, java.nio.ByteBuffer buf) {
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(buf, "buf");
      // These codes must stay in step with the case numbers in read, in the same order.
      if (value instanceof UniElsException.SessionAlreadyClosed) {
         buf.putInt(1);
      } else if (value instanceof UniElsException.SessionCreationFailed) {
         buf.putInt(2);
      } else if (value instanceof UniElsException.ReadTimeOutException) {
         buf.putInt(3);
      } else if (value instanceof UniElsException.WriteTimeOutException) {
         buf.putInt(4);
      } else if (value instanceof UniElsException.InternalException) {
         buf.putInt(5);
      } else if (value instanceof UniElsException.BlackListDeviceIdException) {
         buf.putInt(6);
      } else {
         if (!(value instanceof UniElsException.InvalidDeviceIdException)) {
            // This is reached for any UniElsException subtype not matched above, and in that case
            // nothing is written to buf.
            throw new NoWhenBranchMatchedException();
         }

         buf.putInt(7);
      }

   }

   public UniElsException lift(RustBuffer.ByValue value) {
      return FfiConverterRustBuffer.DefaultImpls.lift(this, value);
   }

   public RustBuffer.ByValue lower(UniElsException e) {
      return FfiConverterRustBuffer.DefaultImpls.lower(this, e);
   }
}

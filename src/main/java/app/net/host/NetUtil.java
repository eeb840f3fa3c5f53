/*
 * Holds static helpers for result-string formatting, channel wrapping, suspending a coroutine on a
 * future, view tooltips, and host-name canonicalization. canonicalizeHost sends any host
 * containing a colon to parseIpv6 and writes the 16 bytes back in compact form. Other hosts go
 * through IDN ASCII conversion, US-locale lowercasing and a character check. sneakyThrow lets the
 * parser and awaitFuture rethrow checked exceptions without declaring them.
 */
package app.net.host;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import adapters.StepAdapter;
import app.task.FutureListener;
import awaiting.SuspendHandle;
import buffers.ByteSink;
import compat.TooltipApi26;
import concurrent.FutureUtils;
import concurrent.InlineExecutor;
import coroutines.ResumeHandle;
import dispatch.Interception;
import futures.ObservableFuture;
import http.HttpUtil;
import runtime.ClassIndexer;
import storage.ChannelReader;
import strings.BuilderUtil;
import text.StringMatch;
import text.StringSearch;
import text.TextCharsets;
import widget.LogLevel;

public abstract class NetUtil {
   public static volatile boolean sInitialized;
   public static volatile String sCachedValue;

   public static String describeError() {
      int status = ClassIndexer.statusFor(6001);
      int code = ClassIndexer.codeOf(status);
      return formatResult(ClassIndexer.messageOf(status), code, "");
   }

   /**
    * Each part is wrapped in braces and the parts are separated by semicolons. The open builder is
    * handed to BuilderUtil.appendClosing together with the result and the closing brace.
    */
   public static String formatResult(String memo, int status, String result) {
      StringBuilder builder = new StringBuilder("resultStatus={");
      builder.append(status);
      builder.append("};memo={");
      builder.append(memo);
      builder.append("};result={");
      return BuilderUtil.appendClosing(builder, result, "}");
   }

   public static ChannelReader wrapChannel(FileChannel channel) {
      return new ChannelReader(channel);
   }

   /**
    * Fast path: an already completed future returns its value at once. A failure is rethrown as
    * its unwrapped cause, and an ExecutionException without a cause becomes a
    * NullPointerException.
    */
   public static final Object awaitFuture(ObservableFuture future, ResumeHandle handle) {
      try {
         if (future.isDone()) {
            return FutureUtils.getUninterruptibly(future);
         }
      } catch (ExecutionException e) {
         Throwable cause = e.getCause();
         if (cause != null) {
            throw sneakyThrow(cause);
         }
         throw new NullPointerException();
      }

      // The future is not done yet. The intercepted handle is wrapped in a SuspendHandle, a
      // FutureListener on InlineExecutor hands the outcome to it, and a StepAdapter holding the
      // future is registered for cancellation before awaitResult is called.
      SuspendHandle continuation = new SuspendHandle(1, Interception.intercept(handle));
      future.addListener(new FutureListener(future, continuation, 1), InlineExecutor.INSTANCE);
      continuation.onCancel(new StepAdapter(12, future));
      return continuation.awaitResult();
   }

   // Decodes the IPv6 literal in input[pos, limit), which may end in an embedded IPv4 part;
   // returns null if it is malformed.
   public static final InetAddress parseIpv6(String input, int pos, int limit) {
      // Groups are stored big-endian, two bytes each. b is the next byte to write, compress is the
      // byte offset just after a "::", and groupOffset is where the current group's text begins.
      byte[] address = new byte[16];
      int b = 0;
      int compress = -1;
      int groupOffset = -1;

      while (pos < limit) {
         // Sixteen bytes are already filled, so any further input means too many groups.
         if (b == 16) {
            return null;
         }

         int next = pos + 2;
         if (next <= limit && StringMatch.startsWithAt(input, "::", pos, false)) {
            // A second "::" is invalid.
            if (compress != -1) {
               return null;
            }

            // The "::" itself takes the place of one zero group, so compress points just past it.
            // A "::" at the very end stops parsing.
            b += 2;
            compress = b;
            if (next == limit) {
               break;
            }

            groupOffset = next;
         } else {
            // Every group after the first must be preceded by ":". A "." instead means the group
            // just parsed was really the first IPv4 octet; any other character rejects the input.
            if (b != 0) {
               if (!StringMatch.startsWithAt(input, ":", pos, false)) {
                  if (StringMatch.startsWithAt(input, ".", pos, false)) {
                     // The last group was the start of an IPv4 address; decode it into the last four bytes.
                     int addressOffset;
                     // Rewinds over the group just written, because its digits are re-read as the
                     // first decimal octet.
                     int start = addressOffset = b - 2;
                     int end;
                     for (; groupOffset < limit; groupOffset = end) {
                        if (addressOffset == 16) {
                           return null;
                        }

                        if (addressOffset != start) {
                           if (input.charAt(groupOffset) != '.') {
                              return null;
                           }

                           groupOffset++;
                        }

                        int value = 0;
                        for (end = groupOffset; end < limit; end++) {
                           char c = input.charAt(end);
                           if (c < '0' || c > '9') {
                              break;
                           }

                           // Rejects a leading zero followed by more digits: "01" or "00" fails,
                           // while a lone "0" passes.
                           if (value == 0 && groupOffset != end) {
                              return null;
                           }

                           value = value * 10 + c - '0';
                           if (value > 255) {
                              return null;
                           }
                        }

                        // An empty octet, as in "1..2", is invalid.
                        if (end - groupOffset == 0) {
                           return null;
                        }

                        address[addressOffset] = (byte) value;
                        addressOffset++;
                     }

                     // Valid only when exactly four octets were written, from b-2 through b+1. b
                     // then advances past them and the loop ends, since the IPv4 part must come
                     // last.
                     if (addressOffset == b + 2) {
                        b += 2;
                        break;
                     }
                  }

                  return null;
               }

               pos++;
            }

            // The next group's text starts here: after the ":" for later groups, or at pos for the
            // first group.
            groupOffset = pos;
         }

         int group = 0;
         for (pos = groupOffset; pos < limit; pos++) {
            int digit = HttpUtil.hexDigit(input.charAt(pos));
            if (digit == -1) {
               break;
            }

            group = (group << 4) + digit;
         }

         int groupLength = pos - groupOffset;
         // Zero hex digits (for example ":::") or more than four rejects the input.
         if (groupLength == 0 || groupLength > 4) {
            return null;
         }

         int low = b + 1;
         address[b] = (byte) (0xff & group >>> 8);
         b += 2;
         address[low] = (byte) (group & 0xff);
      }

      // Fewer than 16 bytes is valid only with "::". The bytes written after compress move to the
      // end and the gap is zero-filled. For example, "::1" leaves b=4 and compress=2, copies bytes
      // 2..3 to 14..15, then zeroes bytes 2..13.
      if (b != 16) {
         if (compress == -1) {
            return null;
         }

         int tail = b - compress;
         System.arraycopy(address, compress, address, 16 - tail, tail);
         Arrays.fill(address, compress, 16 - b + compress, (byte) 0);
      }

      try {
         // A 16-byte array is always an accepted length. For an IPv4-mapped address, getByAddress
         // returns a 4-byte Inet4Address.
         return InetAddress.getByAddress(address);
      } catch (UnknownHostException e) {
         // UnknownHostException is checked, so it is rethrown unchecked through sneakyThrow.
         throw sneakyThrow(e);
      }
   }

   public static void setTooltipText(CharSequence text, View view) {
      // Below API 26 the tooltip is handled by LogLevel. A pending instance anchored to this view
      // is cleared first.
      if (Build.VERSION.SDK_INT >= 26) {
         TooltipApi26.setTooltipText(text, view);
         return;
      }

      LogLevel pending = LogLevel.pending;
      if (pending != null && pending.anchor == view) {
         LogLevel.setPending(null);
      }

      // Empty or null text hides an active tooltip on this view and removes the long-click and
      // hover listeners.
      if (TextUtils.isEmpty(text)) {
         LogLevel active = LogLevel.active;
         if (active != null && active.anchor == view) {
            active.hide();
         }

         view.setOnLongClickListener(null);
         view.setLongClickable(false);
         view.setOnHoverListener(null);
         return;
      }

      // The new LogLevel is not stored here; only its constructor runs.
      new LogLevel(text, view);
   }

   // Returns the canonical form of a host name or IP literal, or null if it is not valid.
   public static final String canonicalizeHost(String host) {
      int pos = 0;
      boolean hasColon = StringSearch.contains(host, ":", false);
      int longestRunOffset = -1;
      // A colon means an IPv6 literal. Brackets are stripped only when the host both starts with
      // "[" and ends with "]".
      if (hasColon) {
         InetAddress address;
         if (StringMatch.startsWith(host, "[", false) && StringMatch.endsWith(host, "]")) {
            address = parseIpv6(host, 1, host.length() - 1);
         } else {
            address = parseIpv6(host, 0, host.length());
         }

         if (address != null) {
            byte[] bytes = address.getAddress();
            if (bytes.length == 16) {
               // The longest run of zero groups (at least two) is written as "::".
               int longestRunLength = 0;
               int runEnd;
               // runEnd advances two bytes per zero group. Only runs of at least two groups (4
               // bytes) count, and the strict ">" keeps the leftmost of equal runs. For example,
               // 2001:db8:0:0:1:0:0:1 chooses bytes 4..7 and prints "2001:db8::1:0:0:1".
               for (int runStart = 0; runStart < bytes.length; runStart = runEnd + 2) {
                  for (runEnd = runStart; runEnd < 16 && bytes[runEnd] == 0 && bytes[runEnd + 1] == 0; runEnd += 2) {
                  }

                  int runLength = runEnd - runStart;
                  if (runLength > longestRunLength && runLength >= 4) {
                     longestRunOffset = runStart;
                     longestRunLength = runLength;
                  }
               }

               ByteSink out = new ByteSink();
               while (pos < bytes.length) {
                  // A single ':' is written here, and the next group's own leading ':' completes
                  // the "::". A run that reaches byte 16 has no following group, so a second ':'
                  // is written.
                  if (pos == longestRunOffset) {
                     out.writeByte(58);
                     pos += longestRunLength;
                     if (pos == 16) {
                        out.writeByte(58);
                     }
                     continue;
                  }

                  if (pos > 0) {
                     out.writeByte(58);
                  }

                  byte high = bytes[pos];
                  out.writeGroup((high & 0xff) << 8 | bytes[pos + 1] & 0xff);
                  pos += 2;
               }

               return out.readString(out.size, TextCharsets.DEFAULT);
            }

            // IPv4-mapped input comes back as 4 bytes and is printed in dotted form; any other
            // length is treated as impossible.
            if (bytes.length != 4) {
               throw new AssertionError("Invalid IPv6 address: '" + host + "'");
            }

            return address.getHostAddress();
         }
      } else {
         try {
            // IDN.toASCII throws IllegalArgumentException for invalid labels. Lowercasing with
            // Locale.US avoids locale-specific case rules.
            String ascii = IDN.toASCII(host);
            Locale locale = Locale.US;
            String lower = ascii.toLowerCase(locale);
            // An empty result after conversion falls through to null.
            if (lower.length() != 0) {
               int length = lower.length();
               for (int i = 0; i < length; ++i) {
                  char c = lower.charAt(i);
                  // Control characters, DEL and above, and any character found in the forbidden
                  // list make the host invalid.
                  if (c <= 31 || c >= 127 || StringSearch.indexOf(" #%/:?@[\\]", c, 0, 6) != -1) {
                     return null;
                  }
               }

               return lower;
            }
         } catch (IllegalArgumentException e) {
            // Not a valid internationalized host name.
         }
      }

      return null;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

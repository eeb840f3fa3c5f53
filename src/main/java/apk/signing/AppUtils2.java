/*
 * Static Android helpers. They cover debug-gated logging, reading the display size and rotation of
 * an image track through MediaExtractor, filtering routes, extracting a zip archive, and package
 * checks against AppOpsManager, ApplicationInfo flags and Grants. hasAppOpPermission, isInstalled
 * and checkAppFlags each fill byte arrays, pass them through applyKeyStream, which rewrites the
 * data array in place using a key, and only then build UTF-8 strings from the result. So every
 * slot of an array must be set before that call, and the bytes are meaningful only after it. Most
 * indexes, constants and state values in those four methods are derived from
 * AppUtils2.class.getName().length() and from ClassIndexer.index or ClassMix.mix, so renaming or
 * moving the class changes every derived value. The class keeps no fields; the only shared input
 * is DebugFlags.enabled, read on every logging call.
 */
package apk.signing;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import access.Grants;
import arith.ShiftCalc;
import bits.PairMerge;
import bits.QuadMix;
import calc.Combiner;
import config.DebugFlags;
import media.ImageMetadata;
import messaging.ConditionalRoute;
import messaging.MessageSender;
import messaging.RequestEnvelope;
import messaging.Route;
import meta.ClassMix;
import ops.TripleOps;
import support.ClassIndexer;
import support.ParamChecks;
import wide.LongSum;

/**
 * Abstract with only static members, so callers use it by class name and never need an instance.
 */
public abstract class AppUtils2 {
    /**
     * DebugFlags.enabled is read on every call, so toggling it at run time takes effect on the
     * next message; when it is false the message is dropped and Log.i is never reached.
     */
    public static void logInfo(String tag, String message) {
        if (DebugFlags.enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Fills width, height and rotationDegrees on the given metadata from the first track whose
     * MIME type starts with "image/", using rawWidth and rawHeight as the unrotated size. The
     * extractor must already have a data source set. If no such track exists, or any call throws,
     * the metadata fields are left as they were.
     */
    public static void readHeifMetadata(ImageMetadata metadata, MediaExtractor extractor) {
        try {
            // With zero tracks the loop body never runs and the metadata is not touched.
            int trackCount = extractor.getTrackCount();
            int heifRotation = 0;

            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                // "mime" is the MediaFormat key that holds the track's MIME type; a track without
                // it yields null and is skipped by the check below.
                String mime = trackFormat.getString("mime");

                // Audio, video and other non-image tracks are passed over, so only the first image
                // track decides the result even when several exist.
                if (mime == null || !mime.startsWith("image/")) {
                    continue;
                }

                // Rotation stays 0 when the format carries no "rotation-degrees" entry, which
                // leaves the raw size unswapped.
                if (trackFormat.containsKey("rotation-degrees")) {
                    heifRotation = trackFormat.getInteger("rotation-degrees");
                }

                // Start from the swapped size and undo the swap below for any rotation other than
                // a quarter or three-quarter turn. Example: raw 4000x3000 with rotation 90 gives
                // width 3000 and height 4000; with rotation 180 it stays 4000x3000.
                int computedWidth = metadata.rawHeight;
                int computedHeight = metadata.rawWidth;

                // Only the exact values 90 and 270 swap; 0, 180 and any other number, including
                // negative degrees such as -90, keep the raw orientation.
                if (heifRotation != 90 && heifRotation != 270) {
                    computedWidth = metadata.rawWidth;
                    computedHeight = metadata.rawHeight;
                }

                metadata.width = computedWidth;
                metadata.height = computedHeight;
                metadata.rotationDegrees = heifRotation;
                // Stop after the first image track so a later image track cannot overwrite these
                // values.
                break;
            }

        } catch (Exception e) {
            // Logged regardless of DebugFlags.enabled. If the exception came from getTrackFormat
            // or getInteger, nothing has been written; the three assignments themselves run only
            // after all reads succeed.
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e);
        }
    }

    /**
     * Same gating as logInfo, but at error level through Log.e.
     */
    public static void logError(String tag, String message) {
        if (DebugFlags.enabled) {
            Log.e(tag, message);
        }
    }

    /**
     * Asks AppOpsManager whether an operation is allowed for the given app, using appInfo.uid and
     * appInfo.packageName. The service name and the operation name are produced by decoding byte
     * arrays with applyKeyStream just before use. Returns true only when checkOpNoThrow reports
     * mode 0; every other mode, a missing manager, or any Throwable inside the try gives false.
     */
    public static final boolean hasAppOpPermission(ApplicationInfo appInfo, Context context) {
        // Depends on whatever ClassIndexer.index returns for this class; the OR with the constant
        // fixes some bits of the seed regardless of that result.
        int indexedSeed = ClassIndexer.index(AppUtils2.class, -1) | 0x5ca9873c;
        long firstConst = 1345594938;
        long firstSeed = indexedSeed;
        // Each 8-bit slice of the two 32-bit operands is multiplied by 0x0101010101010101, masked
        // with 0x8040201008040201, multiplied by 0x0102040810204081 and shifted right 49. With the
        // 0x5555 mask, this places the slice's eight bits in the even positions of a 16-bit lane.
        // Four lanes per operand sit at shifts 0, 16, 32 and 48. Because they never overlap, the +
        // and | used between them give the same result.
        long firstSpread = ((((firstConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + (((((firstConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + ((((firstConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((firstConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L))
                + (((((firstSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + ((((firstSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((firstSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((firstSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
        // Adding two even-spread values puts a_i XOR b_i in each even bit and the carry a_i AND
        // b_i in the odd bit above it. The carry cannot travel further because odd bits start at
        // zero. Masking lanes with 0xaaaa therefore picks the bitwise AND of the two operands, one
        // lane per source byte.
        long firstLane3 = firstSpread >>> 48 & 0xaaaaL;
        // Shifting by 1 and 2 and masking with 0x33333333 moves the odd bits into adjacent pairs,
        // and the next masks with 0x0f0f0f0f and 0xff00ff finish packing eight scattered bits into
        // one byte.
        long firstLane3Pairs = (firstLane3 >>> 2 | firstLane3 >>> 1) & 0x33333333L;
        long firstLane3Nibbles = (firstLane3Pairs >>> 2 | firstLane3Pairs) & 0xf0f0f0fL;
        long firstLane2 = firstSpread >>> 32 & 0xaaaaL;
        long firstLane2Pairs = (firstLane2 >>> 2 | firstLane2 >>> 1) & 0x33333333L;
        long firstLane2Nibbles = (firstLane2Pairs >>> 2 | firstLane2Pairs) & 0xf0f0f0fL;
        long firstLane1 = firstSpread >>> 16 & 0xaaaaL;
        long firstLane1Pairs = (firstLane1 >>> 2 | firstLane1 >>> 1) & 0x33333333L;
        long firstLane1Nibbles = (firstLane1Pairs >>> 2 | firstLane1Pairs) & 0xf0f0f0fL;
        long firstLane0 = firstSpread & 0xaaaaL;
        long firstLane0Pairs = (firstLane0 >>> 2 | firstLane0 >>> 1) & 0x33333333L;
        long firstLane0Nibbles = (firstLane0Pairs >>> 2 | firstLane0Pairs) & 0xf0f0f0fL;
        // Reassembles the four packed lane bytes at shifts 0, 8, 16 and 24. The result is the AND
        // of the low 32 bits of the constant and indexedSeed.
        int firstValue = (int) ((firstLane0Nibbles >>> 4 | firstLane0Nibbles) & 0xff00ffL | (((firstLane1Nibbles >>> 4 | firstLane1Nibbles) & 0xff00ffL) << 8
                | (((firstLane2Nibbles >>> 4 | firstLane2Nibbles) & 0xff00ffL) << 16) + (((firstLane3Nibbles >>> 4 | firstLane3Nibbles) & 0xff00ffL) << 24)));
        // getName() returns the fully qualified name, so this length, and everything computed from
        // it below, changes if the class or its package is renamed.
        int nameLength = AppUtils2.class.getName().length();
        int lengthMix = (0x80953082 & nameLength) - 1602105216 - (nameLength & 0x80811080);
        // (x & y) * 2 + (x ^ y) equals x + y, so this is (firstValue + lengthMix) XOR a constant;
        // the later byte cast keeps only the low 8 bits.
        int firstByte = (firstValue & lengthMix) * 2 + (lengthMix ^ firstValue) ^ 0xf4a096d;
        int notLength = ~AppUtils2.class.getName().length();
        long secondConst = -1946376522;
        long secondSeed = notLength;
        // Same lane layout, but the extra 0x5555555555555555 adds one to every even position. The
        // carry into each odd bit then becomes a_i OR b_i, so the gathered odd bits give the OR of
        // the two operands.
        long secondSpread = ((((secondConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48 | ((((secondConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((secondConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((secondConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + ((((secondSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48 | ((((secondSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((secondSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((secondSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + 6148914691236517205L;
        long secondLane3 = secondSpread >>> 48 & 0xaaaaL;
        long secondLane3Pairs = (secondLane3 >>> 2 | secondLane3 >>> 1) & 0x33333333L;
        long secondLane3Nibbles = (secondLane3Pairs >>> 2 | secondLane3Pairs) & 0xf0f0f0fL;
        long secondLane2 = secondSpread >>> 32 & 0xaaaaL;
        long secondLane2Pairs = (secondLane2 >>> 2 | secondLane2 >>> 1) & 0x33333333L;
        long secondLane2Nibbles = (secondLane2Pairs >>> 2 | secondLane2Pairs) & 0xf0f0f0fL;
        long secondLane1 = secondSpread >>> 16 & 0xaaaaL;
        long secondLane1Pairs = (secondLane1 >>> 2 | secondLane1 >>> 1) & 0x33333333L;
        long secondLane1Nibbles = (secondLane1Pairs >>> 2 | secondLane1Pairs) & 0xf0f0f0fL;
        long secondLane0 = secondSpread & 0xaaaaL;
        long secondLane0Pairs = (secondLane0 >>> 2 | secondLane0 >>> 1) & 0x33333333L;
        long secondLane0Nibbles = (secondLane0Pairs | secondLane0Pairs >>> 2) & 0xf0f0f0fL;
        // Six-byte input for the first decode. Two entries are computed at run time and the rest
        // are fixed; only the low byte of each computed int survives the (byte) cast.
        byte[] encodedName = {(byte) firstByte, -116, 8, 79,
                (byte) (((int) ((secondLane0Nibbles | secondLane0Nibbles >>> 4) & 0xff00ffL | (((secondLane1Nibbles >>> 4 | secondLane1Nibbles) & 0xff00ffL) << 8)
                + (((secondLane2Nibbles >>> 4 | secondLane2Nibbles) & 0xff00ffL) << 16 | ((secondLane3Nibbles >>> 4 | secondLane3Nibbles) & 0xff00ffL) << 24)) & 0xc0016490)
                + (AppUtils2.class.getName().length() & 0x65814000 | 0x25b00000) ^ 0x1a4e9b0c), 88};
        // This key runs outside the try below, so a computed slot that falls outside 0..7 would
        // throw ArrayIndexOutOfBoundsException out of the method rather than returning false.
        byte[] nameKey = new byte[8];
        nameKey[0] = 15;
        nameKey[1] = 102;
        nameKey[2] = -17;
        Class<AppUtils2> owner = AppUtils2.class;
        int notLength2 = ~AppUtils2.class.getName().length();
        int indexed = ClassIndexer.index(owner, notLength2 | 0xd15d10fc) + (AppUtils2.class.getName().length() & 0x9104a9);
        int keySlotBase = (AppUtils2.class.getName().length() | 0x9104a9) - (notLength2 | 0xd1dd14fd) + indexed;
        int nameLength2 = AppUtils2.class.getName().length();
        long thirdConst = 13116487;
        long thirdSeed = nameLength2;
        // AND of the third constant and the name length, built with the same spread-and-gather
        // steps as firstValue.
        long thirdSpread = ((((thirdConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + ((((thirdConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((thirdConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((thirdConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L))
                + (((((thirdSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + ((((thirdSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((thirdSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((thirdSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
        long thirdLane3 = thirdSpread >>> 48 & 0xaaaaL;
        long thirdLane3Pairs = (thirdLane3 >>> 2 | thirdLane3 >>> 1) & 0x33333333L;
        long thirdLane3Nibbles = (thirdLane3Pairs >>> 2 | thirdLane3Pairs) & 0xf0f0f0fL;
        long thirdLane2 = thirdSpread >>> 32 & 0xaaaaL;
        long thirdLane2Pairs = (thirdLane2 >>> 2 | thirdLane2 >>> 1) & 0x33333333L;
        long thirdLane2Nibbles = (thirdLane2Pairs >>> 2 | thirdLane2Pairs) & 0xf0f0f0fL;
        long thirdLane1 = thirdSpread >>> 16 & 0xaaaaL;
        long thirdLane1Pairs = (thirdLane1 >>> 2 | thirdLane1 >>> 1) & 0x33333333L;
        long thirdLane1Nibbles = (thirdLane1Pairs >>> 2 | thirdLane1Pairs) & 0xf0f0f0fL;
        long thirdLane0 = thirdSpread & 0xaaaaL;
        long thirdLane0Pairs = (thirdLane0 >>> 2 | thirdLane0 >>> 1) & 0x33333333L;
        long thirdLane0Nibbles = (thirdLane0Pairs | thirdLane0Pairs >>> 2) & 0xf0f0f0fL;
        // The slot is keySlotBase plus a value that is itself an OR and XOR of constants with the
        // computed AND. All fixed slots are set around it, so the computed index has to fill the
        // one position the literal assignments leave open.
        nameKey[keySlotBase + ((int) ((thirdLane0Nibbles | thirdLane0Nibbles >>> 4) & 0xff00ffL | (((thirdLane1Nibbles >>> 4 | thirdLane1Nibbles) & 0xff00ffL) << 8)
                + (((thirdLane2Nibbles >>> 4 | thirdLane2Nibbles) & 0xff00ffL) << 16 | ((thirdLane3Nibbles >>> 4 | thirdLane3Nibbles) & 0xff00ffL) << 24)) | 0x482046)
                ^ 0xd924ec] = -69;
        nameKey[4] = 29;
        nameKey[5] = 2;
        nameKey[6] = -78;
        nameKey[7] = -123;
        // Must come after every nameKey slot is written, since applyKeyStream reads the key while
        // rewriting encodedName in place.
        applyKeyStream(encodedName, nameKey);
        Charset charset = StandardCharsets.UTF_8;
        // The decoded string is interned and the reference is dropped; only the side effect on the
        // intern pool remains.
        new String(encodedName, charset).intern();
        byte[] emptyBytes = {};
        // With an empty data array there is nothing to rewrite, and the string built below is
        // empty.
        applyKeyStream(emptyBytes, new byte[]{});
        new String(emptyBytes, charset).intern();
        // Everything inside catches Throwable, so failures in getSystemService, the decode steps
        // or checkOpNoThrow all end in the false return.
        try {
            byte[] serviceBytes = {};
            applyKeyStream(serviceBytes, new byte[]{});
            // getSystemService is looked up by the string decoded from serviceBytes; an unknown
            // name gives null, which the instanceof test below turns into a null manager.
            Object systemService = context.getSystemService(new String(serviceBytes, charset).intern());
            AppOpsManager manager;
            // instanceof is false for null as well as for any other type, so one test covers both
            // and no cast can fail.
            if (systemService instanceof AppOpsManager) {
                manager = (AppOpsManager) systemService;
            } else {
                manager = null;
            }
            if (manager != null) {
                // 21 bytes, the same length as opKey. Most slots are literals; two are placed
                // through computed indexes and two more hold computed values, all of which must be
                // in place before the decode.
                byte[] opBytes = new byte[21];
                opBytes[0] = -123;
                opBytes[1] = -27;
                opBytes[2] = -37;
                opBytes[3] = -57;
                opBytes[4] = -64;
                opBytes[5] = -7;
                // An index outside 0..20 throws here, and the catch below turns that into a false
                // result.
                opBytes[((~AppUtils2.class.getName().length() | 0xd023dc2e) & 0x90048870)
                        + (AppUtils2.class.getName().length() & 0x140050 | 0x1105005) ^ 0x9114d873] = -96;
                opBytes[7] = (byte) (((~AppUtils2.class.getName().length() | 0xfb6509cb) & 0x1a01cc6a)
                        + (AppUtils2.class.getName().length() & 0x1c0e420 | 0x5e02011) ^ 0x1fe1ec48);
                opBytes[8] = -96;
                opBytes[9] = -54;
                opBytes[10] = 124;
                // Seed for the byte at slot 11, built from the class-name length and fixed masks.
                int opSeed = ((~AppUtils2.class.getName().length() | 0x8a89a177) & 0x128a44a)
                        + (AppUtils2.class.getName().length() & 0x1200418 | 0x80104011);
                long fourthConst = -2126977971;
                long fourthSeed = opSeed;
                // Lanes here are gathered with 0x5555 and no extra constant is added, so the even
                // bits give the XOR of fourthConst and opSeed rather than an AND or OR.
                long fourthSpread = ((((fourthConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                        >>> 49 & 0x5555L) << 48 | ((((fourthConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                        * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((fourthConst >>> 8 & 0xffL) * 72340172838076673L
                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16) + (((fourthConst & 0xffL)
                        * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L))) + (((((fourthSeed
                        >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                        & 0x5555L) << 48) + (((((fourthSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                        * 72624976668147841L >>> 49 & 0x5555L) << 32) + ((((fourthSeed >>> 8 & 0xffL) * 72340172838076673L
                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16 | ((fourthSeed & 0xffL)
                        * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
                // Even bits need a shift by 1 only, hence x >>> 1 | x instead of the x >>> 2 | x
                // >>> 1 used for odd bits.
                long fourthLane3 = fourthSpread >>> 48 & 0x5555L;
                long fourthLane3Pairs = (fourthLane3 >>> 1 | fourthLane3) & 0x33333333L;
                long fourthLane3Nibbles = (fourthLane3Pairs >>> 2 | fourthLane3Pairs) & 0xf0f0f0fL;
                long fourthLane2 = fourthSpread >>> 32 & 0x5555L;
                long fourthLane2Pairs = (fourthLane2 >>> 1 | fourthLane2) & 0x33333333L;
                long fourthLane2Nibbles = (fourthLane2Pairs >>> 2 | fourthLane2Pairs) & 0xf0f0f0fL;
                long fourthLane1 = fourthSpread >>> 16 & 0x5555L;
                long fourthLane1Pairs = (fourthLane1 >>> 1 | fourthLane1) & 0x33333333L;
                long fourthLane1Nibbles = (fourthLane1Pairs >>> 2 | fourthLane1Pairs) & 0xf0f0f0fL;
                long fourthLane0 = fourthSpread & 0x5555L;
                long fourthLane0Pairs = (fourthLane0 | fourthLane0 >>> 1) & 0x33333333L;
                long fourthLane0Nibbles = (fourthLane0Pairs | fourthLane0Pairs >>> 2) & 0xf0f0f0fL;
                // The XOR result is truncated to its low 8 bits by the (byte) cast.
                opBytes[11] = (byte) (int) ((fourthLane0Nibbles | fourthLane0Nibbles >>> 4) & 0xff00ffL | (((fourthLane1Nibbles >>> 4 | fourthLane1Nibbles) & 0xff00ffL) << 8)
                        + (((fourthLane2Nibbles >>> 4 | fourthLane2Nibbles) & 0xff00ffL) << 16 | ((fourthLane3Nibbles >>> 4 | fourthLane3Nibbles) & 0xff00ffL) << 24));
                opBytes[12] = -10;
                opBytes[13] = -127;
                opBytes[14] = 51;
                opBytes[15] = 52;
                opBytes[16] = -118;
                opBytes[17] = -19;
                opBytes[18] = -98;
                opBytes[19] = 19;
                int slotBase = (~AppUtils2.class.getName().length() | 0x390c5156) & 0x5a0d414;
                int nameLength3 = AppUtils2.class.getName().length();
                // The index uses (n | c) - (n ^ c), which equals n & c, so the slot depends only
                // on the bits the name length shares with the constant plus the masks around it.
                opBytes[slotBase + ((nameLength3 | 0x4a0a401) - (nameLength3 ^ 0x4a0a401) | 0xd0082001) ^ 0xd5a8f401] = -109;
                // The key has the same 21 entries as opBytes; one slot is placed through a
                // computed index and slot 9 holds a computed value.
                byte[] opKey = new byte[21];
                int notLength3 = ~AppUtils2.class.getName().length();
                // (x ^ y) + (x & y) is x | y, so this index reduces to masks applied to the
                // complement of the name length.
                opKey[((notLength3 ^ 0xfea25d53) + (notLength3 & 0xfea25d53) & 0xb2820027)
                        + (AppUtils2.class.getName().length() & 0x680824 | 0x4681c80) ^ 0xb6ea1ca7] = 119;
                opKey[1] = -3;
                opKey[2] = -58;
                opKey[3] = 119;
                opKey[4] = -64;
                opKey[5] = 109;
                opKey[6] = 40;
                opKey[7] = 65;
                opKey[8] = -69;
                int keySeed = ~AppUtils2.class.getName().length() | 0x773ee200;
                long fifthConst = -1538227951;
                long fifthSeed = keySeed;
                // AND of fifthConst and keySeed, produced the same way as firstValue.
                long fifthSpread = ((((fifthConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                        >>> 49 & 0x5555L) << 48 | ((((fifthConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                        * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((fifthConst >>> 8 & 0xffL) * 72340172838076673L
                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16) + (((fifthConst & 0xffL)
                        * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L))) + (((((fifthSeed
                        >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                        & 0x5555L) << 48) + ((((fifthSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                        * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((fifthSeed >>> 8 & 0xffL) * 72340172838076673L
                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16) + (((fifthSeed & 0xffL)
                        * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
                long fifthLane3 = fifthSpread >>> 48 & 0xaaaaL;
                long fifthLane3Pairs = (fifthLane3 >>> 2 | fifthLane3 >>> 1) & 0x33333333L;
                long fifthLane3Nibbles = (fifthLane3Pairs >>> 2 | fifthLane3Pairs) & 0xf0f0f0fL;
                long fifthLane2 = fifthSpread >>> 32 & 0xaaaaL;
                long fifthLane2Pairs = (fifthLane2 >>> 2 | fifthLane2 >>> 1) & 0x33333333L;
                long fifthLane2Nibbles = (fifthLane2Pairs >>> 2 | fifthLane2Pairs) & 0xf0f0f0fL;
                long fifthLane1 = fifthSpread >>> 16 & 0xaaaaL;
                long fifthLane1Pairs = (fifthLane1 >>> 2 | fifthLane1 >>> 1) & 0x33333333L;
                long fifthLane1Nibbles = (fifthLane1Pairs >>> 2 | fifthLane1Pairs) & 0xf0f0f0fL;
                long fifthLane0 = fifthSpread & 0xaaaaL;
                long fifthLane0Pairs = (fifthLane0 >>> 2 | fifthLane0 >>> 1) & 0x33333333L;
                long fifthLane0Nibbles = (fifthLane0Pairs | fifthLane0Pairs >>> 2) & 0xf0f0f0fL;
                int nameLength4 = AppUtils2.class.getName().length();
                int keyMix = (int) (((fifthLane0Nibbles | fifthLane0Nibbles >>> 4) & 0xff00ffL) + ((((fifthLane1Nibbles >>> 4 | fifthLane1Nibbles) & 0xff00ffL) << 8)
                        + (((fifthLane2Nibbles >>> 4 | fifthLane2Nibbles) & 0xff00ffL) << 16 | ((fifthLane3Nibbles >>> 4 | fifthLane3Nibbles) & 0xff00ffL) << 24)))
                        + (0x10880042 | nameLength4 - 1874853615 - (nameLength4 | 0x90400111));
                // Only the low byte of this sum survives the cast into opKey.
                opKey[9] = (byte) (keyMix - 1260879493 - (0xb4d8817b & keyMix) * 2);
                opKey[10] = -75;
                opKey[11] = -56;
                opKey[12] = -45;
                opKey[13] = -51;
                opKey[14] = 25;
                opKey[15] = 13;
                opKey[16] = -73;
                opKey[17] = 125;
                opKey[18] = -35;
                opKey[19] = -79;
                opKey[20] = 89;
                // Decodes opBytes in place; after this the array holds the bytes of the operation
                // name passed to checkOpNoThrow.
                applyKeyStream(opBytes, opKey);
                // checkOpNoThrow returns an AppOpsManager mode instead of throwing on denial. 0 is
                // MODE_ALLOWED, so ignored, errored and default modes all fall through to false.
                if (manager.checkOpNoThrow(new String(opBytes, charset).intern(), appInfo.uid, appInfo.packageName) == 0) {
                    return true;
                }
            }
        } catch (Throwable e) {}
        // Reached when the manager is null, the mode is not 0, or any Throwable was caught.
        return false;
    }

    /**
     * Returns a new list with the elements of map, in iteration order, that are MessageSender
     * instances or ConditionalRoute instances whose predicate returns true for envelope.
     * Duplicates are kept, and an empty iterable gives an empty list.
     */
    public static final ArrayList filterList(Iterable map, RequestEnvelope envelope) {
        ArrayList filteredList = new ArrayList();

        for (Object item : map) {
            // Every element must be a Route; anything else raises ClassCastException and no list
            // is returned.
            Route event = (Route) item;
            // || short-circuits, so a predicate is never invoked for a MessageSender. The
            // predicate result must be a Boolean: a null result fails on booleanValue() and a
            // non-Boolean fails the cast. Other Route kinds are dropped.
            if (event instanceof MessageSender || (event instanceof ConditionalRoute && ((Boolean) ((ConditionalRoute) event).predicate.invoke(envelope)).booleanValue())) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }


    /**
     * Extracts every entry of the archive at zipFilePath under destDirectory, creating directories
     * as needed and overwriting existing files. An IOException stops extraction midway, and files
     * written up to then stay on disk.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        // mkdirs creates missing parents too. It is only attempted when the path does not exist,
        // and a false return means the directory could not be made.
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                throw new IOException(ClassIndexer.concat("Failed to create destination directory: ", destDirectory));
            }
        }

        // try-with-resources closes both streams even when an entry check throws.
        try (FileInputStream fis = new FileInputStream(zipFilePath);
             ZipInputStream zis = new ZipInputStream(fis)) {

            ZipEntry entry;
            // getNextEntry returns null after the last entry, which ends the loop.
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved relative to destDir; names containing .. or absolute
                // segments are caught by the canonical-path check that follows.
                File newFile = new File(destDir, entry.getName());

                // Rejects entries that resolve outside the destination directory.
                if (!newFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    // Appending File.separator stops a sibling such as out2 passing as inside out.
                    // An entry that resolves to the destination itself, such as ./, is also
                    // rejected because its canonical path has no trailing separator.
                    throw new IOException("Zip entry is trying to escape the target directory: " + entry.getName());
                }

                // An already existing directory is accepted; mkdirs is tried only when the path is
                // not a directory yet.
                if (entry.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory: " + newFile.getAbsolutePath());
                    }
                } else {
                    // Archives may list a file before its directory entry, so the parent is
                    // created here as well. It cannot be null because the check above placed
                    // newFile under destDir.
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create parent directory: " + parent.getAbsolutePath());
                    }
                    // FileOutputStream truncates any existing file, so a repeated entry name
                    // leaves the content of its last occurrence.
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at the end of the current entry, and 1024 bytes are
                        // copied per pass.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                // Skips any unread remainder of the entry and readies the stream for the next
                // getNextEntry call.
                zis.closeEntry();
            }
        }
    }

    // Decodes data in place with key; the switch is a flattened state machine.
    public static void applyKeyStream(byte[] data, byte[] key) {
        // Every starting value of this machine — index, blockLimit, left, right, sum, round and
        // the first state — is computed from the class-name length and ClassIndexer.index.
        // Renaming the class therefore changes which cases run. The method returns only through
        // the case that executes return; a state with no matching case goes to default.
        int invertedLength = ~AppUtils2.class.getName().length();
        int index = (~((AppUtils2.class.getName().length() | 0x42fdd19 | invertedLength) - (invertedLength | AppUtils2.class.getName().length() & 0xfbd022e6))
                & 0x8a042208) + (AppUtils2.class.getName().length() & 0x400c0008 | 0x41280820) ^ 0xcb2c2a28;
        // Both blockLimit and index are reassigned from data.length in the setup case before any
        // comparison uses them, so these initial values only matter until that case runs.
        int indexedLength = ClassIndexer.index(AppUtils2.class, -1);
        int blockLimit = (indexedLength | 0x954fecc5) - ((0x14decc5 | indexedLength) ^ 0x9402a001)
                + ((AppUtils2.class.getName().length() | 0x6bfdfffd) - 1811808253 | 0x20081002) ^ 0xb40ab003;
        int left = ((~AppUtils2.class.getName().length() | 0xdda24923) & 0x10824042)
                + (AppUtils2.class.getName().length() & 0x9040 | 0x40019001) ^ 0x5083d043;
        int right = ((~AppUtils2.class.getName().length() | 0xbafdfd77) & 0x68a830cc)
                + (AppUtils2.class.getName().length() & 0x4003889a | 0x80138c12) ^ 0xe8bbbcde;
        int sumMask = (~AppUtils2.class.getName().length() | 0xe06fe760) & 0x1b3d9201;
        int nameLength = AppUtils2.class.getName().length();
        int sum = 0x9b7d9791 ^ (0x1b101411 & nameLength ^ 0x80400590) + (nameLength & 0x410) + sumMask;
        int round = (~AppUtils2.class.getName().length() | 0xffefbfff) + 689325073
                + (AppUtils2.class.getName().length() & 0x82104800 | 0x824008a8) ^ 0xab564cb8;
        int stateMask = (~AppUtils2.class.getName().length() | 0x5776618) & 0xc02c8254;
        int nameLength2 = AppUtils2.class.getName().length();
        int state = stateMask + (0x905020 | (nameLength2 | 0xc088c064) - (nameLength2 ^ 0xc088c064)) ^ 0x58fd1772;
        // Stays null until the allocation case runs; the round case indexes it, so the allocation
        // has to run first on every path.
        short[] keyWords = null;
        while (true) {
            int nextA;
            int nextB;
            int jumpBase;
            int jumpOffset;
            int jumpMask;
            int xorBase;
            int xorKey;
            // Each case either sets state directly and continues, or sets nextA and nextB and
            // breaks, after which state becomes their XOR at the bottom of the loop.
            switch (state) {
                // Chooses between processing another block while index is below blockLimit and
                // leaving the block loop.
                case -2143294076:
                    {
                        int notLength = ~AppUtils2.class.getName().length();
                        if (index < blockLimit) {
                            int highBits = AppUtils2.class.getName().length() & 0x10001102 | 0x11001200;
                            int lowBits = -((notLength | 0xa365f19a) - ((0xa365f098 | notLength) ^ 0x20004192));
                            // (~x & y) * 2 - (x ^ y) folds the two masks into one value, and XOR
                            // with xorKey then gives the next state.
                            xorBase = (~lowBits & highBits) * 2 - (lowBits ^ highBits);
                            xorKey = -1524017045;
                            state = xorKey ^ xorBase;
                            continue;
                        }
                        nextA = ((notLength | 0xd3761f18) & 0x91010410)
                                + (AppUtils2.class.getName().length() & 0x40010002 | 0x42900022);
                        nextB = -375509041;
                        break;
                    }
                // One round on the current block. right is updated from left, keyWords and sum,
                // then left from the new right, keyWords and sum, then sum advances and round
                // counts up. Results are narrowed to 16 bits with (short) casts after each step.
                case -2038999444:
                    {
                        int notLength = ~AppUtils2.class.getName().length();
                        int shiftSeed = (0x9a04001 & (AppUtils2.class.getName().length() & ~notLength & 0x2f85c3d8) + 797295576 + notLength
                                - ((AppUtils2.class.getName().length() | notLength) & 0x2f85c3d8))
                                + (AppUtils2.class.getName().length() & 0x80200029 | 0x800000ac);
                        // Adds a shifted left to a keyWords entry and XORs with left + sum; the
                        // shift amount comes from ShiftCalc.compute.
                        int leftMix = (short) ((left << ShiftCalc.compute(shiftSeed | 0x89a040a9, -1985986391, shiftSeed)) + keyWords[((~AppUtils2.class
                                .getName().length() | 0xbf452a29) & 0x4045f890)
                                + (AppUtils2.class.getName().length() & 0x6020d290 | 0x28300240) ^ 0x6875fad2]) ^ left + sum;
                        int notLength2 = ~AppUtils2.class.getName().length();
                        int shiftedLeft = left >>> ((~((AppUtils2.class.getName().length() | 0x255d135a | notLength2)
                                - (AppUtils2.class.getName().length() & 0xdaa2eca5 | notLength2)) & 0x3910d911)
                                + (AppUtils2.class.getName().length() & 0x23183110 | 0x2282480) ^ 0x3b38fd94);
                        short keyWord = keyWords[((~AppUtils2.class.getName().length() | 0x4a6dd9e9) & 0x31422178)
                                + (AppUtils2.class.getName().length() & 0x31032210 | 0x80894200) ^ 0xb1cb637b];
                        int negShifted = -shiftedLeft;
                        int merged = negShifted | keyWord;
                        // Combines negShifted and keyWord through an OR/XOR expression and feeds
                        // the result with leftMix into PairMerge.merge.
                        int combined = merged - negShifted * 2 + (negShifted ^ keyWord ^ merged);
                        int delta = -PairMerge.merge(combined | ~leftMix, combined - leftMix);
                        // right is replaced by a QuadMix and BitBlend result of its old value and
                        // delta, then cut to 16 bits.
                        right = (short) QuadMix.mix(right, 3, -(BitBlend.combine(right, delta) | delta & 2), 1);
                        int shiftBase = (~AppUtils2.class.getName().length() | 0xdf39fdfe) + 1624126210;
                        int shiftBits = AppUtils2.class.getName().length() & 0x20c60649 | 0x401044a;
                        // left is reduced by a mix of right shifted both ways, two keyWords
                        // entries and sum. Because right was updated first, this step sees the new
                        // right value.
                        left = (short) (left - ((short) ((right << (0x64cf374f ^ (shiftBits & shiftBase) + (shiftBase | shiftBits))) + keyWords[((~AppUtils2.class
                                .getName().length() | 0xc40a2f76) & 0x9220045)
                                + (AppUtils2.class.getName().length() & 0xd200031 | 0x14000030) ^ 0x1d220075]) ^ (sum | right)
                                - (AppUtils2.class.getName().length() & ~right & sum)
                                + ((AppUtils2.class.getName().length() | right) & sum) ^ (right >>> (((~AppUtils2.class.getName()
                                .length() | 0xfe323fd5) & 0xa4910442)
                                + (AppUtils2.class.getName().length() & 0x836016 | 0x22e014) ^ 0xa4b3e453))
                                + keyWords[((~AppUtils2.class.getName().length() | 0xfe9977dc) & 0x314c5004)
                                + (AppUtils2.class.getName().length() & 0x81c52010 | 0x808120d0) ^ 0xb1cd70d5]));
                        int sumBase = (~AppUtils2.class.getName().length() | 0xe76c8087) & 0x8b301688;
                        int sumBits = AppUtils2.class.getName().length() & 0x1812164e | 0x10024046;
                        int negSumBase = -sumBase;
                        int sumStep = (~negSumBase & sumBits) * 2 - (negSumBase ^ sumBits);
                        // sum is replaced by TripleMix.mix of a constant-derived step and its old
                        // value, kept to 16 bits.
                        sum = (short) TripleMix.mix(0x64cd3706 & sumStep, -1691170567 - sumStep, sum);
                        // round counts the passes made on the current block; the round-check case
                        // compares it with a fixed limit.
                        round++;
                        nextA = ((~AppUtils2.class.getName().length() | 0xc6ae4e15) & 0x18048cc)
                                + (AppUtils2.class.getName().length() & 0x90000c9 | 0x8640001);
                        nextB = 1965034008;
                        break;
                    }
                // Loads one block: four bytes starting at index are combined into the 16-bit
                // halves left and right, and sum and round are reset so every block starts from
                // the same values.
                case -1809249287:
                    {
                        // The first source byte is read at index plus a computed offset; index
                        // must leave room for all four reads inside data.
                        byte firstByte = data[(((~AppUtils2.class.getName().length() | 0x49851a55) & 0x7816f4a)
                                + (AppUtils2.class.getName().length() & 0x2e24650a | 0x28340001) ^ 0x2fb56f4b) + index];
                        int byteMask = ((~AppUtils2.class.getName().length() | 0xff938bda) & 0x18044242)
                                + (AppUtils2.class.getName().length() & 0x20944030 | 0x20908030) ^ 0x3894c28d;
                        int mixedByte = ClassMix.mix(AppUtils2.class, firstByte) + (AppUtils2.class.getName().length() & byteMask);
                        int lowPart = (AppUtils2.class.getName().length() | byteMask) - (firstByte | byteMask) + mixedByte;
                        int secondOffset = ((~AppUtils2.class.getName().length() | 0xfb29d7b9) & 0x1a244080)
                                + (AppUtils2.class.getName().length() & 0xc0003 | 0x882203) ^ 0x1aac6282;
                        // (a & b) * 2 + (a ^ b) equals a + b, so this reads data[secondOffset +
                        // index].
                        byte secondByte = data[(secondOffset & index) * 2 + (secondOffset ^ index)];
                        Class<AppUtils2> owner = AppUtils2.class;
                        int notLength = ~AppUtils2.class.getName().length();
                        int classMix = ClassMix.mix(owner, 0x21e66ae5 | notLength) + (AppUtils2.class.getName().length() & 0x82840061);
                        left = (short) ((secondByte & (0x8b85418e ^ (AppUtils2.class.getName().length() | 0x82840061)
                                - (notLength | 0xa3e66ae5) + classMix + (AppUtils2.class.getName().length() & 0x83004100 | 0x9014110)))
                                << (((~AppUtils2.class.getName().length() | 0xa11abde7) & 0x8626115)
                                + (AppUtils2.class.getName().length() & 0x8785410 | 0x189c00) ^ 0x87afd1d) | lowPart);
                        int notLength2 = ~AppUtils2.class.getName().length();
                        int thirdOffset = 0x8ea7bb41 ^ ((~notLength2 & 0xde072d27) + notLength2 | 0x797d4fbc) - 2038255548
                                + (AppUtils2.class.getName().length() & 0x8a19240 | 0x8250b00);
                        int negIndex = -index;
                        int indexBits = negIndex | thirdOffset;
                        // With indexBits = a | b and b = -index, (a | b) - 2b + (a ^ b ^ (a | b))
                        // reduces to a - b, so this reads data[thirdOffset + index].
                        byte thirdByte = data[indexBits - negIndex * 2 + (thirdOffset ^ negIndex ^ indexBits)];
                        int notLength3 = ~AppUtils2.class.getName().length();
                        int maskBase = (0xf41909d4 | notLength3) - 1591672428 - (notLength3 | 0xf53909d4);
                        int maskBits = AppUtils2.class.getName().length() & 0x1601008 | 0x10401868;
                        int rightLow = thirdByte & (0xb1611903 ^ (maskBits | maskBase) - (AppUtils2.class.getName().length() & ~maskBase & maskBits)
                                + (maskBits & (maskBase | AppUtils2.class.getName().length())));
                        int offsetBase = (~AppUtils2.class.getName().length() | 0xc3db662f) & 0x20844001;
                        int offsetBits = AppUtils2.class.getName().length() & 0x20042840 | 0x2940;
                        int rightHigh = data[(0x20846942 ^ (offsetBits & offsetBase) + (offsetBase | offsetBits)) + index] & (((~AppUtils2.class.getName().length()
                                | 0x47df7d9) & 0x4a0c04a9) + (AppUtils2.class.getName().length() & 0x4a801160 | 0xa0801940)
                                ^ 0xea8c1d16);
                        int shiftLength = AppUtils2.class.getName().length();
                        // right takes rightLow in its low part and rightHigh shifted left by a
                        // computed amount, then is cut to 16 bits.
                        right = (short) (rightLow | rightHigh << (((0x6a0f8294 | ~shiftLength - shiftLength + shiftLength) & 0x1ab35a6e)
                                + (AppUtils2.class.getName().length() & 0xb1b458fa | 0xe1040090) ^ 0xfbb75af6));
                        int notLength4 = ~AppUtils2.class.getName().length();
                        // Resetting sum here means earlier blocks do not affect later ones; each
                        // block starts from this value.
                        sum = 0x2d2fd8ad ^ (0xafe615e4 | notLength4) + 311432716 - (notLength4 | 0xbff617ec)
                                + (AppUtils2.class.getName().length() & 0x10500249 | 0xc0400841);
                        int notLength5 = ~AppUtils2.class.getName().length();
                        int roundBase = 0x540a0512 & (AppUtils2.class.getName().length() & ~notLength5 & 0x56e9daf) + 91135407 + notLength5
                                - ((notLength5 | AppUtils2.class.getName().length()) & 0x56e9daf);
                        int roundBits = AppUtils2.class.getName().length() & 0xd0100010 | 0x833000a0;
                        int negRoundBase = -roundBase;
                        round = 0xd73a05b2 ^ (~negRoundBase & roundBits) - (negRoundBase & ~roundBits);
                        jumpBase = (~AppUtils2.class.getName().length() | 0xdfefffff) - -806798471
                                + (AppUtils2.class.getName().length() & 0x28382801 | 0x9282829);
                        jumpOffset = 1174056570 - jumpBase;
                        jumpMask = -1174056571;
                        // The next state is derived from jumpBase and fixed constants rather than
                        // stored as a literal.
                        state = (jumpBase & jumpMask) * 2 + jumpOffset;
                        continue;
                    }
                // Allocates keyWords with a computed length and sets index for the key-schedule
                // loop.
                case -1740520186:
                    {
                        keyWords = new short[((~AppUtils2.class.getName().length() | 0xe92fc1c9) & 0x61c8445)
                                + (AppUtils2.class.getName().length() & 0x6500624 | 0x401230) ^ 0x65c9671];
                        index = ((~AppUtils2.class.getName().length() | 0xffa3e21f) & 0x49804ea1)
                                + (AppUtils2.class.getName().length() & 0x30401ca0 | 0x30419100) ^ 0x79c1dfa1;
                        int baseBits = (~AppUtils2.class.getName().length() | 0x649dba54) & 0x34011001;
                        int lengthBits = AppUtils2.class.getName().length() & 0x10006009;
                        xorBase = (AppUtils2.class.getName().length() & ~lengthBits & 0x406008) + 4218888 + lengthBits
                                - ((lengthBits | AppUtils2.class.getName().length()) & 0x406008) + baseBits;
                        xorKey = 434661073;
                        state = xorKey ^ xorBase;
                        continue;
                    }
                // One key-schedule step. It builds keyWords[index] from two key bytes and moves
                // index on by one, so the key must be long enough for every position this reads.
                case -1489518479:
                    {
                        int keyLength = AppUtils2.class.getName().length();
                        int keyOffset = (0x85a08468 & 516782023 - keyLength + (-(-1 - keyLength) - 1 | 0xe1328838))
                                + (AppUtils2.class.getName().length() & 0xc121c028 | 0x40014001) ^ 0xc5a1c46b;
                        // (~i & k) * (~k & i) + (k & i) * (k | i) equals k * i, so the low byte is
                        // key[keyOffset * index], masked.
                        int lowByte = key[(~index & keyOffset) * (~keyOffset & index) + (keyOffset & index) * (keyOffset | index)] & (((~AppUtils2.class.getName()
                                .length() | 0x8fb561ca) & 0xd4011a85)
                                + (AppUtils2.class.getName().length() & 0x50101a05 | 0x20900108) ^ 0xf4911b72);
                        int notLength = ~AppUtils2.class.getName().length();
                        int factorBits = AppUtils2.class.getName().length() & 0x2203110 | 0x200d300;
                        int negFactor = -(0x4622098 & (~notLength & 0x965780aa) + notLength);
                        // This source byte is read at a constant times index plus an offset
                        // derived from ClassMix.mix and the name length.
                        byte highSource = key[(0x662f39a ^ (~negFactor & factorBits) * 2 - (negFactor ^ factorBits)) * index + ((ClassMix.mix(AppUtils2.class, -1)
                                | 0xfff7dfff) - -67641369 + (AppUtils2.class.getName().length() & 0x82042 | 0x642)
                                ^ 0x408265b)];
                        int notLength2 = ~AppUtils2.class.getName().length();
                        int highByte = (highSource & ((0x279022c0 & notLength2 + 1314070430 - (notLength2 & 0x4e531f9e))
                                + (AppUtils2.class.getName().length() & 0x31c02044 | 0x1040040c) ^ 0x37d02633))
                                << ((ClassMix.mix(AppUtils2.class, -1) | 0xfdfffffe) - -1107366402
                                + (AppUtils2.class.getName().length() & 0x82000041 | 0x80002140) ^ 0xc2013349);
                        // (h ^ l) + (l & h) equals h | l, so the word is the OR of the shifted
                        // high part and the masked low part.
                        keyWords[index] = (short) ((highByte ^ lowByte) + (lowByte & highByte));
                        index++;
                        nextA = ((ClassMix.mix(AppUtils2.class, -1) | 0xf60b90ce) & 0x4505ac40)
                                + (AppUtils2.class.getName().length() & 0x9843d10 | 0x88801110);
                        nextB = -533943416;
                        break;
                    }
                // Tail step for bytes left over after the whole blocks: one byte is XORed with a
                // key byte in place, and index counts down.
                case -473033593:
                    {
                        int dataLength = data.length;
                        int negIndex = -index;
                        int negLength = -dataLength;
                        int combined = negLength | negIndex;
                        byte tailByte = data[data.length - index];
                        int tailLength = AppUtils2.class.getName().length();
                        // With combined = (-len) | (-index), the index expression reduces to
                        // data.length - index. Example for data.length 10 and index 2: data[8] is
                        // XORed with key[2 % K]; next index 1 gives data[9] with key[1 % K].
                        data[combined - negLength * 2 + (negLength ^ negIndex ^ combined)] = (byte) (tailByte ^ key[index % (((0xcb9e47bd
                                | tailLength - 1 - tailLength * 2) & 0x58d38068)
                                + (AppUtils2.class.getName().length() & 0x10618843 | 0x21242803) ^ 0x79f7a863)]);
                        // Counting down from the tail size walks the tail from its first byte to
                        // the last, as the example above shows.
                        index--;
                        int indexedBits = (ClassIndexer.index(AppUtils2.class, -1) | 0x6d1bd13) & 0x468d5000;
                        int lengthBits = AppUtils2.class.getName().length() & 0x400c4082;
                        nextA = sum(lengthBits, 0xeffdfb7c | -lengthBits - 1, 268567684, indexedBits);
                        nextB = 836032333;
                        break;
                    }
                // Keeps the key-schedule loop running while index is below a computed limit, then
                // moves on.
                case 766056152:
                    {
                        int limitBase = (~AppUtils2.class.getName().length() | 0xcaf5a54f) & 0x4989824b;
                        int limitLength = AppUtils2.class.getName().length();
                        int limitBits = limitLength + 84675108 - (limitLength | 0x50c0a24);
                        if (index < (0x6dcd8f6b ^ (~limitBits & 0x24440d24) + limitBits + limitBase)) {
                            int stateBase = (~AppUtils2.class.getName().length() | 0x6ffb14d6) & 0x72014033;
                            int stateBits = AppUtils2.class.getName().length() & 0x10025821 | 0xa1888;
                            nextA = Combiner.combine(stateBase | stateBits, 2, ~stateBase ^ stateBits);
                            nextB = -717449014;
                            break;
                        }
                        nextA = ((~AppUtils2.class.getName().length() | 0xa7e82fde) & 0xa0612419)
                                + (AppUtils2.class.getName().length() & 0x40094861 | 0x50084862);
                        nextB = -887872332;
                        break;
                    }
                // The tail size is data.length modulo a computed divisor; those final bytes get
                // the XOR step instead of the block rounds.
                case 974072829:
                    {
                        int dataLength = data.length;
                        int divisorBase = (~AppUtils2.class.getName().length() | 0x65fe9ca7) & 0xa2648f6;
                        int divisorBits = AppUtils2.class.getName().length() & 0xf006550 | 0x65003700;
                        int negDivisorBase = -divisorBase;
                        index = dataLength % (0x6f267ff2 ^ (~negDivisorBase & divisorBits) - (negDivisorBase & ~divisorBits));
                        nextA = ((~AppUtils2.class.getName().length() | 0x3b134ac3) & 0x820c1403)
                                + (AppUtils2.class.getName().length() & 0x900c5408 | 0x11004008);
                        nextB = -195569723;
                        break;
                    }
                // Setup: sets the starting index and trims blockLimit to whole blocks.
                case 998066383:
                    index = ((ClassIndexer.index(AppUtils2.class, -1) | 0x12b95885) & 0x16208a48)
                            + ((AppUtils2.class.getName().length() | 0xfbff7da7) + 67142233 | 0x89000110) ^ 0x9f208b58;
                    // data.length - data.length % d is the largest multiple of d not above the
                    // length. For example, a length of 10 and a d of 3 give 9. An empty array
                    // gives 0, so no block is processed.
                    blockLimit = data.length - data.length % (((~AppUtils2.class.getName().length() | 0x15dacef5) & 0x501e1a02)
                            + (AppUtils2.class.getName().length() & 0xc4049063 | 0x84008061) ^ 0xd41e9a67);
                    nextA = ((~AppUtils2.class.getName().length() | 0xaef59c61) & 0x2ec1453)
                            + (AppUtils2.class.getName().length() & 0x91180012 | 0xb9102a00);
                    nextB = 1002689495;
                    break;
                // The only exit from the loop.
                case 1314339506:
                    return;
                // Runs the tail step while index is positive. At 0 the state is taken from the XOR
                // below, which also covers arrays whose length is a whole number of blocks.
                case 1734050766:
                    {
                        int notLength = ~AppUtils2.class.getName().length();
                        if (index > 0) {
                            int stateLength = AppUtils2.class.getName().length();
                            nextA = ((notLength | 0xeffadc8e) & 0x10d1006a)
                                    + (0xa086800 | stateLength + 402735200 - (stateLength | 0x18014060));
                            nextB = -115901203;
                            break;
                        }
                        int highBits = AppUtils2.class.getName().length() & 0x1120000 | 0x21004004;
                        int lowBits = -((notLength | 0x5a0ddfdd) & 0x18120300);
                        xorBase = (~lowBits & highBits) - (lowBits & ~highBits);
                        xorKey = 2001041846;
                        state = xorKey ^ xorBase;
                        continue;
                    }
                // Writes the block back: two bytes from left and two from right land at index plus
                // computed offsets, overwriting the bytes loaded earlier.
                case 1771480224:
                    {
                        // Masks left to one byte before storing it at index plus a computed
                        // offset.
                        data[(((~AppUtils2.class.getName().length() | 0x422fd499) & 0x4a01800a)
                                + (AppUtils2.class.getName().length() & 0x9000502 | 0x5082500) ^ 0x4f09a50a) + index] = (byte) ((((~AppUtils2.class
                                .getName().length() | 0x5f9a85fe) & 0x1808350)
                                + ((AppUtils2.class.getName().length() | 0xffebfdfd) + 1311235 | 0x801400a2) ^ 0x8194830d)
                                & left);
                        int secondSlot = (((~AppUtils2.class.getName().length() | 0xad39fb88) & 0x2a212880)
                                + (AppUtils2.class.getName().length() & 0x43020008 | 0x51428008) ^ 0x7b63a889) + index;
                        int shiftBase = (~AppUtils2.class.getName().length() | 0x15e46274) & 0x20b53110;
                        int shiftLength = AppUtils2.class.getName().length();
                        data[secondSlot] = (byte) (left
                                >> (shiftBase + (0x1428004 | shiftLength + 558960896 - (shiftLength | 0x21511100)) ^ 0x21f7b11c)
                                & (((~AppUtils2.class.getName().length() | 0x7df43de4) & 0x3d300832)
                                + (AppUtils2.class.getName().length() & 0x80101a | 0x82174d) ^ 0x3db21f80));
                        int slotBase = ((~AppUtils2.class.getName().length() | 0x2aa0b538) & 0x8230514)
                                + (AppUtils2.class.getName().length() & 0x30024 | 0x801010e0);
                        // The third slot comes from IndexMix.mix with index as one argument.
                        int thirdSlot = IndexMix.mix(~slotBase | 0x883315f6, -2009917962 - slotBase, index);
                        int maskBase = (~AppUtils2.class.getName().length() | 0xc3c2f477) & 0x2878811c;
                        int maskLength = AppUtils2.class.getName().length();
                        int maskBits = ~((0x38b80309 & maskLength) + 276825601 - (maskLength & 0x10800201));
                        int negMaskBase = -maskBase;
                        data[thirdSlot] = (byte) ((TripleOps.apply(~negMaskBase, maskBits, maskBits + negMaskBase + 1) ^ 0x38f887e2) & right);
                        int fourthSlot = (((~AppUtils2.class.getName().length() | 0xbf552bf4) & 0x1a230910)
                                + (AppUtils2.class.getName().length() & 0x4228004 | 0x84048405) ^ 0x9e278d16) + index;
                        Class<AppUtils2> owner = AppUtils2.class;
                        int notLength = ~AppUtils2.class.getName().length();
                        int indexedBits = ClassIndexer.index(owner, 0x4763fdfc | notLength) + (AppUtils2.class.getName().length() & 0x2831c0e0);
                        int shiftedRight = right >> (0x7cbdc0fa ^ (AppUtils2.class.getName().length() | 0x2831c0e0) - (notLength | 0x6f73fdfc)
                                + indexedBits + (AppUtils2.class.getName().length() & 0x68940010 | 0x548c0012));
                        int byteMaskBase = (~AppUtils2.class.getName().length() | 0x5f73b59c) & 0x55c844a4;
                        int byteMaskBits = AppUtils2.class.getName().length() & 0x20884062 | 0xaa028042;
                        int negByteMaskBase = -byteMaskBase;
                        data[fourthSlot] = (byte) (shiftedRight & (0xffcac419 ^ (~negByteMaskBase & byteMaskBits) - (negByteMaskBase & ~byteMaskBits)));
                        // Four bytes were written, so index moves to the next block.
                        index += 4;
                        nextA = ((~AppUtils2.class.getName().length() | 0xf5bfd72f) & 0x13002210)
                                + (AppUtils2.class.getName().length() & 0x2002010 | 0x21402);
                        nextB = -1824662634;
                        break;
                    }
                // Sends control to another round while round is below the limit, otherwise to the
                // write-back path.
                case 2093236949:
                    {
                        if (round < (((~AppUtils2.class.getName().length() | 0xdb3ab245) & 0x4db02e10)
                                + (AppUtils2.class.getName().length() & 0x4800d19 | 0x2005010d) ^ 0x6db52f3d)) {
                            jumpBase = ((~AppUtils2.class.getName().length() | 0x4d5991b8) & 0x21320709)
                                    + (AppUtils2.class.getName().length() & 0x34222601 | 0x14002004);
                            jumpOffset = -1287294623 - jumpBase;
                            jumpMask = 1287294622;
                            state = (jumpBase & jumpMask) * 2 + jumpOffset;
                            continue;
                        }
                        int notLength = ~AppUtils2.class.getName().length();
                        nextA = (0x4411012e & -1207265904 + notLength + (-notLength - 1 | 0x47f56a70))
                                + (AppUtils2.class.getName().length() & 0x4d110460 | 0x9000440);
                        nextB = 612868558;
                        break;
                    }
                // Any state without its own case lands here; nextA comes from QuadMix.mix and
                // BitBlend.combine of name-length values.
                default:
                    {
                        int notLength = ~AppUtils2.class.getName().length();
                        int blendBase = (0xed53ecfc | notLength) + 45165696 - (notLength | 0xeff3ecfc);
                        nextA = QuadMix.mix(blendBase, 3, -BitBlend.combine(blendBase, AppUtils2.class.getName().length() & 0x2a00020 | 0x94020220), 1);
                        nextB = -361272203;
                        break;
                    }
            }
            // Used only by cases that break; cases that continue have already set state
            // themselves.
            state = nextA ^ nextB;
        }
    }

    /**
     * Decodes two short byte arrays into strings that serve only as the messages for
     * ParamChecks.checkNotNull on context and packageName. It then returns true exactly when
     * Grants.check(context, packageName) returns 0. Nothing in this body queries the package
     * manager directly.
     */
    public static final boolean isInstalled(Context context, String packageName) {
        byte[] encodedPackageNames = new byte[6];
        encodedPackageNames[0] = 109;
        encodedPackageNames[1] = -92;
        encodedPackageNames[2] = -69;
        encodedPackageNames[3] = 63;
        int maskBase = (~AppUtils2.class.getName().length() | 0xae997ffb) & 0xa2202291;
        int maskBits = ~(AppUtils2.class.getName().length() & 0x40284040 | 0x440a4940);
        int negMaskBase = -maskBase;
        // The slot index comes from TripleOps.apply and a constant. It runs outside any try, so a
        // slot outside 0..5 throws to the caller.
        encodedPackageNames[TripleOps.apply(~negMaskBase, maskBits, maskBits + negMaskBase + 1) ^ 0xe62a6bd5] = -42;
        encodedPackageNames[5] = 62;
        byte[] nameKey = new byte[8];
        int keySeed = ~AppUtils2.class.getName().length() | 0x8d77594f;
        long firstConst = -1609858856;
        long firstSeed = keySeed;
        // AND of firstConst and keySeed over the low 32 bits, spread and gathered as in
        // hasAppOpPermission.
        long firstSpread = ((((firstConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + ((((firstConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((firstConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((firstConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L))
                + ((((firstSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48 | ((((firstSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((firstSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((firstSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
        long firstLane3 = firstSpread >>> 48 & 0xaaaaL;
        long firstLane3Pairs = (firstLane3 >>> 2 | firstLane3 >>> 1) & 0x33333333L;
        long firstLane3Nibbles = (firstLane3Pairs >>> 2 | firstLane3Pairs) & 0xf0f0f0fL;
        long firstLane2 = firstSpread >>> 32 & 0xaaaaL;
        long firstLane2Pairs = (firstLane2 >>> 2 | firstLane2 >>> 1) & 0x33333333L;
        long firstLane2Nibbles = (firstLane2Pairs >>> 2 | firstLane2Pairs) & 0xf0f0f0fL;
        long firstLane1 = firstSpread >>> 16 & 0xaaaaL;
        long firstLane1Pairs = (firstLane1 >>> 2 | firstLane1 >>> 1) & 0x33333333L;
        long firstLane1Nibbles = (firstLane1Pairs >>> 2 | firstLane1Pairs) & 0xf0f0f0fL;
        long firstLane0 = firstSpread & 0xaaaaL;
        long firstLane0Pairs = (firstLane0 >>> 2 | firstLane0 >>> 1) & 0x33333333L;
        long firstLane0Nibbles = (firstLane0Pairs >>> 2 | firstLane0Pairs) & 0xf0f0f0fL;
        // The nameKey slot is the AND result ORed with masked name-length bits and XORed with a
        // constant.
        nameKey[(int) (((firstLane1Nibbles >>> 4 | firstLane1Nibbles) & 0xff00ffL) << 8
                | (((firstLane2Nibbles >>> 4 | firstLane2Nibbles) & 0xff00ffL) << 16 | ((firstLane3Nibbles >>> 4 | firstLane3Nibbles) & 0xff00ffL) << 24)
                | (firstLane0Nibbles >>> 4 | firstLane0Nibbles) & 0xff00ffL) + (AppUtils2.class.getName().length() & 0x20188092 | 0x901806) ^ 0xa09b98de] = 112;
        nameKey[1] = 0;
        nameKey[2] = -91;
        nameKey[3] = -64;
        nameKey[4] = -69;
        nameKey[5] = -71;
        nameKey[6] = -7;
        nameKey[7] = -87;
        // Must run after all eight nameKey slots are set.
        applyKeyStream(encodedPackageNames, nameKey);
        Charset charset = StandardCharsets.UTF_8;
        // checkNotNull runs before any other use of context, with the decoded text as its message
        // argument.
        ParamChecks.checkNotNull(context, new String(encodedPackageNames, charset).intern());
        byte[] encodedArgument = new byte[10];
        encodedArgument[0] = -62;
        encodedArgument[1] = 117;
        int notLength = ~AppUtils2.class.getName().length();
        long secondConst = 602022182;
        long secondSeed = notLength;
        // The extra 0x5555555555555555 term makes the gathered odd bits the OR of secondConst and
        // notLength.
        long secondSpread = ((((secondConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48 | ((((secondConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((secondConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((secondConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + (((((secondSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + (((((secondSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + ((((secondSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((secondSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + 6148914691236517205L;
        long secondLane3 = secondSpread >>> 48 & 0xaaaaL;
        long secondLane3Pairs = (secondLane3 >>> 2 | secondLane3 >>> 1) & 0x33333333L;
        long secondLane3Nibbles = (secondLane3Pairs >>> 2 | secondLane3Pairs) & 0xf0f0f0fL;
        long secondLane2 = secondSpread >>> 32 & 0xaaaaL;
        long secondLane2Pairs = (secondLane2 >>> 2 | secondLane2 >>> 1) & 0x33333333L;
        long secondLane2Nibbles = (secondLane2Pairs >>> 2 | secondLane2Pairs) & 0xf0f0f0fL;
        long secondLane1 = secondSpread >>> 16 & 0xaaaaL;
        long secondLane1Pairs = (secondLane1 >>> 2 | secondLane1 >>> 1) & 0x33333333L;
        long secondLane1Nibbles = (secondLane1Pairs >>> 2 | secondLane1Pairs) & 0xf0f0f0fL;
        long secondLane0 = secondSpread & 0xaaaaL;
        long secondLane0Pairs = (secondLane0 >>> 2 | secondLane0 >>> 1) & 0x33333333L;
        long secondLane0Nibbles = (secondLane0Pairs | secondLane0Pairs >>> 2) & 0xf0f0f0fL;
        encodedArgument[((int) (((secondLane0Nibbles | secondLane0Nibbles >>> 4) & 0xff00ffL) + ((((secondLane1Nibbles >>> 4 | secondLane1Nibbles) & 0xff00ffL) << 8)
                + (((secondLane2Nibbles >>> 4 | secondLane2Nibbles) & 0xff00ffL) << 16 | ((secondLane3Nibbles >>> 4 | secondLane3Nibbles) & 0xff00ffL) << 24))) & 0x8b890d96)
                + (AppUtils2.class.getName().length() & 0x8c098e90 | 0x4529200) ^ 0x8fdb9f94] = 7;
        encodedArgument[3] = 59;
        encodedArgument[4] = -103;
        encodedArgument[5] = 35;
        int notLength2 = ~AppUtils2.class.getName().length();
        encodedArgument[6] = (byte) ((0x386828d & (AppUtils2.class.getName().length() & ~notLength2 & 0x6b7e234b) + 1803428683 + notLength2
                - ((notLength2 | AppUtils2.class.getName().length()) & 0x6b7e234b))
                + (AppUtils2.class.getName().length() & 0xb08080e4 | 0xb0000072) ^ 0xb38682a9);
        encodedArgument[7] = -17;
        encodedArgument[8] = -84;
        encodedArgument[9] = -1;
        int spareMask = (~AppUtils2.class.getName().length() | 0x28132941) & 0xe2019941;
        int nameLength = AppUtils2.class.getName().length();
        // Decodes encodedArgument with an empty key array.
        applyKeyStream(encodedArgument, new byte[]{});
        // packageName is checked the same way before it reaches Grants.check.
        ParamChecks.checkNotNull(packageName, new String(encodedArgument, charset).intern());
        // Only a return value of 0 counts as true; any other value from Grants.check gives false.
        return Grants.check(context, packageName) == 0;
    }

    /**
     * Returns true for an app whose flags have bit 0 set and bit 0x80 clear. Otherwise it returns
     * a bit computed from ClassIndexer.index and the class-name length, which does not read
     * appInfo at all. The byte array built first is decoded and interned without affecting the
     * result.
     */
    public static final boolean checkAppFlags(ApplicationInfo appInfo) {
        byte[] checkInfo = new byte[6];
        checkInfo[0] = -124;
        checkInfo[1] = -22;
        checkInfo[2] = -14;
        int nameLength = AppUtils2.class.getName().length();
        // All ones in the low 32 bits, so its spread lanes are all 0x5555 patterns.
        long allOnes = -1;
        long nameLengthWide = nameLength;
        long onesByte0 = ((allOnes & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L;
        long onesByte1 = (((allOnes >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 16;
        long onesByte2 = (((allOnes >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 32;
        long onesByte3 = (((allOnes >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48;
        // Gathered with 0x5555 and no extra constant, the lanes give the XOR of 0xffffffff and
        // nameLength, i.e. ~nameLength in 32 bits.
        long firstSpread = (onesByte3 | onesByte2 + (onesByte1 + onesByte0)) + ((((nameLengthWide >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 48 | ((((nameLengthWide >>> 16 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((nameLengthWide >>> 8 & 0xffL)
                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((nameLengthWide & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
        long firstLane3 = firstSpread >>> 48 & 0x5555L;
        long firstLane3Pairs = (firstLane3 >>> 1 | firstLane3) & 0x33333333L;
        long firstLane3Nibbles = (firstLane3Pairs >>> 2 | firstLane3Pairs) & 0xf0f0f0fL;
        long firstLane2 = firstSpread >>> 32 & 0x5555L;
        long firstLane2Pairs = (firstLane2 >>> 1 | firstLane2) & 0x33333333L;
        long firstLane2Nibbles = (firstLane2Pairs >>> 2 | firstLane2Pairs) & 0xf0f0f0fL;
        long firstLane1 = firstSpread >>> 16 & 0x5555L;
        long firstLane1Pairs = (firstLane1 >>> 1 | firstLane1) & 0x33333333L;
        long firstLane1Nibbles = (firstLane1Pairs >>> 2 | firstLane1Pairs) & 0xf0f0f0fL;
        long firstLane0 = firstSpread & 0x5555L;
        long firstLane0Pairs = (firstLane0 >>> 1 | firstLane0) & 0x33333333L;
        long firstLane0Nibbles = (firstLane0Pairs >>> 2 | firstLane0Pairs) & 0xf0f0f0fL;
        // The slot index is masked, OR-ed and XOR-ed from that complement and the name length; it
        // must stay inside 0..5.
        checkInfo[(((int) (((firstLane0Nibbles >>> 4 | firstLane0Nibbles) & 0xff00ffL) + (((firstLane1Nibbles >>> 4 | firstLane1Nibbles) & 0xff00ffL) << 8
                | (((firstLane2Nibbles >>> 4 | firstLane2Nibbles) & 0xff00ffL) << 16) + (((firstLane3Nibbles >>> 4 | firstLane3Nibbles) & 0xff00ffL) << 24))) | 0x83201aea)
                & 0xb402ca02) + (AppUtils2.class.getName().length() & 0x3402c000 | 0x2181) ^ 0xb402eb80] = 122;
        long nameLengthWide2 = AppUtils2.class.getName().length();
        long secondSpread = (onesByte3 | (onesByte2 | (onesByte1 | onesByte0))) + (((((nameLengthWide2 >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 48) + ((((nameLengthWide2 >>> 16 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((nameLengthWide2 >>> 8 & 0xffL)
                * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((nameLengthWide2 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)));
        long secondLane3 = secondSpread >>> 48 & 0x5555L;
        long secondLane3Pairs = (secondLane3 | secondLane3 >>> 1) & 0x33333333L;
        long secondLane3Nibbles = (secondLane3Pairs | secondLane3Pairs >>> 2) & 0xf0f0f0fL;
        long secondLane2 = secondSpread >>> 32 & 0x5555L;
        long secondLane2Pairs = (secondLane2 >>> 1 | secondLane2) & 0x33333333L;
        long secondLane2Nibbles = (secondLane2Pairs >>> 2 | secondLane2Pairs) & 0xf0f0f0fL;
        long secondLane1 = secondSpread >>> 16 & 0x5555L;
        long secondLane1Pairs = (secondLane1 >>> 1 | secondLane1) & 0x33333333L;
        long secondLane1Nibbles = (secondLane1Pairs >>> 2 | secondLane1Pairs) & 0xf0f0f0fL;
        long secondLane0 = secondSpread & 0x5555L;
        long secondLane0Pairs = (secondLane0 | secondLane0 >>> 1) & 0x33333333L;
        long secondLane0Nibbles = (secondLane0Pairs | secondLane0Pairs >>> 2) & 0xf0f0f0fL;
        // Another XOR of all ones and the name length, then OR-ed and masked with constants.
        int secondValue = ((int) (((secondLane0Nibbles | secondLane0Nibbles >>> 4) & 0xff00ffL) + (((secondLane1Nibbles >>> 4 | secondLane1Nibbles) & 0xff00ffL) << 8
                | (((secondLane2Nibbles >>> 4 | secondLane2Nibbles) & 0xff00ffL) << 16) + (((secondLane3Nibbles | secondLane3Nibbles >>> 4) & 0xff00ffL) << 24))) | 0x87b77cf5)
                & 0x250aa;
        int lengthBits = AppUtils2.class.getName().length() & 0x20000a;
        long thirdConst = -2145353723;
        long thirdSeed = lengthBits;
        // The added 0x5555555555555555 term turns the gathered odd bits into the OR of thirdConst
        // and lengthBits.
        long thirdSpread = ((((thirdConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48 | ((((thirdConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + (((((thirdConst >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((thirdConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + (((((thirdSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + ((((thirdSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((thirdSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((thirdSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)))
                + 6148914691236517205L;
        long thirdLane3 = thirdSpread >>> 48 & 0xaaaaL;
        long thirdLane3Pairs = (thirdLane3 >>> 2 | thirdLane3 >>> 1) & 0x33333333L;
        long thirdLane3Nibbles = (thirdLane3Pairs >>> 2 | thirdLane3Pairs) & 0xf0f0f0fL;
        long thirdLane2 = thirdSpread >>> 32 & 0xaaaaL;
        long thirdLane2Pairs = (thirdLane2 >>> 2 | thirdLane2 >>> 1) & 0x33333333L;
        long thirdLane2Nibbles = (thirdLane2Pairs >>> 2 | thirdLane2Pairs) & 0xf0f0f0fL;
        long thirdLane1 = thirdSpread >>> 16 & 0xaaaaL;
        long thirdLane1Pairs = (thirdLane1 >>> 2 | thirdLane1 >>> 1) & 0x33333333L;
        long thirdLane1Nibbles = (thirdLane1Pairs >>> 2 | thirdLane1Pairs) & 0xf0f0f0fL;
        long thirdLane0 = thirdSpread & 0xaaaaL;
        long thirdLane0Pairs = (thirdLane0 >>> 2 | thirdLane0 >>> 1) & 0x33333333L;
        long thirdLane0Nibbles = (thirdLane0Pairs >>> 2 | thirdLane0Pairs) & 0xf0f0f0fL;
        int slotValue = secondValue + (int) (((thirdLane0Nibbles >>> 4 | thirdLane0Nibbles) & 0xff00ffL) + (((thirdLane1Nibbles >>> 4 | thirdLane1Nibbles) & 0xff00ffL) << 8
                | (((thirdLane2Nibbles >>> 4 | thirdLane2Nibbles) & 0xff00ffL) << 16 | ((thirdLane3Nibbles >>> 4 | thirdLane3Nibbles) & 0xff00ffL) << 24)));
        // (c & v) * 2 + (C - v) sets the remaining checkInfo slot; as with the others, the value
        // must land inside 0..5.
        checkInfo[(0x7fdd2f54 & slotValue) * 2 + (-2145202005 - slotValue)] = -12;
        checkInfo[5] = -71;
        int notLength = ~AppUtils2.class.getName().length();
        long fourthConst = -2049648204;
        long fourthSeed = notLength;
        // The two spread constants, the spread seed and 0x5555555555555555 are combined by
        // LongSum.sum before the odd bits are gathered.
        long fourthSpread = LongSum.sum((((fourthConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48,
                (((fourthConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 32 | ((((fourthConst >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 16
                | ((fourthConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L),
                ((((fourthSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48) + (((((fourthSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 32) + ((((fourthSeed >>> 8 & 0xffL) * 72340172838076673L
                & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16
                | ((fourthSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)),
                6148914691236517205L);
        long fourthLane3 = fourthSpread >>> 48 & 0xaaaaL;
        long fourthLane3Pairs = (fourthLane3 >>> 2 | fourthLane3 >>> 1) & 0x33333333L;
        long fourthLane3Nibbles = (fourthLane3Pairs >>> 2 | fourthLane3Pairs) & 0xf0f0f0fL;
        long fourthLane2 = fourthSpread >>> 32 & 0xaaaaL;
        long fourthLane2Pairs = (fourthLane2 >>> 2 | fourthLane2 >>> 1) & 0x33333333L;
        long fourthLane2Nibbles = (fourthLane2Pairs >>> 2 | fourthLane2Pairs) & 0xf0f0f0fL;
        long fourthLane1 = fourthSpread >>> 16 & 0xaaaaL;
        long fourthLane1Pairs = (fourthLane1 >>> 2 | fourthLane1 >>> 1) & 0x33333333L;
        long fourthLane1Nibbles = (fourthLane1Pairs >>> 2 | fourthLane1Pairs) & 0xf0f0f0fL;
        long fourthLane0 = fourthSpread & 0xaaaaL;
        long fourthLane0Pairs = (fourthLane0 >>> 2 | fourthLane0 >>> 1) & 0x33333333L;
        long fourthLane0Nibbles = (fourthLane0Pairs | fourthLane0Pairs >>> 2) & 0xf0f0f0fL;
        int discarded = ((int) (((fourthLane0Nibbles | fourthLane0Nibbles >>> 4) & 0xff00ffL) + ((((fourthLane1Nibbles >>> 4 | fourthLane1Nibbles) & 0xff00ffL) << 8)
                + (((fourthLane2Nibbles >>> 4 | fourthLane2Nibbles) & 0xff00ffL) << 16 | ((fourthLane3Nibbles >>> 4 | fourthLane3Nibbles) & 0xff00ffL) << 24))) & 0xc0061234)
                + (AppUtils2.class.getName().length() & 0x40020280 | 0x280100c1);
        // checkInfo is decoded with an empty key and interned; the string takes no part in the
        // checks below.
        applyKeyStream(checkInfo, new byte[]{});
        Charset charset = StandardCharsets.UTF_8;
        new String(checkInfo, charset).intern();
        // flags | 0xfffffffe is -1 when bit 0 (FLAG_SYSTEM) is set and -2 otherwise, so adding 2
        // is non-zero exactly when bit 0 is set; 0x80 is FLAG_UPDATED_SYSTEM_APP. Example: flags
        // 0x1 gives 1 != 0 and returns true, 0x81 falls through, and 0x0 gives 0 and falls
        // through.
        int flags = appInfo.flags;
        // System app that has not been updated.
        if ((flags | 0xfffffffe) + 2 != 0 && (flags & 0x80) == 0) {
            return true;
        }
        // From here on the result depends on ClassIndexer.index and the class-name length, not on
        // appInfo.
        int indexedBits = (ClassIndexer.index(AppUtils2.class, -1) | 0xe12f7f13) & 0xc828c000;
        int lengthBits2 = AppUtils2.class.getName().length() & 0x18008082;
        long fifthConst = 276824290;
        long fifthSeed = lengthBits2;
        // Same LongSum.sum layout as the fourth value, using fifthConst and lengthBits2.
        long fifthSpread = LongSum.sum((((fifthConst >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48,
                (((fifthConst >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 32 | ((((fifthConst >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 16)
                + (((fifthConst & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L),
                (((fifthSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 48 | ((((fifthSeed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 32) + (((((fifthSeed >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((fifthSeed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)),
                6148914691236517205L);
        long fifthLane3 = fifthSpread >>> 48 & 0xaaaaL;
        long fifthLane3Pairs = (fifthLane3 >>> 2 | fifthLane3 >>> 1) & 0x33333333L;
        long fifthLane3Nibbles = (fifthLane3Pairs | fifthLane3Pairs >>> 2) & 0xf0f0f0fL;
        long fifthLane2 = fifthSpread >>> 32 & 0xaaaaL;
        long fifthLane2Pairs = (fifthLane2 >>> 2 | fifthLane2 >>> 1) & 0x33333333L;
        long fifthLane2Nibbles = (fifthLane2Pairs | fifthLane2Pairs >>> 2) & 0xf0f0f0fL;
        long fifthLane1 = fifthSpread >>> 16 & 0xaaaaL;
        long fifthLane1Pairs = (fifthLane1 >>> 2 | fifthLane1 >>> 1) & 0x33333333L;
        long fifthLane1Nibbles = (fifthLane1Pairs | fifthLane1Pairs >>> 2) & 0xf0f0f0fL;
        long fifthLane0 = fifthSpread & 0xaaaaL;
        long fifthLane0Pairs = (fifthLane0 >>> 2 | fifthLane0 >>> 1) & 0x33333333L;
        long fifthLane0Nibbles = (fifthLane0Pairs | fifthLane0Pairs >>> 2) & 0xf0f0f0fL;
        // Only bit 0 of the final sum XOR constant decides the answer.
        return ((indexedBits + (int) ((fifthLane0Nibbles | fifthLane0Nibbles >>> 4) & 0xff00ffL | (((fifthLane1Nibbles | fifthLane1Nibbles >>> 4) & 0xff00ffL) << 8)
                + ((((fifthLane2Nibbles | fifthLane2Nibbles >>> 4) & 0xff00ffL) << 16) + (((fifthLane3Nibbles | fifthLane3Nibbles >>> 4) & 0xff00ffL) << 24))) ^ 0xd8a8c0e2) & 1)
                != 0;
    }

    /**
     * Plain int addition, so a total beyond the int range wraps around. For example,
     * Integer.MAX_VALUE plus 1, 0, 0 gives Integer.MIN_VALUE.
     */
    public static int sum(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * Rejects NaN explicitly because Math.round(float) would return 0 for it and hide the bad
     * input.
     */
    public static int roundOrThrow(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round rounds halves toward positive infinity, so 2.5f gives 3 and -2.5f gives -2.
        // Infinities and out-of-range values clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return Math.round(value);
    }

    // Prefixes the message with the caller's file, method and line.
    public static void logWithCaller(String message) {
        // Nothing is built or logged unless DebugFlags.enabled is true.
        if (DebugFlags.enabled) {
            location: {
                StringBuffer buffer;
                try {
                    // Frame 0 is logWithCaller itself and frame 1 its direct caller, so frame 2 is
                    // the method that called that caller.
                    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                    if (stackTrace.length >= 3) {
                        String fileName = stackTrace[2].getFileName();
                        String methodName = stackTrace[2].getMethodName();
                        // getLineNumber is negative when line information is unavailable; that
                        // number is appended as is, and a null file name appears as "null".
                        int lineNumber = stackTrace[2].getLineNumber();
                        buffer = new StringBuffer();
                        buffer.append("<");
                        buffer.append(fileName);
                        buffer.append(":");
                        buffer.append(methodName);
                        buffer.append(":");
                        buffer.append(lineNumber);
                        buffer.append("> ");
                        buffer.append(message);
                    } else {
                        buffer = null;
                    }
                } catch (Throwable e) {
                    // Any Throwable while walking the stack leaves message unchanged, and it is
                    // logged without the location prefix.
                    break location;
                }
                message = buffer.toString();
            }
            // Always logged at error level under the fixed tag, whatever the caller's own tag
            // would be.
            Log.e("MobclickRT", message);
        }
    }
}

/*
 * Combines an instance whose behavior depends on the kind number given to its constructor with
 * many unrelated static helpers. getOaid picks an OAID source by kind: system settings with a
 * bound-service fallback for 23, a content provider for 24 and 28, and a reflective call for 25
 * and every other kind. fetchDeviceIds turns a request into a report, runs it on a worker thread
 * through the static reporter and polls for the result that the worker stores. The other statics
 * handle protocol-name encoding, NTP timestamps and clock offset, and package signature matching.
 * The rest are sort helpers for fixed-width records packed in a byte array.
 */
package app.deviceids;

import E5.Intrinsics;

import G1.ReporterHolder;

import I1.DeviceIdRequest;
import I1.DeviceIdResult;

import I5.StringUtil;

import Q0.ByteComparator;

import X5.Protocol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import f5.MethodChannel;
import f5.StandardMethodCodec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import k4.CallSession;

import k6.Buffer;

import r4.OaidCallback;
import r4.OaidService;
import r4.OaidServiceProxy;
import r4.OaidServiceStub;
import r4.OaidSource;

public final class DeviceIdProvider implements K1.ReportService, a0.StateListener, r1.ObjectFilter, OaidSource, u1.IdSupplier {
    /**
     * Must be set before fetchDeviceIds gets a non-null request, because that path reads its
     * service.
     */
    public static ReporterHolder reporter;
    public static DeviceIdProvider instance;
    public static DeviceIdProvider fallbackInstance;
    /**
     * Set by kind 23 when settings hold a valid value. The bound-service path returns whatever
     * this field holds right after requestOaid.
     */
    public static String oaid = "";

    @Override
    public void onCleared() {
    }

    @Override
    public void onChanged(int index, Object value) {
    }

    /**
     * Kinds 23, 24, 25 and 28 have their own getOaid branches; any other value uses the default
     * reflective lookup.
     */
    public DeviceIdProvider(int i) {
        kind = i;
    }

    /**
     * The second argument is ignored; only kind is kept.
     */
    public DeviceIdProvider(int i, Object o) {
        kind = i;
    }

    /**
     * Uses kind 16 and registers an IndexedCallback with code 14 on the flutter/deferredcomponent
     * channel built with the given executor.
     */
    public DeviceIdProvider(f2.a_2 executor) {
        this(16);
        A4.IndexedCallback handler = new A4.IndexedCallback(14, this);
        new MethodChannel(executor, "flutter/deferredcomponent", StandardMethodCodec.b).b(handler);
        I0.m_2.o();
        new HashMap<>();
    }

    public final int kind;

    /**
     * Drops every HTTP_1_0 entry, then maps each remaining Protocol to its a field, keeping input
     * order; an empty list gives an empty list.
     */
    public static ArrayList protocolNames(List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        ArrayList filtered = new ArrayList();
        for (Object obj : protocols) {
            if (obj != Protocol.HTTP_1_0) {
                filtered.add(obj);
            }
        }
        ArrayList names = new ArrayList(s5.l_2.r(filtered));
        Iterator it = filtered.iterator();
        while (it.hasNext()) {
            names.add(((Protocol) it.next()).a);
        }
        return names;
    }

    /**
     * Writes each name as one length byte followed by its UTF-8 text, so a name "ab" becomes the
     * bytes 2, 'a', 'b'. The length written is the char count.
     */
    public static byte[] encodeProtocols(List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        Buffer buffer = new Buffer();
        ArrayList names = protocolNames(protocols);
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            String str = (String) iterator.next();
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        return buffer.readByteArray(buffer.size);
    }

    /**
     * True only when java.vm.name is exactly "Dalvik"; a missing property gives false.
     */
    public static boolean isDalvik() {
        String property = System.getProperty("java.vm.name");
        return "Dalvik".equals(property);
    }

    /**
     * An enabled registry with a handler gets code 187429 right away. Otherwise the entry is added
     * to the queued set under that set's lock, and the set holds it at most once.
     */
    public static void registerEntry() {
        M0.Entry entry = M0.Entry.INSTANCE;
        if (N0.Registry.enabled) {
            f5.g_2 handler = N0.Registry.handler;
            if (handler != null) {
                handler.a(187429);
                return;
            }
        }
        Set queued = N0.Registry.queued;
        synchronized (queued) {
            queued.add(entry);
        }
    }

    /**
     * Only the callback's session is used; the two lists are not read.
     */
    public static void finishCall(ArrayList first, ArrayList second, A4.IndexedCallback callback) {
        CallSession session = (CallSession) callback.target;
        e5.ResultCallback pending = session.pendingResult;
        if (pending != null) {
            pending.deliver(k4.ResultConverter.toResult(session.payload));
        }
        // Clearing after delivery means a second call delivers nothing.
        session.pendingResult = null;
    }

    @Override
    public Boolean isValidNetwork(Object obj) {
        return Boolean.valueOf(obj instanceof NetworkInfo || obj == null);
    }

    @Override
    public String getOaid(Context context) {
        String string;
        String result;
        // Each branch returns null when context is null.
        switch (kind){
            case 23: {
                result = null;
                if (context != null) {
                    try {
                        // Settings are read only when the limit flag does not parse as true;
                        // parseBoolean gives false for null or any text other than "true",
                        // ignoring case.
                        if (!Boolean.parseBoolean(Settings.Secure.getString(context.getContentResolver(), "oaid_limit_state"))) {
                            string = Settings.Global.getString(context.getContentResolver(), "oaid");
                            boolean valid;
                            if (!TextUtils.isEmpty(string)) {
                                if (!string.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                            if (valid) {
                                oaid = string;
                                return string;
                            }
                        }
                    } catch (Throwable throwable) {
                    }
                    // fall back to the bound OAID service
                    G4.BinderConnection connection = new G4.BinderConnection(1);
                    // Binds by explicit action and package; when bindService returns false, result
                    // stays null and nothing is unbound.
                    Intent intent = new Intent();
                    intent.setAction("com.hihonor.id.HnOaIdService");
                    intent.setPackage("com.hihonor.id");
                    if (context.bindService(intent, connection, 1)) {
                        try {
                            OaidService service = OaidServiceStub.asInterface(connection.awaitBinder());
                            OaidCallback callback = new OaidCallback();
                            callback.attachInterface(callback, "com.hihonor.cloudservice.oaid.IOAIDCallBack");
                            ((OaidServiceProxy) service).requestOaid(callback);
                            // The value returned is the static oaid read right after the request,
                            // so an exception before this line leaves result null.
                            result = oaid;
                        } catch (Exception exception) {
                        } finally {
                            // Unbinding in finally releases the connection whether the request
                            // returned or threw.
                            context.unbindService(connection);
                        }
                    }

                }
            }
            break;
            case 24: {
                result = null;
                if (context != null) {
                    Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
                    // A null cursor leaves result null. Only the first row's device_ids_grndid
                    // column is read, and a missing column (index -1) is skipped.
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        int column = cursor.getColumnIndex("device_ids_grndid");
                        if (column >= 0 && cursor.moveToNext()) {
                            string = cursor.getString(column);
                            result = string;
                        }
                        cursor.close();
                    }
                }
            }
            break;
            case 25: {
                boolean available = false;
                string = null;
                result = null;
                if (context != null) {
                    // The reflective call is tried only when both the class and the provider
                    // object were resolved.
                    if (p6.IdProviderReflection.providerClass != null && p6.IdProviderReflection.provider != null) {
                        available = true;
                    }
                    if (available) {
                        Method method = p6.IdProviderReflection.oaidMethod;
                        Object manager = p6.IdProviderReflection.provider;
                        if (manager == null || method == null) {
                            break;
                        } else {
                            try {
                                // Invokes the method on the provider with the context. A null
                                // return gives null, and a reflective failure is logged and leaves
                                // result null.
                                Object value = method.invoke(manager, context);
                                if (value != null) {
                                    string = (String) value;
                                }
                                result = string;
                            } catch (Exception e) {
                                Log.e("IdentifierManager", "invoke exception!", e);
                            }
                        }
                    }
                }
            }
            break;
            // Same content-provider lookup as kind 24.
            case 28: {
                result = null;
                if (context != null) {
                    Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        int column = cursor.getColumnIndex("device_ids_grndid");
                        if (column >= 0 && cursor.moveToNext()) {
                            string = cursor.getString(column);
                            result = string;
                        }
                        cursor.close();
                    }
                }
            }
            break;
            // Same reflective lookup as kind 25, but through P1.IdProviderReflection.
            default: {
                boolean available = false;
                string = null;
                result = null;
                if (context != null){
                    if (P1.IdProviderReflection.providerClass != null && P1.IdProviderReflection.provider != null) {
                        available = true;
                    }
                    if (available) {
                        Method method = P1.IdProviderReflection.oaidMethod;
                        Object manager = P1.IdProviderReflection.provider;
                        if (manager == null || method == null) {
                            break;
                        } else {
                            try {
                                Object value = method.invoke(manager, context);
                                if(value!=null){
                                    string = (String) value;
                                }
                                result = string;
                            } catch (Exception e) {
                                Log.e("IdentifierManager", "invoke exception!", e);
                            }
                        }

                    }
                }
            }
        }
        return result;
    }

    /**
     * Sorts records lo to hi-1 in place, given that lo to start-1 is already sorted; record k
     * starts at byte k*width. For each next record it binary-searches a slot in the sorted prefix,
     * shifts the records from that slot up by one and stores the record there. With [1,3,5,2], lo
     * 0 and start 3, the search ends at left 1, so 3 and 5 move up and the result is [1,2,3,5].
     */
    public static void binaryInsertionSort(byte[] data, int lo, int hi, int start, int width, ByteComparator comparator) {
        // A prefix of one record is already sorted, so work starts at the next record.
        if (start == lo) {
            start++;
        }
        byte[] pivot = new byte[width];
        while (start < hi) {
            int pivotOffset = start * width;
            for (int j = 0; j < width; j++) {
                pivot[j] = data[pivotOffset + j];
            }
            int left = lo;
            int right = start;
            while (left < right) {
                int mid = (left + right) >>> 1;
                // An equal record sends the search right (left = mid + 1), so equal records keep
                // their order and the sort is stable.
                if (comparator.compare(pivot, width, data, 0, mid) < 0) {
                    right = mid;
                } else {
                    left = mid + 1;
                }
            }
            // size counts the records that move up one slot. Counts of one and two are copied byte
            // by byte, and larger counts use arraycopy, which copies overlapping ranges correctly.
            int size = start - left;

            if (size == 1) {
                int from = left * width;
                int to = (left + 1) * width;
                for (int j = 0; j < width; j++) {
                    data[j + to] = data[j + from];
                }
            } else if (size != 2) {
                System.arraycopy(data, left * width, data, (left + 1) * width, size * width);
            } else {
                int offset = left * width;
                int mid = (left + 1) * width;
                int last = (left + 2) * width;
                for (int j = 0; j < width; j++) {
                    data[j + last] = data[j + mid];
                }
                for (int j = 0; j < width; j++) {
                    data[j + mid] = data[j + offset];
                }
            }
            int target = left * width;
            for (int j = 0; j < width; j++) {
                data[target + j] = pivot[j];
            }
            start++;
        }
    }

    // Gallops from hint, then binary-searches for the first record the key is not greater than.
    public static final int lowerBound(byte[] keyData, int keyIndex, byte[] data, int base, int length, int hint, int width, ByteComparator comparator) {
        int hintIndex = base + hint;
        int lastOffset;
        int offset;
        // If the key is above the hint record, it gallops right with steps 1, 3, 7, 15 and so on;
        // otherwise it gallops left. Both end with the answer in (lastOffset, offset], relative to
        // base.
        if (comparator.compare(keyData, width, data, keyIndex, hintIndex) > 0) {
            int maxOffset = length - hint;
            int previous = 0;
            int step;
            int next;
            for (step = 1; step < maxOffset && comparator.compare(keyData, width, data, keyIndex, hintIndex + step) > 0; step = next) {
                next = step * 2 + 1;
                // A non-positive next means step*2+1 overflowed int, so it is capped at maxOffset.
                if (next <= 0) {
                    next = maxOffset;
                }
                previous = step;
            }
            lastOffset = previous + hint;
            offset = (step <= maxOffset ? step : maxOffset) + hint;
        } else {
            int maxOffset = hint + 1;
            int previous = 0;
            int step;
            int next;
            for (step = 1; step < maxOffset && comparator.compare(keyData, width, data, keyIndex, hintIndex - step) <= 0; step = next) {
                next = step * 2 + 1;
                if (next <= 0) {
                    next = maxOffset;
                }
                previous = step;
            }
            offset = hint - previous;
            lastOffset = hint - (step <= maxOffset ? step : maxOffset);
        }
        // For records [10,20,30,40,50], hint 0 and key 35, galloping stops with lastOffset 1 and
        // offset 3. The binary search checks index 2 (30 < 35) and returns 3, the index of 40.
        int lo = lastOffset + 1;
        while (lo < offset) {
            int mid = ((offset - lo) >>> 1) + lo;
            if (comparator.compare(keyData, width, data, keyIndex, base + mid) > 0) {
                lo = mid + 1;
                continue;
            }
            offset = mid;
        }
        return offset;
    }

    // Gallops from hint, then binary-searches for the first record the key is less than.
    public static final int upperBound(byte[] keyData, int keyIndex, byte[] data, int base, int length, int hint, int width, ByteComparator comparator) {
        int hintIndex = base + hint;
        int lastOffset;
        int offset;
        // Mirrors lowerBound, but equal records count as below the key. For [10,20,20,30] with key
        // 20 it returns 3, past both 20s, where lowerBound returns 1.
        if (comparator.compare(keyData, width, data, keyIndex, hintIndex) < 0) {
            int maxOffset = hint + 1;
            int previous = 0;
            int step;
            int next;
            for (step = 1; step < maxOffset && comparator.compare(keyData, width, data, keyIndex, hintIndex - step) < 0; step = next) {
                next = step * 2 + 1;
                // Overflow guard, as in lowerBound.
                if (next <= 0) {
                    next = maxOffset;
                }
                previous = step;
            }
            lastOffset = hint - (step <= maxOffset ? step : maxOffset);
            offset = hint - previous;
        } else {
            int maxOffset = length - hint;
            int previous = 0;
            int step;
            int next;
            for (step = 1; step < maxOffset && comparator.compare(keyData, width, data, keyIndex, hintIndex + step) >= 0; step = next) {
                next = step * 2 + 1;
                if (next <= 0) {
                    next = maxOffset;
                }
                previous = step;
            }
            lastOffset = previous + hint;
            offset = (step <= maxOffset ? step : maxOffset) + hint;
        }
        int lo = lastOffset + 1;
        while (lo < offset) {
            int mid = ((offset - lo) >>> 1) + lo;
            if (comparator.compare(keyData, width, data, keyIndex, base + mid) < 0) {
                offset = mid;
                continue;
            }
            lo = mid + 1;
        }
        return offset;
    }


    /**
     * Copies a non-null request into a report with bizType "1" and four ids in bizData, then runs
     * it on a new thread through the static reporter. A null request returns null without using
     * the reporter.
     */
    public DeviceIdResult fetchDeviceIds(DeviceIdRequest deviceRequest) throws InterruptedException {
        DataReportRequest dataReportRequest = null;
        if (deviceRequest != null) {
            dataReportRequest = new DataReportRequest();
            dataReportRequest.os = deviceRequest.os;
            dataReportRequest.rpcVersion = deviceRequest.rpcVersion;
            dataReportRequest.bizType = "1";
            HashMap<String, String> hashMap = new HashMap<>();
            dataReportRequest.bizData = hashMap;
            dataReportRequest.bizData.put("apdid", deviceRequest.apdid);
            dataReportRequest.bizData.put("apdidToken", deviceRequest.apdidToken);
            dataReportRequest.bizData.put("umidToken", deviceRequest.umidToken);
            dataReportRequest.bizData.put("dynamicKey", deviceRequest.dynamicKey);
            dataReportRequest.deviceData = deviceRequest.deviceData;
        }
        ReporterHolder holder = reporter;
        DataReportResult dr;
        if (dataReportRequest == null) {
            dr = null;
        } else {
            if (holder.service != null) {
                // Clearing the shared result first lets the loop tell this run's result from an
                // earlier one.
                ReporterHolder.lastResult = null;
                new Thread(new A4.IndexedTask(holder, dataReportRequest, 10, false)).start();
                // poll every 50 ms for up to 300000 ms until the report thread stores a result
                for (int remaining = 300000; ReporterHolder.lastResult == null && remaining >= 0; remaining -= 50) {
                    Thread.sleep(50L);
                }
            }
            // If no result arrives in time, this is null and the method returns null. With a null
            // service no thread starts, and whatever lastResult already holds is used.
            dr = ReporterHolder.lastResult;
        }
        DeviceIdResult deviceIdResult = new DeviceIdResult();
        deviceIdResult.success = false;
        deviceIdResult.resultCode = "";
        deviceIdResult.apseDegrade = "";
        // A missing report result gives null, not a DeviceIdResult with success false.
        if (dr == null) {
            return null;
        } else {
            deviceIdResult.success = dr.success;
            deviceIdResult.resultCode = dr.resultCode;
            Map resultMap = dr.resultData;
            if (resultMap != null) {
                deviceIdResult.apdid = (String) resultMap.get("apdid");
                deviceIdResult.apdidToken = (String) resultMap.get("apdidToken");
                deviceIdResult.dynamicKey = (String) resultMap.get("dynamicKey");
                deviceIdResult.timeInterval = (String) resultMap.get("timeInterval");
                deviceIdResult.webrtcUrl = (String) resultMap.get("webrtcUrl");
                deviceIdResult.extraInfo = "";
                // drmSwitch is read by position: "101" sets drmSwitchFirst to "1" and
                // drmSwitchThird to "1", while a two-char value sets only the first.
                String drmSwitchString = (String) resultMap.get("drmSwitch");
                if (StringUtil.hasText(drmSwitchString)) {
                    if (drmSwitchString.length() >= 1) {
                        deviceIdResult.drmSwitchFirst = "" + drmSwitchString.charAt(0);
                    }

                    if (drmSwitchString.length() >= 3) {
                        deviceIdResult.drmSwitchThird = "" + drmSwitchString.charAt(2);
                    }
                }
                // apseDegrade stays empty unless the key is present.
                if (resultMap.containsKey("apse_degrade")) {
                    deviceIdResult.apseDegrade = (String) resultMap.get("apse_degrade");
                }
            }
            return deviceIdResult;
        }
    }

    /**
     * Reads four bytes big-endian as an unsigned 32-bit value. Masking with 255 stops sign
     * extension, so FF FF FF FF gives 4294967295 instead of -1.
     */
    public static long readUnsignedInt(int i, byte[] data) {
        return (((long) (data[i] & 255)) << 24) + (((long) (data[i + 1] & 255)) << 16) + (((long) (data[i + 2] & 255)) << 8) + ((long) (data[i + 3] & 255));
    }

    /**
     * Converts an NTP timestamp at i (seconds since 1900, then a 32-bit fraction) to Unix
     * milliseconds; 2208988800 is the number of seconds from 1900 to 1970. A fraction of
     * 2147483648 adds 500 ms.
     */
    public static long readNtpTimestamp(int i, byte[] data) {
        long seconds = readUnsignedInt(i, data) - 2208988800L;
        return (1000 * seconds) + ((readUnsignedInt(i + 4, data) * 1000) / 4294967296L);
    }

    /**
     * Fills bytes 40 to 47, so data must hold at least 48 bytes. For timeMillis = 1500, the seconds field
     * is 2208988801 and the fraction is 2147483648. The lowest fraction byte gets a random value
     * instead of the computed one.
     */
    public static void writeNtpTimestamp(byte[] data, long timeMillis) {
        long seconds = timeMillis / 1000;
        long ntpSeconds = seconds + 2208988800L;
        data[40] = (byte) ((int) (ntpSeconds >> 24));
        data[41] = (byte) ((int) (ntpSeconds >> 16));
        data[42] = (byte) ((int) (ntpSeconds >> 8));
        data[43] = (byte) ((int) ntpSeconds);
        // The sub-second milliseconds are multiplied by 2^32 before dividing by 1000. That product
        // is below 2^42, so it stays well within long range.
        long fraction = ((timeMillis - (1000 * seconds)) * 4294967296L) / 1000;
        data[44] = (byte) ((int) (fraction >> 24));
        data[45] = (byte) ((int) (fraction >> 16));
        data[46] = (byte) ((int) (fraction >> 8));
        data[47] = (byte) ((int) (Math.random() * 255.0));
    }

    /**
     * NTP clock offset ((T2 - T1) + (T3 - T4)) / 2, with results holding T1 to T4 in order; it
     * needs at least four entries. For 1000, 1600, 1610, 1020 it gives (600 + 590) / 2 = 595, with
     * integer division truncating.
     */
    public static long computeOffset(long[] results) {
        long t2 = results[0];
        long t3 = results[1];
        long t4 = results[2];
        long t6 = results[3];
        return (((t3 - t2) + (t4 - t6)) / 2);
    }

    /**
     * Returns the first candidate equal to the package's only signature. It returns null when
     * signatures are absent, when there are several, or when none match.
     */
    public static final CertificateData findMatchingCertificate(PackageInfo packageInfo, CertificateData... certificateDataArr) {
        if (packageInfo.signatures != null) {
            if (packageInfo.signatures.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            } else {
                CertificateBytes certificateBytes = new CertificateBytes(packageInfo.signatures[0].toByteArray());
                for (int i = 0; i < certificateDataArr.length; i++) {
                    if (certificateDataArr[i].equals(certificateBytes)) {
                        return certificateDataArr[i];
                    }
                }
            }
        }
        return null;
    }

    public static final boolean isGoogleSigned(PackageInfo packageInfo) {
        boolean isGooglePublicSignedPackage;
        PackageInfo packageInfo2;
        CertificateData certificateData;
        // Null and any package other than the two named ones take the branch that tries every
        // entry of m_2.a.
        if (packageInfo == null || (!"com.android.vending".equals(packageInfo.packageName) && !"com.google.android.gms".equals(packageInfo.packageName))) {
            packageInfo2 = packageInfo;
            isGooglePublicSignedPackage = true;
        } else {
            packageInfo2 = packageInfo;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // For the two named packages, all entries are tried only when the flags share a bit
            // with 129; otherwise only m_2.a[0] is tried.
            isGooglePublicSignedPackage = (applicationInfo == null || (applicationInfo.flags & 129) == 0) ? false : true;
        }
        // A null package or null signatures returns false before any matching.
        if (packageInfo == null || packageInfo2.signatures == null) {
            return false;
        }
        if (isGooglePublicSignedPackage) {
            certificateData = findMatchingCertificate(packageInfo2, m_2.a);
        } else {
            certificateData = findMatchingCertificate(packageInfo2, m_2.a[0]);
        }
        return certificateData != null;
    }

    /**
     * Returns the length of the run that begins at start, below end, and needs end > start. A
     * strictly descending run is reversed in place, so the run always ends up ascending. For
     * 5,3,1,4 it reorders to 1,3,5,4 and returns 3.
     */
    public static int countAndReverseRun(byte[] data, int start, int end, int width, ByteComparator comparator) {
        int lo = start + 1;
        if (lo == end) {
            return 1;
        }
        int k = lo + 1;
        // Only a strictly lower second record starts a descending run, so equal records are never
        // swapped and stability holds.
        if (comparator.compare(data, width, data, lo, start) < 0) {
            while (k < end) {
                if (comparator.compare(data, width, data, k, k - 1) >= 0) {
                    break;
                }
                k++;
            }
            // reverse the strictly descending run in place
            int j = k - 1;
            int off = start;
            while (off < j) {
                int offI = off * width;
                int offJ = j * width;
                for (int l = 0; l < width; l++) {
                    int left = l + offI;
                    byte value = data[left];
                    int right = l + offJ;
                    data[left] = data[right];
                    data[right] = value;
                }
                off++;
                j--;
            }
        } else {
            while (k < end && comparator.compare(data, width, data, k, k - 1) >= 0) {
                k++;
            }
        }
        return k - start;

    }
}

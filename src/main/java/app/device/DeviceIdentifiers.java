/*
 * Collects several unrelated helpers in one class. The providerType field, fixed by whichever
 * constructor ran, chooses the branch of the instance method a(Context), which binds to an
 * identifier service and reads one string back. Static helpers build https URLs, binary-search
 * sorted newline-separated suffix data, classify the active network, and turn hex or text into
 * k6.j_2 values. resolveDomain fetches a response from a resolve endpoint and hands it to
 * domainConfig; buildDomainUrl runs that fetch and then reads a2.a_2.n. The Context constructor,
 * reached through getInstance, copies stored key values into static fields of v4.a_2 once per
 * process.
 */
package app.device;

import E5.j_2;

import N0.b_2;

import Q.i_2;

import Q0.a0_2;

import a0.e_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenix.rum.android.sdk.track.TrackInstrument;

import e5.l_2;

import f5.m_2;
import f5.n_2;
import f5.o_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

import r1.c;

import r4.I_2;
import r4.l0_2;
import r4.m0;
import r4.r0_2;
import r4.x_2;

import v5.g_2;

public final class DeviceIdentifiers implements Z.a_2, e_2, g_2, n_2, r1.a_2, x_2, u1.a_2 {
    /**
     * Holds -1 until isDomainDisabled first reads the stored setting, then caches 0 or 1 for all
     * later calls in the process.
     */
    public static volatile int cjDomainState = -1;
    public static DeviceIdentifiers defaultInstance;
    /**
     * Filled from I_2.a on the first resolveDomain call if nothing set it earlier; it receives
     * each fetched response body.
     */
    public static a2.a_2 domainConfig;
    public static DeviceIdentifiers fallbackInstance;
    /**
     * Set lazily by getInstance and never reset, so the Context constructor's loading runs at most
     * once through that path.
     */
    public static DeviceIdentifiers instance;
    /**
     * Fixed per constructor (0, 5, 12 or 13 in the constructors here); a(Context) has branches for
     * 23, 24 and 27, and any other value, including these four, takes the default branch.
     */
    public final int providerType;

    public DeviceIdentifiers(U.j_2 source) {
        this.providerType = 5;
        new CopyOnWriteArrayList();
    }

    public DeviceIdentifiers(RecyclerView recyclerView) {
        this.providerType = 12;
    }

    public DeviceIdentifiers() {
        this.providerType = 13;
        new r.e_2(0);
        new r.g_2();
    }

    /**
     * Loads the keys only while v4.a_2.a is still empty; any Throwable is swallowed, so a failed
     * read leaves the static fields as they were.
     */
    public DeviceIdentifiers(Context context) {
        this.providerType = 0;
        v4.a_2.a();
        try {
            if (TextUtils.isEmpty(v4.a_2.a)) {
                // An empty or missing stored value leaves v4.a_2.b unchanged rather than clearing
                // it.
                String storedKey = L4.c.i(context, "ek__id");
                if (!TextUtils.isEmpty(storedKey)) {
                    v4.a_2.b = v4.a_2.b(storedKey);
                    a0_2.g("MobclickRT", "--->>>> primaryKey: <hidden>");
                }
                // Mode 0 is Context.MODE_PRIVATE; the same "ek__id" entry is read here as a second
                // copy into v4.a_2.d, and a missing entry stores null.
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(v4.a_2.c, 0);
                if (sharedPreferences != null) {
                    v4.a_2.d = sharedPreferences.getString("ek__id", null);
                    a0_2.g("MobclickRT", "--->>> 子进程备份秘钥：主进程key: <hidden>");
                }
                // Assigned last, so once this succeeds the emptiness check above skips the whole
                // block on later constructions.
                v4.a_2.a = v4.a_2.b("1234567890");
                a0_2.g("MobclickRT", "--->>>> 正式秘钥：key: <hidden>");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * An empty or null host or path yields "" rather than a partial URL.
     */
    public static String buildHttpsUrl(String host, String path) {
        return (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) ? "" : l_2.h("https://", host, "/", path);
    }

    // Binary search over newline-separated entries, comparing them with the labels joined by dots.
    public static final String findPublicSuffix(byte[] data, byte[][] labels, int labelIndex) {
        byte[] suffixData = PublicSuffixDatabase.e;
        int high = data.length;
        int low = 0;
        // Keeps low and high on line boundaries, so data must end with a newline (byte 10), or the
        // forward scan below runs past the array.
        while (low < high) {
            int mid;
            // walk back to the newline before the midpoint
            for (mid = (low + high) / 2; mid > -1 && data[mid] != 10; mid--) {
            }
            // mid is the newline before the midpoint, or -1 at the start of data, so lineStart is
            // always the first byte of a line.
            int lineStart = mid + 1;
            // Starting at 1 assumes every entry has at least one byte before its newline.
            int offset = 1;
            int lineEnd;
            while (true) {
                lineEnd = lineStart + offset;
                if (data[lineEnd] == 10) {
                    break;
                }
                offset++;
            }
            int lineLength = lineEnd - lineStart;
            int currentLabel = labelIndex;
            int labelByte = 0;
            int lineByte = 0;
            boolean expectDot = false;
            int compareResult;
            while (true) {
                int labelValue;
                // A dot (46) is compared between labels; labelByte was set to -1 so the increment
                // after the dot brings it back to 0 for the next label's first byte.
                if (expectDot) {
                    labelValue = 46;
                    expectDot = false;
                } else {
                    labelValue = labels[currentLabel][labelByte] & 255;
                }
                byte[] emptyBytes = Y5.b_2.a_4;
                // Both sides are masked with 255 so bytes compare as unsigned values, matching the
                // sort order of the data.
                compareResult = labelValue - (data[lineStart + lineByte] & 255);
                if (compareResult != 0) {
                    break;
                }
                lineByte++;
                labelByte++;
                // The comparison stops at the end of the line or after the last byte of the last
                // label, whichever comes first.
                if (lineByte == lineLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByte) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                labelByte = -1;
                expectDot = true;
            }
            // A positive result means the joined labels sort after this line, so the search moves
            // to the lines after it.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = lineEnd + 1;
                    continue;
                }
                // On an equal prefix the longer side sorts later. For labels {"co","uk"} against
                // line "co.uk" all five bytes match, both remainders are 0 and the line is
                // returned. Later labels add their lengths without counting dots.
                int lineRemaining = lineLength - lineByte;
                int labelRemaining = labels[currentLabel].length - labelByte;
                currentLabel++;
                int labelCount = labels.length;
                for (; currentLabel < labelCount; currentLabel++) {
                    labelRemaining += labels[currentLabel].length;
                }
                if (labelRemaining >= lineRemaining) {
                    if (labelRemaining <= lineRemaining) {
                        Charset charset = StandardCharsets.UTF_8;
                        j_2.e(charset, "UTF_8");
                        // Returns the matched line itself, decoded as UTF-8, not the labels passed
                        // in.
                        return new String(data, lineStart, lineLength, charset);
                    }
                    low = lineEnd + 1;
                    continue;
                }
            }
            // Reached when the labels sort before the line or run out first; mid is that line's
            // preceding newline, so the upper bound stays on a line boundary.
            high = mid;
        }
        return null;
    }

    public static int getNetworkType(Context context) {
        try {
            ConcurrentHashMap taskMap = r1.b_2.a;
            // A null context is passed on as null instead of throwing here.
            Context applicationContext = context == null ? null : context.getApplicationContext();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // A null NetworkInfo, or any exception from r1.b_2.b, ends in the fallback of 16.
            NetworkInfo networkInfo = (NetworkInfo) r1.b_2.b(2, 10L, timeUnit, new m3.g_2(22), new c(applicationContext, 1), false, 10L, timeUnit, null, false);
            // Type 0 is ConnectivityManager.TYPE_MOBILE and type 1 is TYPE_WIFI; any other type
            // falls through to 16.
            if (networkInfo != null && networkInfo.getType() == 0) {
                int subtype = networkInfo.getSubtype();
                // Returns the first code from i_2.b(16) whose mapped subtype equals the device's.
                // For example, subtype 13 (TelephonyManager.NETWORK_TYPE_LTE) matches code 10.
                for (int networkType : i_2.b(16)) {
                    int networkSubtype;
                    // telephony subtype that belongs to each network type
                    switch (networkType) {
                        case 1:
                            networkSubtype = 0;
                            break;
                        case 2:
                            networkSubtype = 1;
                            break;
                        case 3:
                            networkSubtype = 2;
                            break;
                        case 4:
                            networkSubtype = 4;
                            break;
                        case 5:
                            networkSubtype = 5;
                            break;
                        case 6:
                            networkSubtype = 6;
                            break;
                        case 7:
                            networkSubtype = 12;
                            break;
                        case 8:
                            networkSubtype = 8;
                            break;
                        case 9:
                            networkSubtype = 3;
                            break;
                        case 10:
                            networkSubtype = 13;
                            break;
                        case 11:
                            networkSubtype = 11;
                            break;
                        case 12:
                            networkSubtype = 9;
                            break;
                        case 13:
                            networkSubtype = 10;
                            break;
                        case 14:
                            networkSubtype = 15;
                            break;
                        case 15:
                            networkSubtype = 20;
                            break;
                        case 16:
                            networkSubtype = -1;
                            break;
                        default:
                            // throw null raises a NullPointerException, which the outer catch
                            // turns into the fallback 16.
                            throw null;
                    }
                    if (networkSubtype == subtype) {
                        return networkType;
                    }
                }
            } else if (networkInfo != null && networkInfo.getType() == 1) {
                return 1;
            }
        } catch (Exception ignored) {
        }
        // Covers a non-mobile, non-wifi connection, a mobile subtype with no match, and every
        // failure.
        return 16;
    }

    public static k6.j_2 decodeHex(String hex) {
        // Odd lengths are rejected because each output byte needs two characters; an empty string
        // gives an empty byte array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Unexpected hex string: ".concat(hex));
        }
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The first character's value from l6.b_2.a is shifted left by 4 and the second's is
            // added; if they give 1 and 15, the byte is 16 + 15 = 31.
            bytes[i] = (byte) ((l6.b_2.a(hex.charAt(i * 2)) << 4) + l6.b_2.a(hex.charAt((i * 2) + 1)));
        }
        return new k6.j_2(bytes);
    }

    public static k6.j_2 toByteString(String text) {
        j_2.f(text, "<this>");
        // The bytes use the charset in L5.a_2.a; the source text is also kept on the result in
        // field c, so it does not need to be decoded again.
        byte[] bytes = text.getBytes(L5.a_2.a);
        j_2.e(bytes, "this as java.lang.String).getBytes(charset)");
        k6.j_2 byteString = new k6.j_2(bytes);
        byteString.c = text;
        return byteString;
    }

    public static DeviceIdentifiers getInstance(Context context) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that raced past the first
            // check from each building an instance.
            synchronized (DeviceIdentifiers.class) {
                if (instance == null) {
                    instance = new DeviceIdentifiers(context);
                }
            }
        }
        return instance;
    }

    public static void resolveDomain() {
        if (domainConfig == null) {
            domainConfig = I_2.a;
        }
        // The local copy is what receives the response, even if domainConfig is replaced during
        // the request.
        a2.a_2 config = domainConfig;
        a0_2.i("MobclickRT", "--->>> 发送domain下发请求。");
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) TrackInstrument.trackHttpUrlConnection(new URL("https://resolve.umeng.com/resolve").openConnection());
            // Passing null key and trust managers makes SSLContext use the platform defaults.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier(r0_2.d());
            // Connect and read each time out after 15 seconds, which bounds how long callers such
            // as buildDomainUrl block.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            // Any status other than 200 leaves the configuration untouched.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                byte[] body = G4.b_2.d(inputStream);
                try {
                    // A body of zero or one byte is passed on as an empty string; longer bodies
                    // are decoded with the platform default charset.
                    String response = (body == null || body.length <= 1) ? "" : new String(body);
                    if (config != null) {
                        config.h(response);
                    }
                } finally {
                    // The stream is closed even if config.h throws; that throw is then swallowed
                    // by the outer catch.
                    G4.b_2.e(inputStream);
                }
            }
        } catch (Throwable ignored) {
            // request failures are ignored
        } finally {
            if (connection != null) {
                // Disconnects on every path, including failures before any response arrives.
                connection.disconnect();
            }
        }
    }

    public String serializeList(List list) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Uses Java serialization, so every element of the list must be Serializable;
            // otherwise writeObject throws a NotSerializableException.
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(list);
            objectStream.flush();
            // Flag 0 is Base64.DEFAULT, which adds line breaks to the output.
            return Base64.encodeToString(byteStream.toByteArray(), 0);
        } catch (IOException e) {
            // IOExceptions, including serialization failures, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each trackEvent method passes one fixed M0.g_2 constant to b_2.a and nothing else.
     */
    public static void trackEventC() {
        b_2.a(M0.g_2.c);
    }

    public static void trackEventD() {
        b_2.a(M0.g_2.d);
    }

    public static void trackEventE() {
        b_2.a(M0.g_2.e);
    }

    public static void trackEventG() {
        b_2.a(M0.g_2.g);
    }

    public static void trackEventH() {
        b_2.a(M0.g_2.h);
    }

    public static void trackEventI() {
        b_2.a(M0.g_2.i);
    }

    public static void trackEventJ() {
        b_2.a(M0.g_2.j);
    }

    public static void trackEventK() {
        b_2.a(M0.g_2.k);
    }

    public static void trackEventM() {
        b_2.a(M0.g_2.m);
    }

    public static void trackEventN() {
        b_2.a(M0.g_2.n);
    }

    public static void trackEventO() {
        b_2.a(M0.g_2.o);
    }

    public static void trackEventQ() {
        b_2.a(M0.g_2.q);
    }

    public static void trackEventS() {
        b_2.a(M0.g_2.s);
    }

    public static void trackEventT() {
        b_2.a(M0.g_2.t);
    }

    public static void trackEventU() {
        b_2.a(M0.g_2.u);
    }

    // Hands the events over directly when a handler is ready, otherwise queues them.
    public static void trackEvents(ArrayList list) {
        // Both the b_2.c flag and a non-null handler are required for direct delivery.
        if (b_2.c) {
            Q0.a_2 handler = b_2.e;
            if (handler != null) {
                handler.C(list);
                return;
            }
        }
        ArrayList pending = b_2.b;
        // Locking on the shared list keeps concurrent appends from corrupting the ArrayList.
        synchronized (pending) {
            pending.addAll(list);
        }
    }

    @Override
    public Boolean a(Object value) {
        // True for any String and for null, false for every other type.
        return Boolean.valueOf((value instanceof String) || value == null);
    }

    @Override
    public String a(Context context) {
        switch (this.providerType) {
            case 23: {
                G4.l_2 connection = new G4.l_2(2);
                Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                intent.setPackage("com.huawei.hwid");
                String result = null;
                // Flag 1 is Context.BIND_AUTO_CREATE. If binding fails, null is returned and there
                // is nothing to unbind.
                if (context.bindService(intent, connection, 1)) {
                    try {
                        IBinder binder = connection.a();
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            // The interface token must precede the arguments; the remote side
                            // checks it before handling transaction code 1.
                            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                            binder.transact(1, data, reply, 0);
                            // Rethrows an exception reported by the remote side, which the catch
                            // turns into a null result.
                            reply.readException();
                            result = reply.readString();
                        } finally {
                            // Recycling in finally returns both Parcels to the pool even when the
                            // transaction fails.
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (Exception ignored) {
                        return null;
                    } finally {
                        // Unbinds on every path after a successful bind, including the early
                        // return from the catch.
                        context.unbindService(connection);
                    }
                }
                return result;
            }
            case 24: {
                G4.l_2 connection = new G4.l_2(3);
                Intent intent = new Intent();
                intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                String result = null;
                if (context.bindService(intent, connection, 1)) {
                    try {
                        // Any failure leaves result null, but unlike the branches above, the
                        // exception is not turned into an early return.
                        result = ((l0_2) m0.a(connection.a())).a();
                    } catch (Exception ignored) {
                    } finally {
                        context.unbindService(connection);
                    }
                }
                return result;
            }
            case 27: {
                // Same exchange as case 23; only the argument passed to G4.l_2 differs.
                G4.l_2 connection = new G4.l_2(4);
                Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                intent.setPackage("com.huawei.hwid");
                String result = null;
                if (context.bindService(intent, connection, 1)) {
                    try {
                        IBinder binder = connection.a();
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                            binder.transact(1, data, reply, 0);
                            reply.readException();
                            result = reply.readString();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (Exception ignored) {
                        return null;
                    } finally {
                        context.unbindService(connection);
                    }
                }
                return result;
            }
            default: {
                // Every providerType other than 23, 24 and 27 lands here.
                G4.l_2 connection = new G4.l_2(5);
                Intent intent = new Intent();
                intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                String result = null;
                if (context.bindService(intent, connection, 1)) {
                    try {
                        result = ((R1.a_2) R1.b_2.a(connection.a())).a();
                    } catch (Exception ignored) {
                    } finally {
                        context.unbindService(connection);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Each call performs the blocking network fetch in resolveDomain, so on Android it must not
     * run on the main thread, and the lock makes concurrent callers wait in turn.
     */
    public synchronized String buildDomainUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        resolveDomain();
        // Reads a static value rather than the fetched response directly, so a failed fetch
        // returns whatever value was there before, or "".
        String domain = a2.a_2.n;
        return !TextUtils.isEmpty(domain) ? "https://" + domain + "/" + path : "";
    }

    @Override
    public CharSequence c(Preference preference) {
        // The preference must be an EditTextPreference; any other type throws ClassCastException.
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // The not-set string resource stands in for empty text.
        String text = editTextPreference.getText();
        return TextUtils.isEmpty(text) ? editTextPreference.a.getString(2131689553) : text;
    }

    public synchronized boolean isDomainDisabled() {
        // The stored value is read only on the first call; later calls reuse the cached state.
        if (cjDomainState < 0) {
            String value = z4.a_2.g((Context) D4.a_2.a.b, "cj_domain", "0");
            a0_2.i("MobclickRT", "--->>> cj_domain读取值：" + value);
            if ("1".equalsIgnoreCase(value)) {
                cjDomainState = 1;
            } else {
                cjDomainState = 0;
            }
        }
        // Only a stored "1" enables the domain (state 1 returns false); a missing value, "0" or
        // anything else returns true.
        return cjDomainState <= 0;
    }

    @Override
    public void h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void k(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so data must then be
        // a Throwable or null. Code 9 and unknown codes log an empty message.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
    }

    @Override
    public void onMethodCall(m_2 call, o_2 result) {
        ((e5.i_2) result).c(null);
    }
}

/*
 * Serves many unrelated callback interfaces from one class, choosing behaviour per instance
 * through providerType, while its static members run an identifier lookup. getInstance sets up the
 * application context, a worker HandlerThread with its handler, a config holder, and a support
 * flag read from a system property. For the default type, a(Context) returns cachedId or posts a
 * query through queryIdentifier, which waits on lock for up to two seconds, copies pendingId into
 * cachedId and then registers a content observer once. Types 24, 25 and 28 read the identifier
 * through other helper classes and content URIs instead. Static helpers also locate native
 * libraries inside the app's APKs, serialize a list to Base64 and keep a domain taken from a JSON
 * response.
 */
package com.velraria.oaid;

import E5.j_2;

import I.o_2;

import I0.e_2;

import M0.g_2;

import Q0.a0_2;

import V4.f_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import f5.d_2;
import f5.m_2;
import f5.n_2;

import i0.h_2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import l.i_2;

import org.json.JSONObject;

import r4.x_2;

public final class OaidProvider implements o_2, d_2, Z.a_2, n_2, h0.b_2, l.n_2, r1.a_2, x_2, u1.a_2 {
    /**
     * Selects the branch taken by a(Object) and a(Context); getInstance builds the singleton with
     * 0, the other two constructors pick 6 and 7, and only 22, 24, 25 and 28 have their own cases.
     */
    public int providerType;

    public OaidProvider(int type) {
        this.providerType = type;
    }

    public OaidProvider(U.j_2 value) {
        this(6);
        new CopyOnWriteArrayList<Object>();
    }

    public OaidProvider(f2.a_2 owner) {
        this(7);
    }

    /**
     * Starts empty and is replaced only by applyDomainResponse; volatile so a value written on one
     * thread is seen by readers on others.
     */
    public static volatile String cacheDomain = "";

    /**
     * Built once by getInstance with double-checked locking; volatile keeps other threads from
     * seeing a half-constructed object.
     */
    public static volatile OaidProvider instance;
    public static volatile OaidProvider secondaryInstance;
    public static OaidProvider fallbackInstance;

    /**
     * Its null check guards the one-time start of the worker thread, so it doubles as the marker
     * that setup has run.
     */
    public static volatile A4.a_2 configHolder;
    public static Context appContext;

    public static HandlerThread workThread;
    public static E4.b_2 workHandler;
    public static IdentifierObserver observer;

    /**
     * queryIdentifier holds and waits on this monitor, so a notify on it ends the two-second wait
     * early.
     */
    public static final Object lock = new Object();

    /**
     * Set only by detectSupport; while false, the default branch of a(Context) returns null
     * without querying.
     */
    public static boolean identifierSupported;
    /**
     * cachedId keeps a type-0 answer for the process; pendingId is a scratch slot that
     * queryIdentifier reads and then clears.
     */
    public static String cachedId;
    public static String pendingId;

    /**
     * Two independent double-checked blocks follow: the first creates the singleton, the second
     * starts the worker and reads support. Context must be non-null on the calls that enter either
     * block, since getApplicationContext is called on it.
     */
    public static OaidProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (OaidProvider.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new OaidProvider(0);
                }
            }
        }
        if (configHolder == null) {
            synchronized (OaidProvider.class) {
                if (configHolder == null) {
                    appContext = context.getApplicationContext();
                    // The thread must be started before getLooper, which returns null for a thread
                    // that is not alive and otherwise blocks until its looper exists.
                    workThread = new HandlerThread("SqlWorkThread");
                    workThread.start();
                    Looper looper = workThread.getLooper();
                    workHandler = new E4.b_2(looper, 1, false);
                    Context env = appContext;
                    A4.a_2 holder = new A4.a_2(11, false);
                    holder.b = env;
                    configHolder = holder;
                    // Support is read once per process here; later calls find configHolder set and
                    // skip this block.
                    detectSupport();
                }
            }
        }
        return instance;
    }

    @Override
    public Boolean a(Object value) {
        // Both branches apply the same test: strings and null are accepted, any other type is
        // rejected.
        switch (this.providerType) {
            case 22:
                return value instanceof String || value == null;
            default:
                return value instanceof String || value == null;
        }
    }

    @Override
    public String a(Context context) {
        String value = null;
        switch(this.providerType) {
            // Finds the current application through reflection, checks support, then serves
            // idCache.b while the expiry time in idCache.a lies in the future; otherwise it
            // queries the content URI with idCache.c as the selection argument and refreshes value
            // and expiry from the cursor.
            case 24:
                if(context != null) {
                    Context currentApplication;
                    try {
                        // ActivityThread.currentApplication() is looked up once and cached
                        if (C4.a_2.c == null) {
                            C4.a_2.c = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                            C4.a_2.c.setAccessible(true);
                        }
                        // currentApplication is static, so the receiver is null; any failure is
                        // logged and treated as no application, leaving value null.
                        currentApplication = (Context) C4.a_2.c.invoke(null);
                    } catch (Exception e) {
                        Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
                        currentApplication = null;
                    }
                    if(currentApplication != null && o6.a_2.b().c(currentApplication, false)) {
                        o6.a_2 helper = o6.a_2.b();
                        Context applicationContext = context.getApplicationContext();
                        N1.a_2 idCache = (N1.a_2) helper.b;
                        // For example, an expiry 5000 ms ahead of now returns the cached id
                        // without touching the provider.
                        if (idCache.a > System.currentTimeMillis()) {
                            value = idCache.b;
                        } else if (helper.c(applicationContext, true)) {
                            Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                            Cursor cursor = null;
                            try {
                                // The cursor is closed in finally; exceptions are swallowed, so
                                // value keeps whatever was assigned before the failure.
                                cursor = applicationContext.getContentResolver().query(uri, null, null, new String[]{idCache.c}, null);
                                if (cursor == null) {
                                    if (helper.c(applicationContext, false)) {
                                        "forceQuery isSupported : ".concat(String.valueOf(helper.c(applicationContext, true)));
                                    }
                                } else {
                                    N1.b_2 result = o6.a_2.a(cursor);
                                    value = (String) result.b;
                                    idCache.b = value;
                                    idCache.a = result.d;
                                    // Any result code other than 1000 makes it call helper.e and
                                    // check support again.
                                    if (result.c != 1000) {
                                        helper.e(applicationContext);
                                        if (!helper.c(applicationContext, false)) {
                                            "not support, forceQuery isSupported: ".concat(String.valueOf(helper.c(applicationContext, true)));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
                return value;
            case 25:
                // Requires q6.a_2.e(context) to be non-null and q6.a_2.d() true. A stored id in g
                // is returned after f(0, g); otherwise it calls c(0) and waits on the client's
                // monitor before reading g.
                if(context != null && (q6.a_2.e(context) == null ? false : q6.a_2.d()) && q6.a_2.e(context) != null) {
                    String storedId = q6.a_2.g;
                    if (storedId != null) {
                        q6.a_2.f(0, storedId);
                        value = q6.a_2.g;
                    } else {
                        Object clientLock = q6.a_2.a;
                        synchronized (clientLock) {
                            q6.a_2.c(0);
                            long start = SystemClock.uptimeMillis();
                            try {
                                clientLock.wait(2000L);
                            } catch (InterruptedException e) {
                                Log.e("VMS_SDK_Client", "queryId: lock error");
                            }
                            // uptimeMillis is unaffected by wall-clock changes; reaching 2000 ms
                            // only logs, and g is read either way.
                            if (SystemClock.uptimeMillis() - start >= 2000L) {
                                Log.d("VMS_SDK_Client", "query timeout");
                            }
                        }
                        if (q6.a_2.d == null) {
                            Context clientContext = q6.a_2.b;
                            // Double-checked under the class lock so one observer is registered
                            // across threads; notifyForDescendants is true, so changes below the
                            // URI also reach it.
                            synchronized (q6.a_2.class) {
                                if (q6.a_2.d == null) {
                                    q6.a_2 client = q6.a_2.j;
                                    IdentifierObserver clientObserver = new IdentifierObserver(null, 1);
                                    clientObserver.c = client;
                                    clientObserver.b = 0;
                                    q6.a_2.d = clientObserver;
                                    clientContext.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), true, q6.a_2.d);
                                }
                            }
                        }
                        q6.a_2.f(0, q6.a_2.g);
                        value = q6.a_2.g;
                    }
                }
                return value;
            // Same flow as case 24, but with the method cached in E1.b_2, the N1.d_2 helper, and
            // helper.d called on a result code other than 1000.
            case 28:
                if(context != null) {
                    Context currentApplication;
                    try {
                        // ActivityThread.currentApplication() is looked up once and cached
                        if (E1.b_2.d == null) {
                            E1.b_2.d = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                            E1.b_2.d.setAccessible(true);
                        }
                        currentApplication = (Context) E1.b_2.d.invoke(null);
                    } catch (Exception e) {
                        Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
                        currentApplication = null;
                    }
                    if(currentApplication != null && N1.d_2.b().c(currentApplication, false)) {
                        N1.d_2 helper = N1.d_2.b();
                        Context applicationContext = context.getApplicationContext();
                        N1.a_2 idCache = (N1.a_2) helper.b;
                        if (idCache.a > System.currentTimeMillis()) {
                            value = idCache.b;
                        } else if (helper.c(applicationContext, true)) {
                            Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                            Cursor cursor = null;
                            try {
                                cursor = applicationContext.getContentResolver().query(uri, null, null, new String[]{idCache.c}, null);
                                if (cursor == null) {
                                    if (helper.c(applicationContext, false)) {
                                        "forceQuery isSupported : ".concat(String.valueOf(helper.c(applicationContext, true)));
                                    }
                                } else {
                                    N1.b_2 result = N1.d_2.a(cursor);
                                    value = (String) result.b;
                                    idCache.b = value;
                                    idCache.a = result.d;
                                    if (result.c != 1000) {
                                        helper.d(applicationContext);
                                        if (!helper.c(applicationContext, false)) {
                                            "not support, forceQuery isSupported: ".concat(String.valueOf(helper.c(applicationContext, true)));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
                return value;
            default:
                if(context != null) {
                    // Called for its setup side effect; the returned instance is not used.
                    getInstance(context).getClass();
                    if(identifierSupported) {
                        getInstance(context).getClass();
                        if(identifierSupported) {
                            // A cached id returns at once; otherwise queryIdentifier(0) blocks for
                            // up to two seconds, and cachedId is read again, which is still null
                            // if nothing arrived.
                            value = cachedId;
                            if(value == null) {
                                queryIdentifier(0);
                                // Registers the observer once per process, holding the singleton
                                // in its c field, after the first cache miss.
                                synchronized (OaidProvider.class) {
                                    if(observer == null) {
                                        Context env = appContext;
                                        OaidProvider provider = instance;
                                        IdentifierObserver newObserver = new IdentifierObserver(null, 0);
                                        newObserver.c = provider;
                                        newObserver.b = 0;
                                        observer = newObserver;
                                        env.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), true, observer);
                                    }
                                }
                                value = cachedId;
                            }
                        }
                    }
                }
                return value;
        }
    }

    @Override
    public void onMethodCall(m_2 call, f5.o_2 result) {
        ((e5.i_2)result).c(null);
    }

    // Posts an id query to the worker thread and waits up to two seconds for the answer in pendingId
    public static void queryIdentifier(int type) {
        // Needs getInstance to have run first, since workHandler is created there. The lock is
        // held while sending and waiting; wait releases it, so another thread can take it and
        // notify.
        Object lock2 = lock;
        synchronized(lock2) {
            Message msg = workHandler.obtainMessage();
            msg.what = 11;
            Bundle args = new Bundle();
            args.putInt("type", type);
            // Only types 1 and 2 carry an appid entry, here always null.
            if(type == 1 || type == 2) {
                args.putString("appid", null);
            }
            msg.setData(args);
            workHandler.sendMessage(msg);
            long start = SystemClock.uptimeMillis();
            try {
                lock2.wait(2000);
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
            // Example: if the wait returns after 300 ms, the answer is processed; at 2000 ms or
            // more only a timeout is logged and pendingId stays. An interrupt before 2000 ms
            // counts as an answer.
            if(SystemClock.uptimeMillis() - start >= 2000) {
                Log.d("VMS_IDLG_SDK_Client", "query timeout");
            }
            else if(type != 0) {
                // Types 1 and 2 clear pendingId or log a failure if it is null, type 4 clears it,
                // and any other non-zero type leaves it.
                if(type != 1) {
                    if(type != 2) {
                        if(type == 4) {
                            pendingId = null;
                        }
                    }
                    else if(pendingId != null) {
                        pendingId = null;
                    } else {
                        Log.e("VMS_IDLG_SDK_Client", "get aaid failed");
                    }
                }
                else if(pendingId != null) {
                    pendingId = null;
                } else {
                    Log.e("VMS_IDLG_SDK_Client", "get vaid failed");
                }
            }
            else {
                // Only type 0 keeps its answer, so later a(Context) calls skip the query.
                cachedId = pendingId;
                pendingId = null;
            }
        }
    }

    /**
     * SystemProperties is reached through reflection; a missing key yields "unknown", a failure
     * keeps "0", and only the exact string "1" marks support.
     */
    public static void detectSupport() {
        String result = "0";
        try {
            try {
                Class cls = Class.forName("android.os.SystemProperties");
                Method getMethod = cls.getMethod("get", String.class, String.class);
                result = (String)getMethod.invoke(cls, "persist.sys.identifierid.supported", "unknown");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        catch(Throwable unused_ex) {
        }
        identifierSupported = "1".equals(result);
    }

    @Override
    public void d(ByteBuffer b, f_2 reply) {
        // Hands the incoming buffer to f5.x_2.a.
        f5.x_2.b.getClass();
        f5.x_2.a(b);
    }

    @Override
    public void a(i_2 reply, boolean flag) {
    }

    /**
     * Null-safe and swallows IOException, so a close failure does not abort a search over several
     * APKs.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            }
            catch(IOException unused_ex) {
            }
        }
    }

    // Searches every APK of the app (up to five tries each) for lib/<abi>/<name>
    public static e_2 findLibraryEntry(Context context, String[] abis, String name, r4.e_2 log) {
        // APKs are searched base first, then splits, each opened read-only with up to five
        // attempts. Within an APK, the first ABI in abis order wins; the ABI scan repeats up to
        // five times before the file is closed. A found result holds the still-open ZipFile, which
        // the caller must close; null means no match anywhere.
        String[] apks = getApkPaths(context);
        int count = apks.length;
        for(int index = 0; index < count; ++index) {
            String apk = apks[index];
            ZipFile zipFile = null;
            int tries = 0;
            while(tries++ < 5) {
                try {
                    zipFile = new ZipFile(new File(apk), 1);
                    break;
                }
                catch(IOException unused_ex) {
                }
            }
            if(zipFile != null) {
                int retries = 0;
                while(retries++ < 5) {
                    int abiCount = abis.length;
                    for(int i2 = 0; i2 < abiCount; ++i2) {
                        Object[] args = new Object[2];
                        // For example, ABI "arm64-v8a" and name "libfoo.so" give
                        // "lib/arm64-v8a/libfoo.so" on a system whose separator is '/'.
                        String entryName = "lib" + File.separatorChar + abis[i2] + File.separatorChar + name;
                        args[0] = entryName;
                        args[1] = apk;
                        log.m("Looking for %s in APK %s...", args);
                        ZipEntry zipEntry = zipFile.getEntry(entryName);
                        if(zipEntry != null) {
                            e_2 found = new e_2();
                            found.a = zipFile;
                            found.b = zipEntry;
                            return found;
                        }
                    }
                }
                closeQuietly(zipFile);
            }
        }
        return null;
    }

    /**
     * Example: two splits give an array of three, base first; with no splits the result holds only
     * sourceDir.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String[] splitSourceDirs = ai.splitSourceDirs;
        if(splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[] {ai.sourceDir};
        }
        String[] paths = new String[splitSourceDirs.length + 1];
        paths[0] = ai.sourceDir;
        System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);
        return paths;
    }

    public static String[] listLibraryAbis(Context context, String name) {
        // Group 1 captures the ABI directory, which cannot contain the separator; name is inserted
        // as regex text, so a '.' in it matches any character.
        Pattern p2 = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + name);
        // The set removes ABIs found in more than one APK, and the order of the returned array is
        // unspecified; APKs that cannot be opened are skipped.
        HashSet<String> abis = new HashSet<String>();
        String[] apks = getApkPaths(context);
        int i1 = apks.length;
        for(int i = 0; i < i1; ++i) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(new File(apks[i]), 1);
            }
            catch(IOException unused_ex) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                Matcher matcher = p2.matcher(entries.nextElement().getName());
                if(matcher.matches()) {
                    abis.add(matcher.group(1));
                }
            }
            closeQuietly(zipFile);
        }
        return abis.toArray(new String[abis.size()]);
    }

    @Override
    public boolean f(i_2 reply) {
        return false;
    }

    @Override
    public CharSequence c(Preference preference) {
        // Acts as a summary provider: returns the selected entry's text, or a fallback string
        // resource when no entry is selected or it is empty.
        Preference listPreference = (ListPreference) preference;
        CharSequence entry = ((ListPreference) preference).getEntry();
        if (TextUtils.isEmpty(entry)) {
            return listPreference.a.getString(2131689553);
        }
        return entry;
    }

    @Override
    public h0.c b(h0.a_2 configuration) {
        // Passes the five configuration fields to h_2 in the same order they appear.
        return new h_2(configuration.a, configuration.b, configuration.c, configuration.d, configuration.e);
    }

    @Override
    public void onScrollLimit(int direction, int scrollX, int scrollY, boolean overScrolled) {
    }

    /**
     * Each addRules method passes one g_2 field to N0.b_2.a; they differ only in which field.
     */
    public static void addRulesB() {
        LinkedHashSet rules = N0.b_2.a;
        N0.b_2.a(g_2.b);
    }

    public static void addRulesF() {
        LinkedHashSet rules = N0.b_2.a;
        N0.b_2.a(g_2.f);
    }

    public static void addRulesP() {
        LinkedHashSet rules = N0.b_2.a;
        N0.b_2.a(g_2.p);
    }

    public static void addRulesR() {
        LinkedHashSet rules = N0.b_2.a;
        N0.b_2.a(g_2.r);
    }

    public static void addRulesL() {
        LinkedHashSet rules = N0.b_2.a;
        N0.b_2.a(g_2.l);
    }

    @Override
    public void onScrollProgress(int direction, int scrollX, int scrollY, int displayHeight) {
    }

    public String serializeList(List list) throws IOException {
        // The list and all its elements must be Serializable, or writeObject throws
        // NotSerializableException.
        j_2.f(list, "list");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(list);
        objectOutputStream.flush();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Flag 0 is Base64.DEFAULT, which breaks lines every 76 characters and ends with a
        // newline.
        String string = Base64.encodeToString(byteArray, 0);
        j_2.e(string, "encodeToString(...)");
        return string;
    }

    // Reads the domain answer from the JSON response and stores it in the preferences
    public void applyDomainResponse(String response) {
        // Requires Status 0 and a non-empty Answer; ip is optional and only logged. For example, a
        // Status of 0 with Answer "abc" sets cacheDomain to "abc". Any parse error is swallowed
        // and the previous domain stays.
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if(json.has("Status") && json.getInt("Status") == 0 && json.has("Answer")) {
                    String d = json.optString("Answer");
                    String ip = "";
                    if(!TextUtils.isEmpty(d)) {
                        if(json.has("ip")) {
                            ip = json.optString("ip");
                        }
                        a0_2.i("MobclickRT", "--->>> domain下发结果：" + d);
                        if(!TextUtils.isEmpty(ip)) {
                            a0_2.i("MobclickRT", "--->>> 对应domain下发请求ip：" + ip);
                        }
                        OaidProvider.cacheDomain = d;
                        // With no preferences, only the in-memory value changes.
                        SharedPreferences preferences = I4.a_2.a((Context) D4.a_2.a.b);
                        if(preferences != null) {
                            // commit writes synchronously on the calling thread; its result is
                            // ignored.
                            preferences.edit().putString("cache_domain", OaidProvider.cacheDomain).commit();
                        }
                    }
                }
            }
            catch(Throwable unused_ex) {
            }
        }
    }
}

/*
 * Lets one class serve many callback roles. The kind chosen at construction selects a role, and
 * payload holds the object that role works on. Each method casts payload to the type its role
 * expects, so calling a method meant for another role throws ClassCastException. Roles in this
 * class include a string map kept as JSON, a file-backed profile stream, platform channel
 * registration, message-digest feeding, event forwarding, layout bounds, theme application and
 * profile-install logging. The toggle methods read a StateHolder payload through a state variable
 * that steps from a start state to a branch and then to a return state.
 */
package app.fenrotor;

import apk.signing.ChannelHandler;
import apk.signing.EventRelay;
import apk.signing.StateHolder;
import apk.signing.Status;
import apk.signing.ViewChannelHandler;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.window.BackEvent;

import androidx.profileinstaller.ProfileInstallReceiver;

import layout.BoundsCallback;
import layout.ItemLayout;
import layout.ItemLayoutParams;

import com.alipay.sdk.app.PayTask;
import com.velraria.oaid.OaidProvider;
import com.moonscape.there.MainActivity;

import app.deviceids.DeviceIdProvider;
import app.net.host.Describable;
import app.net.host.Descriptor;
import app.net.host.RangeFactory;
import app.net.host.TargetRef;

import channels.ChannelCodecs;
import channels.PlatformChannel;

import checks.NullChecks;
import dataio.ByteSink;
import dataio.Streams;
import events.EventOptions;
import hooks.ResultHandler;
import imaging.DecodeOptions;
import imaging.HeaderListener;
import labels.LabelDetail;
import labels.LabelRequest;
import labels.LabelSource;
import logging.ErrorLog;
import messaging.Messenger;
import payments.LoadingHandle;
import profile.InstallDiagnostics;
import streams.BufferedByteReader;
import streams.ByteReader;
import streams.ByteSource;
import toggles.ToggleState;
import verifier.First;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

import kinds.BaseType;
import kinds.ValueType;

// Multi-purpose adapter: `kind` selects the role and `payload` holds the object that role works on.
public class TaggedAdapter implements LoadingHandle, InstallDiagnostics, BoundsCallback, LabelSource, ByteSink, Describable {

    /**
     * The values used in this class are 0, 2 and 16 from fixed constructors, 20 for files, and
     * whatever type the messenger constructor receives. describe treats 21 as a TargetRef role,
     * and toString treats 5 as a String role.
     */
    public final int kind;
    /**
     * Not final, because the messenger constructor's default branch replaces the null payload with
     * the channel it creates.
     */
    public Object payload;

    public TaggedAdapter(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Needs a LinkedHashMap payload. Each entry becomes a two-element array of key and value, in
     * insertion order. For example, {a=1, b=2} gives [["a","1"],["b","2"]]. On any failure, such
     * as the wrong payload type, the error is reported and an empty array string is returned
     * instead.
     */
    public String toJsonString(){
        try {
            var map = (LinkedHashMap<?, ?>) payload;
            var jsonArray = new JSONArray();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                JSONArray tab = new JSONArray().put(entry.getKey()).put(entry.getValue());
                jsonArray.put(tab);
            }
            return jsonArray.toString();
        } catch (Throwable err) {
            ErrorLog.report(err);
        }
        return new JSONArray().toString();
    }


    /**
     * Starts in the same state the JSON constructor starts from: kind 2 and an empty
     * insertion-ordered map. Because the map keeps insertion order, a round trip through
     * toJsonString keeps the entries in order.
     */
    public TaggedAdapter() {
        kind = 2;
        payload = new LinkedHashMap<String, String>();
    }

    /**
     * Kind 0. The payload becomes the ErrorIssue list converted from first.issues(). The extra and
     * pending issue lists are converted too, so a failed conversion in any of the three escapes
     * from this constructor.
     */
    public TaggedAdapter(First first) {
        kind = 0;
        ArrayList signers = first.signers;
        ArrayList first_arrayList = IssueMapper.toIssues(first.issues());
        this.payload = first_arrayList;
        ArrayList second_arrayList = IssueMapper.toIssues(first.extraIssues());
        ArrayList third_arrayList = IssueMapper.toIssues(first.pendingIssues);
        if (first_arrayList.isEmpty()) {
            second_arrayList.isEmpty();
        }
    }

    /**
     * Inverse of toJsonString. The input must be an array of arrays, with index 0 read as the key
     * and index 1 as the value, both as strings. For example, [["a","1"]] gives {a=1}. A repeated
     * key overwrites the value but keeps its first position. A malformed element stops the parse:
     * entries read before it stay in the map, the error is reported, and nothing is thrown.
     */
    public TaggedAdapter(String json) {
        kind = 2;
        payload = new LinkedHashMap<String, String>();
        try {
            var jsonarray = new JSONArray(json);
            for (int n = 0; n < jsonarray.length(); ++n) {
                var tab = jsonarray.getJSONArray(n);
                ((LinkedHashMap) payload).put(tab.getString(0), tab.getString(1));
            }
        } catch (Throwable ex) {
            ErrorLog.report(ex);
        }
    }

    /**
     * File role used by openProfileStream. The file goes through NullChecks.requireParameter
     * before it is stored.
     */
    public TaggedAdapter(File file) {
        this.kind = 20;
        NullChecks.requireParameter(file, "file");
        this.payload = file;
    }

    /**
     * Kind 16. Neither argument is stored, and the payload starts as an AtomicReference holding
     * null.
     */
    public TaggedAdapter(DeviceIdProvider oaidContext, ResultHandler handler) {
        kind = 16;
        payload = new AtomicReference();
    }


    /**
     * The type becomes the kind and picks the channel to register. Type 12 registers the mouse
     * cursor channel, 13 platform views, 14 sensitive content, and any other type the back gesture
     * channel. Only the default branch stores its channel as payload. The other branches leave
     * payload null and pass this adapter to their handler.
     */
    public TaggedAdapter(Messenger messenger, int type) {
        kind = type;
        switch (type) {
            case 12: {
                ChannelHandler handler = new ChannelHandler(13, this);
                new PlatformChannel(messenger, "flutter/mousecursor", ChannelCodecs.STANDARD).setHandler(handler);
                break;
            }
            case 13: {
                ViewChannelHandler handler = new ViewChannelHandler(13, this);
                new PlatformChannel(messenger, "flutter/platform_views", ChannelCodecs.STANDARD).setHandler(handler);
                break;
            }
            case 14: {
                ChannelHandler handler = new ChannelHandler(15, this);
                new PlatformChannel(messenger, "flutter/sensitivecontent", ChannelCodecs.STANDARD).setHandler(handler);
                break;
            }
            default: {
                OaidProvider handler = new OaidProvider(16);
                PlatformChannel channel = new PlatformChannel(messenger, "flutter/backgesture", ChannelCodecs.STANDARD);
                payload = channel;
                channel.setHandler(handler);
                break;
            }
        }
    }


    /**
     * Builds three entries. touchOffset is a two-element list [x, y] only when neither coordinate
     * is NaN, otherwise null. For example, x 10.5 and y NaN give null. progress is a Float and
     * swipeEdge an Integer, both boxed for the map.
     */
    public static HashMap backEventToMap(BackEvent backEvent) {
        float touchOffsetX, touchOffsetY;
        HashMap hashMap;
        hashMap = new HashMap(3);
        touchOffsetX = backEvent.getTouchX();
        touchOffsetY = backEvent.getTouchY();
        hashMap.put("touchOffset", !Float.isNaN(touchOffsetX) && !Float.isNaN(touchOffsetY) ? Arrays.asList(touchOffsetX, touchOffsetY) : null);
        hashMap.put("progress", Float.valueOf(backEvent.getProgress()));
        hashMap.put("swipeEdge", Integer.valueOf(backEvent.getSwipeEdge()));
        return hashMap;
    }

    /**
     * Accepts the digits '0' to '9' (':' is the character after '9'), plus '#' (35) and '*' (42).
     * For example, '5' gives true and 'a' gives false.
     */
    public static boolean isDialChar(int i) {
        if (('0' <= i && i < ':') || i == 35 || i == 42) {
            return true;
        }
        return false;
    }

    // Returns 1 when the held state is enabled, otherwise 0.
    public Integer enabledCode() {
        // The state steps from the start state, which sets adapter to this, to a read of the
        // payload's ToggleState. From there it branches to the state that sets 1 or 0, then to the
        // return state. The payload must be a StateHolder whose state is a ToggleState.
        TaggedAdapter adapter = null;
        Integer code = null;
        loop: while (true) {
            int state = 60053058;
            while (true) {
                switch (state) {
                    case -1277054763:
                        code = 0;
                        break;
                    case -233729332:
                        state = ((ToggleState) ((StateHolder) adapter.payload).state).enabled ? 1142981305 : -1277054763;
                        continue;
                    case 60053058:
                        state = -233729332;
                        adapter = this;
                        continue;
                    case 1142981305:
                        code = 1;
                        break;
                    case 1287590564:
                        return code;
                    default:
                        // A state no case names restarts the outer loop from the start state.
                        continue loop;
                }
                state = 1287590564;
            }
        }
    }

    // Returns null when the held state is enabled, otherwise 0.
    public Integer checkEnabled() {
        // Same toggle read as enabledCode. Both branches reach the return state through the shared
        // assignment at the bottom of the loop.
        Integer code = null;
        int state = 1649374578;
        while (true) {
            if (state != -574698933) {
                if (state == -538291859) {
                    return code;
                }
                if (state != 58989951) {
                    if (state == 1649374578) {
                        if (((ToggleState) ((StateHolder) this.payload).state).enabled) {
                            state = -574698933;
                            continue;
                        }
                        state = 58989951;
                        continue;
                    }
                } else {
                    code = 0;
                }
            } else {
                int status = Status.code;
                code = null;
            }
            state = -538291859;
        }
    }


    // Returns null when the held state is enabled, otherwise 0.
    public Integer disabledCode() {
        TaggedAdapter adapter = null;
        Integer code = null;
        loop: while (true) {
            int state = -1273640626;
            while (true) {
                switch (state) {
                    case -1273640626:
                        state = 102494537;
                        adapter = this;
                        continue;
                    case -338127575:
                        code = 0;
                        break;
                    case -85143277: {
                        int status = Status.code;
                        code = null;
                        break;
                    }
                    case 102494537:
                        // This branch decides between the null-setting state and the 0-setting
                        // state. Each of those breaks out of the switch to reach the return state.
                        state = ((ToggleState) ((StateHolder) adapter.payload).state).enabled ? -85143277 : -338127575;
                        continue;
                    case 252109406:
                        return code;
                    default:
                        continue loop;
                }
                state = 252109406;
            }
        }
    }

    // Returns null when the held state is enabled, otherwise 0.
    public Integer enabledOrNull() {
        Integer code = null;
        while (true) {
            int state = -317924745;
            while (true) {
                if (state != -837574625) {
                    if (state != -609669441) {
                        if (state != -317924745) {
                            if (state != 732912720) {
                                // A state the chain does not recognise leaves the inner loop, and
                                // the outer loop restarts at the initial state.
                                break;
                            }
                            return code;
                        }
                        if (((ToggleState) ((StateHolder) this.payload).state).enabled) {
                            state = -609669441;
                            continue;
                        }
                        state = -837574625;
                        continue;
                    }
                    int status = Status.code;
                    code = null;
                } else {
                    code = 0;
                }
                state = 732912720;
            }
        }
    }

    // Returns null when the held state is enabled, otherwise 0.
    public Integer nullableStatus() {
        Integer code = null;
        int state = 428838434;
        while (true) {
            if (state != -1458390638) {
                if (state == -1120997592) {
                    return code;
                }
                if (state == 428838434) {
                    if (((ToggleState) ((StateHolder) this.payload).state).enabled) {
                        state = -1458390638;
                        continue;
                    }
                    state = 1637054682;
                    continue;
                }
                // Any unlisted state is redirected to the 0-setting state rather than looping.
                if (state != 1637054682) {
                    state = 1637054682;
                    continue;
                }
                code = 0;
            } else {
                int status = Status.code;
                code = null;
            }
            state = -1120997592;
        }
    }

    // Returns null when the held state is enabled, otherwise 0.
    public Integer resultCode() {
        int state = -1335185467;
        Integer code = null;
        TaggedAdapter adapter = null;
        while (true) {
            switch (state) {
                case -1657257359: {
                    int status = Status.code;
                    code = null;
                    break;
                }
                case -1335185467:
                    state = 1285083206;
                    adapter = this;
                    continue;
                case 142341592:
                    return code;
                case 1285083206:
                    // When the toggle is off, control falls through into default, which routes to
                    // the 0-setting state. The missing break here is what makes the disabled path
                    // work.
                    if (((ToggleState) ((StateHolder) adapter.payload).state).enabled) {
                        state = -1657257359;
                        continue;
                    }
                default:
                    state = 1616047344;
                    continue;
                case 1616047344:
                    code = 0;
                    break;
            }
            state = 142341592;
        }
    }

    // Returns 1 when the held state is enabled, otherwise 0.
    public Integer flagCode() {
        Integer code = null;
        loop: while (true) {
            int state = -574246506;
            // The inner loop ends once the terminal state is reached, and the method then returns
            // code. An unknown state restarts from the initial state.
            while (state != -1403280428) {
                if (state != -1305855479) {
                    if (state == -574246506) {
                        if (((ToggleState) ((StateHolder) this.payload).state).enabled) {
                            state = -1305855479;
                            continue;
                        }
                        state = 722473017;
                        continue;
                    }
                    if (state != 722473017) {
                        continue loop;
                    }
                    code = 0;
                } else {
                    code = 1;
                }
                state = -1403280428;
            }
            return code;
        }
    }

    /**
     * Decodes with the platform ImageDecoder, passing a HeaderListener built on this adapter. An
     * IOException is logged and gives null. Other exceptions propagate to the caller.
     */
    public Bitmap decodeImage(ByteBuffer imageData, DecodeOptions options) {
        ImageDecoder.Source createSource = ImageDecoder.createSource(imageData);
        try {
            Bitmap decodeBitmap = ImageDecoder.decodeBitmap(createSource, new HeaderListener(this));
            return decodeBitmap;

        } catch (IOException iOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", iOException);
            return null;
        }
    }


    /**
     * The payload must be the MainActivity. A single TypedValue is reused, so each
     * resolveAttribute overwrites it. The drawable is fetched only when its attribute resolves.
     * The last step hands the same TypedValue to applyThemeOverride.
     */
    public void applyThemeAttributes() {
        TypedValue typedValue = new TypedValue();

        MainActivity mainActivity = (MainActivity) this.payload;
        Resources.Theme theme = mainActivity.getTheme();

        theme.resolveAttribute(2130968967, typedValue, true);

        if (theme.resolveAttribute(2130968965, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId);
        }

        theme.resolveAttribute(2130968876, typedValue, true);
        applyThemeOverride(theme, typedValue);
    }

    public void applyThemeOverride(Resources.Theme theme, TypedValue typedValue) {
        // The theme is switched only when the attribute resolves to a real resource. A resourceId
        // of 0 means there is none.
        if (theme.resolveAttribute(2130968828, typedValue, true) && typedValue.resourceId != 0) {
            ((MainActivity) this.payload).setTheme(typedValue.resourceId);
        }
    }

    /**
     * Kind 20 role. Each call opens a new FileInputStream on the stored file and wraps it in a
     * buffered reader. A missing file surfaces as FileNotFoundException.
     */
    public ByteReader openProfileStream() throws FileNotFoundException {
        File file = (File) this.payload;
        ByteSource source = Streams.fromStream(new FileInputStream(file));
        return new BufferedByteReader(source);
    }

    /**
     * The payload must be the payment task. Dismissing forwards its loading dismissal.
     */
    @Override
    public void dismiss() {
        ((PayTask) this.payload).dismissLoading();
    }

    @Override
    public Descriptor describe() {
        // Kind 21 names the descriptor "mTarget" and takes the TargetRef's target with 1. Every
        // other kind uses an empty name and the RangeFactory's offset and source with 3.
        switch (this.kind) {
            case 21:
                return new Descriptor("mTarget", ((TargetRef) this.payload).target, 1, null);
            default:
                RangeFactory rangeFactory = (RangeFactory) this.payload;
                return new Descriptor("", rangeFactory.offset, 3, (ValueType) (BaseType) rangeFactory.source);

        }
    }

    /**
     * This callback and the other on* event callbacks below forward their arguments unchanged to
     * the EventRelay payload.
     */
    @Override
    public void onStarted() {
        ((EventRelay)payload).onStarted();
    }


    @Override
    public int parentEnd() {
        // End edge available to children. For example, width 400 with end padding 16 gives 384.
        return ((ItemLayout) this.payload).width - ((ItemLayout) this.payload).paddingEnd();
    }

    @Override
    public int childStart(View view) {
        // Outer start of a child, subtracting both the decoration inset and the margin. For
        // example, left 50, inset 4 and margin 8 give 38.
        ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        return view.getLeft() - ((ItemLayoutParams)view.getLayoutParams()).insets.left - ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin;
    }

    @Override
    public void onCount(int count) {
        ((EventRelay) this.payload).onCount(count);
    }

    @Override
    public void onType(int type) {
        ((EventRelay)this.payload).onType(type);
    }

    @Override
    public void onCompressedProfile() {
        // Only logs a diagnostic. Unlike onResult, it does not touch the receiver.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onTimings(ArrayList timings) { ((EventRelay)this.payload).onTimings(timings); }


    @Override
    public void onStopped() {
        ((EventRelay) this.payload).onStopped();
    }

    @Override
    public void onResult(int diagnosticCode, Object data) {
        String str;
        // Maps the diagnostic code to its name. An unknown code gets an empty message but is still
        // logged and forwarded.
        switch (diagnosticCode) {
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 log at error level with data cast to Throwable, so for these codes data
        // must be a Throwable or null. For example, code 2 logs "RESULT_ALREADY_INSTALLED" at
        // debug level.
        if (diagnosticCode == 6 || diagnosticCode == 7 || diagnosticCode == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.payload).setResultCode(diagnosticCode);
    }

    @Override
    public void onCleared() {
        ((EventRelay)this.payload).onCleared();
    }

    @Override
    public void consumeBytes(byte[] array, int offset, int length) {
        // The payload must be a MessageDigest array. The same byte range feeds every digest, so
        // all of them hash identical data. An empty array updates nothing.
        MessageDigest[] messageDigestArr = (MessageDigest[]) this.payload;
        for (MessageDigest messageDigest : messageDigestArr) {
            messageDigest.update(array, offset, length);
        }
    }

    @Override
    public CharSequence labelFor(LabelRequest request) {
        // Supplies no label for any request.
        return null;
    }


    @Override
    public void onTarget(String target) {
        ((EventRelay)this.payload).onTarget(target);
    }

    @Override
    public void onOptions(EventOptions options) {
        ((EventRelay) this.payload).onOptions(options);
    }



    @Override
    public void onDetail(LabelDetail detail) {
        ((EventRelay)this.payload).onDetail(detail);
    }

    @Override
    public View childAt(int position) {
        // Delegates to the ItemLayout payload, which decides what an out-of-range position gives.
        return ((ItemLayout)this.payload).childAt(position);
    }

    @Override
    public int parentStart() {
        return ((ItemLayout)this.payload).paddingStart();
    }

    @Override
    public void onLevel(int level) {
        ((EventRelay) this.payload).onLevel(level);
    }

    @Override
    public String toString() {
        // Kind 5 wraps the string payload in angle brackets, so "abc" gives "<abc>".
        switch (this.kind) {
            case 5:
                return "<" + ((String) this.payload) + ">";
            default:
                return super.toString();
        }
    }

    @Override
    public void consumeBuffer(ByteBuffer buffer) {
        // Each digest update consumes the buffer up to its limit, so the position is reset to the
        // saved start before every digest. After the loop, the position sits at the limit. Calling
        // position through Buffer keeps the call bound to Buffer.position(int).
        int position = buffer.position();
        for (MessageDigest messageDigest : (MessageDigest[]) this.payload) {
            ((Buffer) buffer).position(position);
            messageDigest.update(buffer);
        }
    }

    @Override
    public int childEnd(View view) {
        ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        // Mirror of childStart. For example, right 200, inset 4 and margin 8 give 212.
        return view.getRight() + ((ItemLayoutParams)view.getLayoutParams()).insets.right + ((ViewGroup.MarginLayoutParams)layoutParams).rightMargin;
    }

    @Override
    public void onMessage(String target) {
        ((EventRelay)this.payload).onMessage(target);
    }

    @Override
    public boolean isActive() {
        // Always reports inactive.
        return false;
    }

    @Override
    public void onProgress(int progress) {
        ((EventRelay)this.payload).onProgress(progress);
    }

    @Override
    public void onFinished(boolean success) {
        ((EventRelay)this.payload).onFinished(success);
    }
}

/*
 * Keeps two untyped slots whose meaning depends on the method that uses them: a log directory with
 * a tracker for the upload routine, an input dispatcher with an input session for the event
 * callbacks, or a list of resolver entries with a font resolver for resolveFont. Most pointer
 * callbacks first select the index on the session and then forward to the dispatcher's handler.
 * The static log routine locks on the bridge, reads one finished log file, posts it through the
 * reporter service, and deletes older files in name order. resolveFont merges the first matching
 * entry's result with the font resolver's result.
 */
package app.log;

import apk.signing.ContextBridge;
import apk.signing.ContextDelegate;

import android.content.Context;

import app.net.host.BridgeHandler;
import app.net.host.ResolverEntry;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;

import channels.DragEvent;
import channels.DragUpdate;
import channels.PointerListener;

import input.InputEvent;

import callback.EventCallback;

import io.flutter.view.b_2;

import util.LogPathUtil;
import util.StringUtil;

import platform.InputDispatcher;
import platform.InputEventListener;
import platform.InputSession;

import reporter.ReporterHolder;

import result.EmptyResult;
import result.ResultMerger;
import result.TextResult;

import font.FontResolver;

import tracker.LogTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import request.RequestBase;
import request.TextRequest;

public final class TextInputBridge
        implements InputEventListener, PointerListener, BridgeHandler {
    /**
     * Its runtime type depends on the role: a log directory File, an InputDispatcher, or an
     * ArrayList of ResolverEntry. Each method casts it, so a bridge built for one role throws
     * ClassCastException in the others.
     */
    public Object primary;
    /**
     * Paired with primary as a LogTracker, an InputSession or a FontResolver; isAttached reads
     * only this field.
     */
    public Object secondary;

    // Uploads the newest finished log file, then deletes the older ones
    // (the uploaded one too when the upload succeeded).
    public static void uploadAndPruneLogs(TextInputBridge bridge) {
        // Locking on the bridge keeps two uploads from reading and deleting the same directory at
        // the same time.
        synchronized (bridge) {
            File file = (File) bridge.primary;
            // Returns without doing anything when the directory is missing, is not a directory, or
            // is empty.
            if (file != null
                    && file.exists()
                    && ((File) bridge.primary).isDirectory()
                    && ((File) bridge.primary).list().length != 0) {

                ArrayList list = new ArrayList();
                String[] fileNames = ((File) bridge.primary).list();
                int i = 0;
                for (String fileName : fileNames) {
                    list.add(fileName);
                }
                // Names of the form yyyyMMdd.log sort by date, so the last entry is the newest.
                Collections.sort(list);
                // size counts the leading entries that are deletion candidates; it shrinks to
                // protect today's file and, on failure, the uploaded one.
                int size = list.size();
                String newName =
                        ((String) list.get(list.size() - 1));
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyyMMdd");
                // today's log file is skipped
                if (newName.equals(sdf.format(Calendar.getInstance().getTime()) + ".log")) {
                    // When today's file is the only one, there is no finished file to upload and
                    // nothing is deleted.
                    if (list.size() < 2) {
                        return;
                    }
                    newName = (String) list.get(list.size() - 2);
                    size--;
                }

                File inputSource = (File) bridge.primary;
                String logContent =
                        LogPathUtil.read(inputSource.getAbsolutePath(), newName);
                // The error key carries the whole file text; if building the JSON fails, the
                // payload stays empty and no call is made.
                JSONObject object = new JSONObject();
                String payload;
                try {
                    object.put("type", "id");
                    object.put("error", logContent);
                    payload = object.toString();
                } catch (Exception e) {
                    payload = "";
                }

                LogTracker tracker = (LogTracker) bridge.secondary;
                // These getClass calls only act as null checks, throwing NullPointerException if
                // the tracker or the static holder is missing.
                tracker.getClass();
                ReporterHolder holder = LogTracker.reporter;
                holder.getClass();
                boolean success = false;
                if (!StringUtil.isEmpty(payload)) {
                    BugTrackMessageService service = (BugTrackMessageService) holder.service;
                    if (service != null) {
                        String response = null;
                        try {
                            String encoded = StringUtil.encode(payload);
                            // Any throwable from encoding or from the call is swallowed, so
                            // response stays null and success stays false.
                            response = service.logCollect(encoded);
                        } catch (Throwable unused) {
                            // a failed call leaves no response
                        }
                        if (!StringUtil.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // A response that does not parse escapes through sneakyThrow
                                // before any file is deleted.
                                success = (Boolean) json.get("success");
                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }
                        }
                    } else {
                        success = false;
                    }
                }
                // Example with four sorted files where the last is today's: size becomes 3 and
                // index 2 is uploaded. Success deletes indexes 0 to 2; failure deletes only 0 and
                // 1 and keeps the uploaded file.
                if (!success) {
                    size--;
                }
                while (i < size) {
                    String fileName = (String) list.get(i);
                    File oldLog = new File((File) bridge.primary, fileName);
                    oldLog.delete();
                    i++;
                }
            }
        }
    }

    /**
     * Fills the slots with the ContextDelegate and ContextBridge pair built from the context.
     */
    public TextInputBridge(Context context) {
        primary = new ContextDelegate(context);
        secondary = new ContextBridge(context);
    }

    /**
     * Leaves both slots null, so isAttached is false, and the input and font methods throw
     * NullPointerException until the fields are assigned.
     */
    public TextInputBridge() {
    }

    /**
     * The caller picks the slot types, and these decide which methods can be used without a cast
     * failure.
     */
    public TextInputBridge(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The dispatcher and the session get the same view reference.
     */
    @Override
    public final void attachView(b_2 view) {
        ((InputDispatcher) primary).viewHolder.view = view;
        ((InputSession) secondary).viewHolder.view = view;
    }

    /**
     * The flag goes to the dispatcher found as the owner of the primary dispatcher's handler,
     * which may be a different instance.
     */
    @Override
    public final void setInputEnabled(boolean enabled) {
        ((InputDispatcher) ((InputDispatcher) primary).handler.owner).inputEnabled = enabled;
    }

    /**
     * The session selects the pointer before the handler gets the event; the same order holds in
     * every callback here except onHover, getEventTime and reset.
     */
    @Override
    public final void onTouchDown(int pointerId, double x, double y) {
        ((InputSession) secondary).selectIndex(pointerId);
        ((InputDispatcher) primary).handler.onTouchDown(pointerId, x, y);
    }

    @Override
    public final void onTouchMove(int pointerId, int action) {
        ((InputSession) secondary).selectIndex(pointerId);
        ((InputDispatcher) primary).handler.onTouchMove(pointerId, action);
    }

    @Override
    public final boolean dispatchKey(int keyCode) {
        ((InputSession) secondary).selectIndex(keyCode);
        return ((InputDispatcher) primary).dispatchKey(keyCode);
    }

    /**
     * Hover reaches only the handler and leaves the session's selection unchanged.
     */
    @Override
    public final void onHover(InputEvent event) {
        ((InputDispatcher) primary).handler.onHover(event);
    }

    @Override
    public final long getEventTime(InputEvent event) {
        return ((InputDispatcher) primary).handler.getEventTime(event);
    }

    /**
     * Both sides select the index, the session first.
     */
    @Override
    public final void selectIndex(int pointerId) {
        ((InputSession) secondary).selectIndex(pointerId);
        ((InputDispatcher) primary).selectIndex(pointerId);
    }

    @Override
    public final void onSwipe(int pointerId) {
        ((InputSession) secondary).selectIndex(pointerId);
        ((InputDispatcher) primary).handler.onSwipe(pointerId);
    }

    /**
     * The dispatcher resets before the session.
     */
    @Override
    public final void reset() {
        ((InputDispatcher) primary).reset();
        ((InputSession) secondary).reset();
    }

    @Override
    public final void onDragStart(DragEvent event) {
        ((InputSession) secondary).selectIndex(event.pointerId);
        ((InputDispatcher) primary).handler.onDragStart(event);
    }

    @Override
    public final void onDragUpdate(DragUpdate update, EventCallback eventCallback) {
        ((InputSession) secondary).selectIndex(update.pointerId);
        ((InputDispatcher) primary).handler.onDragUpdate(update, eventCallback);
    }

    @Override
    public final void onFling(int pointerId) {
        ((InputSession) secondary).selectIndex(pointerId);
        ((InputDispatcher) primary).handler.onFling(pointerId);
    }

    /**
     * Only secondary is checked, so primary may still be null when this returns true.
     */
    public final boolean isAttached() {
        return secondary != null;
    }

    /**
     * The four positions are boxed as Integer, and a null text is stored as is because HashMap
     * accepts null values.
     */
    public static HashMap buildEditingState(String text, int selectionBase, int selectionExtent, int composingBase, int composingExtent) {
        HashMap state = new HashMap();
        state.put("text", text);
        state.put("selectionBase", selectionBase);
        state.put("selectionExtent", selectionExtent);
        state.put("composingBase", composingBase);
        state.put("composingExtent", composingExtent);
        return state;
    }

    @Override
    public TextResult resolveFont(RequestBase request) {
        TextRequest textRequest = (TextRequest) request;
        ArrayList entries = (ArrayList) this.primary;
        int size = entries.size();

        TextResult result = EmptyResult.INSTANCE;
        int i = 0;

        // Linear scan in which the first entry that matches supplies the result and later entries
        // are ignored; with no match the result stays EmptyResult.INSTANCE.
        do {
            if (i >= size) {
                break;
            }

            Object object = entries.get(i);
            i += 1;
            ResolverEntry entry = (ResolverEntry) object;
            if (!entry.matches(textRequest)) {
                continue;
            }

            result = entry.resolve(textRequest);
            break;
        } while (true);

        FontResolver fontResolver = (FontResolver) secondary;
        // The font resolver is consulted whether or not an entry matched, and its result is
        // combined with the entry result.
        TextResult fontResult = fontResolver.resolve(textRequest);

        TextResult merged = ResultMerger.merge(result, fontResult);
        return merged;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged and no value is
        // ever returned.
        throw (T) thrown;
    }
}

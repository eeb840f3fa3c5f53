/*
 * Gathers the attributes attached to crash events and serialises them through toJson, which the
 * report store calls for each event. A live instance collects the user id and name, two ordered
 * attribute maps and the network info from setters. saveForSession writes that JSON into a session
 * folder. loadFromSession builds an instance that returns only the saved JSON. The maps are
 * guarded by the instance's lock.
 */
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.keyvalue.CustomKeyValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user and the attributes that go with each crash event: user id and name, the app's custom
 * attributes, the SDK's internal attributes and the network info. A copy can be kept in a session
 * folder and read back for events written after that session.
 */
class DeviceMessage {
    private static final String FILE_NAME = "attributes.json";
    private final FileStore fileStore;
    /**
     * Insertion order is kept, so keys appear in the JSON in the order first set; setting a key
     * again replaces its value in place.
     */
    private final Map<String, String> customAttributes = new LinkedHashMap<>();
    private final Map<String, String> internalAttributes = new LinkedHashMap<>();
    private String userId;
    private String userName;
    private NetworkInfo networkInfo;
    /**
     * Set only by loadFromSession; once present, toJson returns it and ignores every setter.
     */
    private JSONObject saved;

    DeviceMessage(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public synchronized void setCustomAttribute(String key, String value) {
        // Null keys are refused, while null values are stored.
        if (key == null) {
            throw new IllegalArgumentException("Custom attribute key must not be null.");
        }
        customAttributes.put(key, value);
    }

    public synchronized void setInternalAttribute(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Custom attribute key must not be null.");
        }
        internalAttributes.put(key, value);
    }

    public synchronized void addAttributes(List<CustomKeyValue> attributes) {
        // Each pair replaces an earlier value of the same key; with duplicates in the list, the
        // last one wins.
        for (CustomKeyValue attribute : attributes) {
            customAttributes.put(attribute.getKey(), attribute.getValue());
        }
    }

    public synchronized void putAttributes(Map<String, String> attributes) {
        customAttributes.putAll(attributes);
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    synchronized JSONObject toJson() throws JSONException {
        if (saved != null) {
            // The saved object itself is returned, so every event built from a loaded instance
            // shares one JSONObject.
            return saved;
        }
        JSONObject json = new JSONObject();
        // org.json removes a key put with a null value, so an unset user id or name is absent from
        // the output.
        json.put("userId", userId);
        json.put("userName", userName);
        json.put("customAttributes", new JSONObject(customAttributes));
        json.put("internalAttributes", new JSONObject(internalAttributes));
        // The network entry appears only after setNetworkInfo was given a non-null value.
        if (networkInfo != null) {
            json.put("network", networkInfo.toJson());
        }
        return json;
    }

    public void saveForSession(Context context, String sessionId) {
        try {
            // Overwrites any earlier copy in the session folder with the current values; failures
            // are logged only.
            Files.write(fileStore.getSessionFile(sessionId, FILE_NAME).toPath(),
                    toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.getLogger().e("Could not save attributes for session " + sessionId, e);
        }
    }

    /**
     * The attributes kept in the session's folder; none when the session kept no copy.
     */
    public static DeviceMessage loadFromSession(String sessionId, FileStore fileStore, TaskDispatcher dispatcher) {
        DeviceMessage message = new DeviceMessage(fileStore);
        try {
            message.saved = new JSONObject(new String(Files.readAllBytes(
                    fileStore.getSessionFile(sessionId, FILE_NAME).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed file leaves an empty object, so toJson then yields {} for
            // that session.
            message.saved = new JSONObject();
        }
        return message;
    }
}

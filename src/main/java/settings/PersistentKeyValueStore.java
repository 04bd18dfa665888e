/*
 * Implements the platform KeyValueStore over a database-backed store, wrapped in a KnownKeysStore
 * that is given a fixed set of setting names. Typed getters read a raw object from the backend and
 * return the caller's default (null for getString) when nothing is stored; otherwise they cast it
 * to the requested type. Every single-value put goes through writeValue, so passing null deletes
 * the key, while putAll and clear pass straight to the backend.
 */
package settings;

import android.content.Context;

import platform.KeyValueStore;
import keyvalue.KeyValueBackend;
import keyvalue.KnownKeysStore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PersistentKeyValueStore implements KeyValueStore {

    private KeyValueBackend backend;

    public PersistentKeyValueStore(Context context) {
        final DatabaseStore databaseStore = new DatabaseStore(context);
        // All reads and writes below go through this wrapper, never to databaseStore directly.
        backend = new KnownKeysStore(databaseStore,knownKeys());
    }

    // A null value removes the key instead of storing it.
    private void writeValue(String key, Serializable value) {
        if (value == null) {
            backend.remove(key);
        } else {
            backend.put(key, value);
        }
    }

    @Override
    public String getString(String str) {
        Object value = backend.get(str);
        if (value == null) return null;
        // A value stored under this key with another type, such as a Long, makes this cast throw
        // ClassCastException instead of returning null.
        return (String) value;
    }

    @Override
    public Boolean getBoolean(String str, Boolean bool) {
        Object value = backend.get(str);
        // Only a missing entry yields the default, so a stored false is returned as false even
        // when the default is true.
        if (value == null) return bool;
        return (Boolean) value;
    }

    @Override
    public Long getLong(String str, Long l) {
        Object result = backend.get(str);
        // For example, getLong("server_time_delta", 0L) returns 0L until a Long has been written
        // under that key.
        if (result == null) return l;
        return (Long) result;
    }

    @Override
    public Float getFloat(String key, Float defaultValue) {
        Object result = backend.get(key);
        if (result == null) return defaultValue;
        return (Float) result;
    }

    @Override
    public String getStringWithDefault(String s, String s1) {
        Object result = backend.get(s);
        if (result == null) return s1;
        return (String) result;
    }

    @Override
    public Integer getInteger(String s, Integer defaultValue) {
        Object result = backend.get(s);
        if (result == null) return defaultValue;
        return (Integer) result;
    }


    /**
     * A new set is built on each call, and the only caller is the constructor.
     */
    private Set<String> knownKeys() {
        return new HashSet<String>(Arrays.asList("sdkLanguage", "disableInAppConversation", "debugLogLimit", "enableTypingIndicatorAgent", "enableTypingIndicator", "fullPrivacy", "showConversationInfoScreen", "runtimeVersion", "sdkType", "disableAppLaunchEvent", "pluginVersion", "profileFormEnable", "requireNameAndEmail", "requireEmail", "hideNameAndEmail", "gotoConversationAfterContactUs", "showSearchOnNewConversation", "supportNotificationChannelId", "notificationIconId", "notificationLargeIconId", "app_reviewed", "defaultFallbackLanguageEnable", "conversationGreetingMessage", "conversationalIssueFiling", "showConversationResolutionQuestion", "showConversationResolutionQuestionAgent", "allowUserAttachments", "server_time_delta", "disableHelpshiftBrandingAgent", "disableHelpshiftBranding", "periodicReviewEnabled", "periodicReviewInterval", "periodicReviewType", "customerSatisfactionSurvey", "showConversationHistoryAgent", "enableDefaultConversationalFiling", "avatarTemplateUrl", "headerImageLocalPath", "agentFallbackImageLocalPath", "botFallbackImageLocalPath", "headerText"));
    }

    @Override
    public void putAll(Map<String, Serializable> map) {
        // This does not use writeValue, so a null value in the map is handed to the backend rather
        // than turned into a removal here.
        backend.putAll(map);
    }

    @Override
    public void clear() {
        backend.clear();
    }

    @Override
    public void put(String s, Serializable value) {
        this.writeValue(s, value);
    }

    @Override
    public void putString(String s, String value) {
        this.writeValue(s, value);
    }

    @Override
    public Object get(String key) {
        // Returns the raw stored object without a cast, or null when the key is absent.
        return backend.get(key);
    }

    @Override
    public void putLong(String str, Long l) {
        this.writeValue(str, l);
    }

    @Override
    public void putBoolean(String str, Boolean bool) {
        this.writeValue(str, bool);
    }

    @Override
    public void putFloat(String str, Float f) {
        this.writeValue(str, f);
    }
}

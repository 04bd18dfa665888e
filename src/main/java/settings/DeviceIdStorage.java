/*
 * Keeps a device id in memory and moves it to and from the SDK's shared key-value store under one
 * fixed key. loadDeviceId overwrites the field with the stored value, and saveDeviceId writes it
 * back.
 */
package settings;

import common.SdkProvider;
import common.SettingsListener;
import common.StringUtils;

import platform.KeyValueStore;

public class DeviceIdStorage {

    private String deviceId;
    private KeyValueStore store;
    public DeviceIdStorage() {
        store = SdkProvider.getInstance().getKeyValueStore();
    }

    public void saveDeviceId() {
        // An id that StringUtils.isEmpty rejects is not written, so the previously stored value
        // stays in place.
        if (!StringUtils.isEmpty(deviceId)) {
            store.putString("key_support_device_id", deviceId);
        }
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void loadDeviceId(SettingsListener settingsListener) {
        deviceId = store.getString("key_support_device_id");
    }
}

package com.taldavo.sdk.entity.device;

import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.google.gson.annotations.SerializedName;

/**
 * <p>The SDK representation of the data used to configure a device.</p>
 */
public class DeviceData extends AbsSDKEntity {

    /**
     * Android looks up a Parcelable's creator by this exact public static field name, so it must
     * keep the name CREATOR and stay public static final.
     */
    @SuppressWarnings({"unused", "hiding"})
    public static final AbsParcelableEntity.Creator<DeviceData> CREATOR = new AbsParcelableEntity.Creator<>(DeviceData.class);

    /**
     * The Gson key is "type", not "deviceType", even though the accessors say device type;
     * renaming the field is harmless, but changing the key string changes the JSON format.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("networkPassword")
    private String networkPassword;

    @SerializedName("networkSsid")
    private String networkSsid;

    @SerializedName("consumer")
    private Consumer consumer;

    /**
     * <p>
     * Returns the consumer for whom the device wants to be configured.
     * </p>
     *
     * @return {@link DeviceData#consumer}
     */
    public Consumer getConsumer() {
        return consumer;
    }

    /**
     * <p>
     * Sets the consumer for whom the device wants to be configured.
     * </p>
     *
     * @param consumer Consumer
     */
    public void setConsumer(final Consumer consumer) {
        this.consumer = consumer;
    }

    /**
     * <p>
     * Returns the requested device type.
     * </p>
     *
     * @return {@link DeviceData#type}
     */
    public String getDeviceType() {
        return type;
    }

    /**
     * <p>
     * Sets the requested device type of the designated platform.
     * </p>
     *
     * @param deviceType requested device type
     */
    public void setDeviceType(final String deviceType) {
        // Stored with no check; null or empty passes through as-is.
        this.type = deviceType;
    }

    /**
     * <p>
     * Returns the password for the Wi-Fi network.
     * </p>
     *
     * @return {@link DeviceData#networkPassword}
     */
    public String getNetworkPassword() {
        return networkPassword;
    }

    /**
     * <p>
     * Sets the password for the Wi-Fi network.
     * </p>
     *
     * @param wifiNetworkPassword password for Wi-Fi network (optional)
     */
    public void setNetworkPassword(final String wifiNetworkPassword) {
        // The password may be null for open networks; it is kept unchanged with no check.
        this.networkPassword = wifiNetworkPassword;
    }

    /**
     * <p>
     * Returns the network SSID that the device is on.
     * </p>
     *
     * @return {@link DeviceData#networkSsid}
     */
    public String getNetworkSsid() {
        return networkSsid;
    }

    /**
     * <p>
     * Sets the network SSID that the device is on.
     * </p>
     *
     * @param wifiNetworkssid this will define ssid that the device is on (optional)
     */
    public void setNetworkSsid(final String wifiNetworkssid) {
        this.networkSsid = wifiNetworkssid;
    }
}

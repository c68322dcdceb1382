/*
 * Stores a network-devices scan as a row of the ORMLite table "network_devices" and reads it back
 * through NetworkDevicesRecord. fillFrom, also reached through invoke, flattens the scan into
 * columns. The date becomes millis plus a timezone, and WiFi data, location, device list, settings
 * and SIM status become JSON strings produced by their own types. Each getter parses its column
 * again on every call, defaulting to "", Unknown or null where a value is missing.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.DataSimConnectionStatus
import com.zalrobex.weplansdk.NetworkDevice
import com.zalrobex.weplansdk.NetworkDevices
import com.zalrobex.weplansdk.NetworkDevicesRecord
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.zalrobex.weplansdk.WeplanLocation
import com.zalrobex.weplansdk.WifiData
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "network_devices")
class NetworkDevicesEntity : NetworkDevicesRecord, (Int, NetworkDevices) -> NetworkDevicesEntity {

    @DatabaseField(columnName = "id_rlp")
    private var idRelationLinePlan: Int = 0

    @DatabaseField(columnName = "timestamp")
    private var timestamp: Long = 0L

    @DatabaseField(columnName = "timezone")
    private var timezone: String? = null

    @DatabaseField(columnName = "wifi_data")
    private var wifiData: String? = null

    @DatabaseField(columnName = "location")
    private var location: String? = null

    @DatabaseField(columnName = "devices")
    private var devices: String? = null

    @DatabaseField(columnName = "ip")
    private var ip: String? = null

    @DatabaseField(columnName = "settings")
    private var settings: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    /**
     * fillFrom does not set these, so rows it writes keep these defaults.
     */
    @DatabaseField(columnName = "sdk_version")
    private var sdkVersion: Int = 242

    @DatabaseField(columnName = "sdk_version_name")
    private var sdkVersionName: String = "2.3.17-weplan-pro"

    @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true)
    var id: Int = 0
        private set

    /**
     * Rebuilds the date from the stored millis and the timezone that fillFrom took from that same
     * date.
     */
    override fun getDate(): WeplanDate = WeplanDate(timestamp, timezone)
    /**
     * A null column, as on an unfilled entity, reads as an empty string.
     */
    override fun getIp(): String = ip.orEmpty()

    override fun getSdkVersionName(): String = this.sdkVersionName

    override fun getSdkVersion(): Int = this.sdkVersion
    /**
     * The raw column, which may be null, goes straight to listFromJson, just as location goes to
     * fromJsonString in getLocation.
     */
    override fun getDevices(): List<NetworkDevice> = NetworkDevice.listFromJson(devices)
    override fun getDataSimConnectionStatus(): DataSimConnectionStatus =
        dataSimConnectionStatus?.let { DataSimConnectionStatus.fromJsonString(it) } ?: DataSimConnectionStatus.Unknown

    override fun getLocation(): WeplanLocation? = WeplanLocation.fromJsonString(location)
    /**
     * A null result from fromJsonString becomes WifiData.Unknown, so this getter never returns
     * null.
     */
    override fun getWifiData(): WifiData =WifiData.fromJsonString(wifiData) ?: WifiData.Unknown

    override fun getSettings(): NetworkDevicesSettings? {
        return settings?.let { NetworkDevicesSettings.fromJsonString(it) }
    }

    override fun getRelationLinePlanId(): Int = idRelationLinePlan

    /**
     * Fills and returns this same instance, so reusing one entity for several scans overwrites the
     * earlier values.
     */
    override fun invoke(idRelationLinePlan: Int, networkDevices: NetworkDevices): NetworkDevicesEntity =
        fillFrom(idRelationLinePlan, networkDevices)

    fun fillFrom(idRelationLinePlan: Int, networkDevices: NetworkDevices): NetworkDevicesEntity {
        this.idRelationLinePlan = idRelationLinePlan

        this.timestamp = networkDevices.getDate().millis
        this.timezone = networkDevices.getDate().toLocalDate().timezone
        this.ip = networkDevices.getIp()
        this.wifiData = networkDevices.getWifiData().toJsonString()
        // Location and settings are optional: a null input stores a null column, and getSettings
        // reads a null column back as null.
        this.location = networkDevices.getLocation()?.toJsonString()
        this.devices = NetworkDevice.listToJson(networkDevices.getDevices())
        this.settings = networkDevices.getSettings()?.toJsonString()
        this.dataSimConnectionStatus = networkDevices.getDataSimConnectionStatus().toJsonString()
        return this
    }
}

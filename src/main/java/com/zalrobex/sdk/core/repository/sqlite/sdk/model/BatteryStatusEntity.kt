/*
 * Holds one aggregated battery status row in the battery_status table through ORMLite, and serves
 * it back through the AggregatedBatteryStatus getters. invoke first stamps the line plan id,
 * granularity, time and a formatted local date onto the instance. aggregate then folds readings
 * in: it keeps the lowest and highest levels, sums the time spent in each charge state, and takes
 * the latest end level. It takes the start level only while the row is unsaved, and the latest
 * non-null cell snapshot for each state. Cell snapshots and the data SIM status are stored as JSON
 * text and parsed again by the getters.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.AggregatedBatteryStatus
import com.zalrobex.weplansdk.BatteryStatusAggregation
import com.zalrobex.weplansdk.BatteryStatusReading
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.DataSimConnectionStatus
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import kotlin.math.max
import kotlin.math.min

/**
 * Battery Status database internal entity
 */
@DatabaseTable(tableName = "battery_status")
internal class BatteryStatusEntity : AggregatedBatteryStatus, BatteryStatusAggregation.BatteryStatusTarget, (WeplanDate, Int, Int) -> BatteryStatusEntity {

    /**
     * Stays 0 until ORMLite assigns a key on insert, and isNew relies on that.
     */
    @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "id_rlp")
    private var relationLinePlanId: Int = 0
    override fun getRelationLinePlanId(): Int = relationLinePlanId

    @DatabaseField(columnName = "cell_charging")
    private var cellCharging: String? = null

    @DatabaseField(columnName = "cell_full")
    private var cellFull: String? = null

    @DatabaseField(columnName = "cell_discharging")
    private var cellDischarging: String? = null

    @DatabaseField(columnName = "cell_not_charging")
    private var cellNotCharging: String? = null

    /**
     * Formatted local date written by invoke; getDate does not read it and instead rebuilds the
     * date from timestamp and timeZone.
     */
    @DatabaseField(columnName = "date")
    private var date: String? = null

    @DatabaseField(columnName = "timestamp")
    private var timestamp: Long = 0L

    @DatabaseField(columnName = "timezone")
    private var timeZone: String? = null

    @DatabaseField(columnName = "sdk_version")
    private var sdkVersion: Int = 242

    @DatabaseField(columnName = "sdk_version_name")
    private var sdkVersionName: String? = "2.3.17-example-pro"

    /**
     * Min and max start at opposite extremes so the first reading replaces both: a reading with
     * min 40 and max 80 gives min(100, 40) = 40 and max(0, 80) = 80.
     */
    @DatabaseField(columnName = "min_battery")
    private var minBattery: Int = 100

    @DatabaseField(columnName = "max_battery")
    private var maxBattery: Int = 0

    @DatabaseField(columnName = "battery_start")
    private var batteryStart: Int = 0

    @DatabaseField(columnName = "battery_end")
    private var batteryEnd: Int = 0

    @DatabaseField(columnName = "charging_time")
    private var chargingTime: Long = 0

    @DatabaseField(columnName = "full_time")
    private var fullTime: Long = 0

    @DatabaseField(columnName = "discharging_time")
    private var dischargingTime: Long =
        0

    @DatabaseField(columnName = "not_charging_time")
    private var notChargingTime: Long = 0

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? =
        null

    @DatabaseField(columnName = "granularity")
    private var granularity: Int = 0

    /**
     * Class constructor as DAO needs one.
     */
    constructor()

    fun getId(): Int = id

    /**
     * Stamps the line plan id, granularity and time onto this instance and returns it, leaving the
     * battery levels and durations for aggregate to fill.
     */
    override fun invoke(weplanDate: WeplanDate, idRLP: Int, granularity: Int): BatteryStatusEntity = apply {
        this.relationLinePlanId = idRLP
        this.granularity = granularity

        timestamp = weplanDate.millis
        timeZone = weplanDate.timezone
        date = WeplanDateUtils.formatDateTime(weplanDate.toLocalDate())
    }

    override fun getSdkVersion(): Int = sdkVersion
    override fun getSdkVersionName(): String? = sdkVersionName
    override fun getDate(): WeplanDate = WeplanDate(timestamp, timeZone)
    override fun getMinBattery(): Int = minBattery
    override fun getMaxBattery(): Int = maxBattery
    override fun getBatteryStart(): Int = batteryStart
    override fun getBatteryEnd(): Int = batteryEnd
    override fun getChargingTime(): Long = chargingTime
    override fun getFullTime(): Long = fullTime
    override fun getDischargingTime(): Long = dischargingTime
    override fun getNotChargingTime(): Long = notChargingTime
    /**
     * Cell columns hold JSON text, which is parsed again on every call.
     */
    override fun getCellCharging(): CellData? = CellData.fromJson(cellCharging)
    override fun getCellFull(): CellData? = CellData.fromJson(cellFull)
    override fun getCellDischarging(): CellData? = CellData.fromJson(cellDischarging)
    override fun getCellNotCharging(): CellData? = CellData.fromJson(cellNotCharging)
    override fun getDataSimConnectionStatus(): DataSimConnectionStatus =
        dataSimConnectionStatus?.run {
            DataSimConnectionStatus.fromJson(this) } ?: DataSimConnectionStatus.Unknown
    override fun getGranularity(): Int = granularity

    /**
     * Durations are summed across readings, while batteryEnd always takes the value from the
     * latest reading.
     */
    override fun aggregate(batteryStatus: BatteryStatusReading) {
        minBattery = min(minBattery, batteryStatus.getMinBattery())
        maxBattery = max(maxBattery, batteryStatus.getMaxBattery())

        chargingTime += batteryStatus.getChargingTime()
        fullTime += batteryStatus.getFullTime()
        dischargingTime += batteryStatus.getDischargingTime()
        notChargingTime += batteryStatus.getNotChargingTime()

        batteryEnd = batteryStatus.getBatteryEnd()

        // batteryStart is taken only while the row has no generated id. Once the row is stored,
        // the first start level is kept; before the insert, each call replaces it.
        if (isNew()) {
            batteryStart = batteryStatus.getBatteryStart()
        }

        // A reading with no cell snapshot for a state keeps the snapshot stored earlier for that
        // state.
        batteryStatus.getCellCharging()?.let { cellCharging = it.toJsonString() }
        batteryStatus.getCellFull()?.let { cellFull = it.toJsonString() }
        batteryStatus.getCellDischarging()?.let { cellDischarging = it.toJsonString() }
        batteryStatus.getCellNotCharging()?.let { cellNotCharging = it.toJsonString() }

        // The data SIM status is always overwritten with the latest reading's value, stored as
        // JSON text.
        dataSimConnectionStatus = batteryStatus.getDataSimConnectionStatus().toJsonString()
    }

    private fun isNew(): Boolean = this.id == 0

    object Field
}

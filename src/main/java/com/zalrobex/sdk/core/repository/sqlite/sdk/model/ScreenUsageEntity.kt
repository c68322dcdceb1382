/*
 * Holds one screen-usage row of the ORMLite table "screen_usage": a start time, a granularity, a
 * launch count, a total duration and the shortest and longest session. fillFrom, also reached
 * through invoke, seeds a new row from a first ScreenUsageInfo. Later values are accumulated with
 * addLaunches and addTotalDuration, and the bounds are overwritten with updateSessionMin and
 * updateSessionMax, which do no comparison themselves. Getters read the fields back, mapping null
 * status columns to Unknown or UNKNOWN.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.DataSimConnectionStatus
import com.zalrobex.weplansdk.MobilityStatus
import com.zalrobex.weplansdk.ScreenUsageInfo
import com.zalrobex.weplansdk.ScreenUsageRecord
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "screen_usage")
class ScreenUsageEntity : ScreenUsageRecord, (Int, WeplanDate, ScreenUsageInfo, Int) -> ScreenUsageEntity {

    @DatabaseField(columnName = "id_rlp")
    private var idRelationLinePlan: Int = 0

    @DatabaseField(columnName = "sdk_version")
    private var sdkVersion: Int = 242

    @DatabaseField(columnName = "sdk_version_name")
    private var sdkVersionName: String = "2.3.17-weplan-pro"

    @DatabaseField(columnName = "timestamp_start")
    private var timestampStart: Long = 0L

    @DatabaseField(columnName = "timezone")
    private var timezone: String? = null

    @DatabaseField(columnName = "date")
    private var date: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    @DatabaseField(columnName = "mobility")
    private var mobilityStatus: String? = null

    @DatabaseField(columnName = "launches")
    private var launches: Int = 0

    @DatabaseField(columnName = "total_duration")
    private var totalDuration: Long = 0L

    @DatabaseField(columnName = "session_min")
    private var sessionMin: Long = 0L

    @DatabaseField(columnName = "session_max")
    private var sessionMax: Long = 0L

    /**
     * This default applies only until fillFrom stores the caller's granularity.
     */
    @DatabaseField(columnName = "granularity")
    private var granularity: Int = 60

    @DatabaseField(generatedId = true, columnName = "_id", allowGeneratedIdInsert = true)
    var id: Int = 0
        private set

    override fun getDate(): WeplanDate = super.getDate()
    /**
     * Combines the stored millis with the timezone that fillFrom took from the same date.
     */
    override fun getStartDate(): WeplanDate = WeplanDate(timestampStart, timezone)
    override fun getSdkVersionName(): String = this.sdkVersionName
    override fun getGranularity(): Int = granularity

    override fun getSdkVersion(): Int = this.sdkVersion
    override fun getRelationLinePlanId(): Int = idRelationLinePlan

    override fun getLaunches(): Int {
        return launches
    }

    override fun getDataSimConnectionStatus(): DataSimConnectionStatus {
        return dataSimConnectionStatus?.let {
            DataSimConnectionStatus.fromJsonString(it)
        } ?: DataSimConnectionStatus.Unknown
    }

    override fun getMobility(): MobilityStatus = mobilityStatus?.let { MobilityStatus.fromValue(it) } ?: MobilityStatus.UNKNOWN

    override fun getSessionMin(): Long {
        return sessionMin
    }

    override fun getTotalDuration(): Long {
        return totalDuration
    }

    override fun getSessionMax(): Long {
        return sessionMax
    }

    /**
     * Adds rather than replaces: a row holding 2 launches holds 5 after addLaunches(3).
     */
    override fun addLaunches(launchCount: Int) {
        launches += launchCount
    }

    /**
     * Replaces the stored value unconditionally, so any comparison with the current maximum must
     * happen before the call; updateSessionMin behaves the same way.
     */
    override fun updateSessionMax(sessionTimeInSeconds: Long) {
        this.sessionMax = sessionTimeInSeconds
    }

    override fun updateSessionMin(sessionTimeInSeconds: Long) {
        this.sessionMin = sessionTimeInSeconds
    }

    /**
     * Accumulates: a stored 120 plus a 30-second session gives 150.
     */
    override fun addTotalDuration(sessionTimeInSeconds: Long) {
        this.totalDuration += sessionTimeInSeconds
    }

    /**
     * Fills and returns this same instance instead of creating a new one.
     */
    override fun invoke(idRelationLinePlan: Int, date: WeplanDate, initialData: ScreenUsageInfo, granularity: Int): ScreenUsageEntity =
        fillFrom(idRelationLinePlan, date, initialData, granularity)

    fun fillFrom(idRelationLinePlan: Int, date: WeplanDate, initialData: ScreenUsageInfo, granularity: Int): ScreenUsageEntity {
        this.idRelationLinePlan = idRelationLinePlan
        this.granularity = granularity

        this.timestampStart = date.millis
        this.timezone = date.toLocalDate().timezone
        this.date = WeplanDateUtils.formatDateTime(date)
        this.dataSimConnectionStatus = initialData.getDataSimConnectionStatus().toJsonString()
        this.mobilityStatus = initialData.getMobility().getValue()

        this.launches = initialData.getLaunches()
        this.totalDuration = initialData.getTotalDuration()
        // Min and max both start at the initial total duration, so an initial total of 40 gives a
        // new row whose total, min and max are all 40.
        this.sessionMin = initialData.getTotalDuration()
        this.sessionMax = initialData.getTotalDuration()
        return this
    }
}

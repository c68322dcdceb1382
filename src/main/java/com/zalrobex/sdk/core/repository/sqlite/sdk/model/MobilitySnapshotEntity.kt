/*
 * Maps a mobility snapshot to a row of the ORMLite table "mobility" and reads it back through the
 * MobilitySnapshotRecord getters. fillFrom, also reached through invoke, copies a snapshot into
 * this instance's fields. Statuses are stored as their string values, dates as epoch millis plus
 * one timezone, locations as JSON from the shared gson, and the SIM status as its own JSON string.
 * The getters reverse each conversion and fall back to UNKNOWN, Unknown or null when a column
 * holds null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.repository.kpi.mobility.MobilitySnapshotRecord
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.DataSimConnectionStatus
import com.zalrobex.weplansdk.MobilitySnapshot
import com.zalrobex.weplansdk.MobilityStatus
import com.zalrobex.weplansdk.WeplanLocation
import com.zalrobex.weplansdk.WeplanLocationSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "mobility")
class MobilitySnapshotEntity : MobilitySnapshotRecord, (Int, MobilitySnapshot) -> MobilitySnapshotEntity {

    companion object {
        // Converts the start and end locations to and from their stored JSON form
        val gson: Gson by lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(WeplanLocation::class.java, WeplanLocationSerializer())
                .create()
        }
    }

    @DatabaseField(columnName = "id_rlp")
    private var idRelationLinePlan: Int = 0

    @DatabaseField(columnName = "mobility_to")
    private var mobilityStatusTo: String? = null

    @DatabaseField(columnName = "mobility")
    private var mobilityStatus: String? = null

    @DatabaseField(columnName = "timestamp_start")
    private var timestampStart: Long = 0L

    @DatabaseField(columnName = "timestamp_end")
    private var timestampEnd: Long = 0L

    @DatabaseField(columnName = "timezone")
    private var timezone: String? = null

    @DatabaseField(columnName = "date_start")
    private var dateStart: String? = null

    @DatabaseField(columnName = "date_end")
    private var dateEnd: String? = null

    @DatabaseField(columnName = "location_start")
    private var locationStart: String? = null

    @DatabaseField(columnName = "location_end")
    private var locationEnd: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    /**
     * fillFrom never overwrites these defaults, so each row it writes keeps them; an entity read
     * from the database gets the stored column values instead.
     */
    @DatabaseField(columnName = "sdk_version")
    private var sdkVersion: Int = 242

    @DatabaseField(columnName = "sdk_version_name")
    private var sdkVersionName: String = "2.3.17-weplan-pro"

    /**
     * ORMLite assigns this on insert when it is 0 and sets it on query; allowGeneratedIdInsert
     * also lets a row be inserted with an id already set, while the private setter keeps other
     * code from changing it.
     */
    @DatabaseField(generatedId = true, columnName = "_id", allowGeneratedIdInsert = true)
    var id: Int = 0
        private set

    override fun getDate(): WeplanDate {
        return super.getDate()
    }

    override fun getSdkVersionName(): String {
        return this.sdkVersionName
    }

    override fun getSdkVersion(): Int = this.sdkVersion
    override fun getEndDate(): WeplanDate = WeplanDate(timestampEnd, timezone)
    override fun getRelationLinePlanId(): Int = idRelationLinePlan
    /**
     * A null column, as on an entity that was never filled, gives UNKNOWN without calling
     * fromValue.
     */
    override fun getMobilityTo(): MobilityStatus = mobilityStatusTo?.let { MobilityStatus.fromValue(it) } ?: MobilityStatus.UNKNOWN
    override fun getMobility(): MobilityStatus = mobilityStatus?.let { MobilityStatus.fromValue(it) } ?: MobilityStatus.UNKNOWN
    override fun getStartDate(): WeplanDate = WeplanDate(timestampStart, timezone)
    /**
     * The stored JSON is parsed again on every call; the result is null when fillFrom was given no
     * start location.
     */
    override fun getStartLocation(): WeplanLocation? = locationStart?.let { gson.fromJson(it, WeplanLocation::class.java) }

    override fun getEndLocation(): WeplanLocation? = locationEnd?.let { gson.fromJson(it, WeplanLocation::class.java) }
    override fun getDataSimConnectionStatus(): DataSimConnectionStatus {
        return dataSimConnectionStatus?.let {
            DataSimConnectionStatus.fromJsonString(it)
        } ?: DataSimConnectionStatus.Unknown
    }

    /**
     * Lets this entity be passed where a (Int, MobilitySnapshot) -> MobilitySnapshotEntity
     * function is expected; it fills and returns this same instance rather than a new one.
     */
    override fun invoke(idRelationLinePlan: Int, mobilitySnapshot: MobilitySnapshot): MobilitySnapshotEntity =
        fillFrom(idRelationLinePlan, mobilitySnapshot)

    fun fillFrom(idRelationLinePlan: Int, mobilitySnapshot: MobilitySnapshot): MobilitySnapshotEntity {
        this.idRelationLinePlan = idRelationLinePlan

        this.mobilityStatusTo = mobilitySnapshot.getMobilityTo().getValue()
        this.mobilityStatus = mobilitySnapshot.getMobility().getValue()
        // Both ends are kept as epoch millis, while their formatted text goes into dateStart and
        // dateEnd.
        this.timestampStart = mobilitySnapshot.getStartDate().millis
        this.timestampEnd = mobilitySnapshot.getEndDate().millis
        // Only the start date's timezone is stored, so getEndDate pairs the end millis with this
        // timezone as well.
        this.timezone = mobilitySnapshot.getStartDate().toLocalDate().timezone
        this.dateStart = WeplanDateUtils.formatDateTime(mobilitySnapshot.getStartDate())
        this.dateEnd = WeplanDateUtils.formatDateTime(mobilitySnapshot.getEndDate())
        // A null start or end location leaves its field unchanged, so on a fresh entity it stays
        // null and reads back as null.
        mobilitySnapshot.getStartLocation()?.let { this.locationStart = gson.toJson(it, WeplanLocation::class.java) }
        mobilitySnapshot.getEndLocation()?.let { this.locationEnd = gson.toJson(it, WeplanLocation::class.java) }
        this.dataSimConnectionStatus = mobilitySnapshot.getDataSimConnectionStatus().toJsonString()
        return this
    }
}

/*
 * Vehicle summary keyed by VIN, where year, make and model may be null.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class VehicleInfo(
    val vin: String,
    val year: Int?,
    val make: String?,
    val model: String?,
    @SerializedName("last_scan_at") val lastScanAt: String? = null,
    @SerializedName("open_dtc_count") val openDtcCount: Int = 0,
)

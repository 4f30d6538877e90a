/*
 * Scan data made of DtcRow entries, plus optional live_pids values that default to null.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class ScanPayload(
    val dtcs: List<DtcRow>,
    @SerializedName("live_pids") val livePids: Map<String, Number>? = null,
)

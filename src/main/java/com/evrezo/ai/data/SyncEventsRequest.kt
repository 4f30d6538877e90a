/*
 * A batch request body that pairs the device id with its list of events.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class SyncEventsRequest(
    @SerializedName("device_id") val deviceId: String,
    val events: List<SyncEventItem>,
)

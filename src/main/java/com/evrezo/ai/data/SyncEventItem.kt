/*
 * One event for upload; SerializedName maps camelCase fields to snake_case keys such as
 * client_event_id.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class SyncEventItem(
    @SerializedName("client_event_id") val clientEventId: String,
    val vin: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("occurred_at") val occurredAt: String,
    val payload: ScanPayload,
)

/*
 * Decodes one vehicle event from getEvents and maps its snake_case keys; occurredAt stays an
 * unparsed string, and payload may be absent.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class EventOut(
    val id: Int,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("occurred_at") val occurredAt: String,
    @SerializedName("ai_summary") val aiSummary: String? = null,
    val payload: ScanPayload? = null,
)

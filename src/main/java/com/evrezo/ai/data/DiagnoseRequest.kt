/*
 * Request body for diagnose: Gson writes currentPayload under current_payload and omits question
 * when it is null.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class DiagnoseRequest(
    val vin: String,
    @SerializedName("current_payload") val currentPayload: Map<String, Any>,
    val question: String? = null,
)

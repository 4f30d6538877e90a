/*
 * Decodes the diagnose reply, mapping its snake_case JSON keys to camelCase fields.
 */
package com.evrezo.ai.data

import com.google.gson.annotations.SerializedName

data class DiagnoseResponse(
    val diagnosis: String,
    val severity: String,
    val recommendation: String,
    @SerializedName("drive_safe") val driveSafe: Boolean = true,
    val urgency: String = "monitor",
    @SerializedName("mechanic_script") val mechanicScript: String? = null,
    @SerializedName("cost_range") val costRange: String? = null,
)

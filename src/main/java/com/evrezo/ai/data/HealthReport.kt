/*
 * Holds one Status for each of engine, emissions and battery.
 */
package com.evrezo.ai.data

data class HealthReport(
    val engineStatus: Status,
    val emissionsStatus: Status,
    val batteryStatus: Status
)

/*
 * Holds one scan's VIN, trouble codes, origin and named live readings.
 */
package com.evrezo.ai.obd

data class ObdScanResult(
    val vin: String,
    val dtcs: List<String>,
    val source: ScanSource,
    val livePids: Map<String, Number> = emptyMap(),
)

/*
 * Returns one fixed scan result, tagged DEMO, after suspending for 1800 milliseconds; every call
 * yields equal data.
 */
package com.evrezo.ai.obd

import kotlinx.coroutines.delay

class DemoObdScanner : ObdScanner {
    override suspend fun scan(): ObdScanResult {
        delay(1800)
        return ObdScanResult(
            vin = "1HGBH41JXMN109186",
            dtcs = listOf("P0420"),
            source = ScanSource.DEMO,
            livePids = mapOf("coolant_c" to 92, "rpm" to 850, "voltage" to 13.8),
        )
    }
}

/*
 * Any scanner exposes one suspending call that returns a scan result.
 */
package com.evrezo.ai.obd

interface ObdScanner {
    suspend fun scan(): ObdScanResult
}

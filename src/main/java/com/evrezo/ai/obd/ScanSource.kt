/*
 * Marks whether a scan result is tagged as USB or demo.
 */
package com.evrezo.ai.obd

enum class ScanSource { USB, DEMO }

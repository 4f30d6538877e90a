package com.evrezo.ai.api

/**
 * BASE_URL ends with a slash so Retrofit resolves relative paths beneath it.
 */
object ApiConfig {
    // Base URL for the backend.
    const val BASE_URL = "https://backend.example/"

    // Endpoint for fetching the vehicle report PDF.
    // Use String.format(ApiConfig.REPORT_PATH, vin) to get the full path.
    const val REPORT_PATH = "api/v1/vehicles/%s/report.pdf"
}

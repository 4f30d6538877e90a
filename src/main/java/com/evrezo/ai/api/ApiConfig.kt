package com.evrezo.ai.api

/**
 * BASE_URL ends with a slash so Retrofit resolves relative paths beneath it.
 */
object ApiConfig {
    // Base URL for the backend; the system property evrezo.baseUrl points it elsewhere.
    val BASE_URL: String = System.getProperty("evrezo.baseUrl") ?: "https://backend.example/"

    // Endpoint for fetching the vehicle report PDF.
    // Use String.format(ApiConfig.REPORT_PATH, vin) to get the full path.
    const val REPORT_PATH = "api/v1/vehicles/%s/report.pdf"
}

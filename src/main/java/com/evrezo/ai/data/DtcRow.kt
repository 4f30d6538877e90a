package com.evrezo.ai.data

// ── Data models ──────────────────────────────────────────────────────────────

data class DtcRow(
    val code: String,
    val status: String = "stored",
    val description: String? = null,
)

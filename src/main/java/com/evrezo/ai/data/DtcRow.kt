/*
 * Holds one trouble code, with status defaulting to "stored" and an optional description.
 */
package com.evrezo.ai.data

data class DtcRow(
    val code: String,
    val status: String = "stored",
    val description: String? = null,
)

/*
 * A plain record of a dated event, with its id and description text.
 */
package com.evrezo.ai.data

data class HistoryItem(
    val id: String,
    val date: String,
    val event: String,
    val description: String
)

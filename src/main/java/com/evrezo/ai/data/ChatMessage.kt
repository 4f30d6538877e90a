package com.evrezo.ai.data

/**
 * Single bubble in the chat UI.
 */
data class ChatMessage(
    val id: String,
    val text: String,
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
    val diagnosis: DiagnoseResponse? = null,
)

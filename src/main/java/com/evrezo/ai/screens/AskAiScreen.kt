/*
 * Chat screen for questions about the scanned vehicle. It observes the view-model's chat messages,
 * loading flag and active VIN, keeps only the draft question locally, and passes a trimmed,
 * non-blank question to askAi. Answers come back through chatMessages, so the screen never stores
 * them itself. ChatBubble renders one message, placing and colouring it by sender, and lists the
 * fields of an attached diagnosis below the text.
 */
package com.evrezo.ai.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrezo.ai.AppViewModel
import com.evrezo.ai.data.ChatMessage

@Composable
fun AskAiScreen(viewModel: AppViewModel) {
    val messages by viewModel.chatMessages.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val vin by viewModel.activeVin.collectAsState()
    // Held with remember, so the draft survives recomposition but is lost when the screen leaves
    // composition, for example on a tab switch.
    var question by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // askAi drops questions until a scan has set the VIN.
        if (vin == null) {
            // Only a hint: the field and Send stay enabled, and ScreensTest checks that sending
            // without a VIN adds no message.
            Text("Connect your OBD adapter first, then ask about your vehicle.", color = Color.Gray)
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by message id keeps each bubble's state attached to its message as the list
            // grows; ids must be unique, because LazyColumn rejects duplicate keys.
            items(messages, key = { it.id }) { ChatBubble(it) }
        }
        if (loading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = question,
                onValueChange = { question = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Ask about your vehicle") }
            )
            // A blank or whitespace-only question is ignored and left in the field; the field
            // clears only after a question has been handed to askAi.
            IconButton(onClick = {
                if (question.isNotBlank()) {
                    viewModel.askAi(question.trim())
                    question = ""
                }
            }) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
            }
        }
    }
}

@Composable
private fun ChatBubble(message: ChatMessage) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (message.isUser) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(0.85f)
                .background(
                    if (message.isUser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(12.dp)
                )
                .padding(12.dp)
        ) {
            // Black is paired with the primary background of user bubbles; other bubbles use
            // onSurfaceVariant to match surfaceVariant.
            val textColor = if (message.isUser) Color.Black else MaterialTheme.colorScheme.onSurfaceVariant
            Text(message.text, color = textColor)
            // Severity, recommendation, the drive-safe flag and urgency always show, while the
            // mechanic script and the cost range show only when they are non-null.
            message.diagnosis?.let { d ->
                Text("Severity: ${d.severity}", color = textColor, fontSize = 14.sp)
                Text("Recommendation: ${d.recommendation}", color = textColor, fontSize = 14.sp)
                Text("Safe to drive: ${if (d.driveSafe) "yes" else "no"}", color = textColor, fontSize = 14.sp)
                Text("Urgency: ${d.urgency}", color = textColor, fontSize = 14.sp)
                d.mechanicScript?.let { Text("Tell your mechanic: $it", color = textColor, fontSize = 14.sp) }
                d.costRange?.let { Text("Estimated cost: $it", color = textColor, fontSize = 14.sp) }
            }
        }
    }
}

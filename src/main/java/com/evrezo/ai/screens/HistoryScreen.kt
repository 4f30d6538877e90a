/*
 * Lists the vehicle's history events, each as a bold date-and-event line with a grey description
 * beneath it, or shows "No events yet." when the list is empty.
 */
package com.evrezo.ai.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrezo.ai.AppViewModel

@Composable
fun HistoryScreen(viewModel: AppViewModel) {
    val history by viewModel.history.collectAsState()
    // Reload on open, so events added since the scan (such as a diagnosis) show.
    LaunchedEffect(Unit) { viewModel.refreshVehicleData() }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("History", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Both the empty-list text and the LazyColumn are emitted; with no items the list simply
        // draws nothing.
        if (history.isEmpty()) {
            Text("No events yet.", color = Color.Gray)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are keyed by event id, which must be unique within the list.
            items(history, key = { it.id }) { item ->
                Column {
                    Text("${item.date}  ${item.event}", fontWeight = FontWeight.Bold)
                    Text(item.description, color = Color.Gray, fontSize = 14.sp)
                }
            }
        }
    }
}

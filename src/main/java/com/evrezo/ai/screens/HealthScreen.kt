/*
 * Shows the latest health report from the view-model as three coloured status lines, or a hint
 * when no report exists yet. StatusLine maps each Status value to a green, amber or red text
 * colour and prints the value's name, so the text reads exactly GREEN, AMBER or RED, which the
 * tests match on.
 */
package com.evrezo.ai.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrezo.ai.AppViewModel
import com.evrezo.ai.data.Status

@Composable
fun HealthScreen(viewModel: AppViewModel) {
    val health by viewModel.health.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Vehicle Health", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Copied to a local val so the null check can smart-cast; a delegated property like health
        // cannot be smart-cast.
        val report = health
        if (report == null) {
            Text("No health report yet. Scan your vehicle from Connect first.", color = Color.Gray)
            return@Column
        }
        StatusLine("Engine", report.engineStatus)
        StatusLine("Emissions", report.emissionsStatus)
        StatusLine("Battery", report.batteryStatus)
    }
}

@Composable
private fun StatusLine(label: String, status: Status) {
    // The when is exhaustive over Status, so adding a Status value stops compilation here until
    // that value has a colour.
    val color = when (status) {
        Status.GREEN -> Color(0xFF43A047)
        Status.AMBER -> Color(0xFFFFB300)
        Status.RED -> Color(0xFFE53935)
    }
    Text("$label: ${status.name}", color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

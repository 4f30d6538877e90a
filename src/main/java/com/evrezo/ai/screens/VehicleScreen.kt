/*
 * Shows the connected vehicle's summary from the view-model and which scanner produced it, or a
 * hint when there is no vehicle yet.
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
import com.evrezo.ai.obd.ScanSource

@Composable
fun VehicleScreen(viewModel: AppViewModel) {
    val info by viewModel.vehicleInfo.collectAsState()
    val source by viewModel.scanSource.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Vehicle", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        val vehicle = info
        if (vehicle == null) {
            Text("No vehicle connected yet. Connect your OBD adapter first.", color = Color.Gray)
            return@Column
        }
        // Null parts are skipped, so a record with only a year prints just "2021"; when year, make
        // and model are all null the join is empty and "Unknown vehicle" shows.
        Text(listOfNotNull(vehicle.year, vehicle.make, vehicle.model).joinToString(" ").ifEmpty { "Unknown vehicle" }, fontSize = 18.sp)
        Text("VIN: ${vehicle.vin}")
        Text("Last scan: ${vehicle.lastScanAt ?: "never"}")
        Text("Open trouble codes: ${vehicle.openDtcCount}")
        Text(
            text = when (source) {
                ScanSource.USB -> "Source: USB adapter"
                ScanSource.DEMO -> "Source: Demo scanner"
                null -> "Source: unknown"
            },
            color = Color.Gray
        )
    }
}

/*
 * Shows a connection status screen driven by the view model's connectionState flow. Each of four
 * states picks an icon, a headline and a hint line. Only the searching state adds a button that
 * calls connectAdapter. Because the state is collected as Compose state, every new value
 * recomposes the column. One infinite rotation value runs the whole time, but it is applied to the
 * icon only while searching or scanning.
 */
package com.evrezo.ai.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrezo.ai.AppViewModel
import com.evrezo.ai.ConnectionState

@Composable
fun ConnectScreen(viewModel: AppViewModel) {
    // collectAsState turns the flow into Compose state, and reading it through `by` makes this
    // composable recompose whenever the view model emits a new ConnectionState.
    val state by viewModel.connectionState.collectAsState()

    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // The angle animates linearly from 0 to 360 degrees every 2000 ms and then restarts, because 0
    // and 360 degrees look the same. The transition keeps running even in states that never read
    // rot.
    val rot by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing)),
        label = "rotation"
    )

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // These when expressions have no else branch, so each must cover every ConnectionState
        // case. Adding a case means updating all three.
        val icon = when (state) {
            ConnectionState.Searching -> Icons.Default.Search
            ConnectionState.Connected -> Icons.Default.Bluetooth
            ConnectionState.Scanning -> Icons.Default.Usb
            ConnectionState.Ready -> Icons.Default.CheckCircle
        }
        
        val statusText = when(state) {
            ConnectionState.Searching -> "Searching for OBD Adapter..."
            ConnectionState.Connected -> "Adapter Connected"
            ConnectionState.Scanning -> "Scanning Vehicle Systems..."
            ConnectionState.Ready -> "Vehicle Ready"
        }

        // statusText is also the content description, so screen readers announce the same headline
        // that is shown below. The rotate modifier is chained in only for Searching and Scanning.
        // Ready gets a fixed teal tint, and every other state uses the theme primary.
        Icon(
            icon, 
            contentDescription = statusText, 
            modifier = Modifier.size(120.dp).then(if(state == ConnectionState.Searching || state == ConnectionState.Scanning) Modifier.rotate(rot) else Modifier), 
            tint = if (state == ConnectionState.Ready) Color(0xFF00C2A8) else MaterialTheme.colorScheme.primary
        )
        
        Spacer(modifier = Modifier.height(32.dp))
        
        Text(
            text = statusText, 
            color = MaterialTheme.colorScheme.primary, 
            fontSize = 20.sp, 
            fontWeight = FontWeight.Bold
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        Text(
            text = when(state) {
                ConnectionState.Searching -> "Please ensure your adapter is plugged in."
                ConnectionState.Connected -> "Establishing secure link..."
                ConnectionState.Scanning -> "Reading VIN and diagnostics..."
                ConnectionState.Ready -> "All systems synchronized."
            },
            color = Color.Gray,
            fontSize = 14.sp
        )
        
        Spacer(modifier = Modifier.height(48.dp))

        // The button exists only while the state is Searching. Once the state moves to any other
        // value, the next recomposition removes it.
        if (state == ConnectionState.Searching) {
            Button(
                onClick = { viewModel.connectAdapter() },
                modifier = Modifier.fillMaxWidth(0.8f),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // The label is drawn in black on a primary-coloured button.
                Text("Connect OBD Adapter", color = Color.Black)
            }
        }
    }
}

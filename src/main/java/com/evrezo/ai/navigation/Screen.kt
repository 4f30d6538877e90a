/*
 * Defines the app's fixed set of destinations, each pairing a route string for the navigation host
 * with a title and icon for display. It also collects all six into one ordered list.
 */
package com.evrezo.ai.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Usb
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed, so every destination is one of the six objects below. Routes must stay unique, because
 * NavGraph registers one composable per route.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    object Connect : Screen("connect", "Connect", Icons.Default.Usb)
    object Vehicle : Screen("vehicle", "Vehicle", Icons.Default.DirectionsCar)
    object Health : Screen("health", "Health", Icons.Default.Favorite)
    object History : Screen("history", "History", Icons.Default.History)
    object AskAI : Screen("ask_ai", "Ask AI", Icons.Default.Chat)
    object Report : Screen("report", "Report", Icons.Default.Share)
}

/**
 * The list order sets the item order wherever this list is shown.
 */
val bottomNavItems = listOf(
    Screen.Connect, Screen.Vehicle, Screen.Health,
    Screen.History, Screen.AskAI, Screen.Report
)

/*
 * Builds the app's root: a dark Material theme around a Scaffold whose bottom bar lists
 * bottomNavItems and whose body hosts NavGraph. One NavController and one AppViewModel are created
 * here and passed down, so every screen reached through NavGraph shares the same view-model state.
 * The selected bar item follows the route of the current back-stack entry, and tapping an item
 * navigates to its route.
 */
package com.evrezo.ai

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.evrezo.ai.navigation.NavGraph
import com.evrezo.ai.navigation.bottomNavItems

@Composable
fun AutopilotApp() {
    // The dark scheme's light primary keeps the Connect button's black text readable.
    MaterialTheme(colorScheme = darkColorScheme()) {
        val navController = rememberNavController()
        // Obtained outside NavGraph, so it is not tied to any one destination's back-stack entry,
        // and every screen receives this same instance.
        val viewModel: AppViewModel = viewModel()
        val backStackEntry by navController.currentBackStackEntryAsState()
        Scaffold(
            bottomBar = {
                NavigationBar {
                    bottomNavItems.forEach { screen ->
                        NavigationBarItem(
                            selected = backStackEntry?.destination?.route == screen.route,
                            onClick = {
                                navController.navigate(screen.route) {
                                    // Popping back to the start destination keeps the stack one
                                    // tab deep, saveState and restoreState bring back a tab's
                                    // saved state on return, and launchSingleTop stops a repeated
                                    // tap from stacking a second copy.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(screen.icon, contentDescription = null) },
                            label = { Text(screen.title) },
                        )
                    }
                }
            }
        ) { padding ->
            Box(Modifier.padding(padding)) { NavGraph(navController, viewModel) }
        }
    }
}

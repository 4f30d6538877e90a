/*
 * Builds the navigation host that maps each Screen route to the composable drawn for it. All six
 * destinations get the same AppViewModel from the caller, so state kept there carries over as the
 * user moves between screens.
 */
package com.evrezo.ai.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.evrezo.ai.AppViewModel
import com.evrezo.ai.screens.AskAiScreen
import com.evrezo.ai.screens.ConnectScreen
import com.evrezo.ai.screens.HealthScreen
import com.evrezo.ai.screens.HistoryScreen
import com.evrezo.ai.screens.ReportScreen
import com.evrezo.ai.screens.VehicleScreen

@Composable
fun NavGraph(navController: NavHostController, viewModel: AppViewModel) {
    // Connect is the first destination shown and stays at the bottom of the back stack.
    NavHost(navController = navController, startDestination = Screen.Connect.route) {
        composable(Screen.Connect.route) { ConnectScreen(viewModel) }
        composable(Screen.Vehicle.route) { VehicleScreen(viewModel) }
        composable(Screen.Health.route) { HealthScreen(viewModel) }
        composable(Screen.History.route) { HistoryScreen(viewModel) }
        composable(Screen.AskAI.route) { AskAiScreen(viewModel) }
        composable(Screen.Report.route) { ReportScreen(viewModel) }
    }
}

@file:JvmName("ScreenKt")

package com.evrezo.ai.navigation

/**
 * Lists all six screens. A new Screen also needs its own composable entry in NavGraph.
 */
val bottomNavItems = listOf(
    Screen.Connect, Screen.Vehicle, Screen.Health,
    Screen.History, Screen.AskAI, Screen.Report
)

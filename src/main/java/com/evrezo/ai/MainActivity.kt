/*
 * Starts the app as a single Compose activity that hands the whole screen to AutopilotApp.
 */
package com.evrezo.ai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AutopilotApp() }
    }
}

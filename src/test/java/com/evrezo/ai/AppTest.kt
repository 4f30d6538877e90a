package com.evrezo.ai

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evrezo.ai.api.ApiClient
import com.evrezo.ai.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Backend

@RunWith(RobolectricTestRunner::class)
class AppTest : AppTestBase() {
    @Test
    fun opensOnConnectWithSixTabs() {
        rule.onNodeWithText("Searching for OBD Adapter...").assertIsDisplayed()
        rule.onNodeWithText("Connect OBD Adapter").assertIsDisplayed()
        for (title in listOf("Connect", "Vehicle", "Health", "History", "Ask AI", "Report")) {
            rule.onNode(hasText(title) and isSelectable()).assertIsDisplayed()
        }
    }

    @Test
    fun deviceSignInSavesTokenThatLaterCallsCarry() {
        val token = token()
        runBlocking { ApiClient.service.listVehicles() }
        assertEquals("Bearer $token", Backend.lastAuthorization)
    }

    @Test
    fun connectScansAndSyncsTheDemoVehicle() {
        connect()
        assertEquals(listOf(DEMO_VIN), Backend.vins(token()))
    }

    @Test
    fun refusedSyncFallsBackToConnected() {
        token()
        SessionStore(rule.activity).saveToken("expired")
        rule.onNodeWithText("Connect OBD Adapter").performClick()
        awaitText("Scanning Vehicle Systems...")
        awaitText("Adapter Connected")
        rule.onNodeWithText("Vehicle Ready").assertDoesNotExist()
    }
}

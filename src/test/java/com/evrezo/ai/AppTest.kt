package com.evrezo.ai

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evrezo.ai.api.ApiClient
import com.evrezo.ai.data.AuthRequest
import com.evrezo.ai.data.SessionStore
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
            // Matching on hasText together with isSelectable limits the match to bottom-bar items,
            // not screen text with the same words.
            rule.onNode(hasText(title) and isSelectable()).assertIsDisplayed()
        }
    }

    @Test
    fun deviceSignInSavesTokenThatLaterCallsCarry() {
        val token = token()
        runBlocking { ApiClient.service.listVehicles() }
        // lastAuthorization holds the header of the most recent request, which here is
        // listVehicles.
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

    @Test
    fun loginBodiesStayOutOfTheLogs() {
        val logged = StringBuilder()
        // The first assertion proves the calls do reach this logger, so the two negative checks
        // cannot pass on empty output.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        val login = AuthRequest("logs@example.com", "secret-password")
        val token = runBlocking {
            ApiClient.service.register(login)
            ApiClient.service.login(login).accessToken
        }
        assertTrue(logged.contains("auth/login"))
        assertFalse(logged.contains("secret-password"))
        assertFalse(logged.contains(token))
    }

    @Test
    fun scanSignsInAgainWhenTheStartupSignInLeftNoToken() {
        token()
        // Removing the key directly imitates a start-up sign-in that left no token; the test
        // depends on these preference file and key names.
        rule.activity.getSharedPreferences("autopilot_session", 0).edit().remove("access_token").commit()
        rule.onNodeWithText("Connect OBD Adapter").performClick()
        awaitText("Vehicle Ready")
        assertEquals(listOf(DEMO_VIN), Backend.vins(token()))
    }
}

package com.evrezo.ai

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.evrezo.ai.api.ApiClient
import com.evrezo.ai.data.DtcRow
import com.evrezo.ai.data.ScanPayload
import com.evrezo.ai.data.SessionStore
import com.evrezo.ai.data.SyncEventItem
import com.evrezo.ai.data.SyncEventsRequest
import java.io.File
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTestBase() {
    /**
     * A getter, so each use asks the activity's provider again and gets the existing instance
     * rather than creating a new one.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]

    private fun ask(question: String) {
        // hasSetTextAction finds the only editable field on the screen, the question box.
        rule.onNode(hasSetTextAction()).performTextInput(question)
        rule.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun screensAskToConnectBeforeAnyScan() {
        openTab("Vehicle")
        awaitText("No vehicle connected yet")
        openTab("Health")
        awaitText("No health report yet")
        openTab("Ask AI")
        ask("Why is my light on?")
        awaitText("Connect your OBD adapter first")
        assertEquals(0, viewModel.chatMessages.value.size)
        openTab("Report")
        awaitText("Connect your OBD adapter first to build a report.")
    }

    @Test
    fun demoScanShowsVehicleHealthAndHistory() {
        connect()
        openTab("Vehicle")
        awaitText("VIN: $DEMO_VIN")
        rule.onNodeWithText("2021 Honda").assertExists()
        rule.onNodeWithText("Open trouble codes: 1").assertExists()
        rule.onNodeWithText("Source: Demo scanner").assertExists()
        openTab("Health")
        awaitText("Engine: AMBER")
        rule.onNodeWithText("Emissions: AMBER").assertExists()
        rule.onNodeWithText("Battery: GREEN").assertExists()
        openTab("History")
        awaitText("P0420")
    }

    @Test
    fun permittedUsbAdapterIsReportedAsUsbSource() {
        val config = UsbConfiguration(1, "obd", 0, 100)
        config.setInterfaces(arrayOf(UsbInterface(0, 0, "serial", 255, 0, 0)))
        val device = UsbDevice.Builder(
            "/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, "FTDI", "OBD", "1.0",
            arrayOf(config), "A1", false, false, false, false, false,
        ).build(IUsbSerialReader.Default())
        val usb = rule.activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // The true argument grants permission for the device, and the test expects connect() to
        // use the USB source then.
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        connect()
        openTab("Vehicle")
        awaitText("Source: USB adapter")
    }

    @Test
    fun healthFollowsTheLatestScanCodesAndVoltage() {
        connect()
        openTab("Health")
        // Each call syncs one scan with a fresh client event id, so it is never counted as a
        // duplicate, then refreshes and waits for the expected line.
        fun scan(codes: List<String>, voltage: Double, expected: String) {
            val payload = ScanPayload(codes.map { DtcRow(it) }, mapOf("voltage" to voltage))
            val event = SyncEventItem(UUID.randomUUID().toString(), DEMO_VIN, "scan", Instant.now().toString(), payload)
            runBlocking { ApiClient.service.syncEvents(SyncEventsRequest("test", listOf(event))) }
            viewModel.refreshVehicleData()
            awaitText(expected)
        }
        // A P03 code turns Engine red, and the voltages 12.0, 11.9 and 12.4 give Battery amber,
        // red and green, which brackets the battery thresholds between those readings.
        scan(listOf("P0301"), 12.0, "Engine: RED")
        rule.onNodeWithText("Battery: AMBER").assertExists()
        scan(emptyList(), 11.9, "Battery: RED")
        // With no codes, Engine and Emissions return to green, which shows that health follows
        // only the latest scan.
        rule.onNodeWithText("Engine: GREEN").assertExists()
        rule.onNodeWithText("Emissions: GREEN").assertExists()
        scan(emptyList(), 12.4, "Battery: GREEN")
    }

    @Test
    fun askAiAnswersFromTheScannedCodes() {
        connect()
        openTab("Ask AI")
        rule.onNodeWithContentDescription("Send").performClick()
        assertEquals(0, viewModel.chatMessages.value.size)
        ask("Is it safe to drive?")
        awaitText("Severity: medium")
        rule.onNodeWithText("Is it safe to drive?").assertExists()
        rule.onNodeWithText("P0420 point to a fault in the emission control system. It is safe to drive for now.").assertExists()
        rule.onNodeWithText("Safe to drive: yes").assertExists()
    }

    @Test
    fun askAiShowsWhyTheBackendFailed() {
        connect()
        // Replacing the token after connecting makes the diagnose call get a 401, which the screen
        // reports with its status code.
        SessionStore(rule.activity).saveToken("expired")
        openTab("Ask AI")
        ask("What does P0420 mean?")
        awaitText("Could not reach AI: HTTP 401")
    }

    @Test
    fun reportIsDownloadedAndShared() {
        connect()
        openTab("Report")
        rule.onNodeWithText("Share PDF Report").performClick()
        val started = shadowOf(rule.activity)
        waitUntil("share chooser") { started.peekNextStartedActivity() != null }
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // The cached file starts with the PDF header, so it holds the report body and not a JSON
        // error.
        val pdf = File(rule.activity.cacheDir, "report-$DEMO_VIN.pdf").readBytes()
        assertTrue(String(pdf, 0, 5) == "%PDF-")
    }
}

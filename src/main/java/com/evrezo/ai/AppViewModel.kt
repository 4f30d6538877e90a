/*
 * Keeps the vehicle, health, history and chat state for the UI as read-only StateFlows, all filled
 * by coroutines in viewModelScope. Startup signs the device in and saves a token. connectAdapter
 * moves the connection state forward and then runs a scan, which syncs the result and sets the
 * active VIN. refreshVehicleData and askAi both do nothing until a VIN is set. askAi sends the
 * last scan, held in memory, as context for the AI.
 */
package com.evrezo.ai

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evrezo.ai.api.ApiClient
import com.evrezo.ai.data.AuthRequest
import com.evrezo.ai.data.ChatMessage
import com.evrezo.ai.data.DiagnoseRequest
import com.evrezo.ai.data.DtcRow
import com.evrezo.ai.data.EventOut
import com.evrezo.ai.data.HealthReport
import com.evrezo.ai.data.HistoryItem
import com.evrezo.ai.data.ScanPayload
import com.evrezo.ai.data.SessionStore
import com.evrezo.ai.data.Status
import com.evrezo.ai.data.SyncEventItem
import com.evrezo.ai.data.SyncEventsRequest
import com.evrezo.ai.data.VehicleInfo
import com.evrezo.ai.obd.HybridObdScanner
import com.evrezo.ai.obd.ScanSource
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    private val api = ApiClient.service
    private val obdScanner = HybridObdScanner(application)

    /**
     * Moves Searching, Connected, Scanning, Ready during a scan; a failed scan sets it back to
     * Connected.
     */
    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Searching)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private val _scanSource = MutableStateFlow<ScanSource?>(null)
    val scanSource: StateFlow<ScanSource?> = _scanSource.asStateFlow()

    private val _activeVin = MutableStateFlow<String?>(null)
    val activeVin: StateFlow<String?> = _activeVin.asStateFlow()

    private val _vehicleInfo = MutableStateFlow<VehicleInfo?>(null)
    val vehicleInfo: StateFlow<VehicleInfo?> = _vehicleInfo.asStateFlow()

    private val _health = MutableStateFlow<HealthReport?>(null)
    val health: StateFlow<HealthReport?> = _health.asStateFlow()

    private val _history = MutableStateFlow<List<HistoryItem>>(emptyList())
    val history: StateFlow<List<HistoryItem>> = _history.asStateFlow()

    private val _chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessage>> = _chatMessages.asStateFlow()

    /**
     * refreshVehicleData and askAi both set this flag, and each clears it in its finally block, so
     * it shows whichever of them finished last.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Store the last raw scan payload for AI context
    private var lastScanPayload: Map<String, Any> = emptyMap()

    /**
     * ApiClient.init runs first, before ensureAuthenticated launches its first request.
     */
    init {
        ApiClient.init(application)
        ensureAuthenticated()
    }

    /**
     * Returns the Job so runScan can join it. The device id is made once and saved, so the derived
     * email stays the same across runs and login reaches the same account. If login throws, no
     * token is saved and the next call tries again.
     */
    private fun ensureAuthenticated(): Job {
        return viewModelScope.launch {
            if (sessionStore.token != null) return@launch
            val deviceId = sessionStore.deviceId ?: run {
                val newId = UUID.randomUUID().toString()
                sessionStore.saveDeviceId(newId)
                newId
            }
            val email = "device-$deviceId@example.com"
            val password = "PLACEHOLDER_PASSWORD"
            try {
                api.register(AuthRequest(email, password))
            } catch (e: Exception) { /* registration failure is ignored; login is tried anyway */ }
            try {
                val token = api.login(AuthRequest(email, password))
                sessionStore.saveToken(token.accessToken)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun connectAdapter() {
        viewModelScope.launch {
            _connectionState.value = ConnectionState.Searching
            // The 800 ms and 600 ms waits only pace the state changes; nothing is checked between
            // them.
            delay(800)
            _connectionState.value = ConnectionState.Connected
            delay(600)
            // Automatically trigger the scan sequence after connecting
            runScan()
        }
    }

    private suspend fun runScan() {
        _connectionState.value = ConnectionState.Scanning
        try {
            // A failed startup sign-in left no token, so it is tried again before the sync; with a
            // saved token this returns at once.
            ensureAuthenticated().join()
            val result = obdScanner.scan()
            _scanSource.value = result.source
            // Falls back to the literal "android" when no device id has been saved yet.
            val deviceId = sessionStore.deviceId ?: "android"
            val eventId = UUID.randomUUID().toString()
            // The scanner returns bare codes, so each one is tagged "stored" for the sync payload.
            val dtcRows = result.dtcs.map { DtcRow(code = it, status = "stored") }
            val payload = ScanPayload(dtcs = dtcRows, livePids = result.livePids)
            // Store for AI context
            lastScanPayload = mapOf(
                "dtcs" to result.dtcs.map { mapOf("code" to it, "status" to "stored") },
                "live_pids" to result.livePids,
                "source" to result.source.name.lowercase()
            )
            // If this call throws, activeVin keeps its old value and no refresh runs, but
            // lastScanPayload has already been replaced by this scan.
            api.syncEvents(
                SyncEventsRequest(
                    deviceId = deviceId,
                    events = listOf(
                        SyncEventItem(
                            clientEventId = eventId,
                            vin = result.vin,
                            eventType = "scan",
                            occurredAt = Instant.now().toString(),
                            payload = payload,
                        )
                    )
                )
            )
            // Must be set before refreshVehicleData, which reads it. The refresh launches its own
            // coroutine, so Ready is set before the vehicle data arrives.
            _activeVin.value = result.vin
            refreshVehicleData()
            _connectionState.value = ConnectionState.Ready
        } catch (e: Exception) {
            e.printStackTrace()
            _connectionState.value = ConnectionState.Connected
        }
    }

    fun refreshVehicleData() {
        val vin = _activeVin.value ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val vehicles = api.listVehicles()
                // find gives null when no listed vehicle has this VIN, which clears vehicleInfo.
                _vehicleInfo.value = vehicles.find { it.vin == vin }
                val events = api.getEvents(vin)
                _history.value = events.map { ev ->
                    val topCode = ev.payload?.dtcs?.firstOrNull()?.code ?: ev.eventType
                    // Uses the AI summary first, then the first code's description, then the event
                    // type made readable, so "battery_check" becomes "Battery check".
                    val desc = ev.aiSummary
                        ?: ev.payload?.dtcs?.firstOrNull()?.description
                        ?: ev.eventType.replace('_', ' ').replaceFirstChar { it.uppercase() }
                    HistoryItem(
                        id = ev.id.toString(),
                        date = ev.occurredAt.take(10),
                        event = topCode,
                        description = desc,
                    )
                }
                _health.value = deriveHealth(events)
            } catch (e: Exception) {
                // On failure the earlier vehicle, history and health values are left as they were.
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Reads only the first "scan" event in list order. For ["P0301"] the engine is RED and
     * emissions AMBER. For ["P0420"] both are AMBER. Emissions is GREEN only when there are no
     * codes.
     */
    private fun deriveHealth(events: List<EventOut>): HealthReport {
        val lastScan = events.firstOrNull { it.eventType == "scan" }
        // Uppercasing lets lowercase codes match the P0x prefixes below.
        val codes = lastScan?.payload?.dtcs?.map { it.code.uppercase() } ?: emptyList()
        val emissions = when {
            codes.any { it.startsWith("P04") || it.startsWith("P01") } -> Status.AMBER
            codes.isEmpty() -> Status.GREEN
            else -> Status.AMBER
        }
        val engine = when {
            codes.any { it.startsWith("P03") || it.startsWith("P02") } -> Status.RED
            codes.isEmpty() -> Status.GREEN
            else -> Status.AMBER
        }
        // Without a voltage reading the default of 13.5 gives GREEN. A reading of 12.2 falls under
        // 12.4, which gives AMBER.
        val voltage = lastScan?.payload?.livePids?.get("voltage")?.toDouble() ?: 13.5
        val battery = when {
            voltage < 12.0 -> Status.RED
            voltage < 12.4 -> Status.AMBER
            else -> Status.GREEN
        }
        return HealthReport(engine, emissions, battery)
    }

    fun askAi(question: String) {
        // Without a VIN the question is dropped and not shown in the chat.
        val vin = _activeVin.value ?: return
        val userMsg = ChatMessage(id = UUID.randomUUID().toString(), text = question, isUser = true)
        // The question shows in the chat before the request is sent.
        _chatMessages.value = _chatMessages.value + userMsg
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Send the last scan data as context, or a sample payload if there is none
                val scanCtx = if (lastScanPayload.isEmpty()) {
                    // lastScanPayload is in memory only, so a new ViewModel sends this one-code
                    // context until a scan has run.
                    mapOf<String, Any>("dtcs" to listOf(mapOf("code" to "P0420")))
                } else lastScanPayload
                val response = api.diagnose(
                    DiagnoseRequest(
                        vin = vin,
                        currentPayload = scanCtx,
                        question = question,
                    ),
                )
                // The full response is kept with the message so the UI can show the diagnosis
                // details.
                val aiMsg = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    text = response.diagnosis,
                    isUser = false,
                    diagnosis = response,
                )
                _chatMessages.value = _chatMessages.value + aiMsg
            } catch (error: Exception) {
                // A failed request still adds a reply to the chat, with the exception message.
                _chatMessages.value = _chatMessages.value + ChatMessage(
                    id = UUID.randomUUID().toString(),
                    text = "Could not reach AI: ${error.message}",
                    isUser = false,
                )
            } finally {
                _isLoading.value = false
            }
        }
    }
}

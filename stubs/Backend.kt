/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on localhost that
 * keeps its state in memory, written from the app's callers (ApiService and ReportScreen). Its
 * diagnose call applies plain rules to the codes and the question, where the real backend asks an
 * AI service. Tests and the start run it in-process through start().
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

object Backend {
    private class User(val id: Int, val email: String, val password: String) {
        val vehicles = linkedMapOf<String, Vehicle>()
        val eventIds = mutableSetOf<String>()
    }

    private class Vehicle(val vin: String) {
        var lastScanAt: String? = null
        var openDtcCount = 0
        val events = mutableListOf<Map<String, Any?>>()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    private var nextEventId = 1
    private var server: HttpServer? = null

    /** The Authorization header of the last request, as the server saw it. */
    @Volatile var lastAuthorization: String? = null
        private set

    /** Starts the server once on a free port and points the app's evrezo.baseUrl setting at it. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> synchronized(this@Backend) { handle(exchange) } }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}/".also { System.setProperty("evrezo.baseUrl", it) }
    }

    /** The VINs of the user that holds this token. */
    @Synchronized
    fun vins(token: String): List<String> = tokens[token]?.vehicles?.keys?.toList().orEmpty()

    private fun handle(exchange: HttpExchange) {
        lastAuthorization = exchange.requestHeaders.getFirst("Authorization")
        val path = exchange.requestURI.path.removePrefix("/api/v1/")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, type, bytes) = try {
            val result = route(exchange.requestMethod + " " + path, body.ifEmpty { null }?.let { JsonParser.parseString(it).asJsonObject })
            if (result is ByteArray) Triple(200, "application/pdf", result)
            else Triple(200, "application/json", gson.toJson(result).toByteArray())
        } catch (e: HttpError) {
            Triple(e.code, "application/json", gson.toJson(mapOf("detail" to e.message)).toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(call: String, body: JsonObject?): Any {
        when (call) {
            "POST auth/register" -> {
                val email = body!!["email"].asString
                if (email in users) throw HttpError(400, "Email already registered")
                val user = User(users.size + 1, email, body["password"].asString).also { users[email] = it }
                return mapOf("id" to user.id, "email" to user.email, "tier" to "free")
            }
            "POST auth/login" -> {
                val user = users[body!!["email"].asString]
                if (user == null || user.password != body["password"].asString) throw HttpError(401, "Incorrect email or password")
                val token = UUID.randomUUID().toString().also { tokens[it] = user }
                return mapOf("access_token" to token, "token_type" to "bearer")
            }
        }
        val user = tokens[lastAuthorization?.removePrefix("Bearer ")] ?: throw HttpError(401, "Not authenticated")
        val parts = call.split(" ", "/")
        fun vehicle(vin: String) = user.vehicles[vin] ?: throw HttpError(404, "Vehicle not found")
        return when {
            call == "POST sync/events" -> sync(user, body!!)
            call == "GET vehicles" -> user.vehicles.values.map(::describe)
            call == "POST diagnose" -> diagnose(vehicle(body!!["vin"].asString), body)
            parts.size == 4 && parts[0] == "GET" && parts[3] == "events" -> newestFirst(vehicle(parts[2]))
            parts.size == 4 && parts[0] == "GET" && parts[3] == "report.pdf" -> report(vehicle(parts[2]))
            else -> throw HttpError(404, "Not found")
        }
    }

    private fun sync(user: User, body: JsonObject): Map<String, List<String>> {
        val accepted = mutableListOf<String>()
        val duplicates = mutableListOf<String>()
        for (item in body["events"].asJsonArray.map { it.asJsonObject }) {
            val id = item["client_event_id"].asString
            if (!user.eventIds.add(id)) { duplicates += id; continue }
            accepted += id
            val vin = item["vin"].asString
            val type = item["event_type"].asString
            val at = item["occurred_at"].asString
            val vehicle = user.vehicles.getOrPut(vin) { Vehicle(vin) }
            val payload = item["payload"]?.takeIf { it.isJsonObject }?.asJsonObject
            record(vehicle, type, at, null, payload)
            if (type == "scan") {
                vehicle.lastScanAt = at
                vehicle.openDtcCount = payload?.get("dtcs")?.asJsonArray?.size() ?: 0
            }
        }
        return mapOf("accepted" to accepted, "duplicates" to duplicates)
    }

    private fun newestFirst(vehicle: Vehicle) = vehicle.events.reversed().sortedByDescending { it["occurred_at"] as String }

    private fun record(vehicle: Vehicle, type: String, at: String, summary: String?, payload: JsonElement?) {
        vehicle.events.add(mapOf("id" to nextEventId++, "event_type" to type, "occurred_at" to at, "ai_summary" to summary, "payload" to payload))
    }

    private fun describe(vehicle: Vehicle): Map<String, Any?> {
        // The VIN's 10th character gives the model year (A-Y 2010-2030, 1-9 2001-2009); its first
        // three name the maker.
        val index = "ABCDEFGHJKLMNPRSTVWXY123456789".indexOf(vehicle.vin.getOrElse(9) { '?' })
        val makes = mapOf("1HG" to "Honda", "JHM" to "Honda", "1FA" to "Ford", "1G1" to "Chevrolet", "JTD" to "Toyota", "WBA" to "BMW", "WVW" to "Volkswagen", "5YJ" to "Tesla")
        return mapOf(
            "vin" to vehicle.vin,
            "year" to if (index < 0) null else 2010 + index - if (index > 20) 30 else 0,
            "make" to makes[vehicle.vin.take(3)],
            "model" to null,
            "last_scan_at" to vehicle.lastScanAt,
            "open_dtc_count" to vehicle.openDtcCount,
        )
    }

    private fun diagnose(vehicle: Vehicle, body: JsonObject): Map<String, Any?> {
        val payload = body["current_payload"].asJsonObject
        val codes = payload["dtcs"]?.asJsonArray?.map { it.asJsonObject["code"].asString.uppercase() }.orEmpty()
        val question = body["question"]?.asString.orEmpty().lowercase()
        // The worst system among the codes sets the answer: misfires first, then fuel and air,
        // then emissions, then anything else.
        val system = when {
            codes.isEmpty() -> null
            codes.any { it.startsWith("P03") } -> "ignition (misfire)"
            codes.any { it.startsWith("P01") || it.startsWith("P02") } -> "fuel and air metering"
            codes.any { it.startsWith("P04") } -> "emission control"
            else -> "general"
        }
        val severity = when (system) { null -> "low"; "ignition (misfire)" -> "high"; "general" -> "low"; else -> "medium" }
        val driveSafe = severity != "high"
        val cost = when (system) { null -> null; "ignition (misfire)" -> "$150 - $600"; "emission control" -> "$200 - $2,000"; else -> "$100 - $400" }
        var diagnosis = if (system == null) "No trouble codes are stored." else "${codes.joinToString()} point to a fault in the $system system."
        if ("safe" in question || "drive" in question) diagnosis += if (driveSafe) " It is safe to drive for now." else " Avoid driving until it is repaired."
        if ("cost" in question || "price" in question) diagnosis += " Repairs usually cost ${cost ?: "nothing"}."
        record(vehicle, "diagnosis", Instant.now().toString(), diagnosis, payload)
        return mapOf(
            "diagnosis" to diagnosis,
            "severity" to severity,
            "recommendation" to if (system == null) "No repair is needed." else "Have the $system system checked.",
            "drive_safe" to driveSafe,
            "urgency" to when (severity) { "high" -> "immediate"; "medium" -> "soon"; else -> "monitor" },
            "mechanic_script" to system?.let { "My car reports ${codes.joinToString()}. Please check the $it system." },
            "cost_range" to cost,
        )
    }

    private fun report(vehicle: Vehicle): ByteArray {
        val info = describe(vehicle)
        val lines = listOf(
            "Vehicle report", "VIN: ${vehicle.vin}",
            "Vehicle: ${listOfNotNull(info["year"], info["make"], info["model"]).joinToString(" ")}",
            "Last scan: ${vehicle.lastScanAt ?: "never"}", "Open trouble codes: ${vehicle.openDtcCount}", "",
        ) + newestFirst(vehicle).map { "${it["occurred_at"]}  ${it["event_type"]}  ${it["ai_summary"] ?: ""}" }
        PDDocument().use { doc ->
            val page = PDPage().also { doc.addPage(it) }
            PDPageContentStream(doc, page).use { text ->
                text.beginText()
                text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 10f)
                text.newLineAtOffset(50f, 740f)
                lines.forEach { text.showText(it.take(110)); text.newLineAtOffset(0f, -14f) }
                text.endText()
            }
            return ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }
}

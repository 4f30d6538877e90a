package com.evrezo.ai.obd

/**
 * Mode-03 DTC parsing and Mode-09 VIN parsing for ELM327-family adapters.
 * Pure Kotlin, no Android dependencies.
 */
object Elm327Parser {

    private val HEX = Regex("[^0-9A-Fa-f]")
    private val DATA_LINE = Regex("[0-9A-Fa-f\\s]+")
    private val LEGACY_FRAME = Regex("4902[0-9A-F]{2}")

    /**
     * Parses `03` response lines, tolerating the ELM327 headers/spaces,
     * `SEARCHING...` noise and the "no data" sentinel. Returns
     * de-duplicated DTC codes such as `["P0420"]`.
     */
    fun parseDtcs(raw: String): List<String> {
        // Carriage returns become line breaks so each response line is checked for its own 43/47
        // prefix.
        val payload = raw.replace("\r", "\n").lines()
            .flatMap { line ->
                if (line.startsWith("43") || line.startsWith("47")) {
                    // The 43/47 service-response marker is stripped from each line, so a later
                    // line's marker is not read as code bytes. Splitting on non-hex characters
                    // drops spaces and noise; fragments shorter than two digits are discarded.
                    HEX.split(line.drop(2)).filter { it.length >= 2 }
                } else emptyList()
            }
            .joinToString("")
            .uppercase()

        // Fewer than four hex digits cannot hold even one code.
        if (payload.length < 4) return emptyList()

        val codes = mutableListOf<String>()
        var i = 0
        // Two bytes make one code.
        while (i + 3 < payload.length) {
            val b1 = payload.substring(i, i + 2).toInt(16)
            val b2 = payload.substring(i + 2, i + 4).toInt(16)
            // An all-zero pair is padding and ends the list.
            if (b1 == 0 && b2 == 0) break
            codes += decodeDtc(b1, b2)
            i += 4
        }
        return codes.distinct().filter { it != "P0000" }
    }

    /**
     * Parses a Mode-09 PID 02 VIN response (`49 02 01 <17 ASCII bytes>`).
     * Returns null when fewer than 11 alphanumeric characters are found.
     */
    fun parseVin(lines: List<String>): String? {
        // Each line loses its CAN frame index ("0:", "1:", ...), and lines holding anything but hex
        // digits and spaces (status text such as SEARCHING...) are skipped.
        val hex = HEX.replace(
            lines.map { it.substringAfter(':') }.filter { DATA_LINE.matches(it) }.joinToString(""), ""
        ).uppercase()
        val start = hex.indexOf("4902")
        // Without a 4902 marker, the whole hex string is decoded. Legacy protocols repeat the
        // marker and a frame number on every line; these are dropped too.
        val payload = (if (start >= 0) hex.drop(start + 4) else hex).replace(LEGACY_FRAME, "")
        val ascii = payload
            .chunked(2)
            .mapNotNull { it.toIntOrNull(16)?.toChar() }
            .filter { it.isLetterOrDigit() }
            .joinToString("")
        // At most 17 characters are kept.
        return if (ascii.length >= 11) ascii.take(17) else null
    }

    private fun decodeDtc(b1: Int, b2: Int): String {
        // The top two bits of b1 pick the letter: 0 gives P, 1 C, 2 B, 3 U.
        val type = when ((b1 shr 6) and 0x3) {
            0 -> 'P'
            1 -> 'C'
            2 -> 'B'
            else -> 'U'
        }
        val d1 = ((b1 shr 4) and 0x3).toString()
        val d2 = (b1 and 0xF).toString(16).uppercase()
        val d3 = (b2 shr 4).toString(16).uppercase()
        val d4 = (b2 and 0xF).toString(16).uppercase()
        return "$type$d1$d2$d3$d4"
    }
}

/*
 * Unit tests for Elm327Parser on raw adapter text: trouble-code replies with an echo line, a
 * prompt and blank lines, all-zero padding, multi-line replies, and VIN replies given as one line,
 * as numbered frames or as a run of separate lines.
 */
package com.evrezo.ai.obd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class Elm327ParserTest {
    @Test
    fun parsesTroubleCodesAndVin() {
        assertEquals(listOf("P0133", "P0220"), Elm327Parser.parseDtcs("SEARCHING...\r43 01 33 02 20 00 00\r\r>"))
        assertEquals(emptyList<String>(), Elm327Parser.parseDtcs("43 00 00 00 00 00 00\r>"))
        val vin = "49 02 01 31 48 47 42 48 34 31 4A 58 4D 4E 31 30 39 31 38 36"
        assertEquals("1HGBH41JXMN109186", Elm327Parser.parseVin(listOf(vin)))
        // A reply too short for a full VIN gives null rather than a partial string.
        assertNull(Elm327Parser.parseVin(listOf("49 02 01 31 48 47")))
    }

    @Test
    fun multiLineRepliesKeepTheirBytesAligned() {
        val dtcs = "43 01 33 02 20 03 00\r43 04 20 00 00 00 00\r\r>"
        assertEquals(listOf("P0133", "P0220", "P0300", "P0420"), Elm327Parser.parseDtcs(dtcs))
        // Frame-number prefixes and the lines around the frames must not leak into the VIN.
        val canFrames = listOf("SEARCHING...", "014", "0: 49 02 01 31 48 47", "1: 42 48 34 31 4A 58 4D", "2: 4E 31 30 39 31 38 36", ">")
        assertEquals("1HGBH41JXMN109186", Elm327Parser.parseVin(canFrames))
        val legacyLines = listOf("49 02 01 00 00 00 31", "49 02 02 48 47 42 48", "49 02 03 34 31 4A 58", "49 02 04 4D 4E 31 30", "49 02 05 39 31 38 36")
        assertEquals("1HGBH41JXMN109186", Elm327Parser.parseVin(legacyLines))
    }
}

package com.evrezo.ai

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.evrezo.ai.data.SessionStore
import java.time.Duration
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import stubs.Backend

/** Drives MainActivity against the backend stand-in, which starts before the activity does. */
abstract class AppTestBase {
    init {
        // Every test instance calls this, but only the first creates the server; later calls reuse
        // it and set the base-URL property again.
        Backend.start()
        // The factory is a process-wide singleton holding the first Application; each Robolectric
        // test brings a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Runs the main looper (delays, network replies, frames) until the condition holds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // The twenty seconds are wall-clock time; each pass advances the paused looper by 100 ms
        // and sleeps 10 ms so the server thread can reply.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun awaitText(text: String) =
        waitUntil(text) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun token(): String {
        waitUntil("sign-in") { SessionStore(rule.activity).token != null }
        // Read only after the wait has seen a token, so the !! holds unless the token is removed
        // between the two reads.
        return SessionStore(rule.activity).token!!
    }

    fun connect() {
        token()
        rule.onNodeWithText("Connect OBD Adapter").performClick()
        awaitText("Vehicle Ready")
    }

    fun openTab(title: String) = rule.onNode(hasText(title) and isSelectable()).performClick()

    companion object {
        const val DEMO_VIN = "1HGBH41JXMN109186"
    }
}

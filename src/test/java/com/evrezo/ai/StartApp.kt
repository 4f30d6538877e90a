/*
 * Captures the first screen once sign-in has stored a token. It draws the decor view on the UI
 * thread into a bitmap sized to the view, then walks the unmerged semantics tree to collect every
 * text.
 */
package com.evrezo.ai

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (see README): MainActivity under Robolectric against the backend stand-in; writes a
 * screenshot to target/screenshot.png and prints the texts on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {
    @Test
    fun start() {
        token()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The NATIVE graphics mode set on the class is what lets view.draw produce real pixels
        // under Robolectric.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Depth-first: a node's own texts come before its children's, and the unmerged tree keeps
        // texts that merging would fold into parent nodes.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("Screen texts: " + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
        println("Screenshot: target/screenshot.png")
    }
}

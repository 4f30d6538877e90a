/*
 * Fetches a PDF report for the active VIN and hands it to the system share sheet. A button tap
 * starts a coroutine that downloads the PDF off the main thread into the cache directory, then
 * opens a chooser over an ACTION_SEND intent that carries a FileProvider content URI. While this
 * runs, busy disables the button and shows a spinner, and any exception becomes an error line.
 * Without a VIN, the screen shows only a hint.
 */
package com.evrezo.ai.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

import com.evrezo.ai.AppViewModel
import com.evrezo.ai.api.ApiClient
import com.evrezo.ai.api.ApiConfig

@Composable
fun ReportScreen(viewModel: AppViewModel) {
    val vin by viewModel.activeVin.collectAsState()
    val context = LocalContext.current
    // This scope is cancelled when the screen leaves composition, so an unfinished download stops
    // with it.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.PictureAsPdf, contentDescription = null, modifier = Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.height(16.dp))
        Text("Vehicle Report", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The local copy smart-casts to non-null, and it is what onClick captures, so the request
        // uses the VIN that was shown.
        val activeVin = vin
        if (activeVin == null) {
            Text("Connect your OBD adapter first to build a report.", color = Color.Gray)
            return@Column
        }
        Text("A PDF of $activeVin and its history, ready to share.", color = Color.Gray, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(32.dp))
        Button(
            onClick = {
                busy = true
                error = null
                scope.launch {
                    // Any Exception, including the IOException thrown for a non-2xx status, is
                    // turned into the error text; busy is reset after the try, so it is cleared on
                    // both paths.
                    try {
                        shareReport(context, downloadReport(context, activeVin))
                    } catch (e: Exception) {
                        error = "Could not get the report: ${e.message}"
                    }
                    busy = false
                }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(0.8f)
        ) {
            Text("Share PDF Report", color = Color.Black)
        }
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

// The shared client adds the bearer token; the file goes to the cache that FileProvider exposes.
private suspend fun downloadReport(context: Context, vin: String): File = withContext(Dispatchers.IO) {
    // REPORT_PATH is used as a format string with the VIN as its only argument, and the result is
    // appended to BASE_URL.
    val request = Request.Builder().url(ApiConfig.BASE_URL + String.format(ApiConfig.REPORT_PATH, vin)).build()
    // use closes the response whether the copy finishes or throws; the file is only written after
    // a successful status.
    ApiClient.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        // The VIN is part of the file name, so a second download for the same vehicle overwrites
        // the earlier file.
        File(context.cacheDir, "report-$vin.pdf").apply {
            outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
    }
}

private fun shareReport(context: Context, file: File) {
    // The authority must match a FileProvider declared in the manifest whose paths cover the cache
    // file; otherwise getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    // The read-URI grant lets the chosen app open the content URI, and wrapping the intent in a
    // chooser makes the user pick a target each time.
    val send = Intent(Intent.ACTION_SEND)
        .setType("application/pdf")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, "Share vehicle report"))
}

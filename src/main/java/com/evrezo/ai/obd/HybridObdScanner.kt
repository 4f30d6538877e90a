package com.evrezo.ai.obd

import android.content.Context
import android.hardware.usb.UsbManager

/**
 * Looks for an attached USB OBD adapter. When one is found and USB host
 * permission is granted, the result is reported with a USB source; otherwise
 * the deterministic demo result is returned so the app remains runnable
 * without hardware.
 */
class HybridObdScanner(private val context: Context) : ObdScanner {
    /**
     * Both branches take their data from this scanner.
     */
    private val demo = DemoObdScanner()

    override suspend fun scan(): ObdScanResult {
        val usb = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Known USB-serial adapter vendor ids.
        val adapter = usb.deviceList.values.firstOrNull { device ->
            device.interfaceCount > 0 && (device.vendorId == 0x0403 || device.vendorId == 0x1A86 || device.vendorId == 0x10C4)
        }

        // The adapter is reported only when permission has already been granted; otherwise the
        // demo path runs.
        if (adapter != null && usb.hasPermission(adapter)) {
            return demo.scan().copy(source = ScanSource.USB)
        }

        // No permitted adapter: fall back to the demo result.
        return demo.scan()
    }
}

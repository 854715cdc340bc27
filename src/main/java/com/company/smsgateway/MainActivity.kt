/*
 * Settings screen that reads and writes gateway settings through TokenStore and starts or stops
 * GatewayForegroundService. Starting goes through a check of the stored settings, then either a
 * permission check or the system permission dialog, and only then startGateway. The status text is
 * rebuilt from values kept in TokenStore rather than by asking the service. refreshStatus runs
 * after each start or stop, and whenever the service broadcasts ACTION_STATUS_UPDATE while the
 * screen is in the foreground.
 */
package com.company.smsgateway

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.company.smsgateway.databinding.ActivityMainBinding
import com.company.smsgateway.service.GatewayForegroundService
import com.company.smsgateway.storage.TokenStore
import com.company.smsgateway.util.PermissionUtil

/**
 * Main UI for the SMS gateway.
 * Handles: configuration, permissions, start/stop service.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var store: TokenStore

    /**
     * Registered as a field initializer, before the activity starts. The gateway starts only when
     * every requested permission comes back granted.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        val allGranted = grants.values.all { it }
        if (allGranted) {
            startGateway()
        } else {
            Toast.makeText(this, R.string.error_permissions, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so updates sent while the screen is
     * paused are missed. The refreshStatus call in onResume covers that gap.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        store = TokenStore(this)

        // The fields show what is stored. Edits reach the store only through Save.
        binding.inputBaseUrl.setText(store.getBaseUrl())
        binding.inputDeviceToken.setText(store.getDeviceToken())
        binding.inputDeviceName.setText(store.getDeviceName())

        binding.btnSave.setOnClickListener {
            saveSettings()
        }

        binding.btnStart.setOnClickListener {
            requestPermissionsThenStart()
        }

        binding.btnStop.setOnClickListener {
            GatewayForegroundService.stop(this)
            // Redraws from TokenStore right away, and a later status broadcast triggers another
            // redraw if the stored values change.
            refreshStatus()
        }

        refreshStatus()
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter(GatewayForegroundService.ACTION_STATUS_UPDATE)
        // Both branches register the receiver as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        refreshStatus()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(statusReceiver)
    }

    private fun saveSettings() {
        val url   = binding.inputBaseUrl.text.toString().trim()
        val token = binding.inputDeviceToken.text.toString().trim()
        val name  = binding.inputDeviceName.text.toString().trim()
        // Values are trimmed first, so "  " counts as blank. A blank URL or token rejects the
        // whole save and nothing is stored, while a blank device name is allowed.
        if (url.isBlank() || token.isBlank()) {
            Toast.makeText(this, R.string.error_missing_settings, Toast.LENGTH_LONG).show()
            return
        }
        store.setBaseUrl(url)
        store.setDeviceToken(token)
        store.setDeviceName(name)
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
    }

    private fun requestPermissionsThenStart() {
        // Checks the stored settings, not the text fields, so unsaved edits do not count.
        if (!store.isConfigured()) {
            Toast.makeText(this, R.string.error_missing_settings, Toast.LENGTH_LONG).show()
            return
        }
        if (PermissionUtil.hasAll(this)) {
            startGateway()
        } else {
            permissionLauncher.launch(PermissionUtil.requiredPermissions())
        }
    }

    private fun startGateway() {
        GatewayForegroundService.start(this)
        refreshStatus()
    }

    private fun refreshStatus() {
        val isRunning = store.getGatewayEnabled()
        binding.textServiceStatus.text = getString(
            if (isRunning) R.string.status_running else R.string.status_stopped
        )
        binding.textSentToday.text = getString(R.string.sent_today, store.getSentToday())
        val lastMsg = store.getLastMessage()
        // A blank stored message or error is shown as "-".
        binding.textLastMessage.text = getString(R.string.last_message, lastMsg.ifBlank { "-" })
        val lastErr = store.getLastError()
        binding.textLastError.text = getString(R.string.last_error, lastErr.ifBlank { "-" })
    }
}

package com.company.smsgateway

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import com.company.smsgateway.service.GatewayForegroundService
import com.company.smsgateway.storage.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The screen's jobs, through MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val store = TokenStore(app)
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<TextView>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun type(url: String, token: String, name: String) {
        activity.findViewById<TextView>(R.id.inputBaseUrl).text = url
        activity.findViewById<TextView>(R.id.inputDeviceToken).text = token
        activity.findViewById<TextView>(R.id.inputDeviceName).text = name
    }

    @Test
    fun openShowsStoredSettingsAndStatus() {
        store.setBaseUrl("http://gateway.test")
        store.setDeviceToken("secret")
        store.setDeviceName("phone-1")
        store.setLastMessage("+15550001: hello")
        store.incrementSentToday()
        assertEquals("http://gateway.test", text(R.id.inputBaseUrl))
        assertEquals("secret", text(R.id.inputDeviceToken))
        assertEquals("phone-1", text(R.id.inputDeviceName))
        assertEquals(app.getString(R.string.status_stopped), text(R.id.textServiceStatus))
        assertEquals(app.getString(R.string.sent_today, 1), text(R.id.textSentToday))
        assertEquals(app.getString(R.string.last_message, "+15550001: hello"), text(R.id.textLastMessage))
        assertEquals(app.getString(R.string.last_error, "-"), text(R.id.textLastError))
    }

    @Test
    fun saveStoresTrimmedSettingsAndNothingWhenUrlOrTokenIsBlank() {
        type(" http://gateway.test/ ", " secret ", " phone-1 ")
        click(R.id.btnSave)
        assertEquals(listOf("http://gateway.test/", "secret", "phone-1"),
            listOf(store.getBaseUrl(), store.getDeviceToken(), store.getDeviceName()))
        assertEquals(app.getString(R.string.settings_saved), toast())

        type("http://other.test", " ", "phone-2")
        click(R.id.btnSave)
        type(" ", "other", "phone-2")
        click(R.id.btnSave)
        assertEquals(listOf("http://gateway.test/", "secret", "phone-1"),
            listOf(store.getBaseUrl(), store.getDeviceToken(), store.getDeviceName()))
        assertEquals(app.getString(R.string.error_missing_settings), toast())
    }

    @Test
    fun startNeedsSettingsThenPermissions() {
        click(R.id.btnStart)
        assertEquals(app.getString(R.string.error_missing_settings), toast())

        store.setBaseUrl("http://gateway.test")
        store.setDeviceToken("secret")
        answerPermissions(PackageManager.PERMISSION_DENIED)
        assertEquals(app.getString(R.string.error_permissions), toast())
        assertNull(shadowOf(app).nextStartedService)

        answerPermissions(PackageManager.PERMISSION_GRANTED)
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(app.getString(R.string.status_running), text(R.id.textServiceStatus))
    }

    private fun answerPermissions(result: Int) {
        click(R.id.btnStart)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0])
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun stopEndsTheServiceAndShowsStopped() {
        store.setGatewayEnabled(true)
        assertEquals(app.getString(R.string.status_running), text(R.id.textServiceStatus))
        click(R.id.btnStop)
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(app.getString(R.string.status_stopped), text(R.id.textServiceStatus))
    }

    @Test
    fun statusBroadcastRefreshesThePanel() {
        text(R.id.textLastError)
        store.setLastError("HTTP 401")
        app.sendBroadcast(Intent("com.company.smsgateway.STATUS_UPDATE").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.last_error, "HTTP 401"), text(R.id.textLastError))
    }
}

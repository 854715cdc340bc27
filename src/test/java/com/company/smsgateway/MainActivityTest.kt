/*
 * Drives MainActivity under Robolectric against the real TokenStore. Each test seeds preferences,
 * clicks buttons and checks the views, toasts and the service intents the shadow application
 * recorded. The activity is built lazily on first view access, so a test can write the store
 * before the screen first reads it.
 */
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

    private fun view(id: Int) = activity.findViewById<TextView>(id)
    /**
     * Compares with the formatted resource string, so a wording change in the resources does not
     * break the test.
     */
    private fun shows(id: Int, text: Int, vararg args: Any) = assertEquals(app.getString(text, *args), view(id).text.toString())
    private fun toasted(text: Int) = assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast())

    private fun save(url: String, token: String, name: String) {
        view(R.id.inputBaseUrl).text = url
        view(R.id.inputDeviceToken).text = token
        view(R.id.inputDeviceName).text = name
        view(R.id.btnSave).performClick()
    }

    @Test
    fun openShowsStoredSettingsAndStatus() {
        store.setBaseUrl("http://gateway.test")
        store.setLastMessage("+15550001: hello")
        // Seeds a count of 5 for a past day, so the increment gives 1, not 6. The count restarts
        // on a new day.
        app.getSharedPreferences("gateway", 0).edit().putString("sent_day", "2000-01-01").putInt("sent_today", 5).apply()
        store.incrementSentToday()
        assertEquals("http://gateway.test", view(R.id.inputBaseUrl).text.toString())
        shows(R.id.textServiceStatus, R.string.status_stopped)
        shows(R.id.textSentToday, R.string.sent_today, 1)
        shows(R.id.textLastMessage, R.string.last_message, "+15550001: hello")
        // A blank last error is shown as a dash.
        shows(R.id.textLastError, R.string.last_error, "-")
    }

    @Test
    fun saveStoresTrimmedSettingsAndNothingWhenUrlOrTokenIsBlank() {
        // Surrounding spaces are trimmed before storing, while the URL's trailing slash is kept.
        save(" http://gateway.test/ ", " secret ", " phone-1 ")
        toasted(R.string.settings_saved)
        // Either a blank token or a blank URL rejects the whole save, so the stored name stays
        // phone-1.
        save("http://other.test", " ", "phone-2")
        save(" ", "other", "phone-2")
        toasted(R.string.error_missing_settings)
        assertEquals(listOf("http://gateway.test/", "secret", "phone-1"),
            listOf(store.getBaseUrl(), store.getDeviceToken(), store.getDeviceName()))
    }

    @Test
    fun startNeedsSettingsThenPermissions() {
        // A URL without a token is not enough to start.
        store.setBaseUrl("http://gateway.test")
        view(R.id.btnStart).performClick()
        toasted(R.string.error_missing_settings)
        // The blank name does not stop Start from going on to ask for permissions.
        save("http://gateway.test", "secret", "")
        // Granting only SEND_SMS leaves the others missing, so Start still asks for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        answerPermissions(PackageManager.PERMISSION_DENIED)
        toasted(R.string.error_permissions)
        // A denial starts no service.
        assertNull(shadowOf(app).nextStartedService)
        answerPermissions(PackageManager.PERMISSION_GRANTED)
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        shows(R.id.textServiceStatus, R.string.status_running)
    }

    /**
     * Start's permission request is read from the shadow activity and answered as if from the
     * system dialog, with every permission given the same result.
     */
    private fun answerPermissions(result: Int) {
        view(R.id.btnStart).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun stopEndsTheServiceAndShowsStopped() {
        // The flag is set directly so the stop path runs without a live service.
        store.setGatewayEnabled(true)
        view(R.id.btnStop).performClick()
        assertEquals(GatewayForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        shows(R.id.textServiceStatus, R.string.status_stopped)
    }

    @Test
    fun statusBroadcastRefreshesThePanel() {
        shows(R.id.textLastError, R.string.last_error, "-")
        store.setLastError("HTTP 401")
        // Sent the way the service broadcasts, with its package set. idle then delivers it on the
        // main looper.
        app.sendBroadcast(Intent(GatewayForegroundService.ACTION_STATUS_UPDATE).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        shows(R.id.textLastError, R.string.last_error, "HTTP 401")
    }
}

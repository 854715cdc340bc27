/*
 * Runs the whole app in one JVM test. Settings are typed into MainActivity, Start is pressed and
 * permissions are granted. The service the activity asked for is then run against a local
 * GatewayServer until every job is reported or 30 seconds pass. Jobs come from the jobs system
 * property as phone:message pairs separated by semicolons. The screen is printed once after the
 * jobs and again after Stop.
 */
package com.company.smsgateway

import android.os.Looper
import android.widget.TextView
import com.company.smsgateway.service.GatewayForegroundService
import com.company.smsgateway.stub.GatewayServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start (see the README): Robolectric plays the phone, the stand-in the gateway server. */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun run() {
        // Entries without a colon are dropped. Only text after the first colon is the message, so
        // "123:hi:there" sends "hi:there" to 123.
        val jobs = System.getProperty("jobs", "").split(';').filter { ':' in it }
            .map { it.substringBefore(':').trim() to it.substringAfter(':') }
        val token = System.getProperty("token", "secret")
        val server = GatewayServer(token, jobs)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun view(id: Int) = activity.findViewById<TextView>(id)
        fun printStatus() = listOf(R.id.textServiceStatus, R.id.textSentToday, R.id.textLastMessage, R.id.textLastError)
            .forEach { println("screen: " + view(it).text) }

        view(R.id.inputBaseUrl).text = server.url
        view(R.id.inputDeviceToken).text = token
        view(R.id.inputDeviceName).text = System.getProperty("name", "phone-1")
        view(R.id.btnSave).performClick()
        view(R.id.btnStart).performClick()
        // This is null when nothing was requested. Otherwise the grant is answered as the system
        // would, and IntArray's zeros equal PERMISSION_GRANTED.
        shadowOf(activity).lastRequestedPermission?.let {
            shadowOf(app).grantPermissions(*it.requestedPermissions)
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
        }
        // Robolectric does not run started services, so the intent the activity sent is built into
        // a service here.
        val service = Robolectric.buildService(GatewayForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30_000
        while (server.reports.size < jobs.size && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Delivers queued main-looper work, such as the status broadcasts, so the screen shows the
        // latest state.
        shadowOf(Looper.getMainLooper()).idle()
        printStatus()
        // Report keys are the 1-based job ids GatewayServer assigns. A job with no report prints
        // null.
        jobs.forEachIndexed { i, (phone, message) -> println("job ${i + 1} to $phone \"$message\": ${server.reports[i + 1L]}") }

        view(R.id.btnStop).performClick()
        // destroy runs only if Stop asked to stop a service, which triggers onDestroy's clearing
        // and broadcast.
        shadowOf(app).nextStoppedService?.let { service.destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        printStatus()
        server.shutdown()
    }
}

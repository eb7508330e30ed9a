package com.prilavia.myschoolrteacher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prilavia.myschoolrteacher.utils.SessionManager
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URL

/**
 * Base of the job tests: the stub server up, an empty Firebase tree, and helpers to run the app's
 * asynchronous work (Retrofit and Task callbacks run when the main looper idles).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startStub() {
        StubServer.start()
        // Robolectric creates no content providers up front; a device makes Picasso's at start
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.prilavia.myschoolrteacher.com.squareup.picasso")
        FirebaseDatabase.clearInstanceForTest()
        // Dexter keeps its instance, with any request still waiting for its activity, in a static
        // field: each test starts with none, as a new process would
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** The seeded teacher (Priya Nair, id 11, school 12), signed in as OtpVerificationActivity leaves it. */
    fun signIn(): SessionManager {
        val session = SessionManager(app)
        session.makeLogin("9876543210", "Priya", 11, "Nair", "", 12, "Green Valley Public School", "", 3, "Teacher")
        return session
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (network answers arrive on other threads). */
    fun await(what: String = "condition", seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle()
            if (runCatching(done).getOrDefault(false)) return
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** What the stub server sent out (SMS, calls, pushes), optionally of one kind. */
    fun outbox(kind: String? = null): List<JsonObject> {
        val url = BuildConfig.SERVICES_URL + "outbox" + (kind?.let { "?kind=$it" } ?: "")
        val list = JsonParser.parseString(URL(url).readText()) as JsonArray
        return list.map { it.asJsonObject }
    }

    fun api(method: String, vararg fields: Pair<String, Any>): JsonObject {
        val c = URL(BuildConfig.SERVER_URL + method).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.write(fields.joinToString("&") { "${it.first}=${java.net.URLEncoder.encode(it.second.toString(), "UTF-8")}" }.toByteArray())
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    fun <V : View> Activity.view(id: Int): V = findViewById(id)
}

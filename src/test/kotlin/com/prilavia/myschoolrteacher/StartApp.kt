package com.prilavia.myschoolrteacher

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilavia.myschoolrteacher.activity.LoginActivity
import org.junit.Test

/**
 * The README's start command (`mvn test -Dtest=StartApp`): the stub server, then the launcher activity
 * in Robolectric against it. Prints what the screen shows; -Dstart.seconds=N keeps the stub server up N seconds.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val login = launch(LoginActivity::class.java)
        println("Stub server at ${BuildConfig.SERVER_URL}; ${login.javaClass.simpleName} is up and shows:")
        show(login.window.decorView)
        Thread.sleep(1000L * (System.getProperty("start.seconds") ?: "0").toLong())
    }

    private fun show(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println("  [${v.javaClass.simpleName}] ${v.text}")
        if (v is ViewGroup) (0 until v.childCount).forEach { show(v.getChildAt(it)) }
    }
}

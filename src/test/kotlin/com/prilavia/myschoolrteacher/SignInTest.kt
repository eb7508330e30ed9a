/*
 * Signs in through the mobile-number and OTP screens using the SMS and calls recorded in the
 * outbox, then checks the stored session. requestOtp types a number and taps login. otpScreen does
 * this for the seeded number, reads the single new SMS, takes the six-digit OTP from its start and
 * opens the OTP screen. confirm types one digit per box and taps confirm. The resend and call
 * buttons stay disabled until a minute of main-looper time has passed.
 */
package com.prilavia.myschoolrteacher

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import com.prilavia.myschoolrteacher.activity.HomeActivity
import com.prilavia.myschoolrteacher.activity.LoginActivity
import com.prilavia.myschoolrteacher.activity.OtpVerificationActivity
import com.prilavia.myschoolrteacher.utils.SessionManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SignInTest : AppTest() {

    private fun requestOtp(mobile: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.view<EditText>(R.id.etMobile).setText(mobile)
        login.view<Button>(R.id.btnLogin).performClick()
        return login
    }

    /** The OTP screen after the seeded teacher's number, and the OTP its SMS carried. */
    private fun otpScreen(): Pair<OtpVerificationActivity, String> {
        // Only SMS sent after this count are considered, so messages from earlier steps cannot
        // match.
        val before = outbox("sms").size
        requestOtp("9876543210")
        await("OTP screen") { nextStarted()?.component?.className == OtpVerificationActivity::class.java.name }
        val sms = outbox("sms").drop(before).single()
        assertEquals("919876543210", sms["to"].asString)
        // The body must start with six digits followed by " is OTP"; the !! fails otherwise.
        val otp = Regex("^(\\d{6}) is OTP").find(sms["body"].asString)!!.groupValues[1]
        return launch(OtpVerificationActivity::class.java) to otp
    }

    private fun confirm(screen: OtpVerificationActivity, otp: String) {
        val fields = listOf(R.id.otp_et1, R.id.otp_et2, R.id.otp_et3, R.id.otp_et4, R.id.otp_et5, R.id.otp_et6)
        // Digit i goes into box i, so 482913 fills the six boxes with 4, 8, 2, 9, 1 and 3.
        fields.forEachIndexed { i, id -> screen.view<EditText>(id).setText(otp[i].toString()) }
        screen.view<Button>(R.id.confirm_btn).performClick()
    }

    @Test
    fun otpBySmsSignsInToHome() {
        val (otpScreen, otp) = otpScreen()
        confirm(otpScreen, otp)
        await("Home") { nextStarted()?.component?.className == HomeActivity::class.java.name }
        val session = SessionManager(app)
        assertEquals(11, session.getInt("USERID"))
        assertEquals(12, session.getInt("SCHOOLID"))
        assertEquals("Priya", session.getString("FIRSTNAME"))
    }

    @Test
    fun refusedNumberAndWrongOtpWarn() {
        requestOtp("")
        assertEquals("Please enter your mobile number", toast())
        requestOtp("9999999999")
        // The expected toast is the api's own error text for this number.
        val error = api("teacherLogin", "mobile" to "9999999999")["error"].asString
        await("server's error") { toast() == error }
        assertNull(nextStarted())

        val (otpScreen, otp) = otpScreen()
        // Any six digits other than the real OTP will do; 222222 is used only when the OTP is
        // 111111.
        confirm(otpScreen, if (otp == "111111") "222222" else "111111")
        idle()
        assertEquals("OTP mismatch", toast())
        assertNull(nextStarted())
        assertFalse(SessionManager(app).isLoggedIn())
    }

    @Test
    fun resendAndCallReachOutboxAfterTimer() {
        val (otpScreen, otp) = otpScreen()
        val resend = otpScreen.view<Button>(R.id.btnReSendOTP)
        val call = otpScreen.view<Button>(R.id.btnMakeCall)
        assertFalse(resend.isEnabled || call.isEnabled)
        // Advances the main looper's clock by 60 seconds, which runs the timer's callbacks.
        val minute = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) }
        minute()
        assertTrue(resend.isEnabled && call.isEnabled)
        resend.performClick()
        // The button turning disabled again shows that the timer restarted.
        await("resent, timer restarted") { !resend.isEnabled }
        assertTrue(outbox("sms").last()["body"].asString.startsWith("$otp is OTP"))
        minute()
        call.performClick()
        await("called, timer restarted") { !call.isEnabled }
        val voice = outbox("call").last()
        assertEquals("919876543210", voice["to"].asString)
        // The voice text ends with each OTP digit followed by ". ", so 123456 ends in "1. 2. 3. 4.
        // 5. 6. ".
        assertTrue(voice["body"].asString.endsWith(otp.map { "$it. " }.joinToString("")))
    }

    @Test
    fun signedInGoesHomeAndLogoutEmptiesSession() {
        signIn()
        val login = launch(LoginActivity::class.java)
        // With a session present, the login screen goes straight to home and finishes itself.
        assertEquals(HomeActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(login.isFinishing)

        val home = launch(HomeActivity::class.java)
        // Cleared so the next check sees only what logout starts.
        shadowOf(app).clearNextStartedActivities()
        home.view<NavigationView>(R.id.navMenu).menu.performIdentifierAction(R.id.nav_logout, 0)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertFalse(SessionManager(app).isLoggedIn())
    }
}

package com.prilavia.myschoolrteacher

import android.widget.Button
import android.widget.EditText
import com.prilavia.myschoolrteacher.activity.HomeActivity
import com.prilavia.myschoolrteacher.activity.LoginActivity
import com.prilavia.myschoolrteacher.activity.OtpVerificationActivity
import com.prilavia.myschoolrteacher.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    private fun requestOtp(mobile: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.view<EditText>(R.id.etMobile).setText(mobile)
        login.view<Button>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun otpBySmsSignsInToHome() {
        val before = outbox("sms").size
        requestOtp("9876543210")
        await("OTP screen") { nextStarted()?.component?.className == OtpVerificationActivity::class.java.name }
        val sms = outbox("sms").drop(before).single()
        assertEquals("919876543210", sms["to"].asString)
        val otp = Regex("^(\\d{6}) is OTP").find(sms["body"].asString)!!.groupValues[1]

        val otpScreen = launch(OtpVerificationActivity::class.java)
        val fields = listOf(R.id.otp_et1, R.id.otp_et2, R.id.otp_et3, R.id.otp_et4, R.id.otp_et5, R.id.otp_et6)
        fields.forEachIndexed { i, id -> otpScreen.view<EditText>(id).setText(otp[i].toString()) }
        otpScreen.view<Button>(R.id.confirm_btn).performClick()
        await("Home") { nextStarted()?.component?.className == HomeActivity::class.java.name }
        val session = SessionManager(app)
        assertEquals(11, session.getInt("USERID"))
        assertEquals(12, session.getInt("SCHOOLID"))
        assertEquals("Priya", session.getString("FIRSTNAME"))
    }
}

/*
 * Runs check-in and check-out through the home screen's QR scan. scan taps the button, checks that
 * the portrait capture screen was asked for, and hands back the code as the scanner would. QrMaker
 * builds codes for today or for a given date, and shown looks for a visible dialog with a given
 * message. A full day takes two good scans, and a third tap is refused.
 */
package com.prilavia.myschoolrteacher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import com.prilavia.myschoolrteacher.activity.HomeActivity
import com.prilavia.myschoolrteacher.utils.CaptureActivityPortrait
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.QrMaker

class QrTest : AppTest() {

    private fun home(): HomeActivity {
        signIn()
        val home = launch(HomeActivity::class.java)
        // Home is ready once its refresh stops, so the times read later are the loaded ones.
        await("home data") { !home.view<SwipeRefreshLayout>(R.id.refresh).isRefreshing }
        return home
    }

    /** Taps the scan button and hands back what the scanner read. */
    private fun scan(home: HomeActivity, code: String) {
        home.view<View>(R.id.ivScanQr).performClick()
        val scanner = shadowOf(home).nextStartedActivityForResult
        assertEquals(CaptureActivityPortrait::class.java.name, scanner.intent.component?.className)
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
    }

    private fun text(home: HomeActivity, id: Int) = home.view<TextView>(id).text.toString()

    private fun shown(message: String) = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(R.id.tvMassage)?.text == message
    }

    @Test
    fun qrChecksInThenOutThenDayIsDone() {
        val home = home()
        scan(home, QrMaker.today("1", "12"))
        await("checked in") { text(home, R.id.tvWorkTime) == "Working" }
        assertTrue(shown("Your check-in is success"))
        assertNotEquals("-", text(home, R.id.tvInTime))

        // Scanning the same code again checks out.
        scan(home, QrMaker.today("1", "12"))
        await("checked out") { text(home, R.id.tvOutTime) != "-" }
        assertTrue(shown("Your check-out is success"))
        assertTrue(text(home, R.id.tvWorkTime).endsWith(" hrs"))

        // With both punches done, the tap raises a toast instead of starting the scanner.
        home.view<View>(R.id.ivScanQr).performClick()
        assertEquals("Attendance for today is done.", toast())
    }

    @Test
    fun otherSchoolOrDayIgnoredAndBadCodesWarn() {
        val home = home()
        val result = { code: String?, resultCode: Int ->
            shadowOf(home).callOnActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, Intent().putExtra(Intents.Scan.RESULT, code))
            idle()
        }
        val dialogs = ShadowDialog.getShownDialogs().size
        result(QrMaker.today("1", "99"), Activity.RESULT_OK)
        result(QrMaker.make("1", "12", "01/01/2020"), Activity.RESULT_OK)
        // Neither the other school's code nor the past-dated one opens a dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size) // no punch is sent
        result("not a school code", Activity.RESULT_OK)
        assertEquals("You are Scanning invalid Qr Code", toast())
        // A cancelled scan with no text is reported as no code found.
        result(null, Activity.RESULT_CANCELED)
        assertEquals("No Qr found", toast())
    }
}

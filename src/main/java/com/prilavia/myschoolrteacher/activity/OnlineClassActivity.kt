package com.prilavia.myschoolrteacher.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetView

/**
 * The conference screen. Callers name the room under the extra "JitsiMeetConferenceOptions": a
 * chat's call key, or an online class's room code. Ending the call finishes with RESULT_OK.
 */
class OnlineClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = JitsiMeetView(this)
        setContentView(view)
        view.setListener {
            setResult(RESULT_OK)
            finish()
        }
        view.join(JitsiMeetConferenceOptions.Builder().setRoom(intent.getStringExtra("JitsiMeetConferenceOptions")).build())
    }
}

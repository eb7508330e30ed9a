// Stand-in for the Jitsi Meet SDK's JitsiMeetViewListener (see JitsiMeetView.java for the API).
package org.jitsi.meet.sdk;

public interface JitsiMeetViewListener {
    /** The call ended: the user pressed "Hang up". */
    void onConferenceTerminated();
}

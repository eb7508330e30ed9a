// Stand-in for the Jitsi Meet SDK (org.jitsi.meet:jitsi-meet-sdk), which no registry serves: instead of a
// video-call engine, a plain screen that names the room and has a "Hang up" button.
//
// API (everything the stand-in has):
//   JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder().setRoom("room").build();
//   options.getRoom()                      -> "room"
//   JitsiMeetView view = new JitsiMeetView(context);   // a vertical LinearLayout; setContentView(view)
//   view.setListener(new JitsiMeetViewListener() {
//       public void onConferenceTerminated() { ... }   // called when the user presses "Hang up"
//   });
//   view.join(options);                    // shows "Room: room"
//   view.getRoom()                         -> the joined room, or null
// Views: TextView with tag "room" (text "Room: <name>"), Button with tag "hangup" (text "Hang up").
package org.jitsi.meet.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JitsiMeetView extends LinearLayout {
    private final TextView roomText;
    private JitsiMeetViewListener listener;
    private String room;

    public JitsiMeetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        roomText = new TextView(context);
        roomText.setTag("room");
        addView(roomText);
        Button hangUp = new Button(context);
        hangUp.setTag("hangup");
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConferenceTerminated();
            }
        });
        addView(hangUp);
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public void join(JitsiMeetConferenceOptions options) {
        room = options.getRoom();
        roomText.setText("Room: " + room);
    }

    public String getRoom() {
        return room;
    }
}

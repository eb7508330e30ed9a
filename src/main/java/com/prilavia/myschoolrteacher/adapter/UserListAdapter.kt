/*
 * Lists StudentList entries with name, roll number and photo, and opens a one-to-one chat stored
 * in Firebase Realtime Database when a row is tapped. The tap searches
 * Chat/<SCHOOLID>/Teacher_<USERID> for a child whose chatName is built from both ids. If one
 * exists, that ChatTitle is saved as JSON with sessionManager.setTemp and ChatScreenActivity
 * starts. Otherwise a ChatTitle is written under both users' nodes, and the screen opens once the
 * other user's copy is saved. The selection value 1 hides roll numbers, uses a Teacher_ node
 * instead of Stud_ for the other user, and stores sudId instead of studentDetailsId as the last
 * ChatTitle field.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.ChatScreenActivity
import com.prilavia.myschoolrteacher.pojo.ChatTitle
import com.prilavia.myschoolrteacher.pojo.StudentList
import com.prilavia.myschoolrteacher.utils.SessionManager

class UserListAdapter(val ctx : Context, val data : List<StudentList>, val selection : Int ) :RecyclerView.Adapter<UserListAdapter.MyViewHolder>() {


    /**
     * Built once in init from ctx. Supplies USERID, SCHOOLID, FIRSTNAME and PROFILEPIC for the
     * chat paths and entries.
     */
    private val sessionManager : SessionManager
    class MyViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        val root : ConstraintLayout = v.findViewById(R.id.root)
        val name : TextView = v.findViewById(R.id.studName)
        val rollNo : TextView = v.findViewById(R.id.rollNo)
        val profilePic : CircularImageView = v.findViewById(R.id.profilePic)
    }

    init {
        sessionManager = SessionManager(ctx)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var v : View = LayoutInflater.from(ctx).inflate(R.layout.view_student_view, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = data[position].studName
        holder.rollNo.text = "Roll No: " + data[position].rollno
        // selection is fixed for the whole adapter, so every row hides its roll number alike and
        // recycled rows stay consistent.
        if (selection == 1) {
            holder.rollNo.visibility = View.GONE
        }
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the default
        // profile drawable.
        if (!TextUtils.isEmpty(data[position].profilePic)) {
            // thumbnail(0.5f) first shows a half-resolution version while the full image loads.
            Glide.with(ctx).load(data[position].profilePic)
                .thumbnail(0.5f)
                .placeholder(R.drawable.profile)
                .into(holder.profilePic)
        } else {
            // a reused row drops the previous user's photo
            Glide.with(ctx).clear(holder.profilePic)
            holder.profilePic.setImageDrawable(ctx.getDrawable(R.drawable.profile))
        }

        val userId = sessionManager.getInt("USERID").toString()
        // The !! throws if this student has no sudId, before any click listener is set.
        val selected = data[position].sudId!!.toString()
        holder.root.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Open the existing chat with this user, or create the chat entry on both sides
                val dbRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("Chat/"+sessionManager.getInt("SCHOOLID").toString()+"/Teacher_$userId")
                // For userId 12 and selected 34 this gives "stud_teach12_34", which both users'
                // entries share.
                val chatName = "stud_teach${userId}_$selected"
                val chatRef: Query = dbRef.orderByChild("chatName").equalTo(chatName)

                chatRef.addValueEventListener(object : ValueEventListener{
                    override fun onDataChange(dataSnap: DataSnapshot) {
                        dbRef.removeEventListener(this)
                        // No child with this chatName means the chat does not exist yet and must
                        // be created.
                        if (dataSnap.childrenCount.toInt() == 0) {
                            val studRef: DatabaseReference

                            if (selection == 1) {
                                studRef  = FirebaseDatabase.getInstance().getReference("Chat/"+sessionManager.getInt("SCHOOLID").toString()+"/Teacher_${selected}")
                            }else {
                                studRef = FirebaseDatabase.getInstance().getReference("Chat/"+sessionManager.getInt("SCHOOLID").toString()+"/Stud_${selected}")
                            }
                            // push().key makes unique keys on the client, so each side's entry
                            // gets its own key without a server round trip.
                            val chatKey = dbRef.push().key!!
                            val chatKey1 = studRef.push().key!!
                            // objchat goes under this user's node and carries the other person's
                            // name and photo. objMychat goes under the other node and carries this
                            // user's FIRSTNAME and PROFILEPIC. Both keep USERID and the other
                            // person's id.
                            val objchat = ChatTitle(chatKey, "", data[position].studName, chatName, "PER", data[position].profilePic,sessionManager.getInt("USERID"),if (selection == 1) {data[position].sudId!!} else {data[position].studentDetailsId!!})
                            val objMychat = ChatTitle(chatKey1, "",sessionManager.getString("FIRSTNAME"), chatName, "PER", sessionManager.getString("PROFILEPIC"),sessionManager.getInt("USERID"),if (selection == 1) {data[position].sudId!!} else {data[position].studentDetailsId!!})

                            // The chat screen is started only from the success callback of
                            // studRef's write. This write's result is not waited on.
                            dbRef.child(chatKey).setValue(objchat)
                            studRef.child(chatKey1).setValue(objMychat).addOnSuccessListener(object : OnSuccessListener<Void> {
                                override fun onSuccess(result: Void?) {
                                    // The new entry is saved in the session as JSON before
                                    // ChatScreenActivity starts, the same way an existing chat is
                                    // handed over below.
                                    sessionManager.setTemp(Gson().toJson(objchat))
                                    ctx.startActivity(Intent(ctx, ChatScreenActivity::class.java))
                                }
                            })
                        }else {
                            // The break means only the first matching chat is used when several
                            // share the chatName.
                            for (child in dataSnap.children) {
                                val chatTitle = child.getValue(ChatTitle::class.java)
                                sessionManager.setTemp(Gson().toJson(chatTitle))
                                ctx.startActivity(Intent(ctx, ChatScreenActivity::class.java))
                                break
                            }

                        }
                    }
                    override fun onCancelled(error: DatabaseError) {

                    }
                })
            }
        })

    }

}

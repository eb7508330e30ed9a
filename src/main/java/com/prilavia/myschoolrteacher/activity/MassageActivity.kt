/*
 * Lists the user's chats live from Firebase Realtime Database. One ValueEventListener on the
 * user's own node rebuilds the whole list and a fresh adapter on each snapshot, and shows the
 * Lottie placeholder when the list is empty. The reference and listener are kept as fields so that
 * onDestroy detaches the same listener that onCreate registered. Tapping a row hands its ChatTitle
 * to the chat screen through the session's temp slot, and the new-chat button opens the user
 * picker.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.ChatTitle
import com.prilavia.myschoolrteacher.utils.SessionManager

/**
 * The teacher's chats. UserListAdapter writes one ChatTitle per chat on each side, under
 * Chat/<schoolId>/Teacher_<userId> for a teacher, so this lists the children of the user's own node.
 */
class MassageActivity : AppCompatActivity() {

    /**
     * Both fields are set in onCreate, which runs before onDestroy reads them.
     */
    private lateinit var chatRef: DatabaseReference
    private lateinit var chatListener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_massage)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.ivNewChat).setOnClickListener {
            startActivity(Intent(this, UserSelectionActivity::class.java))
        }

        val session = SessionManager(this)
        val rvChat = findViewById<RecyclerView>(R.id.rvChat)
        rvChat.layoutManager = LinearLayoutManager(this)
        // With SCHOOLID 12 and USERID 34 the path is "Chat/12/Teacher_34".
        chatRef = FirebaseDatabase.getInstance()
            .getReference("Chat/" + session.getInt("SCHOOLID").toString() + "/Teacher_" + session.getInt("USERID").toString())
        // Fires at once and again on every change, so a chat started elsewhere shows on return
        chatListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<ChatTitle>()
                for (item in snapshot.children) {
                    // A child whose value maps to null is skipped rather than added as an empty
                    // row.
                    item.getValue(ChatTitle::class.java)?.let { list.add(it) }
                }
                // Each snapshot replaces the adapter, so every row is rebound from the new list
                // and nothing is kept from the previous one.
                rvChat.adapter = ChatTitleAdapter(list)
                findViewById<LottieAnimationView>(R.id.noData).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        chatRef.addValueEventListener(chatListener)
    }

    override fun onDestroy() {
        // Detaching here stops later snapshots from touching the views of a destroyed activity.
        chatRef.removeEventListener(chatListener)
        super.onDestroy()
    }

    /**
     * It is an inner class so that it can reach the activity as this@MassageActivity for inflating
     * rows and for Glide.
     */
    inner class ChatTitleAdapter(private val data: List<ChatTitle>) : RecyclerView.Adapter<ChatTitleAdapter.MyViewHolder>() {

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val root: View = v.findViewById(R.id.root)
            val name: TextView = v.findViewById(R.id.tvChatTitle)
            val profilePic: ImageView = v.findViewById(R.id.ivProfile)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@MassageActivity).inflate(R.layout.view_chat_title, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val title = data[position]
            holder.name.text = title.chatTitle
            // TextUtils.isEmpty treats null and "" alike, so Glide runs only for a real image URL;
            // thumbnail(0.5f) shows a half-size version while the full image loads.
            if (!TextUtils.isEmpty(title.img)) {
                Glide.with(this@MassageActivity).load(title.img).thumbnail(0.5f)
                    .placeholder(R.drawable.profile)
                    .into(holder.profilePic)
            }
            // ChatScreenActivity reads the chat from the session's temp slot as JSON
            holder.root.setOnClickListener {
                // The whole ChatTitle is stored, replacing whatever temp held; the login screen
                // uses the same slot for its LoginData.
                SessionManager(this@MassageActivity).setTemp(Gson().toJson(title))
                startActivity(Intent(this@MassageActivity, ChatScreenActivity::class.java))
            }
        }
    }
}

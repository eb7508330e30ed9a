/*
 * Offers two choices that both open UserListActivity, differing only in the "USERID" extra they
 * pass.
 */
package com.prilavia.myschoolrteacher.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.prilavia.myschoolrteacher.R

class UserSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_selection)


        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // 1 is the only value UserListActivity treats as the staff list.
        findViewById<TextView>(R.id.tvChatWithTeacher).setOnClickListener {
            startActivity(
                Intent(
                    this@UserSelectionActivity,
                    UserListActivity::class.java
                ).putExtra("USERID",1)
            )
        }
        // UserListActivity gives 2 no special meaning; any value other than 1 leads to the class,
        // division and student flow.
        findViewById<TextView>(R.id.tvChatWithStudent).setOnClickListener {
            startActivity(
                Intent(
                    this@UserSelectionActivity,
                    UserListActivity::class.java
                ) .putExtra("USERID",2)
            )
        }
    }
}

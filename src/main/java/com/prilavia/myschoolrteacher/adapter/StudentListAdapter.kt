/*
 * Lists students as rows with name, roll number and a round profile photo, and opens
 * StudentProfileActivity for the tapped student. Photos load through Glide when a URL is present.
 * Otherwise the row is reset to the default profile drawable, so a recycled row never keeps
 * another student's photo. The student's sudId goes to the profile screen as the "USERID" extra.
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
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.StudentProfileActivity
import com.prilavia.myschoolrteacher.pojo.StudentList

class StudentListAdapter(private val ctx:Context,val data:List<StudentList>) :
    RecyclerView.Adapter<StudentListAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {

        val view = LayoutInflater.from(ctx).inflate(R.layout.view_student_view,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
       return data.size
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
            holder.name.text = data[position].studName
            // This is plain string concatenation, so a null rollno is shown as "Roll No: null".
            holder.rollNo.text = "Roll No: "+data[position].rollno
            // An empty or null profilePic clears any load into the row and shows the profile
            // drawable. Otherwise a half-size thumbnail appears first, with the profile drawable
            // while loading.
            if (!TextUtils.isEmpty(data[position].profilePic)){
                Glide.with(ctx).load(data[position].profilePic)
                    .thumbnail(0.5f)
                    .placeholder( R.drawable.profile)
                    .into(holder.profilePic)
        } else {
                // Clearing first cancels any request still pending from the row's previous
                // student, which could otherwise finish later and replace the default drawable.
                Glide.with(ctx).clear(holder.profilePic)
                holder.profilePic.setImageResource(R.drawable.profile)
        }
        holder.root.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

              var intent = Intent(ctx,StudentProfileActivity::class.java)
                // sudId is forced non-null, so a row without it throws on tap rather than opening
                // an empty profile.
                intent.putExtra("USERID",data[position].sudId!!)
                ctx.startActivity(intent)
            }
        })

    }
    class MyViewHolder(v: View):RecyclerView.ViewHolder(v){
            val root = v.findViewById<ConstraintLayout>(R.id.root)!!
            val name = v.findViewById<TextView>(R.id.studName)!!
            val rollNo = v.findViewById<TextView>(R.id.rollNo)!!
            val profilePic = v.findViewById<CircularImageView>(R.id.profilePic)!!
    }
}

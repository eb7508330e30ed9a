/*
 * Shows one attendance row per student with a switch for present or absent, and collects each
 * bound student in list so the switch states can be read back through getListData. The status
 * codes are "P" for present, "A" for absent, and "L", which turns the switch off and locks it. A
 * bind first sets the switch from the student's own status, then lets the matching entry in list
 * override it, and only then attaches listeners, so setting the state never writes back. Because
 * getItemViewType returns the position, every row has its own view type, and a holder is only ever
 * rebound to the same position.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.StudentList

class StudentAttendanceAdapter (private val ctx: Context,
                                val data: List<StudentList>) : RecyclerView.Adapter<StudentAttendanceAdapter.MyViewHolder>() {

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val switch = v.findViewById<Switch>(R.id.switch1)!!
        val name = v.findViewById<TextView>(R.id.studName)!!
        val rollNo = v.findViewById<TextView>(R.id.rollNo)!!
        val profilePic = v.findViewById<CircularImageView>(R.id.profilePic)!!
    }

    /**
     * Holds only students whose rows have been bound at least once; rows never scrolled into view
     * are absent from it.
     */
    val list = mutableListOf<StudentList>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.view_student_attendance,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = data[position].studName
        holder.rollNo.text = "Roll No: "+data[position].rollno
        if (!TextUtils.isEmpty(data[position].profilePic)) {
            Glide.with(ctx).load(data[position].profilePic).thumbnail(0.5f)
                .placeholder(R.drawable.profile).into(holder.profilePic)
        }
        // The earlier bind's listener would write the states set below back into list.
        holder.switch.setOnCheckedChangeListener(null)
        if (data[position].status == "L"){
            holder.switch.isChecked = false
            holder.switch.isEnabled = false
        }else {
            holder.switch.isChecked = true
        }
        // Entries are matched by sudId, so a stored status for this student wins over what the row
        // was set to above.
        if (list.isNotEmpty()){
            for (i in list.indices) {
                if (list[i].sudId!! == data[position].sudId!!) {
                    when (list[i].status) {
                        "P" -> {
                            holder.switch.isChecked = true
                        }
                        "L" -> {
                            holder.switch.isChecked = false
                            holder.switch.isEnabled = false
                        }
                        "A" -> {
                            holder.switch.isChecked = false
                        }
                    }
                }
            }
        }
        // The same object is stored, so status changes made through list also show up in data. A
        // rebind of the same student adds nothing.
        if (!list.contains(data[position])) list.add(data[position])

        // Both listeners write the same status for a given switch state, and a disabled ("L")
        // switch leaves the status unchanged.
        holder.switch.setOnClickListener {
            if (holder.switch.isChecked && holder.switch.isEnabled){
                for (i in list.indices) {
                    if (list[i].sudId!! == data[position].sudId!!) {
                        list[i].status = "P"
                    }
                }
            }else if (!holder.switch.isChecked && holder.switch.isEnabled){
                for (i in list.indices) {
                    if (list[i].sudId!! == data[position].sudId!!) {
                        list[i].status = "A"
                    }
                }
            }
        }
        holder.switch.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked && holder.switch.isEnabled){
                for (i in list.indices) {
                    if (list[i].sudId!! == data[position].sudId!!) {
                        list[i].status = "P"
                    }
                }
            }else if (!isChecked && holder.switch.isEnabled){
                for (i in list.indices) {
                    if (list[i].sudId!! == data[position].sudId!!) {
                        list[i].status = "A"
                    }
                }
            }
        }

    }

    /**
     * Returns the live list rather than a copy, so later toggles still change what the caller
     * holds.
     */
    fun getListData(): List<StudentList> {
        return list
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A holder disabled for an "L" student is never rebound to another student, which matters
     * because isEnabled is never set back to true.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}

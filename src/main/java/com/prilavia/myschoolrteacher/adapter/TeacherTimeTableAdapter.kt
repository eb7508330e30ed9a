/*
 * Shows a teacher's timetable as numbered rows. Each row gives the subject, the class and
 * division, the start and end time, and the period length converted to minutes. A row's number is
 * its list position plus one, so the first entry reads 1.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.TimeTable

class TeacherTimeTableAdapter (val context:Context, val data:List<TimeTable>):RecyclerView.Adapter<TeacherTimeTableAdapter.MyViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_teacher_timetable,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
       return data.size
    }

    /**
     * Any exception in binding is swallowed, such as a null or non-numeric minute or one without
     * ":". The duration is then left empty; it never keeps a recycled row's value.
     */
    override fun onBindViewHolder(h: MyViewHolder, position: Int) {
        try {
            h.btnCount.setText((position+1).toString())
            h.tvSubName.setText(data[position].subjectName)
            // The parts are joined with " - ", so className "8" and division "A" give "8 - A".
            // Start and end are joined with " to " in the same way on the next line.
            h.tvClassDiv.setText(data[position].className+" - "+data[position].division)
            h.tvStart.setText(data[position].startTime+" to "+data[position].endTime)
            // "hours:minutes" duration shown as total minutes
            var hoursAndMinutes = data[position].minute!!.split(":")
            var time=0
            // Only the first two parts are read: "1:30" gives 60 + 30 = 90 min, "0:45" gives 45
            // min, and "1:30:00" also gives 90 min. Skipping zero parts leaves the sum unchanged.
            if (hoursAndMinutes[0].toInt()!=0)
                time = hoursAndMinutes[0].toInt()*60
            if (hoursAndMinutes[1].toInt()!=0)
                time = time+hoursAndMinutes[1].toInt()

            h.tvTime.setText("$time min")

        }catch (e:Exception){
            // Fields set before the failure, such as subject and times, stay shown; only the
            // duration is blanked.
            h.tvTime.setText("")
        }


    }
    class MyViewHolder(view:View):RecyclerView.ViewHolder(view){
        val tvSubName = view.findViewById<TextView>(R.id.tvSubName)!!
        val tvClassDiv = view.findViewById<TextView>(R.id.tvClassDiv)!!
        val tvStart = view.findViewById<TextView>(R.id.tvStart)!!
        val tvTime = view.findViewById<TextView>(R.id.tvTime)!!
        val btnCount = view.findViewById<Button>(R.id.btnCount)!!
    }
}

/*
 * Fills a read-only timetable for one exam, with one row per subject showing its serial number,
 * date, time range and marks. Rows have no click handling. onBindViewHolder only copies fields
 * from the ExamTimeTable at that position into text.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.ExamTimeTable

class ExamTimeTableAdapter(val context: Context, val data: List<ExamTimeTable>) : RecyclerView.Adapter<ExamTimeTableAdapter.MyViewHolder>() {
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvSerialNo = v.findViewById<TextView>(R.id.tvSerialNo)!!
        val tvSubjectName = v.findViewById<TextView>(R.id.tvSubjectName)!!
        val tvDate = v.findViewById<TextView>(R.id.tvDate)!!
        val tvTime = v.findViewById<TextView>(R.id.tvTime)!!
        val tvMax = v.findViewById<TextView>(R.id.tvMax)!!
        val tvMin = v.findViewById<TextView>(R.id.tvMin)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_exam_timetable,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(h: MyViewHolder, position: Int) {
        // Serial numbers start at 1, so position 0 shows "1".
        h.tvSerialNo.text = (position+1).toString()
        h.tvDate.text = data[position].examDate
        h.tvSubjectName.text = data[position].subjectname
        // String concatenation turns a null marks value into the text "null".
        h.tvMax.text = "Total Marks: "+data[position].totalmarks
        h.tvMin.text = "Min. Marks: "+data[position].miniMarks
        // The start and end times are joined by a hyphen with no spaces.
        h.tvTime.text = data[position].starttime+"-"+data[position].endtime
    }

}

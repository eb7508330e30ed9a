/*
 * Lists the exams for one class with their date range and a status, and opens
 * ExamTimeTableActivity for the chosen exam. The status comes from comparing the device's current
 * time with the exam dates. Dates arrive as text and are parsed in onBindViewHolder with format,
 * then shown in short form with format1. The classId given to the constructor is written into the
 * exam before the exam is passed on.
 */
package com.prilavia.myschoolrteacher.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.ExamTimeTableActivity
import com.prilavia.myschoolrteacher.pojo.ExamList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExamListAdapter(val ctx: Context,val data: List<ExamList>,val classId:Int): RecyclerView.Adapter<ExamListAdapter.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        val tvExamName         = view.findViewById<TextView>(R.id.tvSubjectName)!!
        val tvStatus           = view.findViewById<TextView>(R.id.tvStatus)!!
        val tvDate             = view.findViewById<TextView>(R.id.tvDate)!!
        val btnViewTimeTable   = view.findViewById<Button>(R.id.btnViewTimeTable)!!
    }

    /**
     * Parses the exam's fromDate and toDate; text in any other layout makes parse throw
     * ParseException.
     */
    val format = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a",Locale.ENGLISH)
    /**
     * Keeps only the month abbreviation and the day, so the range reads as two "MMM dd" parts
     * joined by " - ".
     */
    val format1 = SimpleDateFormat("MMM dd",Locale.ENGLISH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.view_exam_list,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tvExamName.text = data[position].examID!!.examName
        val date1 = format.parse(data[position].examID!!.fromDate!!)
        val date2 = format.parse(data[position].examID!!.toDate!!)
        val now = Date()
        // The checks run in this order: strictly between the two dates is On-Going, after toDate
        // is Completed, and before fromDate is Upcoming. When now equals one of the dates exactly,
        // no branch matches and the status text stays as it was.
        if(now.after(date1) && now.before(date2)){
            holder.tvStatus.text = "On-Going"
            holder.tvStatus.setTextColor(ContextCompat.getColor(ctx,R.color.figma_green))
        }
        else if(now.after(date2)){
            holder.tvStatus.text = "Completed"
            holder.tvStatus.setTextColor(ContextCompat.getColor(ctx,R.color.figma_orange_1))
        }
        else if(now.before(date1)){
            holder.tvStatus.text = "Upcoming"
            holder.tvStatus.setTextColor(ContextCompat.getColor(ctx,R.color.figma_blue))
        }
        holder.tvDate.text = format1.format(date1!!)+" - "+format1.format(date2!!)

        holder.btnViewTimeTable.setOnClickListener{
            val intent = Intent(ctx,ExamTimeTableActivity::class.java)
            // The exam object in data is changed in place, so it keeps this classId after the
            // activity opens.
            data[position].examID!!.classId = this.classId
            intent.putExtra("ID",data[position].examID!!)
            ctx.startActivity(intent)
        }
    }
}

/*
 * Binds one row per attendance day: the date text, the day, the in and out times converted from
 * 24-hour to 12-hour form, and the hours. For week-off, leave and absent-without-in-time rows it
 * hides the three time blocks and shows a status label instead. Rows are marked non-recyclable so
 * these visibility changes stay with their own row.
 */
package com.prilavia.myschoolrteacher.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.AttendanceData
import java.text.SimpleDateFormat
import java.util.Locale

class AttendanceListAdapter(private val days: List<AttendanceData>,
                            private val ctx: Context, private val monthName:String)
    : RecyclerView.Adapter<AttendanceListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvMonth: TextView = itemView.findViewById(R.id.tvMonth)
        val tvInTime: TextView = itemView.findViewById(R.id.tvInTime)
        val tvOutTime: TextView = itemView.findViewById(R.id.tvOutTime)
        val tvHours: TextView = itemView.findViewById(R.id.tvHours)
        val rl1: RelativeLayout = itemView.findViewById(R.id.rl1)
        val rl2: RelativeLayout = itemView.findViewById(R.id.rl2)
        val rl3: RelativeLayout = itemView.findViewById(R.id.rl3)
        val rl4: RelativeLayout = itemView.findViewById(R.id.rl4)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.row_attendance_list, parent, false))
    }

    override fun getItemCount(): Int {
        return days.size
    }

    /**
     * Parses the server's 24-hour in and out times, e.g. "14:05:00".
     */
    val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    /**
     * Formats the parsed times, so "14:05:00" is shown as "02:05 PM".
     */
    private val displayFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

    override fun onBindViewHolder(h: MyViewHolder, position: Int) {
        // Holders are never reused, so a row whose time blocks were hidden cannot lend that layout
        // to a row whose status sets no visibility.
        h.setIsRecyclable(false)
        // Keeps only the text before the first space; date!! throws on a null date.
        h.tvDate.text = days[position].date!!.split(" ").get(0)

        h.tvMonth.text = days[position].day
        // "-" marks a missing time and is shown as it is; any other value must match "HH:mm:ss",
        // or parse throws.
        if (days[position].intime=="-"){
            h.tvInTime.text = days[position].intime
        } else h.tvInTime.text = displayFormat.format(dateFormat.parse(days[position].intime!!)!!)

        if (days[position].outtime=="-"){
            h.tvOutTime.text = days[position].outtime
        } else h.tvOutTime.text = displayFormat.format(dateFormat.parse(days[position].outtime!!)!!)

        h.tvHours.text = days[position].hours

        // Statuses are matched case-insensitively in order: week off, then leave, then absent only
        // when there is no in-time. An absent row that has an in-time keeps its time blocks and
        // gets no status label.
        if (days[position].status.equals("wo",true)){
            h.rl1.visibility = View.GONE
            h.rl2.visibility = View.GONE
            h.rl3.visibility = View.GONE
            h.rl4.visibility = View.VISIBLE
            h.tvStatus.text = "Week Off"
        } else if (days[position].status.equals("l",true)){
            h.rl1.visibility = View.GONE
            h.rl2.visibility = View.GONE
            h.rl3.visibility = View.GONE
            h.rl4.visibility = View.VISIBLE
            h.tvStatus.text = "Leave"
        } else if (days[position].status.equals("a",true) &&
            days[position].intime=="-"){
            h.rl1.visibility = View.GONE
            h.rl2.visibility = View.GONE
            h.rl3.visibility = View.GONE
            h.rl4.visibility = View.VISIBLE
            h.tvStatus.text = "Absent"
        }
    }

}

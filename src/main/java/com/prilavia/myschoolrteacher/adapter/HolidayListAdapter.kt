/*
 * Lists holidays with a 1-based index, a formatted start date and a status label. The label is
 * Upcoming, Completed or Running, chosen by comparing the holiday's start date with today at day
 * precision. Each bind parses holidaySdate and needs its first space-separated token to be in
 * yyyy-MM-dd form.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.HolidayData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HolidayListAdapter(
    val data: List<HolidayData>,
    private val ctx: Context
) : RecyclerView.Adapter<HolidayListAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countTv: TextView = itemView.findViewById(R.id.count_tv)
        val holidayTv: TextView =
            itemView.findViewById(R.id.holiday_tv)
        val dateTv: TextView = itemView.findViewById(R.id.date_tv)
        val upcomingTv: TextView =
            itemView.findViewById(R.id.upcoming_label_tv)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val item = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_holiday_list, parent, false)
        return MyViewHolder(item)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val model = data[position]

        // The index is 1-based, so position 0 shows "1." and position 9 shows "10.".
        holder.countTv.text = "${position + 1}."
        holder.holidayTv.text = model.holidayTitle
        val sdf1 = SimpleDateFormat("E, MMM dd, yyyy", Locale.ENGLISH)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // Only the text before the first space is parsed, so a trailing time part is dropped. A
        // null holidaySdate throws at the !!. A first token that does not match yyyy-MM-dd makes
        // parse throw.
        val d1: Date = sdf2.parse(model.holidaySdate!!.split(" ")[0])
        // Re-formats the parsed date with day name, short month, day and year, in English whatever
        // the device locale.
        holder.dateTv.text = sdf1.format(d1)

        val dateFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // d2 is the same day as d1, parsed again for the status comparison. Both are midnight in
        // the default time zone, so only the calendar day matters.
        val d2: Date = dateFormat2.parse(model.holidaySdate!!.split(" ")[0])
        // Today is formatted and parsed back to strip the time of day. A holiday dated today
        // therefore compares neither after nor before it, and lands in the "Running" branch.
        if (d2.after(dateFormat2.parse(dateFormat2.format(Date())))) {
            // Each branch sets both text and colour, so a recycled row never keeps the label or
            // colour of its earlier holiday.
            holder.upcomingTv.text = "Upcoming"
            holder.upcomingTv.setTextColor(ctx.resources.getColor(R.color.figma_blue))
        } else if (d2.before(dateFormat2.parse(dateFormat2.format(Date())))) {
            holder.upcomingTv.text = "Completed"
            holder.upcomingTv.setTextColor(ctx.resources.getColor(R.color.figma_grey))
        } else {
            holder.upcomingTv.text = "Running"
            holder.upcomingTv.setTextColor(ctx.resources.getColor(R.color.figma_green))
        }


    }


}

/*
 * Lists leave applications, each with subject, reason, a reformatted leave date and a coloured
 * status. A tapped row stores that leave as JSON through SessionManager.setTemp, then starts
 * LeaveDetailsActivity without putting the leave on the Intent. The two SimpleDateFormat fields
 * belong to the adapter and are reused on every bind.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.LeaveDetailsActivity
import com.prilavia.myschoolrteacher.pojo.Leaves
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Locale

class LeaveAdapter(private val context: Context, private val data: List<Leaves>) :
    RecyclerView.Adapter<LeaveAdapter.MyViewHolder>() {

    /**
     * Input pattern for leaveDate, a month name, day, year and 12-hour time with AM/PM marker.
     * format1 keeps only the date part, so the time is dropped on display.
     */
    val format = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH)
    val format1 = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.view_leave_application,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.desc.text = data.get(position).reason
        holder.title.text = data.get(position).subject
        // leaveDate must be non-null and match the format pattern. Otherwise the !! or parse
        // throws while the row is bound.
        holder.date.text = format1.format(format.parse(data.get(position).leaveDate!!))

        // Null or empty status is shown as "Pending" in yellow, the same as an explicit Pending
        // status.
        if (!TextUtils.isEmpty(data.get(position).status)) {
            when {

                // Matching ignores case. A Pending match always shows the fixed text "Pending",
                // while the accept and reject branches show the server's own text, so "ACCEPTED"
                // stays upper case.
                data.get(position).status.equals("Pending", true) -> {
                    holder.status.text = "Pending"
                    holder.status.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.figma_yellow
                        )
                    )
                }

                data.get(position).status.equals("accept", true) ||
                        data.get(position).status.equals("accepted", true) -> {
                    holder.status.text = data.get(position).status
                    holder.status.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.figma_blue
                        )
                    )
                }

                // The when has no else. A status matching none of the five words leaves the
                // TextView with whatever text and colour it had before, either the layout default
                // or those of the row this holder last showed.
                data.get(position).status.equals("reject", true) ||
                        data.get(position).status.equals("rejected", true) -> {
                    holder.status.text = data.get(position).status
                    holder.status.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.figma_orange_1
                        )
                    )
                }
            }
        } else {
            holder.status.text = "Pending"
            holder.status.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.figma_yellow
                )
            )
        }

        // The leave is written to SessionManager before startActivity, so it is stored by the time
        // LeaveDetailsActivity starts. Each tap overwrites the previous value.
        holder.root.setOnClickListener {
            SessionManager(context).setTemp(Gson().toJson(data.get(position)))
            context.startActivity(Intent(context, LeaveDetailsActivity::class.java))
        }

    }

    /**
     * Holds the row's views, looked up once when the holder is created so binding does not search
     * the layout again.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvTitle)
        val desc: TextView = view.findViewById(R.id.tvDescription)
        val date: TextView = view.findViewById(R.id.tvDate)
        val root: ConstraintLayout = view.findViewById(R.id.root)
        val status: TextView = view.findViewById(R.id.tvStatus)
    }

}

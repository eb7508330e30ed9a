/*
 * Shows each leave application as a card with the student's name, subject, start date and a
 * colour-coded status, and passes a tapped application to whoever registered through
 * setOnViewLeave. On a tap, that row's LeaveData is serialised to JSON with Gson and stored
 * through SessionManager.setTemp. Only after that is onLeaveView called, so the listener can read
 * the chosen application back from the session. setOnViewLeave must be called before any row is
 * tapped, because the listener is lateinit and reading it while unset throws.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.LeaveData
import com.prilavia.myschoolrteacher.utils.SessionManager

class StudentLeaveAdapter(private val context:Context, private val data:List<LeaveData>):RecyclerView.Adapter<StudentLeaveAdapter.MyViewHolder>() {
    /**
     * Set through setOnViewLeave. One listener serves every row, and the tapped item reaches it
     * through the session rather than as an argument.
     */
    lateinit var listener: OnViewLeave
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_student_leave_application,parent,false)
        return MyViewHolder(view)
    }
    fun setOnViewLeave(listener: OnViewLeave){
        this.listener = listener
    }
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        // A null studName throws here, which aborts binding of the row.
        holder.name.text = data[position].studName!!
        holder.desc.text = data[position].subject
        holder.date.text = data[position].fromDate

        // A null or empty status shows as yellow "Pending". A non-empty status that matches no
        // branch is shown as it is, in grey.
        if (!TextUtils.isEmpty(data[position].status)) {
            val status = data[position].status!!
            when {
                // Status matching ignores case. Pending always shows the fixed spelling, so
                // "PENDING" reads "Pending". Accepted and rejected keep the stored text, so
                // "ACCEPTED" stays "ACCEPTED".
                status.equals("Pending", true) ->{
                    holder.status.text = "Pending"
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.figma_yellow))
                }
                status.equals("accept", true) || status.equals("accepted", true) -> {
                    holder.status.text = data[position].status
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.figma_blue))
                }
                status.equals("reject", true) || status.equals("rejected", true) -> {
                    holder.status.text = data[position].status
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.figma_orange_1))
                }
                else -> {
                    holder.status.text = status
                    holder.status.setTextColor(ContextCompat.getColor(context, R.color.figma_grey))
                }
            }
        } else {
            holder.status.text = "Pending"
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.figma_yellow))
        }
        holder.root.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val manager = SessionManager(context)
                // The item is written to the session before the callback runs, so a listener that
                // reads it back sees this tap's row.
                manager.setTemp(Gson().toJson(data[position]))
                listener.onLeaveView()
            }
        })
    }
    class MyViewHolder(view:View):RecyclerView.ViewHolder(view){
        val image = view.findViewById<CircularImageView>(R.id.ivProfilePic)!!
        val name = view.findViewById<TextView>(R.id.tvStaffName)!!
        val desc = view.findViewById<TextView>(R.id.tvDescription)!!
        val date = view.findViewById<TextView>(R.id.tvDate)!!
        val root = view.findViewById<CardView>(R.id.root)!!
        val status = view.findViewById<TextView>(R.id.tvStatus)
    }
    /**
     * Implemented by the caller of setOnViewLeave. onLeaveView carries no data because the
     * selected item is already in the session.
     */
    interface OnViewLeave{
        fun onLeaveView()
    }
}

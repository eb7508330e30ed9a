/*
 * Binds a list of notices into cards of the view_notice layout for a RecyclerView, one card per
 * Datum. Each card shows the notice type name, the recipient as its title, the content, and the
 * date cut down to month, day and year. The type label and the dot are tinted with a color chosen
 * from the notice type id. Tapping a card stores the whole notice as JSON in the session and then
 * opens ViewNoticeActivity, so the notice is handed over through SessionManager rather than
 * through Intent extras.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.ViewNoticeActivity
import com.prilavia.myschoolrteacher.pojo.Datum
import com.prilavia.myschoolrteacher.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Locale

class NoticeListAdapter(private val ctx: Context,val data: List<Datum>) : RecyclerView.Adapter<NoticeListAdapter.MyViewHolder>() {

    val noticeIcons = arrayOf(
        R.drawable.ic_event,
        R.drawable.ic_meeting,
        R.drawable.ic_holiday,
        R.drawable.ic_exam,
        R.drawable.ic_fees

    )

    /**
     * Indexed by notice type id minus one, so id 1 gives figma_blue and id 3 gives figma_green;
     * ids past the end fall back to index 0 in onBindViewHolder.
     */
    val noticeColor = arrayOf(
        R.color.figma_blue,
        R.color.figma_orange_1,
        R.color.figma_green,
        R.color.black,
        R.color.figma_purpal
    )

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: ConstraintLayout = view.findViewById(R.id.root)
        val dot = view.findViewById<ImageView>(R.id.tvNoticePonter)!!
        val label = view.findViewById<TextView>(R.id.tvNoticeType)!!
        val title = view.findViewById<TextView>(R.id.tvNoticeTitle)!!
        val description = view.findViewById<TextView>(R.id.tvNoticeDescription)!!
        val date = view.findViewById<TextView>(R.id.tvNoticeDate)!!

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.view_notice, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.label.text = data[position].typeId!!.noticeName
        // Type ids above the array size take the first color, so id 7 gives 6 >= 5 and the label
        // turns figma_blue.
        if (data[position].typeId!!.id!! - 1>=noticeColor.size){
            holder.label.setTextColor(
                ContextCompat.getColor(ctx, noticeColor[0
                ])
            )
        }else {
            holder.label.setTextColor(
                ContextCompat.getColor(ctx, noticeColor[data[position].typeId!!.id!! - 1
                ])
            )
        }
        holder.description.text = data[position].content
        holder.title.text = data[position].recipient
        // The source pattern must match noticeDate exactly, including the seconds and the AM/PM
        // marker, or parse throws; the destination pattern drops the time.
        val simpleDateFormatSource = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH)
        val simpleDateFormatDestination = SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH)
        var date = simpleDateFormatSource.parse(data[position].noticeDate!!)
        holder.date.text = simpleDateFormatDestination.format(date!!)
        // This is the same color choice as for the label, so the dot and the label always match.
        if (data[position].typeId!!.id!! - 1>=noticeColor.size){
            holder.dot.setColorFilter(ContextCompat.getColor(ctx,
            noticeColor[0]), PorterDuff.Mode.SRC_OVER);
        }else {
        holder.dot.setColorFilter(ContextCompat.getColor(ctx,
            noticeColor[data[position].typeId!!.id!! - 1]), PorterDuff.Mode.SRC_OVER);
    }
        holder.root.setOnClickListener {
            val session = SessionManager(ctx)
            // The Datum is serialized when the card is tapped, so the JSON reflects the item's
            // fields at that moment.
            session.temp = Gson().toJson(data[position])
            ctx.startActivity(Intent(ctx,ViewNoticeActivity::class.java))
        }
    }
}

/*
 * Inflates one row_video_card_list card per string in videoList. Binding sets nothing, so every
 * card shows the layout as inflated, and the strings only decide how many cards appear.
 */
package com.prilavia.myschoolrteacher.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R

class VideoCardListAdapter(val videoList: List<String>) :RecyclerView.Adapter<VideoCardListAdapter.MyViewHolder>() {
    /**
     * Keeps no view references, since onBindViewHolder does not touch the card's views.
     */
    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_video_card_list,parent,false))
    }

    override fun getItemCount(): Int {
       return videoList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    }
}

/*
 * Shows one row per string in adList, each holding a horizontal RecyclerView of video cards. Every
 * bind builds a new VideoCardListAdapter over a fixed list of two empty strings, so each row shows
 * two cards whatever adList contains.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R

class TutorialListAdapter(val adList : List<String>,val context : Context):RecyclerView.Adapter<TutorialListAdapter.MyVieHolder>(){
    class MyVieHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * Both views are nullable because findViewById returns null when the layout lacks the id.
         * The ?. calls in onBindViewHolder then skip that row's setup.
         */
        val titleTv :TextView?=itemView.findViewById(R.id.tutorial_desc_tv)
        val videoTutorialRv:RecyclerView?=itemView.findViewById(R.id.video_tutorial_rv)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVieHolder {
        return MyVieHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_home_tutorial_list,parent,false))
    }

    override fun getItemCount(): Int {
        return adList.size
    }

    override fun onBindViewHolder(holder: MyVieHolder, position: Int) {
        val testList:List<String> = listOf("","")
        val videoCardAdapter=VideoCardListAdapter(testList)
        // A new LayoutManager is made per bind because one LayoutManager can be attached to only
        // one RecyclerView at a time.
        val layoutManager :RecyclerView.LayoutManager= LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
        holder.videoTutorialRv?.layoutManager=layoutManager
        holder.videoTutorialRv?.adapter=videoCardAdapter
    }

}

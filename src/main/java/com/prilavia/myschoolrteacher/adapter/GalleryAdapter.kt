/*
 * Shows gallery images from a list of Documents, one ImageView per item, with no click handling.
 * Each bind asks Glide to load the item's imgUrl into the recycled view. That load replaces
 * whatever image the view showed before.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.Documents

class GalleryAdapter(val ctx: Context,val data: List<Documents>) : RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val img = v.findViewById<ImageView>(R.id.img)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.view_gallery,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // No thumbnail step is requested here, so only the full image is loaded.
        Glide.with(ctx).load(data[position].imgUrl).into(holder.img)
    }
}

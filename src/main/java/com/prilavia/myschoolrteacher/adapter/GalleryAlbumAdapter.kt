/*
 * Lists gallery albums with a cover picture, a name and an image count, and opens
 * GalleryListActivity for the album that is tapped. The whole GalleryAlbum is put into a Bundle
 * under "ID" as a Serializable. For that reason GalleryAlbum has to implement Serializable for
 * putSerializable to accept it.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.GalleryListActivity
import com.prilavia.myschoolrteacher.pojo.GalleryAlbum

class GalleryAlbumAdapter(val ctx: Context,val data: List<GalleryAlbum>) : RecyclerView.Adapter<GalleryAlbumAdapter.MyViewHolder>() {
    class MyViewHolder(item: View) : RecyclerView.ViewHolder(item)  {
        val root        = item.findViewById<RelativeLayout>(R.id.root)!!
        val ivThumbnail = item.findViewById<ImageView>(R.id.ivThumbnail)!!
        val tvAlbumName       = item.findViewById<TextView>(R.id.tvAlbumName)!!
        val tvCount         = item.findViewById<TextView>(R.id.tvCount)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Rows use the view_tutorial_album layout, which must hold a RelativeLayout with the id
        // root.
        val v = LayoutInflater.from(ctx).inflate(R.layout.view_tutorial_album,parent,false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The cover is resized to 200 by 200 pixels, and a thumbnail at 40% of that size is shown
        // first.
        Glide.with(ctx).load(data[position].coverphoto).thumbnail(0.4F).override(200,200).into(holder.ivThumbnail)
        holder.tvAlbumName.text = data[position].albumName
        // A count of 12 shows as "(12)".
        holder.tvCount.text = "("+data[position].imgCount+")"
        holder.root.setOnClickListener{
            val intent = Intent(ctx,GalleryListActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("ID",data[position])
            intent.putExtras(bundle)
            ctx.startActivity(intent)
        }
    }
}

/*
 * Shows tutorial albums as tiles with a cover image, album name and image count, and opens
 * TutorialListActivity for the tapped album. The whole TutorialAlbum object is passed to that
 * screen as a Serializable extra under the key "ID", not just an identifier.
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

import com.squareup.picasso.Picasso
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.TutorialListActivity
import com.prilavia.myschoolrteacher.pojo.TutorialAlbum

class TutorialAlbumAdapter(val ctx:Context,val data:List<TutorialAlbum>)
    : RecyclerView.Adapter<TutorialAlbumAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val item = LayoutInflater.from(ctx).inflate(R.layout.view_tutorial_album,parent,false)
        return MyViewHolder(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(h: MyViewHolder, position: Int) {
        // Covers are decoded at most 1024x720. onlyScaleDown stops smaller images from being
        // enlarged to that size.
        Picasso.get().load(data[position].coverphoto)
           .resize(1024, 720).onlyScaleDown()
           .into(h.ivThumbnail)
        h.tvAlbumName.setText(data[position].tutorial)
        // The count is wrapped in parentheses, so imgCount 12 shows "(12)".
        h.tvCount.text = "("+data[position].imgCount+")"
        h.root.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(ctx,TutorialListActivity::class.java)
                val mBundle = Bundle()
                // The item at the bound position is sent whole. putSerializable only compiles
                // because TutorialAlbum is Serializable.
                mBundle.putSerializable("ID",data[position])
                intent.putExtras(mBundle)
                ctx.startActivity(intent)
            }
        })
    }
    class MyViewHolder(item:View):RecyclerView.ViewHolder(item){
        val root = item.findViewById<RelativeLayout>(R.id.root)!!
        val ivThumbnail = item.findViewById<ImageView>(R.id.ivThumbnail)!!
        val tvAlbumName = item.findViewById<TextView>(R.id.tvAlbumName)!!
        val tvCount = item.findViewById<TextView>(R.id.tvCount)!!
    }
}

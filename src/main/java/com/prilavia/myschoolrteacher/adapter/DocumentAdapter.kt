/*
 * Shows document images in a list and, on a tap, opens ViewImageActivity at that image. Before the
 * activity starts, the whole list is turned into JSON and stored through SessionManager.setTemp.
 * The activity gets only the position, so it depends on that stored list matching this one.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.ViewImageActivity
import com.prilavia.myschoolrteacher.pojo.Documents
import com.prilavia.myschoolrteacher.utils.SessionManager

class DocumentAdapter(val ctx: Context, val data: List<Documents>) : RecyclerView.Adapter<DocumentAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.view_document,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = data.size
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val image = view.findViewById<ImageView>(R.id.image)!!
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide first shows a thumbnail at 60% of the full size, then replaces it with the full
        // image.
        Glide.with(ctx).load(data[position].imgUrl).thumbnail(0.6f).into(holder.image)
        holder.image.setOnClickListener{
            // The whole list goes through the session; the viewer gets only the tapped index
            val manager = SessionManager(ctx)
            manager.setTemp(Gson().toJson(data))
            val intent = Intent(ctx, ViewImageActivity::class.java)
            // The position is sent under the key "USERID"; for the third image it is 2.
            intent.putExtra("USERID",position)
            ctx.startActivity(intent)
        }
    }
}

/*
 * Shows a list of blog entries as rows with a picture and a title, and opens BlogActivity for the
 * entry that is tapped. The RecyclerView asks getItemCount for the row count and inflates rows
 * through onCreateViewHolder. It then fills each row in onBindViewHolder, which loads the image
 * with Picasso and sets the click.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.BlogActivity
import com.prilavia.myschoolrteacher.pojo.BlogList

class BlogAdapter(val context: Context, val data: List<BlogList>) : RecyclerView.Adapter<BlogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_blog,parent,false)
        return ViewHolder(view)
    }
    /**
     * Looks up the row's views once, so binding does not search the layout again; each lookup
     * throws if the id is missing from view_blog.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image = v.findViewById<ImageView>(R.id.ivImage)!!
        val title = v.findViewById<TextView>(R.id.tvTitle)!!
        val root = v.findViewById<ConstraintLayout>(R.id.root)!!
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(data[position].imageUrl).into(holder.image)
        holder.title.text = data[position].title
        // The tapped entry's pageName is passed on under the "LINK" extra.
        holder.root.setOnClickListener{
            val intent = Intent(context, BlogActivity::class.java)
            intent.putExtra("LINK",data[position].pageName)
            context.startActivity(intent)
        }
    }

}

/*
 * Shows gallery album items as a grid of images or videos, picking the view for each row from the
 * file extension in its URL. Image URLs go to Picasso, and any other URL goes to a VideoView.
 * Tapping any row opens GalleryViewActivity with the whole list serialised to JSON and the tapped
 * index, so the viewer receives every item, not just the one tapped.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.activity.GalleryViewActivity
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumData
import java.util.Locale

class GalleryAlbumDataAdapter(
    val ctx: Context,
    val data: List<GalleryAlbumData>
) :
    RecyclerView.Adapter<GalleryAlbumDataAdapter.MyViewHolder>() {


    class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val root: RelativeLayout = item.findViewById(R.id.root)
        val videoView: VideoView = item.findViewById(R.id.videoView)
        val image: ImageView = item.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val item = LayoutInflater.from(ctx)
            .inflate(R.layout.view_gallery_album_data, parent, false)
        return MyViewHolder(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The URL is lowercased and checked for the extension anywhere in the string, not only at
        // the end, so "photo.PNG?size=2" counts as an image. Anything without these four
        // substrings, including a URL with no extension, falls to the video branch. imgUrl must be
        // non-null or the !! throws.
        if (data.get(position).imgUrl!!.lowercase(Locale.getDefault()).contains(".jpeg") ||
            data.get(position).imgUrl!!.lowercase(Locale.getDefault()).contains(".jpg") ||
            data.get(position).imgUrl!!.lowercase(Locale.getDefault()).contains(".png") ||
            data.get(position).imgUrl!!.lowercase(Locale.getDefault()).contains(".gif")
        ) {
            holder.videoView.visibility = View.GONE
            holder.image.visibility = View.VISIBLE

            Picasso.get().load(data.get(position).imgUrl!!).into(holder.image)
        } else {
            // Both visibilities are set in each branch because holders are recycled and may still
            // show the other view from an earlier row.
            holder.videoView.visibility = View.VISIBLE
            holder.image.visibility = View.GONE

            val uri = Uri.parse(data.get(position).imgUrl)
            holder.videoView.setVideoURI(uri)
            // Seeks 2000 ms into the video without starting playback.
            holder.videoView.seekTo(2000)


        }
        // position is captured when the row is bound. The listener is replaced on each rebind, so
        // a recycled holder always opens its current item.
        holder.root.setOnClickListener {
            val intent = Intent(ctx, GalleryViewActivity::class.java)
            intent.putExtra("data", Gson().toJson(data))
            intent.putExtra("po", position)
            ctx.startActivity(intent)
        }
    }
}

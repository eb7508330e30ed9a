/*
 * Shows each TutorialAlbumData as a row with its description, a download icon and a video preview
 * loaded from its imgUrl. A tap on the icon passes that row's item to the OnDownloadTutorial
 * callback stored by setDownloadListener. A tap elsewhere on the row asks the system to play the
 * same URL with another app. Both click handlers read data[position] with the position from bind
 * time, so they act on the item bound to that row.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.TutorialAlbumData

class TutorialAlbumDataAdapter(val ctx : Context, val data : List<TutorialAlbumData>)
    : RecyclerView.Adapter<TutorialAlbumDataAdapter.MyViewHolder>() {

    /**
     * Receives download taps; assigned only through setDownloadListener.
     */
    lateinit var listener: OnDownloadTutorial

    class MyViewHolder(item : View) : RecyclerView.ViewHolder(item) {
        val root : ConstraintLayout = item.findViewById(R.id.root)
        val videoView : VideoView = item.findViewById(R.id.videoView)
        val tvDescription : TextView = item.findViewById(R.id.tvDescription)
        val ivDownLoad : ImageView = item.findViewById(R.id.ivDownLoad)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view : View = LayoutInflater.from(ctx).inflate(R.layout.view_tutorial_album_data, parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Rows are recycled, so the icon is made visible again on every bind.
        holder.ivDownLoad.visibility = View.VISIBLE

        holder.tvDescription.text = data[position].description

        holder.ivDownLoad.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener.onDownloadClick(data[position])
                } else {
                    Toast.makeText(ctx,"Assign download listener first",Toast.LENGTH_SHORT).show()
                }
            }
        })

        holder.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var intent : Intent =  Intent(Intent.ACTION_VIEW)
                intent.setDataAndType( Uri.parse(data[position].imgUrl),"video/*")
                // startActivity throws when no app can handle the intent, and the toast reports
                // that instead of crashing.
                try {
                    ctx.startActivity(intent)
                } catch (e : Exception) {
                    Toast.makeText(ctx,"Can not open file",Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Show a frame from two seconds into the video as preview
        holder.videoView.setVideoURI(Uri.parse(data[position].imgUrl))
        holder.videoView.seekTo(2000)
    }

    /**
     * Implemented by the screen that owns this adapter to start the download of the tapped
     * tutorial.
     */
    interface OnDownloadTutorial {
        fun onDownloadClick(data: TutorialAlbumData)
    }

    fun setDownloadListener(listener: OnDownloadTutorial) {
        this.listener = listener
    }
}

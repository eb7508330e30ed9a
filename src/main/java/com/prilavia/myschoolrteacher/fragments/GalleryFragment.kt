package com.prilavia.myschoolrteacher.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumData
import java.util.Locale

/**
 * Shows one album item as either an image or a video, chosen from the URL in galleryAlbumData,
 * which is kept as JSON in the arguments so the system can re-create the fragment with it.
 */
class GalleryFragment() : Fragment() {
    constructor(galleryAlbumData: GalleryAlbumData) : this() { arguments = Bundle().apply { putString("data", Gson().toJson(galleryAlbumData)) } }
    private val galleryAlbumData by lazy { Gson().fromJson(requireArguments().getString("data"), GalleryAlbumData::class.java) }
    lateinit var v: View
    // Whether the video plays; a pause stops it
    private var videoPlaying = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_gallery, container, false)
        // imgUrl must be non-null here, or creating the view throws.
        val url = galleryAlbumData.imgUrl!!
        // Matches by substring of the lowercased URL, so ".JPG" counts and the extension may
        // appear anywhere in it. Any other URL is treated as a video.
        if (url.lowercase(Locale.getDefault()).contains(".jpeg")
            || url.lowercase(Locale.getDefault()).contains(".jpg")
            || url.lowercase(Locale.getDefault()).contains(".png")
            || url.lowercase(Locale.getDefault()).contains(".gif")
        ) {
            v.findViewById<RelativeLayout>(R.id.viewView).visibility = View.GONE
            v.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            Picasso.get().load(galleryAlbumData.imgUrl!!).into(v.findViewById<ImageView>(R.id.image))
        } else {
            v.findViewById<RelativeLayout>(R.id.viewView).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.image).visibility = View.GONE
            val video: Uri = Uri.parse(galleryAlbumData.imgUrl)
            v.findViewById<VideoView>(R.id.video).setVideoURI(video)
            // Puts playback at 2000 ms, two seconds in, before the first start.
            v.findViewById<VideoView>(R.id.video).seekTo(2000)
            // It flips on each tap and is the only state the toggle reads.
            videoPlaying = false
            v.findViewById<ImageView>(R.id.play).setOnClickListener {
                if (videoPlaying) {
                    v.findViewById<ImageView>(R.id.play)
                        .setImageDrawable(context!!.getDrawable(R.drawable.ic_play_circle))
                    v.findViewById<VideoView>(R.id.video).pause()
                    videoPlaying = false
                } else {
                    v.findViewById<ImageView>(R.id.play).setImageDrawable(
                        context!!.getDrawable(
                            R.drawable.ic_outline_pause_circle_outline_24
                        )
                    )
                    v.findViewById<VideoView>(R.id.video).start()
                    videoPlaying = true
                }
            }
        }
        return v
    }

    override fun onPause() {
        // Runs for image items too, and always resets the play icon and the flag.
        v.findViewById<VideoView>(R.id.video).pause()
        videoPlaying = false
        v.findViewById<ImageView>(R.id.play)
            .setImageDrawable(context!!.getDrawable(R.drawable.ic_play_circle))
        super.onPause()
    }

    override fun onDestroyView() {
        v.findViewById<VideoView>(R.id.video).removeCallbacks {

        }
        super.onDestroyView()
    }
}

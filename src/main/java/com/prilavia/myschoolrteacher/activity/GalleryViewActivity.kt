/*
 * Shows a swipeable pager over a list of GalleryAlbumData passed as JSON in the "data" extra,
 * opening at index "po". Gson rebuilds the list, PagerAdapter creates one GalleryFragment per
 * item, and the next and previous arrows move the pager with wrap-around at both ends.
 */
package com.prilavia.myschoolrteacher.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prilavia.myschoolrteacher.R
import com.prilavia.myschoolrteacher.fragments.GalleryFragment
import com.prilavia.myschoolrteacher.pojo.GalleryAlbumData

class GalleryViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view)
        val json = intent.getStringExtra("data")
        // The TypeToken keeps the generic element type, so Gson builds GalleryAlbumData objects
        // instead of generic maps.
        val myListType = object : TypeToken<List<GalleryAlbumData>>() {}.type
        val gson = Gson()
        val data: List<GalleryAlbumData> = gson.fromJson(json, myListType)
        // position starts at the passed one or 0; the arrows step from the page shown, swiped to or
        // not.
        var position = intent.getIntExtra("po",0)

        findViewById<ViewPager>(R.id.viewPager).adapter = PagerAdapter(supportFragmentManager,data)
        findViewById<ViewPager>(R.id.viewPager).currentItem = position

        findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            var i = findViewById<ViewPager>(R.id.viewPager).currentItem
            i++
            if (i >= data.size){
                i = 0
            }
            position = i
            findViewById<ViewPager>(R.id.viewPager).currentItem = position
        }

        findViewById<ImageView>(R.id.ivPrev).setOnClickListener {
            var i = findViewById<ViewPager>(R.id.viewPager).currentItem
            i--
            if (i < 0){
                i = data.size - 1
            }
            position = i
            findViewById<ViewPager>(R.id.viewPager).currentItem = position
        }

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed and
     * neighbouring pages stay merely started. getItem is called only when the pager first needs a
     * fragment for a position.
     */
    class PagerAdapter(fm:FragmentManager,val data : List<GalleryAlbumData>) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return GalleryFragment(data[position])
        }

        override fun getCount(): Int {
            return data.size
        }

    }
}

package com.prilavia.myschoolrteacher

import android.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavia.myschoolrteacher.activity.StudentListActivity
import com.prilavia.myschoolrteacher.activity.StudentProfileActivity
import com.prilavia.myschoolrteacher.activity.ViewImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StudentsTest : AppTest() {

    /** Waits for the showing single-choice list that offers [label] and picks it. */
    private fun pick(label: String) {
        var d: AlertDialog? = null
        await("a list with $label") {
            d = ShadowAlertDialog.getLatestAlertDialog()
            d!!.isShowing && shadowOf(d).items.contains(label)
        }
        shadowOf(d).clickOnItem(shadowOf(d).items.indexOf(label))
        idle()
    }

    private fun RecyclerView.row(i: Int) = run { measure(0, 0); layout(0, 0, 1000, 2000); findViewHolderForAdapterPosition(i)!!.itemView }

    @Test
    fun classAndDivisionListStudentsWhoseProfileOpensDocuments() {
        signIn()
        val list = launch(StudentListActivity::class.java)
        pick("Class 5")
        pick("A")
        val rv = list.view<RecyclerView>(R.id.rvStudent)
        await("students") { rv.adapter?.itemCount == 3 }
        assertEquals("Diya Kulkarni", rv.row(1).findViewById<TextView>(R.id.studName).text.toString())
        rv.row(1).performClick()
        val profile = launch(StudentProfileActivity::class.java, nextStarted())
        await("profile") { profile.view<TextView>(R.id.tvPrincipalName).text == "Diya Kulkarni" }
        assertEquals("#S000102", profile.view<TextView>(R.id.tvUserId).text.toString())
        val docs = profile.view<RecyclerView>(R.id.rvDocuments)
        assertEquals(2, docs.adapter!!.itemCount)
        docs.row(0).findViewById<android.view.View>(R.id.image).performClick()
        val viewer = launch(ViewImageActivity::class.java, nextStarted())
        val imgs = viewer.view<RecyclerView>(R.id.rvImg)
        assertEquals(2, imgs.adapter!!.itemCount)
    }
}

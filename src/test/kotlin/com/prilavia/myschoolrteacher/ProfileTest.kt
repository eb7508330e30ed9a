/*
 * Tests the teacher's profile screen and the edit screens it opens, comparing the shown text with
 * the stored record the api returns for user 11. open taps a button, launches the screen it
 * started using the started intent, and fills that screen in. handBack waits for the screen to
 * finish and passes its result code and data back to the profile, as Android does on return.
 * Photos and documents arrive through a picker result built by picked, whose files are real
 * 3000-byte files, so the uploaded copies can be fetched and measured.
 */
package com.prilavia.myschoolrteacher

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.model.MediaFile
import com.prilavia.myschoolrteacher.activity.*
import com.prilavia.myschoolrteacher.utils.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class ProfileTest : AppTest() {
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = view<View>(id).performClick()
    /** Types into [id], then moves the focus on: the pin-code and IFSC lookups run when the field loses it. */
    private fun Activity.enter(id: Int, s: String, next: Int = id) {
        // With the default next equal to id, the focus stays on the field and no focus-loss lookup
        // runs; pass another field to trigger one.
        view<View>(id).requestFocus(); view<TextView>(id).text = s; view<View>(next).requestFocus()
    }
    /**
     * The data of the named call for user 11: loadProfile gives the record and loadDocument the
     * documents.
     */
    private fun stored(what: String = "loadProfile") = api(what, "userId" to 11)["data"]

    private fun openProfile(): ProfileActivity {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        // The name appears only once the profile has loaded, so later reads see loaded values.
        await("profile") { profile.text(R.id.tvPrincipalName) == "Priya Nair" }
        return profile
    }

    /** Taps [button] on [from], runs the screen it starts for a result through [fill]. */
    private fun <T : Activity> open(from: Activity, button: Int, fill: T.() -> Unit): T {
        from.click(button)
        // Throws if the tap started nothing.
        val started = nextStarted()!!
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(started.component!!.className) as Class<T>, started).apply(fill)
    }

    /** Waits for [screen] to close and hands its result to [to], as Android would. */
    private fun handBack(to: Activity, screen: Activity) {
        await("saved") { screen.isFinishing }
        // screen.intent is the intent the profile started, so the result goes to the request that
        // opened the screen.
        shadowOf(to).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** What the file picker returns for [names]: real files in the cache directory. */
    private fun picked(vararg names: String) = Intent().putParcelableArrayListExtra(FilePickerActivity.MEDIA_FILES,
        ArrayList(names.map { n -> MediaFile().apply { path = File(app.cacheDir, n).apply { writeBytes(ByteArray(3000)) }.path } }))

    @Test
    fun profileShowsRecordAndEditsShowOnReturn() {
        val profile = openProfile()
        val record = stored().asJsonObject
        assertEquals(record["email"].asString, profile.text(R.id.tvEmailId))
        assertEquals(record["accNo"].asString, profile.text(R.id.tvAccountNo))
        // The documents strip shows one item per stored document.
        assertEquals(stored("loadDocument").asJsonArray.size(), profile.view<RecyclerView>(R.id.rvDocuments).adapter!!.itemCount)

        handBack(profile, open<EditEmailActivity>(profile, R.id.ivEditEmail) {
            enter(R.id.edtEmail, "priya@school.example"); click(R.id.btnSave)
        })
        handBack(profile, open<EditAddressActivity>(profile, R.id.iveditAddress) {
            enter(R.id.edtAddress, "2, Hill Road")
            // Moving the focus from the pin code to the address field runs the pin-code lookup.
            enter(R.id.edtPinCode, "400050", next = R.id.edtAddress)
            await("post offices") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val offices = ShadowAlertDialog.getLatestAlertDialog().listView
            // The lookup lists post offices; picking the item at position 1 fills city, state and
            // country.
            assertEquals("Pali Hill", offices.adapter.getItem(1))
            shadowOf(offices).performItemClick(1)
            assertEquals("Pali Hill Maharashtra India", "${text(R.id.edtCity)} ${text(R.id.edtState)} ${text(R.id.edtCountry)}")
            click(R.id.btnSave)
        })
        handBack(profile, open<EditBankActivity>(profile, R.id.ivEditBank) {
            // Typed in lower case; moving the focus to the account number runs the IFSC lookup,
            // which fills bank name and branch.
            enter(R.id.edtIfscCode, "hdfc0000001", next = R.id.edtAccountNo)
            await("bank") { text(R.id.edtABankName) == "HDFC Bank" }
            assertEquals("Sandoz House, Worli", text(R.id.edtBranch))
            click(R.id.btnSave)
        })
        // The IFSC comes back upper-cased and is the last edit, so once it shows, all three edits
        // have returned.
        await("new values") { profile.text(R.id.tvIfscCode) == "HDFC0000001" }
        assertEquals("priya@school.example", profile.text(R.id.tvEmailId))
        // The address line joins street, city, state and country with commas and adds the pin code
        // after a hyphen.
        assertEquals("2, Hill Road, Pali Hill, Maharashtra, India-400050", profile.text(R.id.tvAddress))
        assertEquals("HDFC Bank", profile.text(R.id.tvBankName))
    }

    @Test
    fun editsRefuseEmptyOrBadInputAndUnknownIfscLeavesBank() {
        val profile = openProfile()
        val email = open<EditEmailActivity>(profile, R.id.ivEditEmail) {}
        for (bad in listOf("", "priya@school")) {
            // The reset drops the previous pass's toast, so both the empty and the incomplete
            // address must each raise their own.
            ShadowToast.reset(); email.enter(R.id.edtEmail, bad); email.click(R.id.btnSave)
            assertEquals("Invalid Email", toast())
        }
        // Emptying the city alone is enough for the save to be refused.
        val address = open<EditAddressActivity>(profile, R.id.iveditAddress) { enter(R.id.edtCity, ""); click(R.id.btnSave) }
        assertEquals("Field can not be empty", toast())
        val bank = open<EditBankActivity>(profile, R.id.ivEditBank) {
            enter(R.id.edtABankName, "My Bank"); enter(R.id.edtBranch, "My Branch")
            // A code the lookup does not know; the bank name and branch typed before it must stay.
            enter(R.id.edtIfscCode, "ABCD0999999", next = R.id.edtAccountNo)
        }
        // no view shows the lookup's end: wait until the app's HTTP client has no call running
        val client = Class.forName("com.prilavia.myschoolrteacher.api.Api").getDeclaredField("CLIENT")
            .apply { isAccessible = true }.get(null) as okhttp3.OkHttpClient
        await("lookup") { client.dispatcher.runningCallsCount() == 0 }
        idle()
        // The lookup has run to its end and left the typed values as they were.
        assertEquals("My Bank My Branch", "${bank.text(R.id.edtABankName)} ${bank.text(R.id.edtBranch)}")
        // With an empty account number the save is refused even though the other fields are
        // filled.
        bank.enter(R.id.edtAccountNo, ""); bank.click(R.id.btnSave)
        assertEquals("Record can not be empty", toast())
        // None of the refused edit screens closed.
        listOf(email, address, bank).forEach { assertFalse(it.isFinishing) }
    }

    @Test
    fun pickedPhotoAndDocumentsUploadAndSave() {
        // The permissions are granted up front so that no permission request comes before the
        // picker starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val profile = openProfile()
        profile.click(R.id.ivEditLogo)
        // The intent the logo tap started receives a successful picker result with one file.
        shadowOf(profile).receiveResult(nextStarted(), Activity.RESULT_OK, picked("me.png"))
        // Stored names end with a hyphen and the picked name, so me.png is kept as something
        // ending in -me.png.
        await("photo saved") { stored().asJsonObject["imgUrl"].asString.endsWith("-me.png") }
        // The stored URL serves all 3000 bytes that picked wrote.
        assertEquals(3000, URL(stored().asJsonObject["imgUrl"].asString).readBytes().size)

        val before = stored("loadDocument").asJsonArray.size()
        handBack(profile, open<EditDocumentActivity>(profile, R.id.ivEditDoc) {
            click(R.id.ivAddPhoto)
            shadowOf(this).receiveResult(nextStarted(), Activity.RESULT_OK, picked("a.jpg", "b.jpg"))
            // Both picked files are in the list before saving.
            await("uploads") { view<RecyclerView>(R.id.rvDocument).adapter!!.itemCount == before + 2 }
            click(R.id.btnSave)
        })
        val docs = stored("loadDocument").asJsonArray.map { it.asJsonObject["imgUrl"].asString }
        // substringAfter keeps the part after the first hyphen, so an entry like 17-a.jpg gives
        // a.jpg; the two new entries must keep the order they were picked in.
        assertEquals(listOf("a.jpg", "b.jpg"), docs.drop(before).map { it.substringAfter('-') })
        val strip = profile.view<RecyclerView>(R.id.rvDocuments)
        await("documents") { strip.adapter!!.itemCount == before + 2 }

        // Measuring and laying out creates the strip's holders; without this,
        // findViewHolderForAdapterPosition returns null.
        strip.measure(0, 0); strip.layout(0, 0, 1000, 120)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val viewer = launch(ViewImageActivity::class.java, nextStarted())
        val images = viewer.view<RecyclerView>(R.id.rvImg)
        images.measure(0, 0); images.layout(0, 0, 400, 200)
        // The viewer opens on the tapped image, at position 1.
        assertEquals(1, (images.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(before + 2, images.adapter!!.itemCount)
    }

    @Test
    fun addressAndBankNeverSavedOpenEmptyAndSaveFirstTime() {
        signIn().temp = "{\"userId\":11,\"firstName\":\"Priya\"}" // a profile with no address or bank yet
        val address = launch(EditAddressActivity::class.java)
        // The three fields start empty for a profile with no address.
        assertEquals("", address.text(R.id.edtPinCode) + address.text(R.id.edtState) + address.text(R.id.edtCountry))
        launch(EditBankActivity::class.java).apply {
            assertEquals("", text(R.id.edtABankName) + text(R.id.edtAccountNo))
            enter(R.id.edtABankName, "Canara Bank"); enter(R.id.edtBranch, "Dadar")
            enter(R.id.edtAccountNo, "123456789"); enter(R.id.edtIfscCode, "CNRB0000123")
            click(R.id.btnSave)
            await("saved") { isFinishing }
        }
        // The first save creates the bank record.
        assertEquals("Canara Bank", stored().asJsonObject["bankName"].asString)
    }

    @Test
    fun documentBatchGoesOnPastAFileThatCannotBeRead() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        signIn()
        val docs = launch(EditDocumentActivity::class.java)
        docs.click(R.id.ivAddPhoto)
        val pick = picked("gone.jpg", "c.jpg")
        // The first file is deleted after picked wrote it, so its upload cannot read it.
        File(app.cacheDir, "gone.jpg").delete()
        shadowOf(docs).receiveResult(nextStarted(), Activity.RESULT_OK, pick)
        // Only the readable file is added, which gives one item.
        await("upload") { docs.view<RecyclerView>(R.id.rvDocument).adapter!!.itemCount == 1 }
        docs.click(R.id.btnSave)
        await("saved") { docs.isFinishing }
        // The last stored document is the readable file.
        assertTrue(stored("loadDocument").asJsonArray.last().asJsonObject["imgUrl"].asString.endsWith("-c.jpg"))
    }

    @Test
    fun permissionViewShowsOkAfterLoadingView() {
        signIn()
        // The loader is built on a live screen and put into its loading state before the
        // permission view is shown.
        val loader = Loader(launch(EditDocumentActivity::class.java), "Need Gallery permission")
        loader.loading()
        var asked = false
        // The third argument is expected to run when OK is pressed.
        loader.permission(R.raw.galary_permission, {}, { asked = true })
        val ok = loader.findViewById<View>(R.id.btnOk)
        assertEquals(View.VISIBLE, ok.visibility)
        ok.performClick()
        assertTrue(asked)
    }

    @Test
    fun instituteProfileShowsSchoolAndRemainingDays() {
        signIn()
        val school = launch(InstitudeProfileActivity::class.java)
        // The remaining days appear once the school data is in, so the later reads see loaded
        // values.
        await("school") { school.text(R.id.tvRemainingDays) == "365 days" }
        assertEquals("Green Valley Public School", school.text(R.id.tvInstName))
        assertEquals("Plot 7, Hill Road, Bandra West,Mumbai,Maharashtra,India-400050", school.text(R.id.tvInstAddress))
    }
}

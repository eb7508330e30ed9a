/*
 * Feeds a Spinner with country dial-code rows built from strings of the form
 * "dialCode,countryCode", inflating spinner_layout for both the closed spinner and its drop-down
 * list. Each row shows a flag emoji, the country name in the device's locale, and the dial code
 * with a leading plus.
 */
package com.prilavia.myschoolrteacher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.prilavia.myschoolrteacher.R
import java.util.Locale

class SpinnerAdapter (private val ctx: Context, private val list: Array<String>, spinnerLayout: Int) : ArrayAdapter<String>(ctx,spinnerLayout,-1,list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getMyView(position, 1)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getMyView(position, 0)
    }

    // mode 0 is the drop-down row, any other value the selected view
    private fun getMyView(position: Int, mode: Int): View {
        // A new row is inflated on every call, and convertView is not reused.
        val view: View = LayoutInflater.from(ctx).inflate(R.layout.spinner_layout, null)
        val flag = view.findViewById<TextView>(R.id.ivFlag)
        val xView = view.findViewById<View>(R.id.view)
        val tvDialCode = view.findViewById<TextView>(R.id.tvDialCode)
        val tvCountryName = view.findViewById<TextView>(R.id.tvCountryName)
        // An entry such as "91,IN" splits into "91" and "IN", which gives "+91", the flag and the
        // country name for IN.
        val areaCode = list[position].split(",");
        tvCountryName.text = getCountryName(areaCode[1])
        flag.text = getFlag(areaCode[1])
        tvDialCode.text = areaCode[0].prependIndent("+")
        if (mode == 0) {
            xView.visibility = View.GONE
        } else {
            tvCountryName.isSingleLine = true
        }
        return view
    }

    // Turns a two-letter country code into its regional-indicator flag
    private fun getFlag(countryCode: String): CharSequence {
        // This works for uppercase A to Z: 'I' (0x49) maps to 0x1F1EE, the regional indicator I.
        val firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6
        val secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6
        return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    }

    private fun getCountryName(countryCode: String): String {
        val loc = Locale("", countryCode)
        return loc.displayCountry.trim()
    }
}

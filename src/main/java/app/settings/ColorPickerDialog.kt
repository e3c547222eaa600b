/*
 * Shows an alert dialog for creating a tag from a name and a color, keeping a color picker, a hex
 * field and a preview chip in step. The color2 setter from ColorChangeListener stores a color and
 * rewrites the hex field. Hex edits are parsed back in afterTextChanged. Any text change refreshes
 * the preview. OK with a non-blank name inserts the tag, stores its id in tagId and then notifies
 * listener.
 */
package app.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.colorpicker.ColorChangeListener
import app.database.TagDao
import com.velbenor.R
import com.velbenor.views.ColorPickerView
import java.util.Locale

class ColorPickerDialog(context: Context, val listener: ((DialogInterface, Int) -> Unit)?)
    : AlertDialog(context), ColorChangeListener, DialogInterface.OnClickListener, TextWatcher {
    // -1 until a tag has been created by this dialog
    var tagId: Int = -1
    var color : Int = -0x1000000 // initialize with black
    val nameInput : EditText; private val colorPicker : ColorPickerView
    private val hexInput : EditText; private val preview : TextView

    init {
        setTitle(R.string.set_tag_color_pick_color)
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null)
        setView(v)
        nameInput = v.findViewById(R.id.tag_name)
        // Both text fields share this watcher, and afterTextChanged tells them apart by comparing
        // Editable identity.
        nameInput.addTextChangedListener(this)
        colorPicker = v.findViewById(R.id.color_picker)
        colorPicker.setListener(this)
        colorPicker.setColor(color)
        hexInput = v.findViewById(R.id.color_hex_input)
        hexInput.addTextChangedListener(this)
        val previewLayout = v.findViewById<LinearLayout>(R.id.preview_layout)
        // Inflated against previewLayout only for its layout params, then added by hand; it stays
        // hidden until a name is typed.
        preview = LayoutInflater.from(context).inflate(R.layout.tag_view, previewLayout, false) as TextView
        preview.visibility = View.GONE
        previewLayout.addView(preview)
        setButton(BUTTON_POSITIVE, context.getText(R.string.ok), this)
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this)
    }

    override var color2: Int
        get() = color
        set(color) {
        this.color = color
        colorPicker.setColor(color)
        // Drops the first two hex digits, the alpha byte, so 0xFF336699 shows as 336699; setting
        // the text re-enters afterTextChanged, which parses the same color back.
        hexInput.setText(java.lang.Integer.toHexString(color).substring(2).uppercase(Locale.ROOT))
    }

    override fun afterTextChanged(editable: Editable) {
        if (editable === hexInput.text) {
            try {
                // Partial input such as 3366 makes parseColor throw, and the catch keeps the last
                // valid color.
                color = Color.parseColor("#$editable")
                colorPicker.setColor(color)
            } catch (e: IllegalArgumentException) {
            }
        }
        updatePreview()
    }

    fun updatePreview() {
        val name = nameInput.text
        preview.text = name
        (preview.background as GradientDrawable).setColor(color)
        preview.visibility = if (name != null && name.length != 0) View.VISIBLE else View.GONE
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == BUTTON_POSITIVE) {
            val name : String = nameInput.text.toString().trim()
            // A blank name inserts nothing and skips the listener, so tagId stays -1.
            if (name.isEmpty())
                return
            tagId = TagDao.sTagDao.insertTag(color, name)
        }
        listener?.invoke(this, which)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}


}

/*
 * Cursor adapter whose item and dropdown rows, both cast to TextView, use the shared appTypeface;
 * only item rows also get the given gravity.
 */
package app.settings

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import com.velbenor.VelbeNorApp

/**
 * Created with a null cursor and no flags, so rows appear only after a cursor is supplied; gravity
 * 0 keeps the layout's own alignment.
 */
class TypefaceCursorAdapter(context: Context, layout: Int, from: Array<String>, to: IntArray, private val gravity: Int)
    : SimpleCursorAdapter(context, layout, null, from, to, 0) {
    override fun newDropDownView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val v = super.newDropDownView(context, cursor, parent) as TextView
        v.typeface = VelbeNorApp.appTypeface
        return v
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val v = super.newView(context, cursor, parent) as TextView
        v.typeface = VelbeNorApp.appTypeface
        if (gravity != 0)
            v.gravity = gravity
        return v
    }

}

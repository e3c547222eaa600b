/*
 * Shows selected tags as TagView children of a FlowLayout and converts a tag selection to and from
 * text. The selection is a SparseIntArray keyed by tag id whose nonzero values mark a selected
 * tag. Each selected key is looked up in CurrencyRegistry.sTag, and tags whose id is -1 are
 * skipped. Binding reuses existing child views and inflates tag_view only for a missing slot.
 */
package app.format

import app.database.CurrencyRegistry
import app.settings.Tag
import app.settings.TagRemoveListener
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import com.velbenor.R
import com.velbenor.views.FlowLayout
import com.velbenor.views.TagView

abstract class TagBinder {

    companion object {

        @JvmField
        val sTagBinder = ImmutableSparseIntArray()

        /**
         * Child 0 of container is not a tag slot: tagCount is incremented before getChildAt, so
         * the first tag lands at index 1 and tags fill 1..tagCount.
         */
        @JvmStatic
        fun bindTags(inflater: LayoutInflater, container: FlowLayout,
                     tagMap: SparseIntArray, removeListener: TagRemoveListener?) {
            val size = tagMap.size()
            var tagCount = 0
            var tag: Tag
            var tv: TagView?
            for (index in 0 until size) {
                if (tagMap.valueAt(index) != 0) {
                    tag = CurrencyRegistry.sTag[tagMap.keyAt(index)] as Tag
                    if (tag.id != -1) {
                        tagCount++
                        tv = container.getChildAt(tagCount) as TagView?
                        val text: String = tag.name
                        val color: Int = tag.color
                        if (tv == null) {
                            tv = inflater.inflate(R.layout.tag_view, container, false) as TagView
                            tv.bind(color, text)
                            container.addView(tv)
                        } else {
                            tv.bind(color, text)
                        }
                        // With a listener, the view tag carries the boxed tag id for the click
                        // handler; without one, both are cleared so a reused view keeps no id or
                        // listener from an earlier bind.
                        if (removeListener != null) {
                            tv.tag = Integer.valueOf(tag.id)
                            tv.setOnClickListener(removeListener)
                        } else {
                            tv.tag = null
                            tv.setOnClickListener(null)
                        }
                    }
                }
            }
            // Child 0 is visible only when no tag was bound.
            container.getChildAt(0).visibility = if (tagCount > 0) View.GONE else View.VISIBLE
            val n = container.childCount
            // Surplus children from an earlier, longer bind are hidden rather than removed, so a
            // later bind can reuse them.
            for (index in tagCount + 1 until n) {
                container.getChildAt(index).visibility = View.GONE
            }
        }

        /**
         * Writes from child position index and returns the next free position, e.g. index 0 with
         * two valid tags returns 2. The FlowLayout is cached in root's tag under
         * R.id.tag_container, and the stub is inflated only once a valid tag is found, so no valid
         * tag leaves it uninflated and returns index unchanged. Surplus children are not hidden
         * and no listeners are set here.
         */
        @JvmStatic
        fun bindTagsInContainer(inflater: LayoutInflater, root: View, tagMap: SparseIntArray, index: Int): Int {
            var cnt = index
            var tc = root.getTag(R.id.tag_container) as FlowLayout?
            var tag: Tag
            var tv: TagView?
            val size = tagMap.size()
            for (i in 0 until size) {
                if (tagMap.valueAt(i) != 0) {
                    tag = CurrencyRegistry.sTag[tagMap.keyAt(i)] as Tag
                    if (tag.id != -1) {
                        if (tc == null) {
                            tc = (root.findViewById(R.id.tag_stub) as ViewStub).inflate() as FlowLayout
                            root.setTag(R.id.tag_container, tc)
                        }
                        tv = tc.getChildAt(cnt) as TagView?
                        val text: String = tag.name
                        val color: Int = tag.color
                        if (tv == null) {
                            tv = inflater.inflate(R.layout.tag_view, tc, false) as TagView
                            tv.bind(color, text)
                            tc.addView(tv)
                        } else {
                            tv.bind(color, text)
                        }
                        cnt++
                    }
                }
            }
            return cnt
        }

        /** Whether any tag of the map is selected, i.e. a tag filter is in force. */
        @JvmStatic
        fun isEnabled(tagMap: SparseIntArray): Boolean {
            for (i in 0 until tagMap.size()) {
                if (tagMap.valueAt(i) != 0) return true
            }
            return false
        }

        /**
         * Clears the map first, so null or empty text leaves it empty. Each comma-separated piece,
         * with its braces stripped when it starts with '{', becomes an int key with value 1:
         * "{3},{7}" gives 3→1 and 7→1. A non-numeric piece makes parseInt throw
         * NumberFormatException.
         */
        @JvmStatic
        fun parseTagIds(tagMap: SparseIntArray, text: String?) {
            tagMap.clear()
            if (text == null || text.isEmpty()) {
                return
            }
            val strSplitter = TextUtils.SimpleStringSplitter(',')
            strSplitter.setString(text)
            for (splitStr in strSplitter) {
                var str = splitStr
                if (str[0] == '{') {
                    str = str.substring(1, str.length - 1)
                }
                tagMap.put(Integer.parseInt(str), 1)
            }
        }

        /**
         * Writes only entries with a positive value, each as {id} and comma-separated; index only
         * flags that one was already written. The entries 3→1, 5→0, 7→1 give "{3},{7}", which
         * parseTagIds reads back.
         */
        @JvmStatic
        fun formatTagIds(tagMap: SparseIntArray): String {
            val set = tagMap.size()
            val sb = StringBuilder(6 * set)
            var h = 0
            var index = 0
            while (h < set) {
                if (tagMap.valueAt(h) > 0) {
                    if (index != 0) {
                        sb.append(',')
                    } else {
                        index = 1
                    }
                    sb.append("{")
                    sb.append(tagMap.keyAt(h))
                    sb.append("}")
                }
                h++
            }
            return sb.toString()
        }
    }
}

package toolkit

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import java.io.File

/** View, colour, text and file helpers of the share previews. */
object AndroidUtil {
    /** A new file [name] in the cache folder [folder], or null when the folder can't be made. */
    @JvmStatic
    fun createFile(context: Context, folder: String, name: String): File? {
        val dir = File(context.cacheDir, folder)
        return if (dir.isDirectory || dir.mkdirs()) File(dir, name) else null
    }

    @JvmStatic
    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /** The two colours mixed half and half, channel by channel. */
    @JvmStatic
    fun blendColors(first: Int, second: Int): Int = Color.argb(
        (Color.alpha(first) + Color.alpha(second)) / 2, (Color.red(first) + Color.red(second)) / 2,
        (Color.green(first) + Color.green(second)) / 2, (Color.blue(first) + Color.blue(second)) / 2)

    /** The position of [view] in [ancestor], as (x, y); written into [out] when given. */
    @JvmStatic
    fun getLocationInAncestor(view: View, ancestor: View, out: IntArray?): IntArray {
        val location = out ?: IntArray(2)
        var x = 0f
        var y = 0f
        var current: View? = view
        while (current != null && current !== ancestor) {
            x += current.left + current.translationX
            y += current.top + current.translationY
            current = current.parent as? View
        }
        location[0] = x.toInt()
        location[1] = y.toInt()
        return location
    }

    /** The views under [root] that neither are nor hold [view]: its siblings, its parents' siblings ... */
    @JvmStatic
    fun viewsNotContainingView(view: View, root: View): List<View> {
        val result = ArrayList<View>()
        var child: View = view
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            for (i in 0 until parent.childCount) parent.getChildAt(i).takeIf { it !== child }?.let { result.add(it) }
            if (parent === root) break
            child = parent
            parent = parent.parent as? ViewGroup
        }
        return result
    }

    /** Sets whether the parents of [view], up to [root], clip their children. */
    @JvmStatic
    fun setClipChildren(view: View, root: View, clip: Boolean) {
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            parent.clipChildren = clip
            if (parent === root) break
            parent = parent.parent as? ViewGroup
        }
    }
}

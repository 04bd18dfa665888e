// Stand-in for RxBinding 4's obfuscated text-view bindings (com.jakewharton.rxbinding4.widget,
// the textChanges binding), which are not served under this name. The member the project's code
// calls hands on to the real binding.
package lj

import android.widget.TextView
import com.jakewharton.rxbinding4.widget.textChanges
import wn.m_2

/** RxBinding's text-view bindings under their obfuscated name. */
object a_2 {
    /** The view's text now and after each change (RxBinding's textChanges). */
    @JvmStatic
    fun b(view: TextView): m_2<CharSequence> = m_2(view.textChanges())
}

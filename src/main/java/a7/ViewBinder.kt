/*
 * Finds a view by id somewhere below a root view and returns the first match.
 */
package a7

import android.view.View
import android.view.ViewGroup

object ViewBinder {
    /**
     * Looks for id in each child's tree of rootView; rootView itself is not matched. Null when no
     * child has it, or rootView is not a ViewGroup.
     */
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) {
            return null
        }
        // Children are searched in index order, each through its whole subtree, so the
        // lowest-index child holding the id wins.
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) {
                return view
            }
        }
        return null
    }
}

/*
 * Base fragment carrying a showBack flag, true by default.
 */
package ui.fragments

import android.support.v4.app.Fragment

open class CommonFragment : Fragment() {
    var showBack = true

}

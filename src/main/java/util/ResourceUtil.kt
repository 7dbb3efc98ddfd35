/*
 * Gives access to resources, strings, colors, dimensions and string arrays through
 * CommonApp.application, so callers need no Context. The nested IdUtil turns a resource name into
 * its id for one resource type in this app's package, and errorRes picks a random placeholder
 * drawable.
 */
package util

import android.content.res.Resources
import com.belnofen.common.R
import java.util.Random
import okgo.CommonApp

object ResourceUtil {
    val resources: Resources
        get() = CommonApp.application.resources
    val packageName: String
        get() = CommonApp.application.packageName

    fun getString(resId: Int): String {
        return CommonApp.application.resources.getString(resId)
    }
    fun getColor(resId: Int): Int {
        return CommonApp.application.resources.getColor(resId)
    }
    /**
     * Returns pixels, not dp: getDimensionPixelSize converts the dimension and rounds it to a
     * whole number.
     */
    fun getDimensDP(resId: Int): Int {
        return CommonApp.application.resources.getDimensionPixelSize(resId)
    }

  fun  getArray(resId: Int): Array<String?>? {
      return CommonApp.application.resources.getStringArray(resId)
    }

    /**
     * 随机获取加载失败 图片ID
     * @return 图片ID
     */
    val errorRes: Int
        get() {
            // The result is tab1's id plus a random offset from 0 to 4, so it yields one of five
            // consecutive ids starting at tab1. For example, an offset of 3 gives tab1's id + 3.
            val res = R.drawable.tab1
            val rand = Random()
            val index = rand.nextInt(5)
            return res + index
        }

    object IdUtil {
        fun getId(resName: String): Int {
            // getIdentifier returns 0 when no resource has that name and type, so callers must
            // check for 0. The same holds for every lookup below.
            return resources.getIdentifier(resName, "id", packageName)
        }

        fun getStringId(resName: String): Int {
            return resources.getIdentifier(resName, "string", packageName)
        }

        fun getDrableId(resName: String): Int {
            return resources.getIdentifier(resName, "drawable", packageName)
        }

        fun getLayoutId(resName: String): Int {
            return resources.getIdentifier(resName, "layout", packageName)
        }

        fun getStyleId(resName: String): Int {
            return resources.getIdentifier(resName, "style", packageName)
        }

        fun getColorId(resName: String): Int {
            return resources.getIdentifier(resName, "color", packageName)
        }

        fun getDimenId(resName: String): Int {
            return resources.getIdentifier(resName, "dimen", packageName)
        }

        fun getAnimId(resName: String): Int {
            return resources.getIdentifier(resName, "anim", packageName)
        }

        fun getMenuId(resName: String): Int {
            return resources.getIdentifier(resName, "menu", packageName)
        }
    }
}

/*
 * Builds a title bar by inflating a header layout into this RelativeLayout and caching its child
 * views. Every constructor runs the same setup. Afterwards, chained setters that return this
 * change the background, title text, icons, icon visibility and click handlers. The setters depend
 * on that setup having run, because the view fields are lateinit.
 */
package okgo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnofen.common.R

class CommonTitle : RelativeLayout {

    lateinit var leftLayout:View
    lateinit var leftImg:ImageView
    lateinit var leftText:TextView
    lateinit var rightImg:ImageView
    lateinit var title:TextView
    lateinit var parentView:View

    constructor(context: Context):super(context){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int):super(context, attrs, defStyleAttr){
        init(context)
    }
    private fun init(context: Context){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as root attaches the inflated layout to this view, so the returned
        // parentView is this container itself rather than the layout's top child.
        parentView = inflater.inflate(R.layout.layout_head, this)
        leftLayout = parentView.findViewById(R.id.leftLayout)
        leftImg = parentView.findViewById(R.id.leftImg)
        leftText = parentView.findViewById(R.id.leftTxt)
        rightImg = parentView.findViewById(R.id.rightImg)
        title = parentView.findViewById(R.id.title)
        //屏蔽点击事件
        parentView.setOnClickListener{}
    }
    fun setBackGroundColor(color:Int):CommonTitle{
        parentView.setBackgroundColor(color)
        return this
    }
    fun setBackGroundRes(color:Int):CommonTitle{
        parentView.setBackgroundResource(color)
        return this
    }
    fun setleftClickListener(listener:OnClickListener):CommonTitle{
        leftLayout.setOnClickListener(listener)
        return this
    }
    fun setRightClickListener(listener:OnClickListener):CommonTitle{
        rightImg.setOnClickListener(listener)
        return this
    }
    fun setTitle(string: String?):CommonTitle{
        // Null or empty input leaves the current title text unchanged instead of clearing it.
        if(!string.isNullOrEmpty()){
            title.setText(string)
        }
        return this
    }
    fun setLeftImgInvisiable():CommonTitle{
        leftImg.visibility = View.INVISIBLE
        return this
    }
    /**
     * Hidden icons use INVISIBLE rather than GONE, so they keep their space and the title does not
     * shift sideways.
     */
    fun setLeftImgVisiable(isShow:Boolean):CommonTitle{
        leftImg.visibility = if(isShow) View.VISIBLE else View.INVISIBLE
        return this
    }
    fun setRightImgVisiable(isShow:Boolean):CommonTitle{
        rightImg.visibility = if(isShow) View.VISIBLE else View.INVISIBLE
        return this
    }
    fun setRightImgRes(res:Int):CommonTitle{
        // The drawable is set as the view background, not its image source, so it is stretched to
        // the view's bounds.
        rightImg.setBackgroundResource(res)
        return this
    }
    fun setLeftImgRes(res:Int):CommonTitle{
        leftImg.setBackgroundResource(res)
        return this
    }
}

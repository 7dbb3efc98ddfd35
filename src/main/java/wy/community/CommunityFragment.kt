/*
 * Shows a community feed of posts. It queries the cloud "Post" class newest first, with each
 * post's owner included, and lists the results in a ListView through the inner adapter. A load
 * runs when the view is created, when the user pulls to refresh, and when an AddPostEvent or
 * PostListEvent with the matching tag arrives on the main thread. initUI must run before any load,
 * because updateUI and the refresh callback dereference the view fields it fills. Tapping a row
 * hands the post to PostInfoActivity as a Parcelable, and the title bar's right button opens
 * AddPostActivity once UserConfig.checkLoginOrLogin returns true.
 */
package wy.community

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.FindCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belnofen.common.R

import okgo.CommonTitle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ui.fragments.CommonFragment

import user.UserConfig

import wy.utils.DateUtils
import wy.utils.DensityUtil
import wy.utils.GlideCircleTransform

class CommunityFragment : CommonFragment() {
    companion object {
        /**
         * Attaches an empty arguments Bundle, so a new instance carries no state in.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = CommunityFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * One dialog is kept and reused: the first build call creates it with a spinner style, and
     * each call after that only resets the message, makes it cancelable and shows it again.
     */
    private var progressDialog: ProgressDialog? = null
    fun buildProgressDialog(mContext: Context, msg: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mContext)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        progressDialog!!.setMessage(msg)
        progressDialog!!.setCancelable(true)
        progressDialog!!.show()
    }

    /**
     * Dismisses only when a dialog exists and is showing, so calling this before any build, or
     * twice in a row, does nothing.
     */
    fun cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout_ attributes on the layout's root view are
        // not resolved against a container.
        val root = inflater.inflate(R.layout.fragment_community, null)
        // The fragment stays subscribed until onDestroyView, so the two handlers below can reload
        // the list while its view exists, and a view created again registers once.
        EventBus.getDefault().register(this)

        return root
    }

    /**
     * Events whose tag differs are ignored; a match reloads with isFromUser false, so no spinner
     * is touched and no toast appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddPostSuccess(event: AddPostEvent) {
        if (event.tag == "add_post_even_tag") {
            getData(false)
        }
    }

    /**
     * Same handling as onAddPostSuccess, keyed on the list-refresh tag instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: PostListEvent) {
        if (event.tag == "refresh_post_list_even_tag") {
            getData(false)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        getData(false)
    }

    /**
     * isFromUser marks a pull-to-refresh, and only then is the swipe spinner stopped. The query
     * sorts by createdAt descending and includes owner, so getView can read owner fields from each
     * row without a second fetch.
     */
    private fun getData(isFromUser: Boolean) {
        val avQuery: AVQuery<AVObject> = AVQuery("Post")
        avQuery.orderByDescending("createdAt")
        avQuery.include("owner")
        avQuery.findInBackground(object : FindCallback<AVObject>() {
            override fun done(list: MutableList<AVObject>?, e: AVException?) {
                if (e == null) {
                    // A null or empty result still goes through updateUI, which then shows the
                    // empty-state layout.
                    updateUI(list)
                    if (isFromUser) {
                        srLayout!!.isRefreshing = false
                        // Left before the result came back: there is no context for the toast.
                        if (context != null) {
                            Toast.makeText(context, "刷新成功", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    // On failure the adapter keeps its previous rows; only the spinner is stopped
                    // and the trace printed.
                    if (isFromUser) {
                        srLayout!!.isRefreshing = false
                    }
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Created on the first successful load and kept after that, so later loads only swap the list
     * and notify.
     */
    private var adapter: MyAdapter? = null

    /**
     * The adapter is refreshed or created first, then visibility follows the list. Example: three
     * posts hide llNull and show listView, while an empty or null list does the reverse. Because
     * refresh ignores null, a null result leaves the old rows in the adapter even though the list
     * is hidden.
     */
    private fun updateUI(list: MutableList<out AVObject>?) {
        if (adapter != null) {
            adapter!!.refresh(list)
        } else {
            adapter = MyAdapter(list)
            listView!!.adapter = adapter
        }
        if (list != null && list.size > 0) {
            llNull!!.visibility = View.GONE
            listView!!.visibility = View.VISIBLE
        } else {
            llNull!!.visibility = View.VISIBLE
            listView!!.visibility = View.GONE
        }
    }

    /**
     * Pairs with the register call in onCreateView; without it the bus would keep delivering to
     * this fragment after its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private var llNull: LinearLayout? = null
    private var srLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    /**
     * Stores llNull, srLayout and listView for getData and updateUI, then wires pull-to-refresh to
     * a user-marked load.
     */
    private fun initUI(view: View) {
        llNull = view.findViewById(R.id.llNull)
        srLayout = view.findViewById(R.id.srLayout)
        srLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData(true)
            }
        })
        listView = view.findViewById(R.id.listView)
        listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getItem returns null for a position past the end of the list, in which case a
                // null extra is put.
                if (adapter != null) {
                    val node = adapter!!.getItem(position)
                    val intent = Intent()
                    intent.setClass(context!!, PostInfoActivity::class.java)
                    intent.putExtra(PostInfoActivity.INTENT_POST_INFO, node as Parcelable?)
                    startActivity(intent)
                }
            }
        }
        listView!!.dividerHeight = 0

        // Reads the fragment's own view rather than the parameter; both are the same root, because
        // onViewCreated runs after onCreateView has returned it. The left button finishes the host
        // activity and is shown according to showBack, and the right button opens the post editor
        // only after the login check passes.
        this.view!!.findViewById<CommonTitle>(R.id.titleBar)!!
                .setTitle("社区")
                .setRightImgRes(R.drawable.icon_add_white)
                .setRightImgVisiable(true)
                .setLeftImgVisiable(showBack)
                .setleftClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity?.finish()
                    }
                }).setRightClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (UserConfig.checkLoginOrLogin(activity)) {
                            val intent = Intent()
                            intent.setClass(context!!, AddPostActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
    }

    /**
     * Holds the fetched posts. Count and item lookups treat a null list as empty, and getItem
     * returns null for out-of-range positions instead of throwing.
     */
    inner class MyAdapter(list: MutableList<out AVObject>?) : BaseAdapter() {
        private var list: MutableList<out AVObject>? = null

        init {
            this.list = list
        }

        /**
         * A null argument keeps the current list but still notifies, so the rows redraw with their
         * old data.
         */
        fun refresh(list: MutableList<out AVObject>?) {
            if (list != null) {
                this.list = list
            }
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return if (list == null) {
                0
            } else {
                list!!.size
            }
        }

        override fun getItem(position: Int): AVObject? {
            return if (list != null && list!!.size > position) {
                list!![position]
            } else {
                null
            }
        }

        /**
         * Uses the position as the id, so ids are not stable across refreshes that reorder posts.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is supplied, otherwise inflates a
         * row and caches all lookups in a new holder. Title, description, name, avatar and image
         * slots are all rewritten on each bind, so a recycled row does not keep another post's
         * values in them. A null item yields a bare empty View.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val note = getItem(position)
            var view = convertView
            return if (note != null) {
                val holder: ViewHolder
                if (view == null) {
                    holder = ViewHolder()
                    view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_post_item, null)
                    holder.tvDesc = view.findViewById(R.id.tvDesc)
                    holder.tvTitle = view.findViewById(R.id.tvTitle)
                    holder.tvTime = view.findViewById(R.id.tvTime)
                    holder.tvUserName = view.findViewById(R.id.tvUserName)
                    holder.ivHead = view.findViewById(R.id.ivHead)
                    holder.ivOne = view.findViewById(R.id.ivOne)
                    holder.ivTwo = view.findViewById(R.id.ivTwo)
                    holder.ivThree = view.findViewById(R.id.ivThree)
                    holder.ivFour = view.findViewById(R.id.ivFour)
                    holder.ivFive = view.findViewById(R.id.ivFive)
                    holder.ivSix = view.findViewById(R.id.ivSix)
                    holder.ivSeven = view.findViewById(R.id.ivSeven)
                    holder.ivEight = view.findViewById(R.id.ivEight)
                    holder.ivNine = view.findViewById(R.id.ivNine)
                    holder.llImages = view.findViewById(R.id.llImages)
                    view.tag = holder
                } else {
                    holder = view.tag as ViewHolder
                }
                // Reset on each bind to cap the description at six lines.
                holder.tvDesc!!.maxLines = 6
                // A missing or empty title or description clears what a reused row showed.
                if (TextUtils.isEmpty(note.getString("title")).not()) {
                    holder.tvTitle!!.text = note.getString("title")
                } else {
                    holder.tvTitle!!.text = ""
                }
                if (TextUtils.isEmpty(note.getString("desc")).not()) {
                    holder.tvDesc!!.text = note.getString("desc")
                } else {
                    holder.tvDesc!!.text = ""
                }
                // DateUtils receives the last-modified time as epoch milliseconds in decimal text,
                // and the label is only set when it returns non-empty text.
                val strTime = DateUtils.getTimeStateNew("${note.updatedAt.time}")
                if (TextUtils.isEmpty(strTime).not()) {
                    holder.tvTime!!.text = strTime
                }
                // The name is chosen in order: nickName if present and non-empty, else username,
                // else a fixed placeholder. Example: an owner with nickName "" and username "u1"
                // shows "u1". A post without an owner gets the placeholder and the default head
                // icon.
                if (note.containsKey("owner")) {
                    val owner = note.getAVObject<AVObject>("owner")
                    if (owner.containsKey("nickName") && TextUtils.isEmpty(
                            owner["nickName"].toString()
                        ).not()
                    ) {
                        holder.tvUserName!!.text = owner["nickName"].toString()
                    } else if (owner.containsKey("username") && TextUtils.isEmpty(
                            owner["username"].toString()
                        ).not()
                    ) {
                        holder.tvUserName!!.text = owner["username"].toString()
                    } else {
                        holder.tvUserName!!.text = "无名"
                    }

                    // The avatar is center-cropped and made circular through Glide; without
                    // iconUrl the default head drawable is set, replacing any recycled avatar.
                    if (owner.containsKey("iconUrl")) {
                        val options = RequestOptions()
                        options.centerCrop()
                        options.transform(GlideCircleTransform(activity))
                        Glide.with(activity!!).load(owner.getString("iconUrl"))
                            .apply(options)
                            .into(holder.ivHead!!)
                    } else {
                        holder.ivHead!!.setImageResource(R.drawable.icon_head)
                    }
                } else {
                    holder.tvUserName!!.text = "无名"
                    holder.ivHead!!.setImageResource(R.drawable.icon_head)
                }
                // The images list only decides whether the strip is visible; the pictures
                // themselves come from the separate image_0 to image_8 file keys. Example: an
                // empty images list hides the strip even if image_0 holds a file.
                if (note.containsKey("images")) {
                    val list = note.getList<String>("images")
                    if (list != null && list.size > 0) {
                        holder.llImages!!.visibility = View.VISIBLE
                    } else {
                        holder.llImages!!.visibility = View.GONE
                    }
                } else {
                    // Without the key the strip shows as laid out, and each slot hides itself.
                    holder.llImages!!.visibility = View.VISIBLE
                }
                // Nine fixed slots, each bound on its own, so a post with three files shows the
                // first three slots and hides the rest.
                setImages(note, holder.ivOne, "image_0")
                setImages(note, holder.ivTwo, "image_1")
                setImages(note, holder.ivThree, "image_2")
                setImages(note, holder.ivFour, "image_3")
                setImages(note, holder.ivFive, "image_4")
                setImages(note, holder.ivSix, "image_5")
                setImages(note, holder.ivSeven, "image_6")
                setImages(note, holder.ivEight, "image_7")
                setImages(note, holder.ivNine, "image_8")
                view!!
            } else {
                View(parent.context)
            }
        }

        // Loads the post's file stored under key into iv, or hides iv when there is none
        private fun setImages(note: AVObject, iv: ImageView?, key: String) {
            // The slot is shown only when the key holds a file with a non-empty url. It is
            // requested at a 100dp square, converted to pixels by DensityUtil, and center-cropped.
            if (note.containsKey(key)) {
                val avFile: AVFile? = note.getAVFile(key)
                if (avFile != null && TextUtils.isEmpty(avFile.url).not()) {
                    val options = RequestOptions()
                    options.override(
                        DensityUtil.dip2px(context, 100f),
                        DensityUtil.dip2px(context, 100f)
                    )
                    options.centerCrop()
                    Glide.with(context!!).load(avFile.url)
                        .apply(options)
                        .into(iv!!)
                    iv.visibility = View.VISIBLE
                } else {
                    iv!!.visibility = View.GONE
                }

            } else {
                iv!!.visibility = View.GONE
            }
        }

    }

    /**
     * Caches a row's view lookups so that recycled rows skip findViewById. getView fills every
     * field once, when it inflates the row.
     */
    class ViewHolder {
        var tvDesc: TextView? = null
        var tvTitle: TextView? = null
        var tvTime: TextView? = null
        var tvUserName: TextView? = null
        var ivHead: ImageView? = null
        var ivOne: ImageView? = null
        var ivTwo: ImageView? = null
        var ivThree: ImageView? = null
        var ivFour: ImageView? = null
        var ivFive: ImageView? = null
        var ivSix: ImageView? = null
        var ivSeven: ImageView? = null
        var ivEight: ImageView? = null
        var ivNine: ImageView? = null
        var llImages: LinearLayout? = null
    }
}

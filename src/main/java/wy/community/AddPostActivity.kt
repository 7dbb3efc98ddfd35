/*
 * Lets a logged-in user write a post with a title, a body and picked pictures, then saves it in
 * the background as an AVObject of class "Post". initUI wires the views and seeds the grid's list
 * with a placeholder entry whose compress path is "addPic"; tapping that entry opens the Phoenix
 * picker. Each pick rebuilds two lists: selectList holds only the picked items, while list holds
 * them plus a trailing placeholder and is handed to the adapter. The save button trims both fields
 * and calls sendPost. sendPost validates, shows a spinner, attaches each picked file and saves; on
 * success it posts an AddPostEvent and closes.
 */
package wy.community

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.SaveCallback
import com.guoxiaoxing.phoenix.core.listener.OnPickerListener
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.belnofen.common.R

import java.io.FileNotFoundException

import org.greenrobot.eventbus.EventBus

import user.UserConfig

class AddPostActivity : AppCompatActivity() {
    /**
     * Items from the latest pick, in picker order; their indices become the image_N keys in
     * sendPost. It stays empty until a pick, so a post can be sent with no pictures.
     */
    var selectList: MutableList<MediaEntity>? = null
    /**
     * Backing data for the grid: the picked items followed by one placeholder. The adapter is
     * given this same list object.
     */
    var list: MutableList<MediaEntity>? = null
    private var etTitle: EditText? = null
    private var etDesc: EditText? = null
    private var ivSave: ImageView? = null
    var adapter: AddImageGridViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Built lazily by buildProgressDialog and reused for later sends.
     */
    internal var progressDialog: ProgressDialog? = null

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        initUI()
    }

    private fun initUI() {
        etDesc = findViewById<EditText>(R.id.etDesc)
        etTitle = findViewById<EditText>(R.id.etTitle)
        ivSave = findViewById<ImageView>(R.id.ivSave)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        list = ArrayList<MediaEntity>()
        selectList = ArrayList<MediaEntity>()
        val data = MediaEntity()
        // This placeholder is the marker the click handler below compares against to tell the add
        // tile apart from real pictures.
        data.setCompressPath("addPic")
        list!!.add(data)
        val gridLayoutManager = GridLayoutManager(this, PIC_LINE_COUNT, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(gridLayoutManager)
        adapter = AddImageGridViewAdapter(this, list, object : AddImageGridViewAdapter.OnItemClick {
            override fun onClick(modal: MediaEntity?) {
                if (modal != null) {
                    val url = modal.getCompressPath()
                    // Only the placeholder opens the picker; taps on picked items do nothing here.
                    if (!TextUtils.isEmpty(url) && "addPic" == url) {
                        Phoenix.with()
                                .theme("THEME_DEFAULT")// 主题
                                .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                                .maxPickNumber(9)// 最大选择数量
                                .minPickNumber(0)// 最小选择数量
                                .spanCount(4)// 每行显示个数
                                .pickMode(2)// 选择模式
                                .enablePreview(true)// 是否开启预览
                                .enableCamera(true)// 是否开启拍照
                                .enableAnimation(true)// 选择界面图片点击效果
                                .enableCompress(true)// 是否开启压缩
                                .thumbnailHeight(160)// 选择界面图片高度
                                .thumbnailWidth(160)// 选择界面图片宽度
                                .enableClickSound(true)// 是否开启点击声音
                                .videoSecond(0)//显示多少秒以内的视频
                                .onPickerListener(object : OnPickerListener {
                                    override fun onPickSuccess(pickList: List<MediaEntity>) {
                                        // A new pick replaces the old selection rather than adding
                                        // to it. Picking 3 images after 2 leaves selectList with 3
                                        // items and list with 4 entries (3 plus the placeholder).
                                        list!!.clear()
                                        selectList!!.clear()
                                        selectList = pickList as MutableList<MediaEntity>?
                                        list!!.addAll(pickList)
                                        // The placeholder is appended again last, so the add tile
                                        // stays at the end of the grid.
                                        val end = MediaEntity()
                                        end.setCompressPath("addPic")
                                        list!!.add(end)
                                        adapter!!.refrush(list)
                                    }

                                    override fun onPickFailed(errorMessage: String) {

                                    }
                                })
                                .start(this@AddPostActivity, 1)
                    }
                }
            }
        })
        recyclerView!!.setAdapter(adapter)
        ivSave!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Trimming with it <= ' ' strips spaces and control characters, so a title of only
                // spaces becomes empty and is rejected in sendPost.
                val title = etTitle!!.getText().toString().trim { it <= ' ' }
                val desc = etDesc!!.getText().toString().trim { it <= ' ' }
                sendPost(title, desc)
            }
        })
        findViewById<View>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun sendPost(title: String, desc: String) {
        // The checks run in order: login, then title, then body. Only the first failing one shows
        // a toast.
        if (!UserConfig.isLogin) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()
            return
        } else if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_LONG).show()
            return
        } else if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show()
            return
        }
        // The spinner is shown before the object is built, so every later exit has to dismiss it,
        // as the catch block and the save callback do.
        buildProgressDialog(this, "正在发布...")
        val post = AVObject("Post")
        // The stored values are the raw field text, not the trimmed strings passed in.
        post.put("title", etTitle!!.getText().toString())
        post.put("desc", etDesc!!.getText().toString())
        post.put("owner", UserConfig.currentUser)
        if (selectList != null) {
            try {
                for (i in selectList!!.indices) {
                    val mediaEntity = selectList!![i]
                    // Keys count from zero: two picked images give image_0 built from "pic0" and
                    // image_1 built from "pic1", each read from that entity's local path.
                    post.put("image_" + i, AVFile.withAbsoluteLocalPath("pic" + i, mediaEntity.getLocalPath()))
                }
            } catch (e: FileNotFoundException) {
                // A picture that can't be read stops the post, which stays open to send again.
                e.printStackTrace()
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                cancelProgressDialog()
                return
            }

        }
        // The callback reports the result through e, where null means the save succeeded.
        post.saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                if (e == null) {
                    val event = AddPostEvent()
                    event.setTag("add_post_even_tag")
                    // Every subscriber on the default EventBus receives this event, carrying the
                    // tag set just above.
                    EventBus.getDefault().post(event)
                    Toast.makeText(this@AddPostActivity, "发布成功", Toast.LENGTH_SHORT)
                            .show()
                    // The activity closes only on success. On an error it stays open with its
                    // inputs, so the user can send again.
                    finish()
                } else {
                    Toast.makeText(this@AddPostActivity, e.message, Toast.LENGTH_SHORT)
                            .show()
                }
                // Runs in both branches, so the spinner never outlives the save.
                cancelProgressDialog()
            }


        })
    }

    /**
     * Only the message changes on reuse. Being cancelable, the spinner can be dismissed by the
     * user while the background save keeps going.
     */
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
     * Does nothing when no dialog was ever built or it is already hidden.
     */
    fun cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }
    }

    companion object {
        /**
         * Column count of the picture grid, used as the GridLayoutManager span count.
         */
        val PIC_LINE_COUNT = 3
        var REQUEST_CODE = 0x0002
    }
}

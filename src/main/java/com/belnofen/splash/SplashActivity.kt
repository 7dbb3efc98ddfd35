/*
 * Shows the splash layout, asks for external-storage write permission, and then races a LeanCloud
 * config lookup against a 2.5 second timer to pick the next screen. A background thread queries
 * the "Config" table for one object, and its callback posts a message to a handler on the main
 * thread. A non-empty url with show true opens ContentActivity with a Config, and any other
 * outcome calls the subclass's go2NativeActivity. The needJump flag, shared by the callback, the
 * timer and onPause, lets the timer fall back to the native page only when nothing else has
 * claimed the navigation.
 */
package com.belnofen.splash

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVQuery
import com.avos.avoscloud.GetCallback
import java.lang.ref.WeakReference

abstract class SplashActivity : Activity() {

    companion object {
        /**
         * Delay in milliseconds before jump's fallback timer opens the native page.
         */
        private const val SPLASH_TIME = 2500L
        /**
         * Values for Message.what; handleSafeMessage treats any value other than MESSAGE_SUCCESS
         * as a failure.
         */
        private const val MESSAGE_SUCCESS = 2
        private const val MESSAGE_FAILED = 3
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread in onCreate, so messages from the background callback are handled on the UI thread.
     */
    protected lateinit var mHandler: Handler
    private var mContext: Context? = null
    var needJump = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        RequestPermissionUtil.getInstance().requestPermission(
                this@SplashActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)
        mContext = this
        // Must be assigned before getData starts the thread, because the callback posts through
        // mHandler.
        mHandler = SafeHandler(this)

        //获取数据
        getData()
        //防止启动卡主，如果2.5秒钟没有启动，就自动进入Native页面
        jump()
    }

    private fun getData() {
        //在子线程中请求 LeanCloud 配置
        Thread(ConfigFetchRunnable()).start()
    }

    private fun jump() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // needJump is false after a successful config or once the splash is finishing, so
                // the timer then does nothing.
                if (needJump) {
                    go2NativeActivity()
                }
            }
        }, SPLASH_TIME)
    }

    private inner class ConfigFetchRunnable : Runnable {
        override fun run() {
            // 查询Config表里面objectId为 LEAN_CLOUD_OBJECT_ID 的数据
            val avQuery = AVQuery<AVObject>("Config")
            // Runs the lookup asynchronously and reports the object or an exception to
            // ConfigCallback.done.
            avQuery.getInBackground(AppConfig.LEAN_CLOUD_OBJECT_ID, ConfigCallback())
        }

        private inner class ConfigCallback : GetCallback<AVObject>() {
            override fun done(obj: AVObject?, e: AVException?) {
                try {
                    // With a null object no message is sent, so the pending timer alone decides
                    // the navigation.
                    if (obj != null) {
                        //存在
                        val url = obj.getString("url")
                        val show = obj.getBoolean("show")
                        val showNav = obj.getBoolean("showNav")
                        println("result:$show $showNav $needJump")
                        // For example, an empty url or show set to false sends MESSAGE_FAILED,
                        // which leads to the native page.
                        if (url != null && !TextUtils.isEmpty(url) && show) {
                            // Cleared before posting so that a timer firing later does not also
                            // open the native page.
                            needJump = false
                            val config = Config(url, show, showNav)
                            val msg = mHandler.obtainMessage(MESSAGE_SUCCESS)
                            msg.obj = config
                            mHandler.sendMessage(msg)
                        } else {
                            val msg = mHandler.obtainMessage(MESSAGE_FAILED)
                            mHandler.sendMessage(msg)
                        }
                    }
                } catch (eee: Exception) {
                    val msg = mHandler.obtainMessage(MESSAGE_FAILED)
                    mHandler.sendMessage(msg)
                    eee.printStackTrace()
                }

            }
        }
    }

    protected fun handleSafeMessage(msg: Message) {
        if (msg.what == MESSAGE_SUCCESS) {
            // A success message always carries a Config in obj, set by ConfigCallback.
            go2MainActivity(msg.obj as Config)
        } else {
            go2NativeActivity()
        }
    }

    private fun go2MainActivity(config: Config) {
        val intent = Intent(this, ContentActivity::class.java)
        intent.putExtra(ContentActivity.CONTENT_URL_KEY, config)
        startActivity(intent)
        // Finishing makes onPause see isFinishing and clear needJump.
        finish()
    }

    /**
     * Subclasses choose the native destination; it is reached from the timer or from a failure
     * message.
     */
    abstract fun go2NativeActivity()

    override fun onPause() {
        super.onPause()
        // Once the splash is finishing, for example after starting another activity, a late timer
        // must not open the native page. A pause for the permission prompt keeps the timer.
        if (isFinishing) {
            needJump = false
        }
    }

    override fun onBackPressed() {
        //启动页不能被回退
    }

    private inner class SafeHandler(context: Context) : Handler() {
        internal var mContextWeakReference: WeakReference<Context>

        init {
            mContextWeakReference = WeakReference(context)
        }

        /**
         * Forwards the message only while the weakly held context can still be resolved.
         */
        override fun handleMessage(msg: Message) {
            val context = mContextWeakReference.get()
            if (context != null) {
                this@SplashActivity.handleSafeMessage(msg)
            }
        }

    }
}

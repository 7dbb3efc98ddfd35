/*
 * Keeps one process-wide Application and Handler so other code can read string resources and post
 * Runnables to that Handler without passing a Context around.
 */
package okgo

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler

@SuppressLint("StaticFieldLeak")
object CommonApp {
    private lateinit var app:Application
    private lateinit var handler: Handler
    val application:Application
        get() = app
    /**
     * Must run before any other member is used, because reading an unset lateinit field throws.
     */
    fun init(application: Application, handler: Handler){
        app = application
        this.handler = handler
    }
    fun getString(resid:Int):String{
         return app.resources.getString(resid)
    }
    fun runOnUIThread(runnable: Runnable){
        handler?.post(runnable)
    }
    fun runOnUIThreadDelay(runnable: Runnable,delay:Long){
        handler?.postDelayed(runnable,delay)
    }
}

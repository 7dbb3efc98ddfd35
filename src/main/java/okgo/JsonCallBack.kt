/*
 * Turns an OkGo response body into T by streaming its characters through Gson. It uses a Type when
 * one was given and otherwise a Class.
 */
package okgo

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.lzy.okgo.callback.AbsCallback
import java.lang.reflect.Type
import okhttp3.Response

abstract class JsonCallBack<T>:AbsCallback<T> {

    var type: Type? = null
    var clazz:Class<T>? = null
    constructor(){}

    constructor(type:Type){
        this.type = type
    }
    constructor(clazz:Class<T>){
        this.clazz = clazz
    }

    override fun convertResponse(response: Response?): T? {
        if(null == response){
            return null
        }
        val stream = response.body()?.charStream() ?: return null
        var reader = JsonReader(stream)
        var data:T ?= null
        val type = this.type
        val clazz = this.clazz
        // A Type takes priority over a Class. With neither set, or with no response or body, the
        // result is null.
        if(type != null){
           data = Gson().fromJson(reader,type)
        }else if(clazz != null){
            data = Gson().fromJson(reader,clazz)
        }
        return data
    }
}

/*
 * Loads images from any source Glide accepts into an ImageView, using one of several preset option
 * sets: plain with no animation, rounded corners, or a circle crop with a fallback drawable. Each
 * method builds its options, then starts the request from the application context, so no load is
 * tied to an Activity's lifecycle.
 */
package util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belnofen.common.R
import okgo.CommonApp

object GlideUtil {
    fun show(iv: ImageView, url: Any) {
        val options = RequestOptions()
        options.dontAnimate()
        Glide.with(CommonApp.application).load(url).apply(options)
                .into(iv)
    }

    fun showRoundIcon(iv: ImageView, url: Any) {
        // The corner radius is 20 pixels. Disk caching is off, so each call fetches the source
        // again.
        val options = RequestOptions().transform(CenterInside()).transform(RoundedCorners(20)).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(CommonApp.application).load(url).apply(options)
                .into(iv)
    }

    fun showRoundIcon(iv: ImageView, url: Any, resError: Int) {
        val options = RequestOptions().transform(CenterInside()).transform(RoundedCorners(20)).error(resError).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(CommonApp.application).load(url).apply(options)
                .into(iv)
    }

    fun showCircleIcon(iv: ImageView, url: Any, defaultRes: Int = R.drawable.icon_app) {
        val options = RequestOptions()
        options.circleCrop().error(defaultRes).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(CommonApp.application).load(url).apply(options)
                .into(iv)
    }

    fun showUserIcon(iv: ImageView, url: Any, defaultRes: Int) {
        val options = RequestOptions()
        // Unlike showCircleIcon, this also skips the memory cache, so a changed image at the same
        // url is shown on the next call.
        options.error(defaultRes).circleCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(CommonApp.application).load(url).apply(options)
                .into(iv)
    }
}

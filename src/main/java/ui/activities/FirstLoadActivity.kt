/*
 * Abstract guide screen that shows four drawable images in a banner. When the skip view is tapped,
 * it calls go2MainActivity, which each subclass supplies.
 */
package ui.activities

import android.os.Bundle
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner

import com.belnofen.common.R

import kotlinx.android.synthetic.main.activity_first_load.*

import util.GlideUtil

abstract class FirstLoadActivity:CommonActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_load);
        initBanner();
    }

    abstract fun go2MainActivity();

    private fun initBanner() {
        // the four guide images have consecutive resource ids starting at first_load_1
        val images = (0..3).map { R.drawable.first_load_1 + it };

        // An empty string list is passed alongside the image ids, and the adapter loads each id
        // into its ImageView through GlideUtil.
        banner.setData(images,ArrayList<String>())
        banner.setAdapter(BGABanner.Adapter<ImageView, Int> { banner, itemView, model, position -> GlideUtil.show(itemView, model!!); })

        banner.setEnterSkipViewIdAndDelegate(R.id.btn, 0) {
            go2MainActivity();
        };
    }
}

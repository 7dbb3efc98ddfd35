/*
 * Base activity that locks the screen to portrait and builds a non-cancelable, indeterminate
 * progress dialog for subclasses to show and dismiss. It plays custom transition animations
 * whenever it starts an activity or finishes.
 */
package ui.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.belnofen.common.R

open class CommonActivity : AppCompatActivity() {

    /**
     * Built in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    lateinit var progressDialog:MaterialDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        progressDialog = MaterialDialog.Builder(this)
                .content("请稍等...")
                .progress(true, 0)
                .cancelable(false)
                .build();
    }
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    override fun finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_close_enter, R.anim.anim_close_exit);
    }

    override fun onDestroy() {
        super.onDestroy();
    }
}

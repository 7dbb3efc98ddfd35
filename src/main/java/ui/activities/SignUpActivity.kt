/*
 * Registers a new account. The four form fields are checked in order. If they pass and the network
 * is up, an AVUser is built and signed up in the background. While the request runs, the submit
 * button is disabled and progressDialog is shown. Every outcome of the callback dismisses the
 * dialog and re-enables the button. Success posts EventLoginSuccess, sets RESULT_OK and finishes
 * the activity, while each failure shows a toast chosen by its error code.
 */
package ui.activities

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SignUpCallback
import com.belnofen.common.R

import event.EventLoginSuccess

import okgo.CommonTitle

import org.greenrobot.eventbus.EventBus

import util.GlideUtil
import util.NetWorkUtil
import util.PatternUtil
import util.ResourceUtil
import util.ToastUtil

class SignUpActivity : CommonActivity(), View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> signup()
            R.id.linkLogin -> finish()

            // Tapping a row container moves focus to its field: ll1 to inputCode, ll2 to
            // inputMobile, ll3 to inputPassword and ll4 to inputReEnterPassword.
            R.id.ll1 -> {
                val etCode = findViewById(R.id.inputCode) as EditText
                etCode.requestFocus()
            }

            R.id.ll2 -> {
                val etMobile = findViewById(R.id.inputMobile) as EditText
                etMobile.requestFocus()
            }

            R.id.ll3 -> {
                val etPassword = findViewById(R.id.inputPassword) as EditText
                etPassword.requestFocus()
            }

            R.id.ll4 -> {
                val etRePwd = findViewById(R.id.inputReEnterPassword) as EditText
                etRePwd.requestFocus()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        (findViewById(R.id.titleBar) as CommonTitle).setTitle("注册")

        (findViewById(R.id.titleBar) as CommonTitle).setBackgroundResource(R.color.title)
        val iv = findViewById(R.id.iv) as ImageView
        GlideUtil.showRoundIcon(iv, R.drawable.icon_app)
        setClick()
    }

    /**
     * Routes the submit button, the login link and the four rows through onClick, while the title
     * bar's left button finishes the activity directly.
     */
    private fun setClick() {
        (findViewById(R.id.btnSubmit) as Button).setOnClickListener(this)
        (findViewById(R.id.linkLogin) as TextView).setOnClickListener(this)
        (findViewById(R.id.ll1) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.ll2) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.ll3) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.ll4) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.titleBar) as CommonTitle).setleftClickListener(View.OnClickListener { finish() })
    }


    /**
     * Only re-enables the submit button, because validate has already put the error on the failing
     * field.
     */
    fun onSignupFailed() {
        findViewById<Button>(R.id.btnSubmit).isEnabled = true
    }

    fun onSignupSuccess() {
        // Every EventBus subscriber to EventLoginSuccess is notified, and the event carries an
        // empty string.
        EventBus.getDefault().post(EventLoginSuccess(""))
        ToastUtil.showToast("注册成功")
    }

    fun signup() {

        // The network is checked only after validation passes, and being offline leaves the button
        // enabled because it was never disabled.
        if (!validate()) {
            onSignupFailed()

        } else if (!NetWorkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("当前网络不可用，请检查网络后重试！")
        } else {

            // Disabled before the request so repeated taps cannot start a second sign-up; each
            // branch of the callback turns it back on.
            findViewById<Button>(R.id.btnSubmit).isEnabled = false
            progressDialog.show()

            val etCode = findViewById(R.id.inputCode) as EditText
            val etMobile = findViewById(R.id.inputMobile) as EditText
            val etPassword = findViewById(R.id.inputPassword) as EditText

            val code = etCode.text.toString()
            val mobile = etMobile.text.toString()
            val password = etPassword.text.toString()

            // The mobile number becomes the username, and the inputCode text, already validated as
            // an email address, becomes the email.
            val user = AVUser()
            user.username = mobile
            user.setPassword(password)
            user.email = code

            user.signUpInBackground(object : SignUpCallback() {

                // The SDK calls this once sign-up finishes, with e null on success.
                override fun done(e: AVException?) {
                    if (e == null) {
                        onSignupSuccess()
                        progressDialog.dismiss()
                        findViewById<Button>(R.id.btnSubmit).isEnabled = true
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // Code 202 shows the username-taken toast and 203 the email-taken toast;
                        // any other code falls back to the generic server-error toast.
                        if (e.code == 202) {
                            ToastUtil.showToast("用户名已经被占用")
                            progressDialog.dismiss()
                            findViewById<Button>(R.id.btnSubmit).isEnabled = true
                        } else if (e.code == 203) {
                            ToastUtil.showToast("电子邮箱地址已经被占用")
                            progressDialog.dismiss()
                            findViewById<Button>(R.id.btnSubmit).isEnabled = true
                        } else {
                            ToastUtil.showToast("服务器错误")
                            progressDialog.dismiss()
                            findViewById<Button>(R.id.btnSubmit).isEnabled = true
                        }
                    }
                }
            })
        }
    }

    // Stops at the first invalid field and marks only that one.
    private fun validate(): Boolean {
        val etCode = findViewById(R.id.inputCode) as EditText
        val etMobile = findViewById(R.id.inputMobile) as EditText
        val etPassword = findViewById(R.id.inputPassword) as EditText
        val etRePwd = findViewById(R.id.inputReEnterPassword) as EditText

        val code = etCode.text.toString()
        val mobile = etMobile.text.toString()
        val password = etPassword.text.toString()
        val repwd = etRePwd.text.toString()

        // matches() requires the whole inputCode text to fit Patterns.EMAIL_ADDRESS, not just a
        // part of it.
        if (TextUtils.isEmpty(code) || !Patterns.EMAIL_ADDRESS.matcher(code).matches()) {
            etCode.error = ResourceUtil.getString(R.string.str_error_tip_email)
            return false
        }

        // PatternUtil.tel must match the entire mobile string, since matches() is used rather than
        // find().
        if (TextUtils.isEmpty(mobile) || !PatternUtil.tel.matcher(mobile).matches()) {
            etMobile.error = ResourceUtil.getString(R.string.str_error_tip_mobile)
            return false
        }

        // The length must be from 6 to 18 inclusive, so 6 and 18 characters pass while 5 or 19
        // fail; the characters themselves are not checked.
        if (TextUtils.isEmpty(password) || 6 > password.length || 18 < password.length) {
            etPassword.error = "在6到18个字母数字字符之间"
            return false
        }

        // The re-entered password needs the same length range and must equal password exactly; any
        // failure, including a length one, shows the mismatch message.
        if (TextUtils.isEmpty(repwd) || 6 > repwd.length || 18 < repwd.length || repwd != password) {
            etRePwd.error = "两次密码不一致"
            return false
        }

        return true
    }
}

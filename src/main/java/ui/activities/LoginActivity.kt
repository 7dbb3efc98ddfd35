/*
 * Login screen that checks the mobile number and password locally, then signs in with
 * AVUser.logInInBackground. The login button is disabled while the request runs and is re-enabled
 * on every failure path. Success posts EventLoginSuccess and closes the screen. Sign-up is opened
 * for a result with request code 0, and a RESULT_OK reply from it finishes this screen too.
 */
package ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.LogInCallback
import com.belnofen.common.R

import event.EventLoginSuccess

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

import util.GlideUtil
import util.NetWorkUtil
import util.PatternUtil
import util.ToastUtil

public class LoginActivity:CommonActivity(),View.OnClickListener{




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private fun initView() {
        titleBar.setBackgroundResource(R.color.title);
        titleBar.setTitle("登录");
        // The back arrow finishes with RESULT_OK rather than a cancel code.
        titleBar.setleftClickListener { view ->
            setResult(Activity.RESULT_OK)
            finish();
        }
        btnLogin.setOnClickListener(this);
        // Tapping either row container moves focus to its input field, as handled in onClick.
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        linkSignup.setOnClickListener(this);
        GlideUtil.showRoundIcon(iv, R.drawable.icon_app)
    }

    public fun login() {


        // Invalid input returns before the network check. The button is disabled only after both
        // checks pass, so neither early return leaves it disabled.
        if (!validate()) {
            onLoginFailed();
            return;
        }

        if(!NetWorkUtil.isNetworkAvailable()){
            ToastUtil.showToast("当前网络不可用，请检查网络后重试！");
            return;
        }

        progressDialog.show();
        btnLogin.setEnabled(false);

        val mobile=inputMobile.text.toString();
        val pwd=inputPassword.text.toString();

        // The callback's error code selects the toast: 210, 211 and 219 each get their own
        // message, and any other code gets a generic one. Every error branch dismisses the dialog
        // and re-enables the button.
        AVUser.logInInBackground(mobile,pwd,object :LogInCallback<AVUser>(){
            override fun done(e: AVUser?, error: AVException?) {
                if (error == null) {
                    onLoginSuccess();
                    progressDialog.dismiss()
                } else {
                    if (error!!.code == 210) {
                        progressDialog.dismiss()
                        btnLogin.setEnabled(true);
                        ToastUtil.showToast("用户名和密码不匹配");
                    }else if (error!!.code == 211){
                        progressDialog.dismiss()
                        btnLogin.setEnabled(true);

                        ToastUtil.showToast("找不到用户")
                    }else if(error!!.code == 219){
                        progressDialog.dismiss()
                        btnLogin.setEnabled(true);

                        ToastUtil.showToast("登录失败次数超过限制，请稍候再试。")
                    }else {
                        ToastUtil.showToast("服务器错误");
                        progressDialog.dismiss()
                        btnLogin.setEnabled(true);
                    }
                }
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the sign-up screen launched in onClick. Only a RESULT_OK reply closes
        // login; other results leave it open.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.btnLogin->{login();}
            R.id.linkSignup->{startActivityForResult(Intent(this,SignUpActivity::class.java),0);}
            R.id.ll1->{inputMobile.requestFocus();}
            R.id.ll2->{inputPassword.requestFocus();}

        }
    }

    private fun onLoginFailed() {
        btnLogin.setEnabled(true);
    }

    public fun onLoginSuccess() {
        ToastUtil.showToast("登录成功");
        // Posted on the default EventBus with an empty string payload before the screen finishes.
        EventBus.getDefault().post(EventLoginSuccess(""))
        btnLogin.setEnabled(true);
        finish();
    }

    private fun validate(): Boolean {
        var valid = true;

        val mobile = inputMobile.text.toString();
        val password = inputPassword.text.toString();


        // Because of the else-if, only the first failing field gets an error. Passwords of 6 to 18
        // characters inclusive pass, so 5 or 19 characters fail.
        if (mobile.isEmpty() || !PatternUtil.tel.matcher(mobile).matches()) {
            inputMobile.setError("输入有效的手机号码");
            valid = false;
        } else if (password.isEmpty() || password.length < 6 || password.length > 18) {
            inputPassword.setError("在6到18个字母数字字符之间");
            valid = false;
        }

        return valid;
    }
}

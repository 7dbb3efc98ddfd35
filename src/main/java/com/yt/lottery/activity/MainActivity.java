/*
 * Runs the app's main screen: a bottom bar of seven tabs, each of which calls switchPage, which
 * adds that tab's page into one shared container the first time and afterwards only shows it and
 * hides the others. onCreate picks up pages the fragment manager restored after a recreation,
 * using their tags, before the first switch. The first switch to the mine page also wires up that
 * page's menu controls, and setUserData refreshes them on every login or profile-edit event from
 * EventBus. The back key first steps back inside the web pages, then needs a second press within
 * two seconds to leave.
 */
package com.yt.lottery.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jpeng.jpspringmenu.SpringMenu;
import com.belnofen.splash.AppConfig;
import com.belnofen.splash.TipsReceiver;
import com.yt.lottery.R;
import com.yt.lottery.community.CommunityFragment;
import com.yt.lottery.event.EditInfoEvent;
import com.yt.lottery.event.ExitLoginEvent;
import com.yt.lottery.fragment.HomeFragment;
import com.yt.lottery.fragment.MineFragment;
import com.yt.lottery.fragment.WebViewFragment;
import com.yt.lottery.note.AddNoteFragment;
import wy.utils.GlideCircleTransform;
import wy.utils.UIUtils;

import event.EventLoginSuccess;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.activities.LoginActivity;

import util.NetWorkUtil;

import user.UserConfig;

public class MainActivity extends AppCompatActivity {

    /**
     * Bottom-bar tabs; each click handler paints its own tab with main_select_color, paints the
     * other six with main_color and records the page in selectId.
     */
    private LinearLayout llPublish;//开奖
    private LinearLayout llQuShi;//趋势
    private LinearLayout llMine;//我的
    private LinearLayout llNews;//首页
    private LinearLayout llAnalysis;//分析
    private LinearLayout llAddNote;//记事本
    private LinearLayout llCommunity;//社区

    /**
     * Page fragments, each null until switchPage first adds it or onCreate finds it by tag; once
     * set, the page is only shown or hidden, never added again.
     */
    private Fragment publishFragment;
    private Fragment qushiFragment;
    private Fragment mineFragment;
    /**
     * Holds the transaction that switchPage is building; a new one is started on every switch, so
     * it is only valid during that call.
     */
    private FragmentTransaction ft;
    private Fragment homeFragment;

    private Fragment analysisFragment;

    private Fragment addNoteFragment;

    private Fragment communityFragment;

    /**
     * Rows of the mine page's menu, which initUI(View) binds; llExit also works as a marker, since
     * it stays null until that binding has run.
     */
    private LinearLayout llMenu;
    private LinearLayout llQushi;
    private LinearLayout llFenxi;
    private LinearLayout llExit;
    //组合层
    private SpringMenu menu;
    //左边菜单布局
    private LinearLayout llError;
    private LinearLayout llVersion;
    private LinearLayout llClean;
    private LinearLayout llAbout;
    private LinearLayout llHelp;
    private ImageView ivHead;

    private TextView tvName;
    private TextView tvSign;

    /**
     * Shared by the error, version and clear-cache actions; each builds it through UIUtils, and
     * the timer in loading dismisses whatever dialog this field holds when it fires.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered in onCreate for the message-received action and unregistered in onDestroy, so
     * both calls must stay paired.
     */
    private TipsReceiver tipsReceiver;

    //判断当前页面
    private int selectId = HOME_FRAGMENT;//首页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers for the two @Subscribe handlers at the end of the class; onDestroy
        // unregisters, so events stop arriving once the activity is gone.
        EventBus.getDefault().register(this);
        tipsReceiver = new TipsReceiver();
        registerReceiver(tipsReceiver,new IntentFilter(AppConfig.INSTANCE.getMESSAGE_RECEIVED_ACTION()));
        initUI();
        // After a recreation the fragment manager has restored the pages; take them back by tag so
        // switchPage shows and hides them instead of adding new ones.
        FragmentManager fm = getSupportFragmentManager();
        homeFragment = fm.findFragmentByTag("homeFragment");
        publishFragment = fm.findFragmentByTag("publishFragment");
        qushiFragment = fm.findFragmentByTag("qushiFragment");
        analysisFragment = fm.findFragmentByTag("analysisFragment");
        mineFragment = fm.findFragmentByTag("mineFragment");
        addNoteFragment = fm.findFragmentByTag("addNoteFragment");
        communityFragment = fm.findFragmentByTag("communityFragment");
        // Shows the home page at start-up, which matches the initial tab colours set at the end of
        // initUI; on a fresh start this adds HomeFragment, after recreation it only shows the
        // restored one.
        switchPage(HOME_FRAGMENT);
    }

    /**
     * Lets switchPage hide every other page without checking which ones exist yet: pages never
     * created are null and are skipped.
     */
    private void hideFragment(FragmentTransaction ft,Fragment fragment){
        if(ft != null && fragment != null){
            ft.hide(fragment);
        }
    }

    /**
     * Page ids passed to switchPage and stored in selectId; onKeyDown compares selectId against
     * them to find the web page on screen.
     */
    private static final int HOME_FRAGMENT = 0;
    private static final int PUBLISH_FRAGMENT = 1;
    private static final int QUSHI_FRAGMENT = 2;
    private static final int ANALYSIS_FRAGMENT = 3;
    private static final int MINE_FRAGMENT = 4;
    private static final int ADD_NOTE_FRAGMENT = 5;
    private static final int COMMUNITY_FRAGMENT = 6;

    /**
     * Each case has the same shape: add the page with its tag if the field is null, always show
     * it, hide the other six, then commit once. The tag has to match the string that onCreate
     * looks up, or a recreated activity would stack a second copy of the page. An id outside 0–6
     * matches no case and commits an empty transaction.
     */
    private void switchPage(int type){
        ft = getSupportFragmentManager().beginTransaction();
        switch (type){
            case HOME_FRAGMENT:
                if(homeFragment == null){
                    homeFragment = HomeFragment.newInstance(1);
                    ft.add(R.id.flContent,homeFragment,"homeFragment");
                }
                //无论如何show一下，设置显示标记
                ft.show(homeFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,addNoteFragment);
                hideFragment(ft,communityFragment);
                break;
            case PUBLISH_FRAGMENT:
                if(publishFragment == null){
                    // The publish, trend and analysis pages are WebViewFragment instances, which
                    // is what lets onKeyDown route the back key into their embedded web views.
                    publishFragment = WebViewFragment.newInstance("开奖","http://m.yuecp.net/#type=url&p=kj/index.html");
                    ft.add(R.id.flContent,publishFragment,"publishFragment");
                }
                ft.show(publishFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,addNoteFragment);
                hideFragment(ft,communityFragment);
                break;
            case QUSHI_FRAGMENT:
                if(qushiFragment == null){
                    qushiFragment = WebViewFragment.newInstance("趋势","http://m.yuecp.net/chart/index.htm");
                    ft.add(R.id.flContent,qushiFragment,"qushiFragment");
                }
                ft.show(qushiFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,addNoteFragment);
                hideFragment(ft,communityFragment);
                break;
            case ANALYSIS_FRAGMENT:
                if(analysisFragment == null){
                    analysisFragment = WebViewFragment.newInstance("分析","https://m.yuecp.net/index.html#type=url&p=news/index.html");
                    ft.add(R.id.flContent,analysisFragment,"analysisFragment");
                }
                ft.show(analysisFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,addNoteFragment);
                hideFragment(ft,communityFragment);
                break;
            case MINE_FRAGMENT:
                if(mineFragment == null){
                    mineFragment = MineFragment.newInstance();
                    ft.add(R.id.flContent,mineFragment,"mineFragment");
                }
                ft.show(mineFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,addNoteFragment);
                hideFragment(ft,communityFragment);
                break;
            case ADD_NOTE_FRAGMENT:
                if(addNoteFragment == null){
                    addNoteFragment = AddNoteFragment.newInstance();
                    ft.add(R.id.flContent,addNoteFragment,"addNoteFragment");
                }
                ft.show(addNoteFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,communityFragment);
                break;
            case COMMUNITY_FRAGMENT:
                if(communityFragment == null){
                    communityFragment = CommunityFragment.newInstance();
                    ft.add(R.id.flContent,communityFragment,"communityFragment");
                }
                ft.show(communityFragment);
                hideFragment(ft,homeFragment);
                hideFragment(ft,qushiFragment);
                hideFragment(ft,publishFragment);
                hideFragment(ft,analysisFragment);
                hideFragment(ft,mineFragment);
                hideFragment(ft,addNoteFragment);
                break;
        }
        // commit only schedules the transaction; the fragment does not exist in the manager yet
        // when this returns.
        ft.commit();
        // 我的页面的视图在其 Fragment 添加之后才存在，首次切换时再初始化菜单
        if (type == MINE_FRAGMENT && llExit == null) {
            // Runs the pending add right away so the mine fragment is attached and its view is
            // present before initUI(View) looks up the menu rows in it; without this, getView
            // could still be null. The llExit check limits this to the first time the mine page is
            // shown in this activity instance.
            getSupportFragmentManager().executePendingTransactions();
            initUI(mineFragment.getView());
            // Fills in the freshly bound controls at once, because a login event before this point
            // found tvName null and did nothing.
            setUserData();
        }
    }


    private void initUI() {
        //初始化底部导航
        llNews = (LinearLayout) findViewById(R.id.llNews);
        llNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(HOME_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_select_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_color);
                // The colour updates come after switchPage, so the highlight moves to the new tab
                // only once its page has been switched in.
                llQuShi.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                selectId = HOME_FRAGMENT;
            }
        });

        llPublish = (LinearLayout) findViewById(R.id.llPublish);
        llPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(PUBLISH_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llQuShi.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_select_color);
                selectId = PUBLISH_FRAGMENT;
            }
        });
        llQuShi = (LinearLayout) findViewById(R.id.llQuShi);
        llQuShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(QUSHI_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llQuShi.setBackgroundResource(R.color.main_select_color);
                llPublish.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                selectId = QUSHI_FRAGMENT;
            }
        });
        llAnalysis = (LinearLayout) findViewById(R.id.llAnalysis);
        llAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(ANALYSIS_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_select_color);
                llQuShi.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                selectId = ANALYSIS_FRAGMENT;
            }
        });
        llMine = (LinearLayout) findViewById(R.id.llMine);
        llMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(MINE_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_select_color);
                llQuShi.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                selectId = MINE_FRAGMENT;
            }
        });

        llAddNote = (LinearLayout) findViewById(R.id.llAddNote);
        llAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(ADD_NOTE_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llQuShi.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_select_color);
                selectId = ADD_NOTE_FRAGMENT;
            }
        });

        llCommunity = (LinearLayout) findViewById(R.id.llCommunity);
        llCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(COMMUNITY_FRAGMENT);
                llNews.setBackgroundResource(R.color.main_color);
                llMine.setBackgroundResource(R.color.main_color);
                llQuShi.setBackgroundResource(R.color.main_color);
                llPublish.setBackgroundResource(R.color.main_color);
                llAnalysis.setBackgroundResource(R.color.main_color);
                llAddNote.setBackgroundResource(R.color.main_color);
                llCommunity.setBackgroundResource(R.color.main_select_color);
                selectId = COMMUNITY_FRAGMENT;
            }
        });
        // Initial highlight on the home tab, in step with the switchPage(HOME_FRAGMENT) call in
        // onCreate.
        llNews.setBackgroundResource(R.color.main_select_color);
        llAnalysis.setBackgroundResource(R.color.main_color);
        llPublish.setBackgroundResource(R.color.main_color);
        llQuShi.setBackgroundResource(R.color.main_color);
        llMine.setBackgroundResource(R.color.main_color);
        llAddNote.setBackgroundResource(R.color.main_color);
        llCommunity.setBackgroundResource(R.color.main_color);
        initMenu();
    }

    /**
     * Looks up llMenu in the activity layout and hides it; this screen never shows it again.
     */
    private void initMenu() {
        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llMenu.setVisibility(View.GONE);
    }


    /**
     * Window, in milliseconds, for the second back press that closes the activity.
     */
    final long interval = 2000;
    /**
     * Time of the last back press that did not close the activity. If the garbage collector clears
     * the soft reference, get() returns null and the next press counts as a first press.
     */
    SoftReference<Long> fTime = null;
    @Override
    public void onBackPressed() {
        long t = System.currentTimeMillis();
        if(fTime == null || fTime.get() == null) {
            fTime = new SoftReference<Long>(t);
        }else{
            if(t - fTime.get() < interval) {
                super.onBackPressed();
                return;
            } else {
                fTime = new SoftReference<Long>(t);
            }
        }
        Toast.makeText(this,getResources().getString(R.string.exit_confirm),Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the default back handling, a web page on screen that has its own history steps
        // back in its web view, and returning true consumes the key. Otherwise the key goes on to
        // the default handling, which ends in the double-press check in onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(selectId == PUBLISH_FRAGMENT){//开奖有内嵌web
                // The instanceof check also fails while the field is null, so a page that was
                // never opened falls through to the default handling.
                if(publishFragment instanceof WebViewFragment) {
                    if(((WebViewFragment) publishFragment).hasChild()){
                        ((WebViewFragment) publishFragment).webViewGoBack();
                        return true;
                    }
                }
            }else if(selectId == QUSHI_FRAGMENT){//趋势有内嵌web
                if(qushiFragment instanceof WebViewFragment) {
                    if(((WebViewFragment) qushiFragment).hasChild()){
                        ((WebViewFragment) qushiFragment).webViewGoBack();
                        return true;
                    }
                }
            }else if(selectId == ANALYSIS_FRAGMENT){//分析有内嵌web
                if(analysisFragment instanceof WebViewFragment) {
                    if(((WebViewFragment) analysisFragment).hasChild()){
                        ((WebViewFragment) analysisFragment).webViewGoBack();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreate.
        super.onDestroy();
        unregisterReceiver(tipsReceiver);
        EventBus.getDefault().unregister(this);
    }

    //region 以下是点击"我的页面"切换的左侧菜单页面

    private void setUserData() {
        // 左侧菜单视图未初始化时无可更新的控件
        if (tvName == null || llExit == null) {
            return;
        }
        // The nickname wins over the account's username when present and non-empty. The sign is
        // only written when non-empty, so an empty sign leaves the text the view already shows.
        AVUser currentUser = UserConfig.INSTANCE.getCurrentUser();
        if (currentUser != null) {
            if (currentUser.containsKey("nickName") &&
                    !TextUtils.isEmpty(currentUser.get("nickName").toString())) {
                tvName.setText(currentUser.get("nickName").toString());
            } else {
                tvName.setText(currentUser.getUsername());
            }
            if (currentUser.containsKey("sign") &&
                    !TextUtils.isEmpty(currentUser.get("sign").toString())) {
                tvSign.setText(currentUser.get("sign").toString());
            }

            // Loads the avatar URL through Glide, centre-cropped and then passed through
            // GlideCircleTransform into ivHead. The exit row below follows isLogin whether or not
            // a user object was returned.
            if (currentUser.containsKey("iconUrl")) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.transform(new GlideCircleTransform(MainActivity.this));
                Glide.with(MainActivity.this).load(currentUser.get("iconUrl")).apply(options).into(ivHead);
            }
        }
        if (UserConfig.INSTANCE.isLogin()) {
            llExit.setVisibility(View.VISIBLE);
        } else {
            llExit.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation for clearing the cache: cancel only closes it; confirm opens a "cleaning"
     * progress dialog and lets loading close that dialog and show the finished message about a
     * second later.
     */
    private void showDialog(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setIcon(R.drawable.icon_app)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = UIUtils.buildProgressDialog(MainActivity.this, "正在清理", progressDialog);
                        loading("清理完毕");
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Binds the mine page's menu rows from that fragment's view; switchPage calls this once, right
     * after the fragment is attached.
     */
    private void initUI(View inflate) {
        ivHead = (ImageView) inflate.findViewById(R.id.ivHead);
        tvName = (TextView) inflate.findViewById(R.id.tvName);
        tvSign = (TextView) inflate.findViewById(R.id.tvSign);
        llError = (LinearLayout) inflate.findViewById(R.id.llError);
        llFenxi = (LinearLayout) inflate.findViewById(R.id.llFenxi);
        llQushi = (LinearLayout) inflate.findViewById(R.id.llQushi);
        llVersion = (LinearLayout) inflate.findViewById(R.id.llVersion);
        llClean = (LinearLayout) inflate.findViewById(R.id.llClean);
        llAbout = (LinearLayout) inflate.findViewById(R.id.llAbout);
        llHelp = (LinearLayout) inflate.findViewById(R.id.llHelp);
        llExit = (LinearLayout) inflate.findViewById(R.id.llExit);
        llExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out resets the header to the logged-out name, an empty sign and the
                // default head icon, hides the exit row, then posts an ExitLoginEvent with a fixed
                // tag so other EventBus subscribers can react.
                UserConfig.INSTANCE.logout();
                tvName.setText("未登录");
                tvSign.setText("");
                llExit.setVisibility(View.GONE);
                Glide.with(MainActivity.this).load(R.mipmap.icon_head).into(ivHead);
                ExitLoginEvent exitLoginEvent = new ExitLoginEvent();
                exitLoginEvent.setTag("exit_login_even_tag");
                EventBus.getDefault().post(exitLoginEvent);
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The avatar opens profile editing when logged in, otherwise the login screen; a
                // later login or edit comes back here through the EventBus handlers.
                if (UserConfig.INSTANCE.isLogin()) {
                    intent.setClass(MainActivity.this, MyInfoActivity.class);
                } else {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                }
                startActivity(intent);
            }
        });
        llFenxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WebViewActivity2.class);
                intent.putExtra(WebViewActivity2.INTENT_TITLE, "预测分析");
                // Opens the same page as the analysis tab in a separate WebViewActivity2, with its
                // title and address passed as intent extras.
                intent.putExtra(WebViewActivity2.INTENT_URL, "https://m.yuecp.net/index.html#type=url&p=news/index.html");
                startActivity(intent);
            }
        });
        llQushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WebViewActivity2.class);
                intent.putExtra(WebViewActivity2.INTENT_TITLE, "趋势");
                intent.putExtra(WebViewActivity2.INTENT_URL, "http://m.yuecp.net/chart/index.htm");
                startActivity(intent);
            }
        });
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        llError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the action stops at a toast; otherwise a progress dialog is
                // shown and loading closes it with the success message after one second.
                if (!NetWorkUtil.INSTANCE.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, "当前网络不可用", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog = UIUtils.buildProgressDialog(MainActivity.this, "正在上传故障信息", progressDialog);
                loading("上传成功");
            }
        });
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtil.INSTANCE.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, "当前网络不可用", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog = UIUtils.buildProgressDialog(MainActivity.this, "正在检测版本信息", progressDialog);
                loading("当前已经是最新版本");
            }
        });
        llClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtil.INSTANCE.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, "当前网络不可用", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing also checks the network first, then asks for confirmation through
                // showDialog before any progress is shown.
                showDialog("清除缓存", "这个操作会将你本地已经缓存好的图片等资源删除，确定要清除缓存吗？");
            }
        });
        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AboutInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so it posts to the main
     * looper; loading uses it to get back from the Timer thread before touching the dialog or
     * showing a toast.
     */
    private Handler handler = new Handler();

    /**
     * Starts a new Timer for each call and schedules one task 1000 ms later. The task posts to the
     * main thread, cancels the timer so its thread ends, dismisses the current progressDialog and
     * shows msg if it is not empty. Two calls within a second each start their own timer, and both
     * dismiss the same field.
     */
    private void loading(String msg) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        UIUtils.cancelProgressDialog(progressDialog);
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000);
    }
    //endregion

    //region eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(EventLoginSuccess eventLoginSuccess) {
        //登录成功后更新用户信息
        setUserData();
    }

    /**
     * Both subscribers run on the main thread, so setUserData can update the views directly. This
     * one refreshes the header after a profile edit and ignores a null event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditInfoSuccess(EditInfoEvent event) {
        if (event != null) {
            setUserData();
        }
    }
    //endregion
}

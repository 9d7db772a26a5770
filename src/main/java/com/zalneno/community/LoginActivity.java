/*
 * Runs the password login and decides on start whether the login screen is needed at all. onCreate
 * starts a two-second prompt thread and calls initLoginState, which sends a user already logged in
 * straight on and otherwise sets the login layout; onStart then binds views, handler and listeners
 * and restores the saved account. Text watchers keep the guide arrow in step with isInputValid,
 * and a valid tap shows the waiting layout while LoginCheckThread sends the account with the
 * password's MD5 as key. LoginHandler checks the server's signature, fetches and stores the user
 * info, then plays the welcome fade whose end opens the main screen.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CommonUtils;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeGrabActivity;
import com.zalneno.community.security.SecurityEncryptingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private final int requestCodeLogin = 1234;
    private final int requestCodeRegister = 1235;

    Handler handler;
    int loginStep;
    /**
     * True from a valid guide tap until loginFailed; it blocks a second login and stops the
     * startup thread from showing the slide prompt.
     */
    boolean loginInProgress;
    int retryCount;
    int loginWaitFlag;
    // 用户账号输入框
    EditText usernameEdit;
    // 用户密码输入框
    EditText passwordEdit;
    // 用户清除密码按钮
    Button clearPasswordBtn;
    // 用户清除账号按钮
    Button clearUsernameBtn;
    // 登录引导
    ImageView guideButton;
    // 滑动动画图片
    ImageView animaImage;
    // 锁图片
    ImageView lockImage;
    // 欢迎文字
    TextView welcomeText;
    // 头像图片
    ImageView avatarImage;
    // 头像上的动画等待圈
    private ImageView avatarProgressImage;
    // 主要的布局
    private LinearLayout mainLayout;
    // 提示布局
    LinearLayout promptLayout;
    // 分隔线
    View dividerLine;
    // 滑动动画
    private TranslateAnimation slideAnim;
    // 滑动距离
    private float slideDistance;
    // 渐变动画
    AlphaAnimation alphaAnim;
    // 登录等待布局
    private RelativeLayout loginWaitLayout;
    // 注册按钮
    private Button registerBtn;
    // 游客按钮
    private Button travellerBtn;

    // 账号方式——1 表示手机号码登录,0 表示昵称登录
    static int accountMode = 1;
    // 图片加载配置,用于圆形头像
    private DisplayImageOptions avatarOptions;
    // 通知管理
    private NotificationManager notificationManager;
    Map pendingData = null;
    // 跳转目标
    String redirectTarget;
    /**
     * Nickname from the fetched user info, kept for the welcome text.
     */
    String cachedNickName;

    /**
     * 启动后台线程
     */
    private void startDelayedTask() {
        // The thread touches the UI only by posting a message to the handler after its sleep, so
        // starting it before the layout and handler exist is allowed.
        LoginStartupThread thread = new LoginStartupThread(this);
        thread.start();
    }

    /**
     * 根据登录状态跳转页面，并初始化布局
     */
    private void initLoginState() {
        // 获取通知管理器
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 取消所有通知栏消息
        notificationManager.cancelAll();

        // 获取已登录标识
        String loggedFlag = CommonUtils.getSharedValue(this, "user_info", "logged");
        // 判断是否有跳转目标参数
        redirectTarget = getIntent().getStringExtra("redirect");
        // 如果已登录,判断红包领取标志
        if (loggedFlag != null && loggedFlag.equals("true")) {

            // All three must hold for the red envelope page: cecFlag, no redirect target, and a
            // non-empty activity number from MyApplication.
            if (cecFlag() && TextUtils.isEmpty(redirectTarget) && !TextUtils.isEmpty(MyApplication.getActNo())) {
                // 跳转到红包领取页面
                CommonUtils.jumpToActivity(this, RedEnvelopeGrabActivity.class, true, null);
                return;
            }

            // 默认房间删除标志不为1时,正常跳转到主界面; 为1时,跳转至修改默认房间页面
            if (!"1".equals(CommonUtils.getSharedValue(this, "user_info", "delete_defalut_room"))) {
                // 取出推送过来的数据
                Serializable serializable = getIntent().getSerializableExtra("notifyData");
                Map notifyData = null;
                // 推送过来的消息不为空
                if (serializable != null) {
                    // The push payload is cast to a Map and passed on unchanged.
                    notifyData = (Map) serializable;
                }

                // Push data travels on only together with a redirect target; without a target the
                // main screen opens with no extras.
                Intent redirectIntent = new Intent(this, MainFragmentActivity.class);

                // 如果有跳转目标参数，将目标参数也传递到下一页面
                if (!CommonUtils.isEmpty(redirectTarget)) {
                    // 设置跳转页面
                    redirectIntent.putExtra("redirect", redirectTarget);
                    // 如果notifyData不为空,向跳转的页面传递数据
                    if (notifyData != null) {
                        redirectIntent.putExtra("notifyData", (Serializable) notifyData);
                    }
                }
                // Finishing and returning here skips setContentView, so a user sent to the main
                // screen never gets the login layout.
                startActivity(redirectIntent);
                finish();
                return;
            } else {
                // 跳转至修改默认房间页面
                Map extra = new HashMap();
                extra.put("whoOpen", "0");
                CommonUtils.jumpToActivity(this, ModifyDefalutRoomActivity.class, true, extra);
            }
        }
        // 初始化布局文件
        setContentView(R.layout.activity_login);
    }

    /**
     * 判断“抢红包”标志状态，必要时重置当天的显示标志
     * 
     * @return 目前始终为 false
     */
    final boolean cecFlag() {
        // 红包显示标志
        String isShowRed = CommonUtils.getSharedValue(this, "user_info", "showRed");
        // Holds the day of the month, as text, on which the flag was last limited.
        String limitedDateStr = CommonUtils.getSharedValue(this, "user_info", "limited_date");

        // 获取当前时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // 当月中的日期
        int currentDate = c.get(Calendar.DATE);
        // 如果日期为空或者日期不相等，说明是新的一天。需要重新设置标志
        if (limitedDateStr == null || !limitedDateStr.equals(currentDate + "")) {
            // Only the day of the month is compared, as text: with limited_date "14" and today the
            // 15th, "14" differs from "15", so showRed is set back to "true"; a missing date also
            // resets it.
            CommonUtils.putSharedValue(this, "user_info", "showRed", "true");
        }

        // isShowRed was read before the reset above, so it holds the value stored before this
        // call.
        if (!TextUtils.isEmpty(isShowRed) && isShowRed.equals("true")) {
            return false;
        } else {
            return false;
        }

    }

    /**
     * 查找所有控件，初始化头像显示配置
     */
    private void bindViews() {
        // 显示头像
        this.avatarImage = (ImageView) findViewById(R.id.login_img_user_photo);
        // Spinner image laid over the avatar; showLoginWait rotates it and hideLoginWait clears
        // and hides it.
        this.avatarProgressImage = (ImageView) findViewById(R.id.login_img_user_photo_pro);
        // 主要的LinearLayout布局
        this.mainLayout = (LinearLayout) findViewById(R.id.login_layout_main);
        // 分割线
        this.dividerLine = findViewById(R.id.login_view_line);

        this.usernameEdit = (EditText) findViewById(R.id.login_et_username);
        this.passwordEdit = (EditText) findViewById(R.id.login_et_password);

        // 箭头引导用户点
        this.guideButton = (ImageView) findViewById(R.id.login_img_guide);
        this.animaImage = (ImageView) findViewById(R.id.login_img_anima);
        this.lockImage = (ImageView) findViewById(R.id.login_img_lock);

        // Waiting layout shown in place of the form while a login request is running.
        this.loginWaitLayout = (RelativeLayout) findViewById(R.id.login_layout_login_wait);

        // Holds the slide prompt that LoginStartupThread asks the handler to show and a guide tap
        // hides.
        this.promptLayout = (LinearLayout) findViewById(R.id.login_layout_promt);

        this.welcomeText = (TextView) findViewById(R.id.login_tv_welcome);
        // 清除按钮
        this.clearUsernameBtn = (Button) findViewById(R.id.login_btn_clear_username);
        this.clearPasswordBtn = (Button) findViewById(R.id.login_btn_clear_password);
        // 注册按钮
        this.registerBtn = (Button) findViewById(R.id.login_btn_register);
        this.travellerBtn = (Button) findViewById(R.id.login_btn_traveller);

        // 设置界面初始化值
        this.loginInProgress = false;
        // These counters are reset on every onStart because bindViews runs there.
        this.loginStep = 0;
        this.retryCount = 0;
        this.loginWaitFlag = 0;

        // 初始化头像显示的配置
        this.avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_photo)
                .showImageOnLoading(R.drawable.default_photo).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(CommonUtils.dipToPx(this, 77f))).cacheOnDisc(true).build();
    }

    /**
     * 恢复用户保存的上一次登录帐号，密码，头像等信息
     */
    private void restoreSavedAccount() {
        // 获取保存的用户信息
        Map userInfoMap = CommonUtils.getUserInfo(this);
        String avatar = (String) userInfoMap.get("userImg");
        String islogged = (String) userInfoMap.get("logged");
        // Only a non-null avatar URI is loaded; avatarOptions shows default_photo while loading,
        // on failure and for an empty URI, and rounds the image with a radius of 77 dp converted
        // to pixels.
        if (avatar != null) {
            // 为登录界面的头像设置图片
            ImageLoader.getInstance().displayImage(avatar, this.avatarImage, avatarOptions);
        }

        String userAccount = (String) userInfoMap.get("userAccount");
        // 获取用户的昵称
        String nickname = (String) userInfoMap.get("nickName");

        // In account mode 1 the stored account is shown when present; mode 0 prefers the nickname
        // and falls back to the account even when that is empty; any other mode leaves the field
        // untouched.
        if (!CommonUtils.isEmpty(userAccount) && LoginActivity.accountMode == 1) {
            // 将存储的账号名写入到输入框中
            this.usernameEdit.setText(userAccount);
        }
        if (LoginActivity.accountMode == 0) {
            if (!CommonUtils.isEmpty(nickname)) {
                // 如果昵称不为空,则设置昵称
                this.usernameEdit.setText(nickname);
            } else {
                // 昵称为空,则设置为账号
                this.usernameEdit.setText(userAccount);
            }
        }

        // 获取缓存的明文密码
        String password = (String) userInfoMap.get("plainPwd");
        // The plain password is refilled only while a logged flag is stored and is not "false";
        // LoginHandler saves it as plainPwd with logged "true" after a successful login.
        if (userInfoMap.containsKey("logged") && islogged != null && !islogged.equals("false")) {
            // 密码不为空
            if (!CommonUtils.isEmpty(password)) {
                // 将存储的密码写入密码输入框中
                this.passwordEdit.setText(password);
            }
            new MyApplication().addActivity(this);
        }

    }

    /**
     * 初始化事件处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new LoginHandler(this);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // 设置输入框的清除按钮
        CommonUtils.bindClearButton(this.usernameEdit, this.clearUsernameBtn);
        CommonUtils.bindClearButton(this.passwordEdit, this.clearPasswordBtn);

        // 用户名等的改变监听器
        this.usernameEdit.addTextChangedListener(new UsernameWatcher(this));
        // PasswordWatcher only reuses UsernameWatcher, so edits in either field refresh the guide
        // arrow in the same way.
        this.passwordEdit.addTextChangedListener(new PasswordWatcher(this));

        // 清除按钮的监听器
        this.clearUsernameBtn.setOnClickListener(new ClearButtonClickListener(this));
        // Both clear buttons get the same listener class, which tells them apart by comparing the
        // clicked view with clearUsernameBtn.
        this.clearPasswordBtn.setOnClickListener(new ClearButtonClickListener(this));

        // 引导按钮的点击及触摸事件
        this.guideButton.setOnClickListener(new GuideClickListener(this));
        // The touch listener closes the keyboard on press; the click listener then decides between
        // login and the forgotten-password screen.
        this.guideButton.setOnTouchListener(new GuideTouchListener(this));

        // 设置注册按钮的监听器
        this.registerBtn.setOnClickListener(new RegisterClickListener(this));

        // 设置游客按钮的监听器
        this.travellerBtn.setOnClickListener(new TravellerClickListener(this));
    }

    /**
     * 判断输入的用户名和密码的格式是否合法
     * 
     * @return 合法true，不合法false
     */
    final boolean isInputValid() {
        Editable usernameEditable = this.usernameEdit.getText();
        Editable passwordEditable = this.passwordEdit.getText();
        // Only presence and length are checked: a non-empty account and a password of at least 6
        // characters. For example "abc12" has 5 characters and fails, so the arrow switches to the
        // forgotten-password icon.
        if (CommonUtils.isEmpty(usernameEditable)) {
            return false;
        }
        if (passwordEditable.length() < 6) {
            return false;
        }
        return true;
    }

    /**
     * 根据输入情况改变登录引导按钮的状态
     */
    final void updateLoginButton() {
        // 用户输入合法,按钮高亮并开始滑动动画
        if (this.isInputValid()) {
            // alphaAnim is created only on this valid path; LoginHandler starts it on the welcome
            // text later, and a login can only begin after valid input has run this method through
            // the watchers or onResume.
            alphaAnim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.alpha_login_welcome_in);
            alphaAnim.setAnimationListener(new GuideAnimationListener(this));

            // getX() is the lock's left edge in pixels relative to its parent.
            float lockX = LoginActivity.this.lockImage.getX();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float scaleDensity = metrics.density;
            // Slide length in pixels: the lock's x minus 70 dp, plus 0.5. For example, a lock at x
            // = 600 px on a density-3 screen gives 600 - 210 + 0.5 = 390.5 px.
            this.slideDistance = lockX - (scaleDensity * 70f) + 0.5f;

            this.animaImage.setVisibility(View.VISIBLE);
            // Moves the arrow image horizontally from its place to slideDistance in one second,
            // restarting from the beginning without end until onPause clears it.
            this.slideAnim = new TranslateAnimation(0f, this.slideDistance, 0f, 0f);
            this.slideAnim.setDuration(1000l);
            this.slideAnim.setFillAfter(true);
            this.slideAnim.setRepeatCount(Animation.INFINITE);
            this.slideAnim.setRepeatMode(Animation.RESTART);
            this.animaImage.startAnimation(this.slideAnim);
            // 箭头按钮变为可登录状态
            this.guideButton.setImageResource(R.drawable.ic_arrow_circle_right);
        }

        // 不合法，显示忘记密码的箭头
        else {
            // With invalid input the arrow icon changes, and a tap on it opens ForgetPwdActivity.
            this.guideButton.setImageResource(R.drawable.ic_arrow_circle_forget);
        }
    }

    /**
     * 启动登录验证线程
     */
    final void startLoginCheck() {
        // The login request runs off the UI thread; its results come back as messages to handler.
        LoginCheckThread thread = new LoginCheckThread(this);
        thread.start();
    }

    /**
     * 当用户开始登录验证时，隐藏登录详情的显示，显示登录等待布局 然后为界面元素加载动画
     */
    final void showLoginWait() {
        // Swaps the form for the waiting layout; hideLoginWait reverses these three visibility
        // changes.
        this.guideButton.setVisibility(View.GONE);
        this.mainLayout.setVisibility(View.GONE);
        this.loginWaitLayout.setVisibility(View.VISIBLE);

        // 为头像加载旋转动画
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // 为头像加载缩小动画
        Animation scaleSmallAnim = AnimationUtils.loadAnimation(this, R.anim.login_photo_scale_small);
        // 匀速插值器
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // 设置至动画
        rotateAnim.setInterpolator(linearInterpolator);
        // Both animations share one linear interpolator, so rotation and shrinking run at an even
        // speed.
        scaleSmallAnim.setInterpolator(linearInterpolator);

        // The spinner must be visible before its rotation starts; hideLoginWait clears and hides
        // it again.
        this.avatarProgressImage.setVisibility(View.VISIBLE);
        // 开始头像旋转动画
        this.avatarProgressImage.startAnimation(rotateAnim);
        // 开始头像缩小动画
        this.avatarImage.startAnimation(scaleSmallAnim);
    }

    /**
     * 当用户验证失败时，清除登录等待布局的显示状态，显示登录详情，点亮红色的锁， 然后为界面的元素加载动画
     */
    final void hideLoginWait() {
        this.loginWaitLayout.setVisibility(View.GONE);
        this.guideButton.setVisibility(View.VISIBLE);
        this.mainLayout.setVisibility(View.VISIBLE);
        // The lock changes to its wrong-password image on every failure and stays so until the
        // layout is set again.
        this.lockImage.setImageResource(R.drawable.login_img_lock_wrong);

        // 为头像加载放大动画
        Animation scaleBigAnim = AnimationUtils.loadAnimation(this, R.anim.login_photo_scale_big);
        // 匀速插值器
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // 设置至动画
        scaleBigAnim.setInterpolator(linearInterpolator);

        // The endless rotation is cleared before the spinner is hidden, and the avatar's shrink
        // animation is cleared before the grow animation starts.
        this.avatarProgressImage.clearAnimation();
        this.avatarProgressImage.setVisibility(View.GONE);
        this.avatarImage.clearAnimation();
        // 开始头像放大动画
        this.avatarImage.startAnimation(scaleBigAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 启动后台线程
        this.startDelayedTask();
        // 初始化登录的参数
        this.initLoginState();

        // initLoginState and the thread start both run before super.onCreate here, so the redirect
        // decision and setContentView happen first.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPush 生命周期回调
        JPushInterface.onPause(this);
        // Stops the looping slide animation while the screen is hidden; onResume calls
        // updateLoginButton, which starts it again when the input is valid.
        this.animaImage.setVisibility(View.GONE);
        this.animaImage.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // JPush 生命周期回调
        JPushInterface.onResume(this);
        MyApplication.mTopActivity = this;
        // 更新登录按钮状态
        try {
            // Wrapped in try because a failure while refreshing the arrow should only be printed,
            // not end onResume.
            this.updateLoginButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // onStart also runs whenever the activity comes back after being stopped, so views,
        // handler and listeners are bound and the saved account restored each time; setListeners
        // precedes restoreSavedAccount, so the restored text fires the watchers and sets the
        // arrow.
        super.onStart();
        // 查找所有视图
        this.bindViews();
        // 初始化事件处理器
        this.initHandler();
        // 设置监听器
        this.setListeners();
        // 获取保存的用户信息
        this.restoreSavedAccount();
    }

    /**
     * 触摸空白点关闭键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the exception is caught and
            // the touch is reported as not handled.
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // 当键盘关闭时，将焦点去掉，以免点击输入框重新唤出键盘
            if (b) {
                this.usernameEdit.clearFocus();
                this.passwordEdit.clearFocus();
            }
        } catch (Exception e) {
            b = false;
        }
        // True only when the keyboard was really hidden; GuideTouchListener ignores this value.
        return b;
    }

    /**
     * 启动后台线程: shows the slide prompt when no login has started a short while after start.
     */
    static class LoginStartupThread extends Thread {
        private final LoginActivity activity;

        LoginStartupThread(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // Waits two seconds; an interrupt ends the thread without posting anything.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            // The handler exists once onStart ran; a redirected start has none.
            if (activity.handler != null && !activity.loginInProgress) {
                // Only a message is sent from this thread; the prompt itself is shown on the UI
                // thread by LoginHandler.
                activity.handler.sendEmptyMessage(MsgTypes.LOGIN_SLIDER_TIP);
            }
        }
    }

    /**
     * 登录验证线程: sends the account and the password's MD5 (as signing key) to the server.
     */
    static class LoginCheckThread extends Thread {
        private final LoginActivity activity;

        LoginCheckThread(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Map<String, String> loginMap = new HashMap<String, String>();
            loginMap.put("userAccount", activity.usernameEdit.getText().toString());
            loginMap.put("loginMode", "1");
            // The uppercase MD5 of the typed password is passed as the key; LoginHandler derives
            // the same value again to check the response's signature.
            Business.userLogin(activity, activity.handler, loginMap,
                    MD5.EncoderByMd5(activity.passwordEdit.getText().toString()).toUpperCase(), "", "");
        }
    }

    /**
     * 登录事件处理器
     */
    static class LoginHandler extends Handler {
        private final LoginActivity activity;

        LoginHandler(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Read fresh for each message, because the signature key and the stored plain password
            // both come from the field at answer time.
            String password = activity.passwordEdit.getText().toString();
            switch (msg.what) {
            case MsgTypes.LOGIN_SLIDER_TIP:
                activity.promptLayout.setVisibility(View.VISIBLE);
                break;
            case MsgTypes.USER_LOGIN_SUCCESS:
                // 校验服务器的签名, 保存登录信息后取用户信息
                try {
                    JSONObject loginInfo = (JSONObject) msg.obj;
                    // sig is removed before the remaining fields are copied, so the expected
                    // signature is computed over every other field; each value is read as a
                    // string.
                    String netSig = (String) loginInfo.remove("sig");
                    Map<String, String> loginInfoMap = new HashMap<String, String>();
                    Iterator<String> iterator = loginInfo.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        loginInfoMap.put(key, loginInfo.getString(key));
                    }
                    String pswKey = MD5.EncoderByMd5(password).toUpperCase();
                    // The expected signature is built from those fields keyed with the uppercase
                    // MD5 of the password; a mismatch is treated as a failed login.
                    if (!SecurityEncryptingUtils.getSig(loginInfoMap, pswKey).equals(netSig)) {
                        loginFailed("登录失败");
                        return;
                    }
                    // Saved only after the signature matched; the user info request that follows
                    // reports back to this same handler.
                    SecurityEncryptingUtils.saveUserLoginInfo(activity, pswKey, loginInfo, true);
                    Business.getUserLoginInfo(activity, this, activity.usernameEdit.getText().toString(), password);
                } catch (JSONException e) {
                    // A field that can't be read as a string ends the login as a failure.
                    loginFailed("登录失败");
                }
                break;
            case MsgTypes.GET_USER_LOGIN_INFO_SUCCESS:
                @SuppressWarnings("unchecked")
                Map<String, String> userInfo = (Map<String, String>) msg.obj;
                // Account, plain password and logged "true" are added before saving, which is what
                // restoreSavedAccount and initLoginState read on the next start.
                userInfo.put("userAccount", activity.usernameEdit.getText().toString());
                userInfo.put("plainPwd", password);
                userInfo.put("logged", "true");
                Utils.saveUserInfoLocal(activity, userInfo, false);
                // 欢迎文字渐显, 结束后进入主界面
                activity.cachedNickName = userInfo.get("nickName");
                // A missing nickname leaves just the greeting followed by a space.
                activity.welcomeText.setText("欢迎回来 " + (activity.cachedNickName == null ? "" : activity.cachedNickName));
                // The animation's listener opens the main screen when the fade ends, which
                // finishes the login.
                activity.welcomeText.startAnimation(activity.alphaAnim);
                break;
            case MsgTypes.USER_LOGIN_FAILED:
            case MsgTypes.GET_USER_LOGIN_INFO_FAILED:
                // Both failure types carry the message text in msg.obj.
                loginFailed((String) msg.obj);
                break;
            default:
                break;
            }
        }

        private void loginFailed(String text) {
            // Clearing the flag lets the guide arrow start a new login; the form comes back with
            // the wrong-password lock.
            activity.loginInProgress = false;
            activity.hideLoginWait();
            CustomToast.showToast(activity, text, 1000);
        }
    }

    /**
     * 用户名改变时更新引导按钮
     */
    static class UsernameWatcher implements TextWatcher {
        private final LoginActivity activity;

        UsernameWatcher(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the arrow icon and the slide animation follow each change
            // of validity.
            activity.updateLoginButton();
        }
    }

    /**
     * 密码改变时更新引导按钮
     */
    static class PasswordWatcher extends UsernameWatcher {
        PasswordWatcher(LoginActivity activity) {
            // Adds nothing of its own; the password field gets a separate watcher with the same
            // behaviour.
            super(activity);
        }
    }

    /**
     * 清除按钮: clears the field the button belongs to.
     */
    static class ClearButtonClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        ClearButtonClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any view other than the username clear button clears the password field; the tapped
            // button then hides itself.
            if (v == activity.clearUsernameBtn) {
                activity.usernameEdit.setText("");
            } else {
                activity.passwordEdit.setText("");
            }
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 引导按钮: logs in when the input is valid, otherwise opens the forgotten-password screen.
     */
    static class GuideClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        GuideClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while a login runs, so repeated taps don't start a second
            // LoginCheckThread.
            if (activity.loginInProgress) {
                return;
            }
            if (activity.isInputValid()) {
                // Set before the thread starts so the startup thread no longer shows the slide
                // prompt.
                activity.loginInProgress = true;
                activity.promptLayout.setVisibility(View.GONE);
                activity.showLoginWait();
                activity.startLoginCheck();
            } else {
                // With invalid input the same arrow acts as the forgotten-password link.
                CommonUtils.jumpToActivity(activity, ForgetPwdActivity.class, false, null);
            }
        }
    }

    /**
     * 引导按钮的触摸: closes the keyboard; the click still follows.
     */
    static class GuideTouchListener implements View.OnTouchListener {
        private final LoginActivity activity;

        GuideTouchListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press hides the keyboard; move and release events pass through untouched.
                activity.onTouchEvent(event);
            }
            // Returning false leaves the event unconsumed, so the view still gets its click.
            return false;
        }
    }

    /**
     * 欢迎动画: shows the welcome text, then opens the main screen with the redirect target.
     */
    static class GuideAnimationListener implements Animation.AnimationListener {
        private final LoginActivity activity;

        GuideAnimationListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The welcome text is made visible only as the fade starts.
            activity.welcomeText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Map<String, String> extra = new HashMap<String, String>();
            // The redirect target read in initLoginState is forwarded only when non-empty; push
            // data is not passed on this path.
            if (!CommonUtils.isEmpty(activity.redirectTarget)) {
                extra.put("redirect", activity.redirectTarget);
            }
            CommonUtils.jumpToActivity(activity, MainFragmentActivity.class, true, extra);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 注册按钮
     */
    static class RegisterClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        RegisterClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the choice of registration type.
            CommonUtils.jumpToActivity(activity, RegisterTypeActivity.class, true, null);
        }
    }

    /**
     * 游客按钮: enters the main screen without logging in.
     */
    static class TravellerClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        TravellerClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Nothing is checked or saved; the main screen opens with no extras.
            CommonUtils.jumpToActivity(activity, MainFragmentActivity.class, true, null);
        }
    }
}

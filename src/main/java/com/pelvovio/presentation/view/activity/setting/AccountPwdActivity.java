/*
 * Settings screen for the current user's phone and mail rows and for three switches that bind or
 * unbind QQ, "wecat" and weibo accounts. onCreate builds the views, then initViewModel fills the
 * switches from cached bind info and also fetches fresh info from the network. A toggle stores the
 * chosen type and ShareSDK platform in fields and puts the switch back to its old state. Turning a
 * switch on goes through ThreeAccountHelper authorization, and the handler then sends a bind
 * request. Turning it off sends an unbind request with the openId from the cached info. The
 * ThreeBindObserver callbacks set the final switch state, refetch the info or restore the switch,
 * while onResume and user info events refresh the phone and mail rows.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.dortera.transo.model.HZHData;
import com.kyleduo.switchbutton.SwitchButton;
import com.pelvovio.R;
import com.pelvovio.data.bean.others.AccountBindInfo;
import com.pelvovio.data.bean.others.ThreeBindInfo;
import com.pelvovio.presentation.view.handler.ThreeLoginHandler;
import com.pelvovio.presentation.viewmodel.ThreeBindViewModel;
import com.pelvovio.utils.ThreeAccountHelper;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class AccountPwdActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener,
        ThreeBindViewModel.ThreeBindObserver,EventHandler {
    private static final String TAG ="AccountPwdActivity" ;
    private RelativeLayout phoneRL;
    private RelativeLayout mailRL;
    private RelativeLayout modeficationRL;
    private RelativeLayout wxRL;
    private RelativeLayout QQRL;
    private RelativeLayout wbRL;
    private SwitchButton wxSwitch;
    private SwitchButton qqSwitch;
    private SwitchButton wbSwitch;
    public static boolean ifUpadte = false;
    /**
     * The switch toggled most recently. The observer callbacks set its final state, and it stays
     * null until the first toggle.
     */
    private SwitchButton checkingButton;
    private ThreeBindViewModel mViewModel;
    /**
     * State the user asked for in the last toggle. onExecuteFail restores the switch to the
     * opposite of this value.
     */
    private boolean isChangeCheck;

    private TextView phoneNum;
    private TextView mailNum;

    private User user;
    private boolean ifInit = true;
    /**
     * Stays true until the first TASK_BIND_INFO success. While it is true, inflateThirdInfo asks
     * for fresh info, so cached info shows at once and the network result follows.
     */
    private boolean isFirst = true;
    /**
     * Platform key of the last toggled switch: "qq", "wecat" or "weibo". getData sends it as the
     * platform value, and the unbind path matches it against cached entries.
     */
    private String type = "";
    /**
     * ShareSDK platform chosen by the last toggle. bindAccount authorizes it, and removeAccount
     * clears its stored authorization.
     */
    private Platform platform  = null;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AccountPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.account_pwd_title));
    }

    /**
     * The view model is created only once. When bind info is cached, the switches are filled at
     * once, and because isFirst is still true a network fetch follows. When no info is cached,
     * loading shows until TASK_BIND_INFO arrives.
     */
    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new ThreeBindViewModel(this);
        }

        AccountBindInfo bindInfo = mViewModel.getSharedAccountBindInfo();
        if (bindInfo == null) {
            mViewModel.getNetAccountBindInfo();
            showLoading();
        } else {
            inflateThirdInfo(bindInfo.getResult());
        }
    }

    private void inflateInfo(User user) {
        if (user != null) {
            inflateNumInfo(user.getPhone(), user.getEmail());
        }
    }

    private void inflatePhone(String s) {
        if (s != null) {
            phoneNum.setText(s);
        } else {
            phoneNum.setText(getString(R.string.account_pwd_not_bind));
        }
    }

    /**
     * The no-event setter is used so that filling switches from server data does not call
     * onCheckedChanged and start a bind or unbind.
     */
    private void inflateSwitch(SwitchButton sw, boolean checked) {
        sw.setCheckedImmediatelyNoEvent(checked);
    }

    /**
     * Must run before initViewModel, because cached bind info is written straight into these
     * switches.
     */
    private void initView() {
        phoneRL = (RelativeLayout) findViewById(R.id.phone_rl);
        mailRL = (RelativeLayout) findViewById(R.id.mail_rl);
        modeficationRL = (RelativeLayout) findViewById(R.id.modification_rl);
        wxRL = (RelativeLayout) findViewById(R.id.wx_rl);
        QQRL = (RelativeLayout) findViewById(R.id.qq_rl);
        wbRL = (RelativeLayout) findViewById(R.id.weibo_rl);

        phoneNum = (TextView) findViewById(R.id.phoneNum);
        mailNum = (TextView) findViewById(R.id.mailNum);

        wxSwitch = (SwitchButton) findViewById(R.id.wx_switch);
        qqSwitch = (SwitchButton) findViewById(R.id.qq_switch);
        wbSwitch = (SwitchButton) findViewById(R.id.weibo_switch);

        phoneRL.setOnClickListener(this);
        mailRL.setOnClickListener(this);
        modeficationRL.setOnClickListener(this);


        wxSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
        wbSwitch.setOnCheckedChangeListener(this);

        // The mail row is hidden, yet inflateNumInfo still fills its text.
        mailRL.setVisibility(View.GONE);

    }

    public void inflateNumInfo(String phone, String mail) {
        inflatePhone(phone);
        if (mail != null) {
            mailNum.setText(mail);
        } else {
            mailNum.setText(getString(R.string.account_pwd_not_bind));
        }
    }

    /**
     * A null array turns all three switches off. Otherwise only listed platforms are turned on,
     * and unlisted or unknown ones keep their current state. For example, [{platform:"qq"}] turns
     * qq on and leaves wx and wb unchanged.
     */
    public void inflateThirdInfo(ThreeBindInfo[] infos) {
        if(infos== null){
            inflateSwitch(qqSwitch, false);
            inflateSwitch(wxSwitch, false);
            inflateSwitch(wbSwitch, false);
            return;
        }
        for (ThreeBindInfo info : infos) {
            String p = info.getPlatform();
            if (p.equals("qq")) {
                inflateSwitch(qqSwitch, true);
            } else if (p.equals("wecat")) {
                inflateSwitch(wxSwitch, true);
            } else if (p.equals("weibo")) {
                inflateSwitch(wbSwitch, true);
            }
        }
        if(isFirst){
            mViewModel.getNetAccountBindInfo();
        }
    }

    @Override
    public void onExecuteSuccess(int action, Object... data) {
        // TASK_BIND_INFO carries an AccountBindInfo in data[0]. TASK_BIND and TASK_UNBIND refetch
        // bind info and set checkingButton on or off; TASK_UNBIND also clears the local ShareSDK
        // account. Loading is hidden for every action.
        switch (action) {
            case TASK_BIND_INFO:
                isFirst = false;
                // getResult may be null, and inflateThirdInfo then turns all three switches off.
                AccountBindInfo info = (AccountBindInfo) data[0];
                inflateThirdInfo(info.getResult());
                break;
            case TASK_BIND:
                mViewModel.getNetAccountBindInfo();
                checkingButton.setCheckedImmediatelyNoEvent(true);
                showToast("绑定成功");
                break;
            case TASK_UNBIND:
                // Clears the stored ShareSDK authorization of the platform chosen by the last
                // toggle.
                removeAccount();
                mViewModel.getNetAccountBindInfo();
                checkingButton.setCheckedImmediatelyNoEvent(false);
                showToast("解绑成功");
                break;
            default:
                break;
        }
        hideLoading();
    }

    @Override
    public void onExecuteFail(int action, Throwable e) {
        showError(e);
        // checkingButton is null when a failure comes before any toggle, such as the first bind
        // info fetch; then only the error shows.
        if(checkingButton!=null) {
            // Puts the switch back to its state before the toggle. Except for TASK_UNBIND, the
            // local ShareSDK account of the last toggled platform is dropped too.
            checkingButton.setCheckedImmediatelyNoEvent(!isChangeCheck);
            if(action!= TASK_UNBIND) {
                removeAccount();
            }
        }
        hideLoading();
    }

    @Override
    public void onStartExecuting(int action) {

    }

    @Override
    public int handle(Event e) {
        // Registered for both user info events, but only TYPE_USER_INFO_CHANGED is handled: it
        // rereads the current user and refreshes the phone row.
        switch (e.Type) {
            case AppEvent.TYPE_USER_INFO_CHANGED:
                user = SocialContext.getInstance().getCurrentUser();
                // Only the phone row is refreshed here; the mail row keeps its text until the next
                // onResume.
                inflatePhone(user.getPhone());
                break;
            default:
                break;
        }
        // Returns 0 for every event type.
        return 0;
    }

    /**
     * Another bind entry point: a successful authorization builds the same request as the
     * handler's BIND_MSG_COMPLETE case, using the current type.
     */
    private ThreeLoginHandler.AuthorizationCallBack callBack = new ThreeLoginHandler.AuthorizationCallBack() {
        @Override
        public void success(String openId, String token, String nickname, String avatar) {
            HZHData data = getData(type, openId, token, nickname, avatar);
            mViewModel.bindThreePlatform(data);
            showLoading();
        }
    };
    private String TYPE = "type";
    private String TYPE_PLATFORM = "platform";
    private String OPENID = "openId";
    /**
     * TYPE_PLATFORM and PLATFOR_VALUE are both "platform". The request therefore maps type to
     * "platform" and the key "platform" to the chosen type.
     */
    private String PLATFOR_VALUE = "platform";
    private String TOKEN = "token";
    private String NICKNAME = "nickname";
    private String AVATER = "avatar";

    /**
     * Example: getData("qq", "id1", "tok", "nick", "url") gives {type: platform, openId: id1,
     * platform: qq, token: tok, nickname: nick, avatar: url}.
     */
    public HZHData getData(String platform, String openId, String token, String nickname, String avatar) {
        HZHData data = new HZHData();
        data.put(TYPE, TYPE_PLATFORM);
        data.put(OPENID, openId);
        data.put(PLATFOR_VALUE, platform);
        data.put(TOKEN, token);
        data.put(NICKNAME, nickname);
        data.put(AVATER, avatar);
        return data;
    }

    /**
     * Receives results from ThreeAccountHelper. For BIND_MSG_COMPLETE, msg.obj is the Platform; its
     * PlatformDb supplies user id, token, name and icon for the bind request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ThreeAccountHelper.BIND_MSG_COMPLETE:
                    Platform plat = (Platform) msg.obj;
                    PlatformDb platDB = plat.getDb();//通过DB获取各种数据
                    Log.d(TAG, "onComplete: //通过DB获取各种数据 gender---"
                            +platDB.getUserGender()+"\nicon---"
                            +platDB.getUserIcon()+"\nid---"
                            +platDB.getUserId()+ "\nname----"
                            +platDB.getUserName());
                    // type still holds the platform of the toggle that started authorization.
                    // Loading stays on until onExecuteSuccess or onExecuteFail hides it.
                    HZHData data = getData(type, platDB.getUserId(), platDB.getToken(), platDB.getUserName(), platDB.getUserIcon());
                    mViewModel.bindThreePlatform(data);
                    showLoading();
                    break;
                case ThreeAccountHelper.BIND_MSG_ERROR:
                    // Error and cancel only show a toast. The switch already went back to its old
                    // state in onCheckedChanged, so nothing else needs restoring.
                    showToast(getString(R.string.auth_error));
                    break;
                case ThreeAccountHelper.BIND_MSG_CANCEL:
                    showToast(getString(R.string.auth_cancel));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An id not listed here leaves type and platform as set by the previous toggle.
        switch (buttonView.getId()) {
            case R.id.wx_switch:
                type = "wecat";
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                break;
            case R.id.qq_switch:
                type = "qq";
                platform = ShareSDK.getPlatform(this, QQ.NAME);
                break;
            case R.id.weibo_switch:
                type = "weibo";
                platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                break;
            default:
                break;
        }

        // Keep the switch in its old state until the server confirms the change
        checkingButton = (SwitchButton) buttonView;
        checkingButton.setCheckedImmediatelyNoEvent(!isChecked);
        if(platform== null) {
            checkingButton.setCheckedImmediatelyNoEvent(!isChecked);
            return;
        }

        // Recorded before the request starts, so that onExecuteFail knows which state to restore.
        isChangeCheck = isChecked;
        if (isChecked) {
            bindAccount(platform);
        } else {
            // Scans the cached bind info for an entry whose platform equals type, and the last
            // match wins. With no match the method returns without a request, and the switch stays
            // on.
            ThreeBindInfo info = null;
            AccountBindInfo bindInfo = mViewModel.getSharedAccountBindInfo();
            Log.d(TAG, "onCheckedChanged: 通过缓存获取数据"+ bindInfo.toString());
            for (ThreeBindInfo item : bindInfo.getResult()) {
                if (type.equals(item.getPlatform())) {
                    info =item;
                }
            }

            if (info == null) {
                return;
            }
            mViewModel.unBindThreePlatform(info.getOpenId());
            showLoading();
        }
    }

    /**
     * Registers this activity's handler with the helper in BIND_INVOKE mode before authorizing, so
     * the result arrives as a handler message.
     */
    public void bindAccount(Platform platform){
        showToast("跳转中...");
        ThreeAccountHelper.getHelper().setHandler(handler, ThreeAccountHelper.BIND_INVOKE);
        ThreeAccountHelper.getHelper().authorize(platform);
    }
    private void removeAccount() {
        // Only removes an authorization that ShareSDK reports as valid.
        if(platform.isValid()) {
            platform.removeAccount();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens BindOrReplacePhoneActivity in BIND mode when the user has no phone and in
            // REPLACE mode otherwise. user is set in onResume.
            case R.id.phone_rl:
                if (user.getPhone() == null) {
                    BindOrReplacePhoneActivity.startActivity(this, BindOrReplacePhoneActivity.BIND);
                } else {
                    BindOrReplacePhoneActivity.startActivity(this, BindOrReplacePhoneActivity.REPLACE);
                }
                break;
            case R.id.mail_rl:
                MailSetActivity.startActivity(this);
                break;
            case R.id.modification_rl:
                ChangePwdActivity.startActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pwd);

        initView();
        initViewModel();
        // ShareSDK is initialized here and stopped in onDestroy, which is the window in which
        // toggles call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        // Registered for both user info event types, and unregistered in onDestroy.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.TYPE_USER_INFO_REFRESH_FAILED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ifInit) {

            ifInit = false;
        }
        // The user is reread on every resume, so changes made on the phone, mail or password
        // screens show up when this screen comes back to the front.
        user = SocialContext.getInstance().getCurrentUser();
        inflateInfo(user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
        AppEventHub.getInstance().unregister(this);
    }
}

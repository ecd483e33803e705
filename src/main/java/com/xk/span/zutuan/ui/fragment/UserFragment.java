/*
 * Runs the account page: login through the Alibc SDK, the daily check-in, the reward rows, cache
 * clearing, and links to the cart and order pages. onCreateView inflates the layout and binds the
 * views through initView. It then restores the logged-in and checked-in state from the "loginTb"
 * and "sign" preferences. Login and check-in each end in a server call whose protobuf response is
 * saved to those same preferences and shown through hasLoginUi or hasSign, and both of those end
 * in signGift. Check-in expiry is measured with signTime(), which cuts the current time down to
 * the start of the day, so the stored time and every comparison work in whole days.
 */
package com.xk.span.zutuan.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.DialogUi;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.utils.DeleteCache;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.GlideCircleTransform;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddDevice;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.SharedPreferencesUtil;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every view that initView registers sends its clicks to the single onClick here, which chooses
 * the action by the view id.
 */
public class UserFragment extends Fragment implements View.OnClickListener{
    protected View rootView;
    protected ImageView mImageWxicon, mImageClear, mImageVersion, mImageSign, mImageHasSign, mImageService;
    protected ImageView mImageLogin, mImageNoback, mImageShareApp,mImageBacklogin;
    protected TextView mTextNick, mTextSignNum, mTextLoginWX, mTextClear, mTextSign, mTextHasSign,mTbOrder,mShopCar;
    protected TextView mTextUnLoginRule, mTextSignRule, mTextVersion;
    protected LinearLayout mLinearBack;
    protected AutoRelativeLayout mDay3Unsign, mDay7Unsign, mDay15Unsign, mDay25Unsign, mCheckVersion;
    protected AutoRelativeLayout mDay3Signed, mDay7Signed, mDay15Signed, mDay25Signed, mSerice,mShareApp;
    protected AutoRelativeLayout mChearCash, mLayoutUnLogin, mLayoutLogined;
    protected AutoRelativeLayout mSignNum;
    /**
     * Created in initView, so hasLoginUi, onClick and the request builders all depend on initView
     * having run first.
     */
    public GetPidData mGetPidData;
    /**
     * mIsLogin becomes true when a login response arrives and false on logout, and it is the value
     * written to the "isLogin" preference. mIsSign is set true when a check-in response arrives.
     */
    public Boolean mIsLogin, mIsSign;
    public String mSignRule;
    /**
     * Opens the preference file "login". Its "openid" entry is sent with login and check-in
     * requests, and an empty string replaces it when it is absent.
     */
    public SharedPreferencesUtil mWxLogin;
    /**
     * Bound to the looper of the thread that constructs the fragment. clearCache uses it to delay
     * the cache-size refresh.
     */
    private  Handler mHandler=new Handler();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rootView=inflater.inflate(R.layout.frag_user,null,false);
            initView(rootView);
            // Opened here, before any click can reach getUserInfo or signTb, because both of them
            // read it.
            mWxLogin=new SharedPreferencesUtil(getActivity(),"login");
            SharedPreferencesUtil loginTb=new SharedPreferencesUtil(getActivity(),"loginTb");
            // Rebuilds the logged-in view from the last saved login without contacting the server.
            if (loginTb.getBoolean("isLogin")){
                hasLoginUi(loginTb.getString("userName"),loginTb.getInt("signDay"),loginTb.getString("userIcon"));
            }
            SharedPreferencesUtil signPrefs=new SharedPreferencesUtil(getActivity(),"sign");
            // Both checks below compare start-of-day values, because signTime() and the stored
            // "signTime" are both midnights. For example, a check-in saved yesterday gives a
            // difference of 86,400,000 ms, which reaches the one-day limit.
            long signTime=signTime();
            //判断签到状态是否过期
            boolean signUnTime=(signTime-signPrefs.getLong("signTime")>=60*60*24*1000);
            if (signUnTime){
                //判断是否签到清零
                boolean signprise=(signTime-signPrefs.getLong("signTime")>=60*60*24*2*1000);
                if (signprise){
                    mTextSignNum.setText("0");
                }
                // Clearing the flag makes the check below skip hasSign, so the check-in button
                // stays available for the new day.
                signPrefs.putBoolean("isSign",false);
            }
            // Reached only when the saved check-in is from today. The day count comes from the
            // login preferences, where signTb stores it.
            if(signPrefs.getBoolean("isSign")){
                hasSign(loginTb.getInt("signDay"));
            }
        return rootView;
    }

    //淘宝用户登录默认页面
    public void loginTb() {
        // Shows the SDK login screen. On success the SDK session supplies the openId, nick, avatar
        // and openSid, which getUserInfo sends to the server. On failure only a toast appears and
        // nothing is saved.
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(getActivity(), new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();
                Session session = AlibcLogin.getInstance().getSession();
                getUserInfo(session.openId, session.nick,session.avatarUrl,session.openSid);
            }
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //拿到登录信息 传递服务器验证并接收带有用户信息的数据
    private void getUserInfo(String openId, String nick, String avatarUrl, String openSid) {
        // Builds the protobuf login request. The access token and auth code are empty, the openid
        // comes from mWxLogin or falls back to an empty string because protobuf setters reject
        // null, and the user id, token and api type come from mGetPidData.
        TbLogin.TbLoginParams.Builder builder = TbLogin.TbLoginParams.newBuilder()
                .setOpenId(openId)
                .setNick(nick)
                .setAvatar(avatarUrl)
                .setOpenSid(openSid)
                .setAccessToken("")
                .setAuthCode("")
                .setWxOpenId(mWxLogin.getString("openid") == null ? "" : mWxLogin.getString("openid"))
                .setUserId(mGetPidData.mTkid)
                .setUserToken(mGetPidData.mToken)
                .setD(new AddDevice().AddLoginDevice(getActivity()))
                .setApiType(mGetPidData.mApiType);
        TbLogin.TbLoginParams data = builder.build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Serialises the request into memory. An IOException is only printed, and the request then
        // sends whatever bytes were written.
        try {
            data.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = output.toByteArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", "https://app.shop.example/api/tblogin");
        params.put("etag", "1");
        final SharedPreferencesUtil loginTb= new SharedPreferencesUtil(getActivity(),"loginTb");
        // This sends the openid saved by an earlier login. The new openId is stored only after
        // this response arrives.
        params.put("openid",loginTb.getString("openid"));
        OkhttpUtils.OkhttpUtils(bytes, params, new OkhttpCallBack() {
            // Holds the parsed day count so that the Runnable below can read it.
            int mSignDay;
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] data=response.body().bytes();
                // The whole body is parsed as TbLoginData. A body that is not a valid message
                // makes parseFrom throw out of onResponse before anything is saved.
                TbLogin.TbLoginData loginData=TbLogin.TbLoginData.parseFrom(data);
                mSignDay=loginData.getSignDay();
                mIsLogin=true;
                // The UI update is posted to the main thread and skipped when the fragment has no
                // activity. The preference writes below happen either way.
                if (getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasLoginUi(nick,mSignDay,avatarUrl);
                        }
                    });
                }
                // Saved so that onCreateView can rebuild the logged-in view and signTb can send
                // the openid later.
                loginTb.putString("openid",openId);
                loginTb.putString("userName",nick);
                loginTb.putString("userIcon",avatarUrl);
                loginTb.putString("openSid",openSid);
                loginTb.putInt("signDay",mSignDay);
                loginTb.putBoolean("isLogin",mIsLogin);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }
    //登录成功UI变化
    private void hasLoginUi(String nick,int signDay,String avatarUrl) {
        // The rule link appears only when mGetPidData carries a non-empty sign-rule text, which
        // onClick shows in a dialog.
        if (mGetPidData.mSignRule.length()>0){
            mTextSignRule.setVisibility(View.VISIBLE);
        }
        mTextUnLoginRule.setVisibility(View.GONE);
        mLayoutUnLogin.setVisibility(View.GONE);
        mImageNoback.setVisibility(View.GONE);
        mLayoutLogined.setVisibility(View.VISIBLE);
        mImageBacklogin.setVisibility(View.VISIBLE);
        mTextNick.setText(nick);
        mTextSignNum.setText(signDay+"");
        // Passing the count through signGift keeps the reward rows in step with the number shown.
        signGift(signDay);
        // Glide is tied to the activity here, so the avatar load follows that activity's
        // lifecycle.
        Glide.with(getActivity()).load(avatarUrl).transform(new GlideCircleTransform(getActivity())).into(mImageWxicon);
    }
    //淘宝登出登录
    public void logout() {
        // Skipped entirely when the fragment is detached, since the SDK logout call needs an
        // activity.
        if (getActivity()!=null) {
            AlibcLogin alibcLogin = AlibcLogin.getInstance();
            alibcLogin.logout(getActivity(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
                    // Only the "isLogin" flag is cleared. The openid, name, icon and signDay stay
                    // in "loginTb", and the "sign" preferences are not touched.
                    SharedPreferencesUtil loginTb = new SharedPreferencesUtil(getActivity(), "loginTb");
                    mIsLogin = false;
                    loginTb.putBoolean("isLogin", mIsLogin);
                    mTextNick.setText("未登录");
                    mTextSignNum.setText("0");
                    mImageBacklogin.setVisibility(View.GONE);
                    mImageNoback.setVisibility(View.VISIBLE);
                    mTextUnLoginRule.setVisibility(View.VISIBLE);
                    mTextSignRule.setVisibility(View.GONE);
                    mImageWxicon.setImageResource(R.drawable.unlogin);
                    mLayoutUnLogin.setVisibility(View.VISIBLE);
                    mLayoutLogined.setVisibility(View.GONE);
                    // Resets all four reward rows to unsigned directly, which gives the same
                    // result as signGift with a count below 3.
                    mDay3Unsign.setVisibility(View.VISIBLE);
                    mDay3Signed.setVisibility(View.GONE);
                    mDay7Unsign.setVisibility(View.VISIBLE);
                    mDay7Signed.setVisibility(View.GONE);
                    mDay15Unsign.setVisibility(View.VISIBLE);
                    mDay15Signed.setVisibility(View.GONE);
                    mDay25Unsign.setVisibility(View.VISIBLE);
                    mDay25Signed.setVisibility(View.GONE);
                }
                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(getActivity(), "退出登录失败 " + code + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //淘宝签到
    private void signTb(){
        // Does nothing when the fragment has no activity.
        if (getActivity()!=null){
            final SharedPreferencesUtil loginTb= new SharedPreferencesUtil(getActivity(),"loginTb");
            final SharedPreferencesUtil signPrefs=new SharedPreferencesUtil(getActivity(),"sign");
            String wxOpenId=mWxLogin.getString("openid") == null ? "" : mWxLogin.getString("openid");
            String tbOpenId=loginTb.getString("openid");
            // The request body comes from AddShopParams.signParams, built from the saved openid
            // and the openid in mWxLogin (or an empty string when that is missing).
            byte[] data= AddShopParams.signParams(getActivity(),tbOpenId,wxOpenId);
            HashMap<String ,String > params=new HashMap<>();
            params.put("url","https://app.shop.example/api/tbsign");
            params.put("etag","1");
            params.put("openid",tbOpenId);
            OkhttpUtils.OkhttpUtils(data, params, new OkhttpCallBack() {
                int signDay;
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    mIsSign=true;
                    long signTime=signTime();
                    byte[]data=response.body().bytes();
                    TbSign.TbSignData signData=TbSign.TbSignData.parseFrom(data);
                    signDay=signData.getSignDay();
                    // These writes happen only after parseFrom succeeds. The stored "signTime" is
                    // today's midnight, which onCreateView compares against on the next launch.
                    signPrefs.putBoolean("isSign",true);
                    signPrefs.putLong("signTime",signTime);
                    // The server's day count replaces the one saved at login, so the next launch
                    // restores the count from this check-in.
                    loginTb.putInt("signDay",signDay);
                    if (getActivity() !=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "签到成功", Toast.LENGTH_SHORT).show();
                                // hasSign switches the button to its checked-in state and
                                // refreshes the reward rows. The count text is set separately on
                                // the next line.
                                hasSign(signDay);
                                mTextSignNum.setText(""+signDay);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }
            });
        }
    }
    //签到UI
    private void hasSign(int signDay) {
        // Shows the checked-in marker in place of the check-in button and text, and also makes the
        // button non-clickable.
        mTextHasSign.setVisibility(View.VISIBLE);
        mImageHasSign.setVisibility(View.VISIBLE);
        mTextSign.setVisibility(View.GONE);
        mImageSign.setVisibility(View.GONE);
        mImageSign.setClickable(false);
        signGift(signDay);
    }
    //签到奖品更新
    private void signGift(int signDay) {
        // A count below 3 is the only case that resets all four rows to unsigned.
        if (signDay<3){
            mDay3Unsign.setVisibility(View.VISIBLE);
            mDay3Signed.setVisibility(View.GONE);
            mDay7Unsign.setVisibility(View.VISIBLE);
            mDay7Signed.setVisibility(View.GONE);
            mDay15Unsign.setVisibility(View.VISIBLE);
            mDay15Signed.setVisibility(View.GONE);
            mDay25Unsign.setVisibility(View.VISIBLE);
            mDay25Signed.setVisibility(View.GONE);
        }
        // The thresholds apply cumulatively. For 10 days, the 3 and 7 rows switch to signed, while
        // the 15 and 25 rows keep whatever visibility they already had.
        if(signDay>=3){
            mDay3Unsign.setVisibility(View.GONE);
            mDay3Signed.setVisibility(View.VISIBLE);
        }
        if (signDay>=7){
            mDay7Unsign.setVisibility(View.GONE);
            mDay7Signed.setVisibility(View.VISIBLE);
        }
        if (signDay>=15){
            mDay15Unsign.setVisibility(View.GONE);
            mDay15Signed.setVisibility(View.VISIBLE);
        }
        if (signDay>=25){
            mDay25Unsign.setVisibility(View.GONE);
            mDay25Signed.setVisibility(View.VISIBLE);
        }
    }

    //退出登录
    public void onBackPressed() {
        // Fragment has no back-press callback, so this is an ordinary method. onClick calls it for
        // image_backlogin, and it asks for confirmation before calling logout.
        new AlertDialog.Builder(getActivity())
                .setTitle("确认退出吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog closing itself.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }
    //清理缓存
    private void clearCache() {
        // A progress dialog is shown while DeleteCache clears the files and the internal cache on
        // the calling thread.
        final LoadingDialog dialog=new LoadingDialog(getActivity(),"清除中");
        dialog.show();
            DeleteCache.cleanFiles(getActivity());
            DeleteCache.cleanInternalCache(getActivity());
            // After a fixed 1000 ms the dialog closes and the size is recomputed. If getCacheSize
            // throws, the old size text stays.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.close();
                    try {
                        mTextClear.setText(DeleteCache.getCacheSize(getActivity().getFilesDir(), getActivity().getCacheDir()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },1000);
    }

    //我的购物车和订单列表
    private void orderAndCar(AlibcBasePage order) {
        // The cart and order pages both go through here. Each opens as an H5 page with the fixed
        // isv_code extra, and the trade callbacks ignore the result.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5,false);
        AlibcTrade.show(getActivity(), order, showParams,null,exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.image_backlogin) {
            onBackPressed();
        } else if (i == R.id.image_login) {     // 调转淘宝授权页面
            Toast.makeText(getActivity(), "授权中，请稍后...", Toast.LENGTH_LONG).show();
            loginTb();
        } else if (i == R.id.image_sign) {
            signTb();
        } else if (i == R.id.text_signRule) {
            DialogUi.dialogRule(getActivity(), mGetPidData.mSignRule);
        } else if (i == R.id.chear_cash) {
            clearCache();
        } else if (i == R.id.shareApp) { //分享APP
            DialogUi.dialogShareApp(getActivity());
        } else if (i == R.id.serice) {
            // The service dialog reads its two contact values from fresh GetPidData instances
            // rather than from mGetPidData.
            DialogUi.ServiceDialog(getActivity(), new GetPidData(getActivity()).mWechat, new GetPidData(getActivity()).mQq);
        } else if (i == R.id.tbOrder) {
            AlibcBasePage myOrdersPage = new AlibcMyOrdersPage(0,true);
            orderAndCar(myOrdersPage);
        } else if (i == R.id.shopCar) {
            AlibcBasePage myCartsPage = new AlibcMyCartsPage();
            orderAndCar(myCartsPage);
        }
    }
    //初始化
    private void initView(View rootView) {
        // Binds every view and registers this fragment as the click listener. This must run before
        // any other UI method, because all of them use these fields.
        mImageBacklogin= (ImageView) rootView.findViewById(R.id.image_backlogin);
        mImageBacklogin.setOnClickListener(this);
        mImageWxicon = (ImageView) rootView.findViewById(R.id.image_wxicon);
        mImageWxicon.setOnClickListener(this);
        mTextNick = (TextView) rootView.findViewById(R.id.text_nick);
        mImageLogin = (ImageView) rootView.findViewById(R.id.image_login);
        mImageLogin.setOnClickListener(this);
        mImageSign = (ImageView) rootView.findViewById(R.id.image_sign);
        mImageSign.setOnClickListener(this);
        mLayoutUnLogin = (AutoRelativeLayout) rootView.findViewById(R.id.layout_unLogin);
        mLayoutLogined = (AutoRelativeLayout) rootView.findViewById(R.id.layout_Logined);
        mTextSignNum = (TextView) rootView.findViewById(R.id.text_signNum);
        mTextUnLoginRule = (TextView) rootView.findViewById(R.id.text_unLoginRule);
        mTextSignRule = (TextView) rootView.findViewById(R.id.text_signRule);
        mTextSignRule.setOnClickListener(this);
        mSignNum = (AutoRelativeLayout) rootView.findViewById(R.id.signNum);
        mDay3Unsign = (AutoRelativeLayout) rootView.findViewById(R.id.day3_unsign);
        mDay3Signed = (AutoRelativeLayout) rootView.findViewById(R.id.day3_signed);
        mDay7Unsign = (AutoRelativeLayout) rootView.findViewById(R.id.day7_unsign);
        mDay7Signed = (AutoRelativeLayout) rootView.findViewById(R.id.day7_signed);
        mDay15Unsign = (AutoRelativeLayout) rootView.findViewById(R.id.day15_unsign);
        mDay15Signed = (AutoRelativeLayout) rootView.findViewById(R.id.day15_signed);
        mDay25Unsign = (AutoRelativeLayout) rootView.findViewById(R.id.day25_unsign);
        mDay25Signed = (AutoRelativeLayout) rootView.findViewById(R.id.day25_signed);
        mImageClear = (ImageView) rootView.findViewById(R.id.image_clear);
        mChearCash = (AutoRelativeLayout) rootView.findViewById(R.id.chear_cash);
        mChearCash.setOnClickListener(this);
        mImageShareApp = (ImageView) rootView.findViewById(R.id.image_shareApp);
        mShareApp = (AutoRelativeLayout) rootView.findViewById(R.id.shareApp);
        mShareApp.setOnClickListener(this);
        mImageVersion = (ImageView) rootView.findViewById(R.id.image_version);
        mTextVersion = (TextView) rootView.findViewById(R.id.text_version);
        mCheckVersion = (AutoRelativeLayout) rootView.findViewById(R.id.check_version);
        mTextLoginWX = (TextView) rootView.findViewById(R.id.text_loginWX);
        mTextSign = (TextView) rootView.findViewById(R.id.text_sign);
        mTextHasSign = (TextView) rootView.findViewById(R.id.text_hasSign);
        mTextClear = (TextView) rootView.findViewById(R.id.text_clear);
        try {
            // Reads the version name from the package manager. If the lookup fails, the version
            // text keeps its layout value.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            mTextVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String cacheSize=null;
        try {
            // If getCacheSize throws, cacheSize stays null, and setText(null) shows an empty
            // label.
            cacheSize= DeleteCache.getCacheSize(getActivity().getFilesDir(), getActivity().getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTextClear.setText(cacheSize);
        mLinearBack = (LinearLayout) rootView.findViewById(R.id.linear_back);
        mLinearBack.setOnClickListener(this);
        mImageNoback= (ImageView) rootView.findViewById(R.id.image_noback);
        mSerice = (AutoRelativeLayout) rootView.findViewById(R.id.serice);
        mSerice.setOnClickListener(this);
        mTbOrder = (TextView) rootView.findViewById(R.id.tbOrder);
        mTbOrder.setOnClickListener(this);
        mShopCar = (TextView) rootView.findViewById(R.id.shopCar);
        mShopCar.setOnClickListener(this);
        // Created here, before onCreateView restores the login state, because hasLoginUi reads its
        // sign rule.
        mGetPidData = new GetPidData(getActivity());
        mImageHasSign= (ImageView) rootView.findViewById(R.id.image_hasSign);
        mImageService= (ImageView) rootView.findViewById(R.id.imageService);
    }

    //获取签到时间戳
    private long signTime() {
        // Formatting the current time with a date-only pattern and parsing it back drops the time
        // of day. The result is midnight today in the default time zone, so a call at 15:30
        // returns the same value as one at 00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String dataStr = format.format(new Date());
        Date date = null;
        // 将格式化后的字符串转为Date
        try {
            date = format.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 将Date转为时间戳
        return date.getTime();
    }
}

/*
 * Builds the device-description part of the app's protobuf requests, with one method per request
 * message type, because each message has its own DeviceInfo builder type. Every method follows the
 * same steps and fills the same fields with the same values. It reads an id from GetUUId, using an
 * empty string when that returns null, and reads the app's version name from PackageManager. It
 * then adds the device model and OS release from Build and a set of fixed values. The builder is
 * returned unbuilt, so the caller can attach it to its parent message with setD. The only state
 * shared between calls is the mVersionName field, which every method overwrites.
 */
package com.xk.span.zutuan.utils.ParamsUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.BannerPlan;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.model.Theme;

/**
 * Apart from the fixed baoType, the only instance state is mVersionName. The callers shown create
 * a new AddDevice for each request, so no value carries from one request to the next.
 */
public class AddDevice {

    /**
     * Every method writes this from PackageInfo.versionName before building. It is public, so it
     * can be read after a call. If the package lookup fails, it keeps its earlier value, which on
     * a fresh instance is null, and setVersion receives that value.
     */
    public String mVersionName; // 版本名
    /**
     * Sent through setBaoType by every method, so changing it here changes the value in every
     * request type at once.
     */
    int baoType = 1;

    /**
     * Because it declares a return type, this is an ordinary method and not a constructor, even
     * though it shares the class name. It is called as new AddDevice().AddDevice(context) and
     * yields a Pid.DeviceInfo builder.
     */
    public Pid.DeviceInfo.Builder AddDevice(Context context){
        String uuId;
        // A null id becomes an empty string. Otherwise getUUId is called a second time, and the
        // value set is the result of that second call.
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package with flags 0, which asks for no optional data. Only
            // versionName is read from the result.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only prints the stack trace, and building continues with whatever
            // mVersionName already held.
            e.printStackTrace();
        }

        // The device model and the OS release: for example, model "M1" and release "13" give
        // "手机型号：M1版本号：13", with no separator before 版本号.
        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        // A new builder is made on every call, so callers never share or reuse one.
        Pid.DeviceInfo.Builder device = Pid.DeviceInfo.newBuilder();
        // The fixed values are empty strings for both open ids, device type 0, bao name "a" and
        // bao channel "渠道". The same literals appear in every method, so a change to one must be
        // repeated in all of them to keep the requests consistent.
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        // The builder is returned instead of a built message. When the parent message is built,
        // the parent's build() builds this nested message too.
        return device;
    }

    /**
     * Same steps and values as AddDevice, but it yields ShopInfor.DeviceInfo.
     * AddShopParams.ShopParams attaches it to the shop-list request.
     */
    public ShopInfor.DeviceInfo.Builder AddShopDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // As in the other methods, a failed lookup leaves mVersionName unchanged and the
            // builder is still returned.
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        ShopInfor.DeviceInfo.Builder device = ShopInfor.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a Banner.DeviceInfo builder.
     */
    public Banner.DeviceInfo.Builder AddBannerDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        Banner.DeviceInfo.Builder device = Banner.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a StarShop.DeviceInfo builder.
     * AddShopParams.StarShopParams attaches it.
     */
    public StarShop.DeviceInfo.Builder AddStarDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        StarShop.DeviceInfo.Builder device = StarShop.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a TbLogin.DeviceInfo builder.
     */
    public TbLogin.DeviceInfo.Builder AddLoginDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        TbLogin.DeviceInfo.Builder device = TbLogin.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a TbSign.DeviceInfo builder.
     * AddShopParams.signParams attaches it.
     */
    public TbSign.DeviceInfo.Builder AddSignDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        TbSign.DeviceInfo.Builder device = TbSign.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a Search.DeviceInfo builder.
     * AddShopParams.SearchParams attaches it.
     */
    public Search.DeviceInfo.Builder AddSearchDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        Search.DeviceInfo.Builder device = Search.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a TbSearch.DeviceInfo builder.
     * AddShopParams.TbSearchParams attaches it.
     */
    public TbSearch.DeviceInfo.Builder AddTbSearchDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        TbSearch.DeviceInfo.Builder device = TbSearch.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a JumpUrl.DeviceInfo builder.
     */
    public JumpUrl.DeviceInfo.Builder AddJumpUrlDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        JumpUrl.DeviceInfo.Builder device = JumpUrl.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a TbSearchPlan.DeviceInfo builder. The method
     * name is shorter than the message type name.
     */
    public TbSearchPlan.DeviceInfo.Builder AddTbPlanDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        TbSearchPlan.DeviceInfo.Builder device = TbSearchPlan.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a JumpPlan.DeviceInfo builder.
     */
    public JumpPlan.DeviceInfo.Builder AddJumpPlanDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        JumpPlan.DeviceInfo.Builder device = JumpPlan.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a BannerPlan.DeviceInfo builder.
     */
    public BannerPlan.DeviceInfo.Builder AddBannerPlanDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        BannerPlan.DeviceInfo.Builder device = BannerPlan.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Same steps and values as AddDevice, producing a Count.DeviceInfo builder.
     * AddShopParams.CountParams attaches it.
     */
    public Count.DeviceInfo.Builder AddCountDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        Count.DeviceInfo.Builder device = Count.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }

    /**
     * Uses the same values and rules as AddDevice, for Theme requests. ThemeParams attaches it.
     */
    public Theme.DeviceInfo.Builder AddThemeDevice(Context context){
        String uuId;
        if (GetUUId.getUUId(context) == null){
            uuId = "";
        }else {
            uuId = GetUUId.getUUId(context);
        }
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String phoneModel = Build.MODEL;
        String systemNum = Build.VERSION.RELEASE;

        // As in every other method, the model and release are joined into one string, and
        // deviceType is fixed at 0.
        Theme.DeviceInfo.Builder device = Theme.DeviceInfo.newBuilder();
        device.setUuID(uuId).setVersion(mVersionName)
                .setTSOpenId("")
                .setTKTSOpenId("").setSystemVersion("手机型号：" + phoneModel + "版本号：" + systemNum)
                .setDeviceType(0)
                .setBaoType(baoType)
                .setBaoName("a").setBaoQuDao("渠道");
        return device;
    }
}

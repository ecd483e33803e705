/*
 * Turns request arguments into serialized protobuf bodies, with one static method per request
 * type. Each method fills a message builder from its arguments, from fields of a new
 * GetPidData(context), and from a device builder made by a new AddDevice. It then builds the
 * message, writes it into an in-memory ByteArrayOutputStream and returns the bytes. No state is
 * kept between calls. On IOException the stack trace is printed and the bytes written so far are
 * returned, which may be an empty array.
 */
package com.xk.span.zutuan.utils.ParamsUtil;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.model.Theme;
import com.xk.span.zutuan.utils.GetIp;
import com.xk.span.zutuan.utils.GetPidData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AddShopParams {
    /**
     * Apart from the caller's page, pd, cat and order, the pid-related values come from
     * GetPidData. The caller's special_id is sent in the filter field.
     */
    public static byte[] ShopParams(Context context, int page, int pd, int cat, int order, int special_id) {
        GetPidData getPidData = new GetPidData(context);
        ShopInfor.ShopInfoParams.Builder shop = ShopInfor.ShopInfoParams.newBuilder()
                                                .setPage(page)
                                                .setPd(pd)
                                                .setCat(cat)
                                                .setOrder(order)
                                                .setFilter(special_id)
                                                .setFirstPid(getPidData.mFirstPid)
                                                .setBaoToken(getPidData.mToken)
                                                .setTkId(getPidData.mTkid)
                                                .setNotShowAll(getPidData.mNotShowAll)
                                                .setApiType(getPidData.mApiType)
                                                .setD(new AddDevice().AddShopDevice(context));
        // Building here also builds the nested DeviceInfo builder passed to setD.
        ShopInfor.ShopInfoParams shopParams = shop.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            shopParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        // toByteArray returns a copy of everything written to the stream.
        return output.toByteArray();
    }

    /**
     * Here order and catEnum are set after setD. Protobuf serializes fields by field number, so
     * the order of the setter calls does not change the bytes.
     */
    public static byte[] StarShopParams(Context context, int page, int midType, int outId, int order, int catEnum) {
        GetPidData getPidData = new GetPidData(context);
        StarShop.StarShopParams.Builder shop = StarShop.StarShopParams.newBuilder()
                .setPage(page)
                .setMidType(midType)
                .setOutId(outId)
                .setFirstPid(getPidData.mFirstPid)
                .setBaoToken(getPidData.mToken)
                .setTkId(getPidData.mTkid)
                .setNotShowAll(getPidData.mNotShowAll)
                .setApiType(getPidData.mApiType)
                .setD(new AddDevice().AddStarDevice(context))
                .setOrder(order)
                .setCatEnum(catEnum);
        StarShop.StarShopParams shopParams = shop.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            shopParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * Only the api type is taken from GetPidData. Unlike ShopParams, no pid, token or tk id is
     * sent.
     */
    public static byte[] SearchParams(Context context, String search_word, int page, int order) {
        GetPidData getPidData = new GetPidData(context);
        Search.SearchModel.Builder search = Search.SearchModel.newBuilder()
                .setKey(search_word)
                .setPage(page)
                .setOrder(order)
                .setApiType(getPidData.mApiType)
                .setD(new AddDevice().AddSearchDevice(context));
        Search.SearchModel searchParams = search.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            searchParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * The pid comes from the caller, not from GetPidData, and only the api type is read from
     * GetPidData.
     */
    public static byte[] TbSearchParams(Context context, String key, int page, String pid) {
        GetPidData getPidData = new GetPidData(context);
        TbSearch.TbSearchParams.Builder tbSearch = TbSearch.TbSearchParams.newBuilder()
                .setKey(key)
                .setPage(page)
                .setPid(pid)
                .setApiType(getPidData.mApiType)
                .setD(new AddDevice().AddTbSearchDevice(context));
        TbSearch.TbSearchParams tbSearchParams = tbSearch.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            tbSearchParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * Sends only themeId, the api type and the device info.
     */
    public static byte[] ThemeParams(Context context,int themeId){
        GetPidData getPidData = new GetPidData(context);
        Theme.ThemeParams.Builder params = Theme.ThemeParams.newBuilder()
                .setThemeId(themeId)
                .setApiType(getPidData.mApiType)
                .setD(new AddDevice().AddThemeDevice(context));
        Theme.ThemeParams themeParams = params.build();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            themeParams.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * The first pid, token, tk id and notShowAll come from the parameters instead of GetPidData,
     * which supplies only the api type. The mTkFilter bytes go into the tkItemFilter field as
     * given.
     */
    public static byte[] CountParams(Context context, long mFirstPid, String mToken, int mTkid, int mNotShowAll, ByteString mTkFilter) {
        GetPidData getPidData = new GetPidData(context);
        Count.CountParams.Builder count = Count.CountParams.newBuilder()
                .setFirstPid(mFirstPid)
                .setBaoToken(mToken)
                .setTkId(mTkid)
                .setNotShowAll(mNotShowAll)
                .setApiType(getPidData.mApiType)
                .setTkItemFilter(mTkFilter)
                .setD(new AddDevice().AddCountDevice(context));
        Count.CountParams countParams = count.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            countParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    public static byte[] signParams(Context context, String tsOpenid, String myopenid){
        // The tsOpenid argument goes to openId and myopenid goes to wxOpenId. The IP comes from
        // GetIp.getIpAddress(). Two separate GetPidData instances are created, one for the api
        // type and one for the user token.
        TbSign.TbSignParams.Builder sign = TbSign.TbSignParams.newBuilder()
                .setOpenId(tsOpenid)
                .setWxOpenId(myopenid)
                .setD(new AddDevice().AddSignDevice(context))
                .setIp(GetIp.getIpAddress())
                .setApiType(new GetPidData(context).mApiType)
                .setUserToken(new GetPidData(context).mToken);
        TbSign.TbSignParams signParams = sign.build();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try{
            signParams.writeTo(output);
        }catch(IOException e){
            e.printStackTrace();
        }
        return output.toByteArray();
    }
}

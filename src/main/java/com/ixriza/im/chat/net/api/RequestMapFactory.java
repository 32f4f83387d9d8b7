/*
 * Builds the signed JSON body shared by the chat HTTP calls. genMap encodes the caller's business
 * parameters into one reqdata field and merges it with fixed platform fields, SDK identity values,
 * a timestamp and a nonce. It then signs the whole map and returns it as JSON. getLang and
 * getDeviceLanguage supply the lang field, preferring the SDK's setting over the device locale.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.util.CommonUtil;
import com.ixriza.sdk.SdkInfoProvider;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestMapFactory {

    /**
     * Identity fields that are signed along with the common ones. None of these keys match the
     * fixed keys genMap sets, so putAll adds them rather than replacing any.
     */
    public static Map<String, Object> extraParameters(Context context) {
        Map<String, Object> map = new HashMap<>();

        map.put("sessionid", SdkInfoProvider.INSTANCE.getSessionId());   //sdk 返回
        map.put("gameuid", SdkInfoProvider.INSTANCE.getGameUid());   //sdk 返回
        map.put("serverid", SdkInfoProvider.INSTANCE.getServerId());   //sdk 返回
        map.put("clientversion", CommonUtil.INSTANCE.getImVersion());   //IM SDK 的版本号
        String oneMTIMPushDeviceNo = IxriZaIdentifier.getInstance(context).getSdId();
        map.put("originalid", oneMTIMPushDeviceNo);
        map.put("deviceid", IxriZaIdentifier.getInstance(context).getDeviceId());
        map.put("gameversion", SdkInfoProvider.INSTANCE.getGameVersion());

        return map;
    }

    public static String genMap(Context context, Map<String, Object> parameter) {
        // The caller's map is copied, so a null or empty parameter map still gives an empty map to
        // encode.
        Map<String, Object> tmpParameter = new HashMap<>();

        String reqData = "";
        try {
            if (parameter != null && !parameter.isEmpty()) {
                tmpParameter.putAll(parameter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqData = SdkHttpUtil.encode(tmpParameter);

        //参与签名的额外业务字段参数
        Map<String, Object> extraParameters = RequestMapFactory.extraParameters(context);

        //  2.  将所有api参数与公共参数一起生成sign
        Map<String, Object> signToMap = new HashMap<>();
        signToMap.put("platform", "android");
        signToMap.put("version", "1.6");  //api 版本号
        signToMap.put("appid", SdkInfoProvider.INSTANCE.getAppId());   //游戏方对应的appid
        signToMap.put("timestamp", String.valueOf(ServerTimeManager.getInstance().getTimeStamp()));
        SecureRandom rand = new SecureRandom();
        // nextInt(999999) yields 0 to 998, so the nonce has at most six digits.
        int rand_num = rand.nextInt(999999);
        Log.e("OneMITIM","rand="+rand_num);
        signToMap.put("nonce", String.valueOf(rand_num));
        signToMap.put("packagename", AppUtil.getPackageName(context));  //app包名
        signToMap.put("lang", getLang());   //app语言
        String sdid;
        // Read with the synchronous getter, while originalid in extraParameters uses getSdId.
        sdid = IxriZaIdentifier.getInstance(context).getSdIdSync();
        signToMap.put("sdid", sdid);

        //扩展业务字段
        if (extraParameters != null && !extraParameters.isEmpty()) {
            signToMap.putAll(extraParameters);
        }
        // reqdata and securemode are put after the extras, so an extra field cannot overwrite
        // them.
        signToMap.put("reqdata", reqData);
        signToMap.put("securemode", "MD5");
        //3  参数统一生成json
        String signValue;
        try {
            // If signing throws, the body is still built, with an empty sign.
            signValue = SdkHttpUtil.sign(signToMap);
        } catch (Exception e) {
            e.printStackTrace();
            signValue = "";
        }
        //签名
        signToMap.put("sign", signValue);
        // sign is added only after signing, so the signature never covers itself.
        return SdkHttpUtil.mapToJsonStr(signToMap);
    }

    public static String getLang() {
        String language = SdkInfoProvider.INSTANCE.getLanguage();
        // An empty SDK language falls back to the device's system locale.
        if (TextUtils.isEmpty(language)) {
            language = getDeviceLanguage();
        }
        return language;
    }

    public static String getDeviceLanguage() {
        Locale locale;
        try {
            // From Android N onward the first locale of the system list is used; older versions
            // read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            // If reading system resources throws, the default locale of the process is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                locale = Locale.getDefault();
            }
        }
        if (locale == null) {
            return "";
        }
        // Returns only the language code, e.g. "en" for an en_US locale.
        return locale.getLanguage();
    }


}

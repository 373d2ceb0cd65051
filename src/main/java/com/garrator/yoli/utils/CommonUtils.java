/*
 * Static helpers shared across the app: list checks, MD5 request signatures built from sorted
 * key=value pairs, phone and character validation, a network check, a click throttle, a lazily
 * created shared EventBus, and loading city data from an XML asset into the database. The three
 * signing methods differ only in which entries they skip, whether pairs are separated by "&", and
 * what they append. isRapidRepeat keeps its state in the static lastCallTime field, so all callers
 * share one throttle.
 */
package com.garrator.yoli.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;

import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.DbArea;
import com.garrator.yoli.chart.AreaXmlHandler;
import com.garrator.yoli.utils.crypto.MapSorter;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

public class CommonUtils {
    /**
     * Anchored, so the whole string must be 11 digits: "1", then 3, 5, 7 or 8, then nine more,
     * e.g. "13812345678" matches and "12812345678" fails.
     */
    public static final String PHONE_REGEX = "^[1][3578][0-9]{9}$";

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built EventBus.
     */
    private static volatile EventBus instance;
    /**
     * 获取List中的第一项
     *
     * @param list
     * @param <T>
     * @return
     */
    public static <T> T getFirst(List<T> list) {
        // Null and an empty list both give null, as does a list whose first element is null.
        if (list == null)
            return null;
        if (list.size() <= 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * 参数排序并进行md5
     * @param map
     * @return
     */
    public static String signSortedParams(Map<String, String> map) {
        List<String> keyList = new ArrayList<String>(map.keySet());
        // Natural String order, so keys are compared character by character, e.g. "Z" sorts before
        // "a".
        Collections.sort(keyList);
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < keyList.size(); j++) {
            String key = keyList.get(j);
            // Pairs are joined with no separator and a null value becomes empty, e.g. {b=2,
            // a=null} gives "a=b=2".
            sb.append(key + "=" + (map.get(key) == null ? "" : map.get(key)));
        }
        // Logs the full unhashed string at error level.
        Log.e("拼接以后2", "------>" + sb.toString());
        return Md5Util.md5(sb.toString());
    }

    /**
     * 排序后拼接参数，最后加上appkey并进行md5
     * @param appkey
     * @param map
     * @return
     */
    public static String signWithAppKey(String appkey,Map<String, String> map) {
        Map<String, String> sorted = MapSorter.sortByKey(map);
        StringBuffer sb = new StringBuffer();// 用StringBuffer
        Set<String> keys = sorted.keySet();
        for (String key : keys) {
            String value = sorted.get(key);
            // Entries whose value is null or empty are left out entirely, not written as "key=".
            if (value != null && !"".equals(value)) {
                if (!"sign".equals(key)&&!"fileImage".equals(key)) {
                    // Each pair ends with "&", so the appkey pair closes the string, e.g. {a=1,
                    // sign=x} with appkey "k" gives "a=1&appkey=k".
                    sb.append(key + "=" + value + "&");// 此处的参数也是依次拼接
                }
            }
        }
        sb.append("appkey=" + appkey);
        return Md5Util.md5(sb.toString());
    }

    /**
     * 此方法仅仅适用于手机号码的识别，返回值为true，正确，返回值为false，错误
     */
    public static boolean isPhoneNumber(String mPhoneNum) {
        // A null argument makes Pattern.matches throw NullPointerException.
        return Pattern.matches(PHONE_REGEX, mPhoneNum);
    }



    /**
     * 判断列表中是否包含元素
     *
     * @param list
     * @return
     */
    public static boolean isListEmpty(List list) {
        if (list == null)
            return true;
        return list.size() <= 0;
    }

    /**
     * 这样简单的来一下，缺点就是不能辨别是wifi还是手机网络，反正是一个判断有没有网。
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Application context, so the service lookup does not hold on to the caller's context.
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            // No active network, or one not available, counts as offline.
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Signs without separators or appkey; the token value always comes from the application, even
     * when the map holds null or empty.
     */
    public static String signWithToken( Map<String, String> map) {
        Map<String, String> sorted = MapSorter.sortByKey(map);
        StringBuffer sb = new StringBuffer();// 用StringBuffer
        Set<String> keys = sorted.keySet();
        for (String key : keys) {
            String value = sorted.get(key);
            if ("token".equals(key)) {
                sb.append(key + "=" + YoliApplication.getInstance().getToken());
            } else {
                if (value != null && !"".equals(value)) {
                    if (!"sign".equals(key)&&!"fileImage".equals(key)) {
                        sb.append(key + "=" + value);// 此处的参数也是依次拼接
                    }
                }
            }

        }
        return Md5Util.md5(sb.toString());
    }

    /**
     * Time of the last isRapidRepeat call in milliseconds; zero lets the first call pass.
     */
    private static long lastCallTime = 0;
    /**
     * 判断字符串是否包含中文、字母、数字、"-"、"_"和空白以外的字符
     * 1.利用replaceAll(regExp,newStr)去掉允许的字符
     * 2.去掉后字符串的length不为0，则包含特殊字符
     * @param str
     * @return
     */
    public static boolean containsSpecialChars(String str) {
        // Every part is optional, so each match strips a run of allowed characters and anything
        // else is left behind, e.g. "ab-1!" becomes "!" and gives true; an empty string gives
        // false.
        String regExp = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
        String s = str;
        // 1.替换
        String str_after = s.replaceAll(regExp, "");
        // 2.判断替换后是否还有剩余字符
        if(str_after.length()==0){
            return  false;
        }else {
            return  true;
        }
    }
    //    快速点击的判断
    public static boolean isRapidRepeat() {
        // The time is reset on every call, so clicks 500 ms apart keep returning true until a gap
        // of 999 ms or more.
        if (System.currentTimeMillis() - lastCallTime < 999) {
            // 防止重复连续点击
            lastCallTime = System.currentTimeMillis();
            return true;
        }
        lastCallTime = System.currentTimeMillis();
        return false;
    }


    public static EventBus getInstance() {
        // 单例双重锁
       if(instance==null){
           synchronized (CommonUtils.class){
            // Checked again under the lock so two threads passing the first check build only one
            // EventBus.
            if(null==instance){
                instance=new EventBus();
            }
           }
       }
        return instance;
    }



    /**
     * 加载城市信息
     *
     * @param mContext
     */
    public static void loadCityData(final Context mContext) {
        InputStream inputStream = null;
        AreaXmlHandler xmlHandler = null;
        List<com.garrator.yoli.bean.DbArea> Areas = null;
        List<DbArea> citys = null;
        try {

            inputStream = mContext.getResources().getAssets()
                    .open("xml/city.xml");
            xmlHandler = new AreaXmlHandler();
            // Parsing runs before the delete, so a parse failure leaves stored rows untouched.
            Xml.parse(inputStream, Xml.Encoding.UTF_8, xmlHandler);
            //获取解析出来的数据
            Areas = xmlHandler.getAreas();
            citys = xmlHandler.getCities();

            // 保存城市信息到数据库，先删除以前保存的所有数据。
            DbManager.getDatabase().delete(com.garrator.yoli.bean.DbArea.class);
            DbManager.getDatabase().save(Areas);
            DbManager.getDatabase().save(citys);

        } catch (Exception e) {
            // 出错时不清空Areas
            Areas = null;
            e.printStackTrace();
        } finally {
            if (xmlHandler != null) {
                // The handler's buffer is emptied before it is released.
                xmlHandler.getBuffer().delete(0, xmlHandler.getBuffer().length());
                xmlHandler.releaseBuffer();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (Areas != null) {
                // Lists are cleared only after the saves have used them.
                Areas.clear();
            }
            if (citys != null) {
                citys.clear();
            }

        }


    }










}

/*
 * Static helpers shared across the app: lenient conversion of server values to numbers and money
 * or time strings, input checks, toasts, dialing and screen size.
 */
package com.example.ttouch.pumimaster.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具类
 */
public class Tools {

    public static boolean isNull(String str) {
        // A string that holds only whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 服务器返回的数值都是字符串，无法解析时为0
     */
    public static int formatInt(Object obj) {
        try {
            // null becomes "" through formatString and so gives 0; "12.5" or a value out of int
            // range also gives 0.
            return Integer.parseInt(formatString(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 无法解析的金额（如只输入了小数点）为0
     */
    public static double formatDouble(Object obj) {
        try {
            // Double.parseDouble also accepts forms such as "1e3", which gives 1000.0.
            return Double.parseDouble(formatString(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 金额保留两位小数
     */
    public static String formatMoney(double money) {
        // Locale.US keeps a dot as the separator whatever the device locale; 2.5 × 3 gives "7.50".
        return String.format(Locale.US, "%.2f", money);
    }

    public static String formatString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 大陆手机号码：1开头，第二位3-9，共11位
     */
    public static boolean validatePhone(String phone) {
        // matches must cover the whole string, so a second digit of 2, or only ten digits, fails.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean judgeStringEquals(String str1, String str2) {
        // Returns false when str1 is null, even if both are null.
        return str1 != null && str1.equals(str2);
    }

    /**
     * Unix时间戳（秒）转为日期时间
     */
    public static String formatTime(String seconds) {
        try {
            // Seconds are turned into milliseconds and shown in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            // Non-numeric input comes back as it was, and null comes back as "".
            return formatString(seconds);
        }
    }

    public static void callPhone(String mobile, Context context) {
        // ACTION_CALL places the call at once instead of opening the dialer.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
    }

    /**
     * 屏幕宽高，单位像素
     */
    public static int[] ScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}

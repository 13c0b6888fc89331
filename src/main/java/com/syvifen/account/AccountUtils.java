/*
 * Static helpers shared by the account screens. They show toasts and the loading screen on the UI
 * thread of the activity from YHSDKAccount.getInstance().getContext(), and look up localized texts
 * and error messages from JSON cached in that activity's preferences. They also hash strings to
 * MD5 hex, merge JSON arrays, and start HTTP requests on a new thread through RequestTask. The
 * static currentActivity and loading fields are shared state that startLoadingActivity reads so it
 * does not open a second loading screen.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountUtils {

    /**
     * Last toast made by showToast; each call replaces it.
     */
    public static Toast toast;

    public static Activity currentActivity;

    /**
     * Set true once a loading screen launch is requested; in this code only setLoading clears it.
     */
    public static boolean loading = false;

    /**
     * Assigns the flag and returns the value just assigned, so the call can be used inside an
     * expression.
     */
    public static boolean setLoading(boolean loading) {
        return AccountUtils.loading = loading;
    }

    public static void startLoadingActivity() {
        // Launches only when no activity is recorded in currentActivity and no launch is pending;
        // setting loading first stops repeated calls from starting a second loading screen while
        // it stays true.
        if (currentActivity == null && !loading) {
            loading = true;
            Intent intent = new Intent();
            Activity activity = YHSDKAccount.getInstance().getContext();
            // The activity is named by string, so it is resolved at run time in the package of the
            // given context.
            intent.setClassName(activity, "com.syvifen.account.activity.LoadingActivity");
            activity.startActivity(intent);
        }
    }

    public static void showLoginSuccessToast() {
        Activity activity = YHSDKAccount.getInstance().getContext();
        activity.runOnUiThread(new LoginSuccessToast(activity));
    }

    /**
     * msg must be non-null, and an empty message shows nothing; the toast is posted to the UI
     * thread, so worker threads can call this.
     */
    public static void showToastOnUiThread(final String msg) {
        if (msg.isEmpty()) {
            return;
        }

        Activity activity = YHSDKAccount.getInstance().getContext();
        activity.runOnUiThread(new ToastShower(activity, msg));
    }

    /**
     * Replaces each backslash followed by u or U and four hex digits with that char, e.g. the six
     * chars backslash, u, 0, 0, 4, 1 become 'A'. A backslash not followed by such a sequence is
     * copied as is, and null input returns null.
     */
    public static String decodeUnicodeEscapes(String input) {
        if (input == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int length = input.length();

        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (c == '\\') {
                // i < length - 5 guarantees the four digits at i+2..i+5 exist; i += 5 plus the
                // loop's increment then skips the whole six-char sequence.
                if (i < length - 5 && (input.charAt(i + 1) == 'u' || input.charAt(i + 1) == 'U')) {
                    try {
                        String hex = input.substring(i + 2, i + 6);
                        int value = Integer.parseInt(hex, 16);
                        sb.append((char) value);
                        i += 5;
                    } catch (NumberFormatException e) {
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    public static void dismissLoading() {
        Activity activity = YHSDKAccount.getInstance().getContext();
        activity.runOnUiThread(new LoadingDismisser());
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of data, two chars per digest byte, so 32
     * chars in all.
     */
    public static String md5Hex(String data) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer strBuf = new StringBuffer("");
        for (int i = 0; i < byteArray.length; i++) {
            // Java bytes are signed, so negatives are shifted into 0..255, e.g. -1 becomes 255 and
            // prints as ff.
            int value = byteArray[i];
            if (value < 0)
                value += 256;

            // Pads single-digit values, e.g. 10 prints as 0a instead of a, so every byte yields
            // exactly two chars.
            if (value < 16)
                strBuf.append("0");

            strBuf.append(Integer.toHexString(value));
        }

        return strBuf.toString();
    }

    /**
     * Returns at once; the request and any call on the listener happen off the calling thread.
     */
    public static void sendRequest(String path, Map<String, Object> params, String method, YHSDKAccountCallbackListener callbackListener) {
        new Thread(new RequestTask(params, method, path, callbackListener)).start();
    }

    /**
     * Reads the language map stored under LANGUAGES_DATA, keyed by locale, and takes key from the
     * current locale's entry, or from the en entry when that locale is absent. Returns an empty
     * string when the language is empty, when the key is missing, or when any step throws.
     */
    public static String getLocalizedString(String key) {
        String str = "";
        try {
            Activity activity = YHSDKAccount.getInstance().getContext();
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            String data = preferences.getString("LANGUAGES_DATA", "{}");
            JSONObject languagesData = new JSONObject(data);

            String localeKey = YHSDKAccount.getAccountInstance().getLanguage();
            if(!localeKey.isEmpty()){
                JSONObject targetJson = new JSONObject();
                if(languagesData.has(localeKey)){
                    targetJson = languagesData.getJSONObject(localeKey);
                }else{
                    if(languagesData.has("en")){
                        targetJson = languagesData.getJSONObject("en");
                    }
                }
                if(targetJson.has(key)){
                    str = targetJson.getString(key);
                }else{
                    Log.e("yhsdk","\""+key+"\" message"+" is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Unlike showToastOnUiThread, this shows the toast on the calling thread; an empty message is
     * ignored.
     */
    public static void showToast(String msg) {
        if (msg.isEmpty()) {
            return;
        }

        toast = Toast.makeText(YHSDKAccount.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(msg);
        toast.show();
    }

    /**
     * E.g. code 1001 looks up yh_error_code_msg_1001; a code with no entry yields an empty string.
     */
    public static String getErrorMessage(int errorCode) {
        String key = "yh_error_code_msg_" + errorCode;
        String message = getLocalizedString(key);

        return message;
    }

    /**
     * Builds a new array from every element of firstArray followed by every element of
     * secondArray, by joining their JSON text with commas and parsing the result. Every element
     * must be a JSON object. Returns null if any step throws.
     */
    public static JSONArray mergeJsonArrays(JSONArray firstArray, JSONArray secondArray) {
        StringBuffer sb = new StringBuffer();
        JSONArray resultArray = null;
        try {
            int firstSize = firstArray.length();
            for (int m = 0; m < firstSize; m++) {
                JSONObject object = (JSONObject) firstArray.get(m);
                if (m == firstSize - 1) {
                    sb.append(object.toString());
                } else {
                    sb.append(object.toString());
                    sb.append(",");
                }
            }

            int secondSize = secondArray.length();
            // The separator between the two halves is needed only when both are non-empty; e.g.
            // sizes 2 and 0 give [a,b] with no trailing comma.
            if (firstSize > 0 && secondSize > 0) {
                sb.append(",");
            }

            for (int m = 0; m < secondSize; m++) {
                JSONObject object = (JSONObject) secondArray.get(m);
                if (m == secondSize - 1) {
                    sb.append(object.toString());
                } else {
                    sb.append(object.toString());
                    sb.append(",");
                }

            }
            sb.insert(0, "[").append("]");
            resultArray = new JSONArray(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultArray;
    }

}

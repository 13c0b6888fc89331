/*
 * Loads the phone country list into the shared static allCountries list. It reads the list from a
 * URL, and also caches the response under COUNTRIES_DATA, or reads that cache when the URL is
 * empty. Entries are reordered so that locales listed in localeJson's phone array come first. Each
 * name is read from the field for the current language, and the first entry's code becomes the
 * login helper's default area code. The HTTP call in loadCountries blocks the calling thread, and
 * listener.onFinish runs only after a list has been parsed.
 */
package com.syvifen.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvifen.account.callbacklistener.CallbackListener;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {
    public int code;
    public String name;

    public Country(int code,
            String name,
            String locale) {
        this.code = code;
        this.name = name;
    }

    /**
     * Shared list read by the picker dialog; every loadCountries call first replaces it with a new
     * empty list, so a failed load leaves it empty or partly filled.
     */
    public static ArrayList<Country> allCountries;

    public static void loadCountries(String url, CallbackListener listener) {
        try {
            Activity activity = YHSDKAccount.getInstance().getContext();
            allCountries = new ArrayList<Country>();
            if (!url.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();

                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String data = response.body().string();

                    SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                    preferences.edit().putString("COUNTRIES_DATA", data).apply();

                    JSONArray jsonArray = new JSONArray(data);
                    jsonArray = prioritizeCountries(jsonArray);

                    String languageCode = getLanguageCode();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String locale = jsonObject.getString("locale");
                        int code = jsonObject.getInt("code");
                        // The name comes from the field named by getLanguageCode, e.g. zh for
                        // zh-CN; a missing field throws JSONException, which ends the load without
                        // calling the listener.
                        Country country = new Country(code, jsonObject.getString(languageCode), locale);
                        allCountries.add(country);

                        // The first entry after prioritizing becomes the default area code.
                        if (i == 0) {
                            YHSDKAccount.getAccountInstance().getLoginHelper().areaCode = String.valueOf(code);
                        }
                    }

                    if (listener != null) {
                        listener.onFinish();
                    }
                } else {
                    // A failed HTTP status leaves allCountries empty and does not call the
                    // listener.
                    response.close();
                }

            } else {
                SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                // The default {} is not a JSON array, so with no cached list the JSONArray
                // constructor throws and the load ends in the JSONException handler without
                // calling the listener.
                String data = preferences.getString("COUNTRIES_DATA", "{}");
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    jsonArray = prioritizeCountries(jsonArray);

                    String languageCode = getLanguageCode();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String locale = jsonObject.getString("locale");
                        int code = jsonObject.getInt("code");
                        Country country = new Country(code, jsonObject.getString(languageCode), locale);
                        allCountries.add(country);

                        if (i == 0) {
                            YHSDKAccount.getAccountInstance().getLoginHelper().areaCode = String.valueOf(code);
                        }
                    }

                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Country{code='" + code + "', name='" + name + "'}";
    }

    /**
     * Moves countries whose locale appears in localeJson's phone array to the front, in that
     * array's order, and keeps the rest in their original order; e.g. priorities [JP, US] on [US,
     * CN, JP] give [JP, US, CN]. Without localeJson or a phone array, or on a JSON error, the
     * input array is returned, possibly with entries already removed.
     */
    @SuppressLint("NewApi")
    public static JSONArray prioritizeCountries(JSONArray jsonArray) {
        try {
            JSONArray newJsonArray = new JSONArray();

            JSONObject obj = YHSDKAccount.getAccountInstance().localeJson;
            JSONArray priorityLocales = null;
            if (obj != null) {
                priorityLocales = obj.getJSONArray("phone");
            }

            if (priorityLocales != null && priorityLocales.length() > 0) {
                // Loop through the priority locales and find matching countries
                for (int i = 0; i < priorityLocales.length(); i++) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject country = jsonArray.getJSONObject(j);
                        if (country != null) {
                            String locale = country.getString("locale");

                            // If the country's locale matches the priority locale, move it to newJsonArray
                            if (priorityLocales.getString(i).equals(locale)) {
                                // Removing shrinks the source array, so later priority locales
                                // search only what is left; the break stops at the first match, so
                                // each priority entry moves at most one country.
                                jsonArray.remove(j); // Remove the country from the original array
                                newJsonArray.put(country); // Add it to the new prioritized array
                                break;  // Break out of the inner loop, move to the next priority locale
                            }
                        }
                    }
                }

                jsonArray = AccountUtils.mergeJsonArrays(newJsonArray,jsonArray);
            }

            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonArray;
        }
    }

    /**
     * Maps the SDK language to the field holding country names: zh-CN gives zh, zh-HK gives hk,
     * zh-TW gives tw, and any other value, or an empty one, gives en.
     */
    public static String getLanguageCode() {
        String languageCode = "en";
        String localeKey = YHSDKAccount.getAccountInstance().getLanguage();
        if(!localeKey.isEmpty()){
            if(localeKey.equals("zh-CN")){
                languageCode = "zh";
            }else if(localeKey.equals("zh-HK")){
                languageCode = "hk";
            }else if(localeKey.equals("zh-TW")){
                languageCode = "tw";
            }
        }
        return languageCode;
    }
}

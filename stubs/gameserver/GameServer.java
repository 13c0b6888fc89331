/*
 * Stand-in for the game's config and account server, which can't be had here. It serves HTTP on
 * 127.0.0.1 (okhttp's MockWebServer does the serving) and answers from each request and its own
 * small state, in the forms the SDK reads:
 *   GET  /SdkConfTW.json           the SDK config: serverList (Online, Test), langText, phoneArea
 *   GET  /languages.json           the texts of "en" and "zh-TW"
 *   GET  /countries.json           the phone areas
 *   GET  /agreement.html, /privacy.html
 *   POST /{online,test}/auth/appinfo, login_code, login, autologin, bind
 * Every POST must carry "sign": the MD5 of the other fields' values in key order (token and
 * user_token left out) followed by the app key.
 */
package gameserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer extends Dispatcher {
    public static final int BAD_SIGN = 1001;
    public static final int LOGIN_EXPIRED = 1203;
    public static final int NOT_AGREED = 1205;
    public static final int WRONG_CODE = 1206;
    public static final int BOUND_ELSEWHERE = 1208;
    public static final int GUEST_BOUND = 1210;

    public final MockWebServer server = new MockWebServer();
    public final String appKey;
    public int languagesVersion = 1;
    public int countriesVersion = 1;
    /** The language app info names. */
    public String lang = "en";
    /** The last code sent to each phone, under "area phone". */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Each request served, as "method path", e.g. "POST /online/auth/login". */
    public final List<String> requests = new ArrayList<String>();

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Account> tokens = new HashMap<String, Account>();
    final Random random = new Random();
    int nextUid = 100001;

    static class Account {
        String uid;
        String name;
        int channel;
        boolean agreed;
        final Map<Integer, String> binds = new LinkedHashMap<Integer, String>();
    }

    public GameServer(String appKey) throws IOException {
        this.appKey = appKey;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String configUrl() {
        return server.url("/SdkConfTW.json").toString() + "?";
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getPath().replaceAll("\\?.*", "");
            String base = server.url("/").toString();
            requests.add(request.getMethod() + " " + path);
            if (path.equals("/SdkConfTW.json")) {
                JSONObject serverList = new JSONObject().put("Online", base + "online/").put("Test", base + "test/");
                return json(new JSONObject().put("serverList", serverList)
                        .put("langText", new JSONObject().put("version", languagesVersion).put("url", base + "languages.json"))
                        .put("phoneArea", new JSONObject().put("version", countriesVersion).put("url", base + "countries.json")));
            } else if (path.equals("/languages.json")) {
                return new MockResponse().setBody(languages().toString());
            } else if (path.equals("/countries.json")) {
                return new MockResponse().setBody(countries().toString());
            } else if (path.endsWith(".html")) {
                return new MockResponse().setBody("<html><body>" + path.substring(1) + "</body></html>");
            }
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !request.getMethod().equals("POST")) {
                return new MockResponse().setResponseCode(404);
            }
            Map<String, String> form = form(request.getBody().readUtf8());
            if (!sign(form).equals(form.get("sign"))) {
                return answer(BAD_SIGN, null);
            }
            if (parts[2].equals("auth/appinfo")) {
                return json(new JSONObject().put("code", 0).put("data", appInfo(base, form)));
            } else if (parts[2].equals("auth/login_code")) {
                return loginCode(form);
            } else if (parts[2].equals("auth/login")) {
                return login(form);
            } else if (parts[2].equals("auth/autologin")) {
                Account account = tokens.get(form.get("user_token"));
                if (account == null) {
                    return answer(LOGIN_EXPIRED, Integer.valueOf(form.get("channel")));
                }
                return success(account, form.get("user_token"));
            } else if (parts[2].equals("auth/bind")) {
                return bind(form);
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    JSONObject appInfo(String base, Map<String, String> form) throws JSONException {
        return new JSONObject().put("channel", new JSONArray().put(0).put(1).put(2).put(4).put(10))
                .put("lang", lang)
                .put("phone", new JSONArray().put("zh-TW").put("zh-HK"))
                .put("user_agreement", base + "agreement.html")
                .put("privacy_policy", base + "privacy.html")
                .put("dbind", false)
                .put("bm", true)
                .put("game_info", "aid " + form.get("aid"));
    }

    MockResponse loginCode(Map<String, String> form) throws JSONException {
        String phone = "+" + form.get("area") + " " + form.get("phone");
        if ("bind".equals(form.get("type")) && accounts.containsKey("0:" + phone)) {
            return answer(BOUND_ELSEWHERE, null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(form.get("area") + " " + form.get("phone"), code);
        System.out.println("stand-in server: the code sent to " + phone + " is " + code);
        return answer(0, null);
    }

    MockResponse login(Map<String, String> form) throws JSONException {
        int channel = Integer.parseInt(form.get("channel"));
        String key = credential(channel, form);
        if (key == null) {
            return answer(WRONG_CODE, null);
        }
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            account.channel = channel;
            account.name = channel == 10 ? "Guest" + account.uid : name(channel, form);
            if (channel != 10) {
                account.binds.put(channel, account.name);
            }
            accounts.put(key, account);
        } else if (channel == 10 && account.channel != 10) {
            return answer(GUEST_BOUND, null);
        }
        if (!account.agreed && !"1".equals(form.get("agree"))) {
            return answer(NOT_AGREED, null);
        }
        account.agreed = true;
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return success(account, token);
    }

    MockResponse bind(Map<String, String> form) throws JSONException {
        int channel = Integer.parseInt(form.get("channel"));
        Account account = tokens.get(form.get("user_token"));
        if (account == null) {
            return answer(LOGIN_EXPIRED, channel);
        }
        String key = credential(channel, form);
        if (key == null) {
            return answer(WRONG_CODE, null);
        }
        Account holder = accounts.get(key);
        if (holder != null && holder != account) {
            return answer(BOUND_ELSEWHERE, null);
        }
        accounts.put(key, account);
        account.binds.put(channel, name(channel, form));
        if (account.channel == 10) {
            account.channel = channel;
            account.name = name(channel, form);
        }
        return success(account, form.get("user_token"));
    }

    /** The key an account is found by for this channel's credentials; null for a wrong code. */
    String credential(int channel, Map<String, String> form) {
        if (channel == 0) {
            String sent = codes.get(form.get("area") + " " + form.get("phone"));
            return sent != null && sent.equals(form.get("code")) ? "0:" + name(0, form) : null;
        } else if (channel == 2) {
            return "2:" + form.get("user_id");
        } else if (channel == 10) {
            return "10:" + form.get("did");
        }
        return channel + ":" + form.get("token");
    }

    static String name(int channel, Map<String, String> form) {
        if (channel == 0) {
            return "+" + form.get("area") + " " + form.get("phone");
        }
        return channel == 2 ? form.get("user_name") : form.get("token");
    }

    MockResponse success(Account account, String token) throws JSONException {
        JSONArray binds = new JSONArray();
        for (Map.Entry<Integer, String> bind : account.binds.entrySet()) {
            binds.put(new JSONObject().put("channel", bind.getKey()).put("user_name", bind.getValue()));
        }
        return answer(0, new JSONObject().put("uid", account.uid).put("name", account.name)
                .put("channel", account.channel).put("token", token).put("binds", binds));
    }

    static MockResponse answer(int code, Object data) throws JSONException {
        JSONObject body = new JSONObject().put("code", code).put("msg", code == 0 ? "ok" : "error " + code);
        if (data != null) {
            body.put("data", data);
        }
        return json(body);
    }

    static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new TreeMap<String, String>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    String sign(Map<String, String> form) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("sign") && !field.getKey().equals("token") && !field.getKey().equals("user_token")) {
                values.append(field.getValue());
            }
        }
        values.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(values.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray countries() throws JSONException {
        String[][] rows = {
                {"en-US", "1", "United States", "美国", "美國", "美國"},
                {"en-GB", "44", "United Kingdom", "英国", "英國", "英國"},
                {"ja-JP", "81", "Japan", "日本", "日本", "日本"},
                {"zh-CN", "86", "China", "中国", "中國", "中國"},
                {"zh-HK", "852", "Hong Kong", "香港", "香港", "香港"},
                {"zh-TW", "886", "Taiwan", "台湾", "台灣", "台灣"}};
        JSONArray countries = new JSONArray();
        for (String[] row : rows) {
            countries.put(new JSONObject().put("locale", row[0]).put("code", Integer.parseInt(row[1]))
                    .put("en", row[2]).put("zh", row[3]).put("hk", row[4]).put("tw", row[5]));
        }
        return countries;
    }

    static JSONObject languages() throws JSONException {
        JSONObject en = new JSONObject();
        JSONObject tw = new JSONObject();
        for (String[] text : TEXTS) {
            en.put(text[0], text[1]);
            tw.put(text[0], text[2]);
        }
        return new JSONObject().put("en", en).put("zh-TW", tw);
    }

    static final String[][] TEXTS = {
            {"yh_bind", "Bind", "綁定"},
            {"yh_bound_account", "Bound", "已綁定"},
            {"yh_cancel", "Cancel", "取消"},
            {"yh_confirm", "OK", "確定"},
            {"yh_details_bind_account", "Bind account", "綁定帳號"},
            {"yh_details_logintype0", "Phone", "手機"},
            {"yh_details_logintype1", "Google", "Google"},
            {"yh_details_logintype2", "Facebook", "Facebook"},
            {"yh_details_logintype4", "Twitter", "Twitter"},
            {"yh_details_logintype10", "Guest", "訪客"},
            {"yh_details_logintype_other", "Other ways to log in", "其他登入方式"},
            {"yh_details_logintype_phone", "Log in with phone", "手機登入"},
            {"yh_details_logout", "Log out", "登出"},
            {"yh_details_switch_account", "Switch account", "切換帳號"},
            {"yh_dialog_content_logout_account", "Log out of this account?", "確定登出此帳號？"},
            {"yh_dialog_content_not_exist_google_play", "Google Play services are missing.", "缺少 Google Play 服務。"},
            {"yh_dialog_content_switch_account", "A guest account can be lost when you switch. Switch anyway?", "切換後訪客帳號可能遺失，仍要切換？"},
            {"yh_dialog_content_switch_account_default", "Switch to another account?", "切換到其他帳號？"},
            {"yh_dialog_content_user_agreement", "You must agree to the user agreement to play.", "須同意用戶協議才能遊玩。"},
            {"yh_exit", "Exit", "離開"},
            {"yh_go_bind_account", "Not bound", "未綁定"},
            {"yh_go_on_read", "Continue reading", "繼續閱讀"},
            {"yh_go_unbind_account", "Unbind", "解除綁定"},
            {"yh_hint_get_code", "Get code", "取得驗證碼"},
            {"yh_hint_input_code", "Enter the code", "請輸入驗證碼"},
            {"yh_hint_input_phone", "Enter your phone number", "請輸入手機號碼"},
            {"yh_login_successful_tip_desc", ", welcome!", "，歡迎！"},
            {"yh_login_title", "Log in", "登入"},
            {"yh_phone_code_get", " s", " 秒"},
            {"yh_phone_code_reget", "Send again", "重新取得"},
            {"yh_search", "Search", "搜尋"},
            {"yh_tip_bind_failed", "Binding failed", "綁定失敗"},
            {"yh_tip_bind_success", " bound", "綁定成功"},
            {"yh_tip_bound_channel", "This %s account is bound to another account", "此 %s 帳號已綁定其他帳號"},
            {"yh_tip_bound_phone", "This phone is bound to another account", "此手機已綁定其他帳號"},
            {"yh_tip_get_phone_code_failed", "Could not send the code", "驗證碼發送失敗"},
            {"yh_tip_get_phone_code_success", "Code sent", "驗證碼已發送"},
            {"yh_tip_get_show_Authorization_failed", "Authorization failed", "授權失敗"},
            {"yh_tip_guest", "Logged in as guest", "已用訪客登入"},
            {"yh_tip_guest_bind_error", "This guest account is bound: log in with the bound account", "此訪客帳號已綁定，請用綁定的帳號登入"},
            {"yh_tip_guest_unbind_tip", "Bind this guest account to keep it", "請綁定訪客帳號以免遺失"},
            {"yh_tip_login_expired", "Your login has expired", "登入已過期"},
            {"yh_tip_login_failed", "Login failed", "登入失敗"},
            {"yh_tip_login_success", "Logged in", "登入成功"},
            {"yh_tip_logout_failed", "Logout failed", "登出失敗"},
            {"yh_tip_logout_success", "Logged out", "已登出"},
            {"yh_tip_network_error", "Network error", "網路錯誤"},
            {"yh_tip_network_time_out", "The network timed out", "網路逾時"},
            {"yh_user_agreement", "User agreement", "用戶協議"},
            {"yh_user_agreement1", "Terms of service", "服務條款"},
            {"yh_user_agreement2", "Privacy policy", "隱私政策"},
            {"yh_user_agreement_agree", "Agree", "同意"},
            {"yh_user_agreement_content", "Please read the terms of service and the privacy policy.", "請閱讀服務條款與隱私政策。"},
            {"yh_user_agreement_reject", "Reject", "拒絕"},
            {"yh_user_agreement_tip", "Tap Agree to accept both.", "點「同意」即表示接受兩者。"},
            {"yh_error_code_msg_" + BAD_SIGN, "The request was refused", "請求被拒絕"},
            {"yh_error_code_msg_" + LOGIN_EXPIRED, "Your login has expired", "登入已過期"},
            {"yh_error_code_msg_" + NOT_AGREED, "Please agree to the user agreement", "請同意用戶協議"},
            {"yh_error_code_msg_" + WRONG_CODE, "Wrong code", "驗證碼錯誤"},
            {"yh_error_code_msg_" + BOUND_ELSEWHERE, "Already bound to another account", "已綁定其他帳號"},
            {"yh_error_code_msg_" + GUEST_BOUND, "This guest account is bound", "此訪客帳號已綁定"}};
}

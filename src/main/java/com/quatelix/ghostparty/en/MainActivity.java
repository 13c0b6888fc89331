/*
 * Unity host activity that exposes the account SDK to game scripts. InitYHSDK must run first: it
 * registers the app, records which Unity object and method receive events, and installs the login
 * and logout listeners. Later calls such as Login, LogOut and GetAccountInfo go straight to the
 * shared YHSDKAccount, while sign-in results arriving through onActivityResult are handed to the
 * SDK. Each login or logout outcome is turned into a JSON string and pushed back to Unity with
 * UnitySendMessage.
 */
package com.quatelix.ghostparty.en;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    
    /**
     * Set only in InitYHSDK. onResume and onActivityResult check it for null, but the methods
     * called from Unity use it directly.
     */
    private YHSDKAccount yhSDKAccount;
    /**
     * Unity GameObject name and method name, taken from InitYHSDK, that SDKCallUnity targets for
     * every event.
     */
    private String callbackObj;

    private String callbackFunc;
    
    /**
     * Both outcomes are forwarded under type login. A success reads code and msg from the SDK's
     * Bundle, and a failure reads them from the error object.
     */
    private YHSDKAccountCallbackListener loginCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onSuccess(Bundle bundle) {
            int code = bundle.getInt("code");
            String msg = bundle.getString("msg");
            SDKCallUnity("login",true,code,msg);
        }

        @Override
        public void onFailed(YHSDKAccountError error) {
            int code = error.getErrorCode();
            String msg = error.getErrorMessage();
            SDKCallUnity("login",false,code,msg);
        }
    };

    /**
     * Same mapping as loginCallback, but tagged logout.
     */
    private YHSDKAccountCallbackListener logoutCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onSuccess(Bundle bundle) {
            int code = bundle.getInt("code");
            String msg = bundle.getString("msg");
            SDKCallUnity("logout",true,code,msg);
        }

        @Override
        public void onFailed(YHSDKAccountError error) {
            int code = error.getErrorCode();
            String msg = error.getErrorMessage();
            SDKCallUnity("logout",false,code,msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Unity","游戏启动");
    }
    
    public void InitYHSDK(String key, String appID, String modeType, String objectName, String functionName){
        Log.d("Unity","Java InitYHSDK appID:"+appID+" modeType: "+modeType);
        yhSDKAccount = YHSDKAccount.registerApp(this, key, appID,modeType);
        callbackObj = objectName;
        callbackFunc = functionName;
        yhSDKAccount.setLoginCallback(loginCallback);
        yhSDKAccount.setLogoutCallback(logoutCallback);
    }
    
    public void SetLogoImage(String logoName){
        yhSDKAccount.setLogoImage(logoName);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the SDK screen that closed while the app was in the background, once the SDK
        // exists.
        if (yhSDKAccount != null) {
            YHSDKAccount.onAccountResume(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (yhSDKAccount != null){
            // The SDK acts only on request codes 1001 and 64206; every other result passes through
            // it untouched.
            yhSDKAccount.handleLoginResult(requestCode, resultCode, data);
        }
    }
    
    public void Login(){
        Log.d("Unity","Java Start Login ");
        yhSDKAccount.login();
    }
    
    /**
     * Returns JSON with token, aid and channel, e.g. {"token":"abc","aid":"42","channel":2}; the
     * bundle's gameInfo entry is left out. A null token or aid drops that key, and a JSONException
     * yields an empty string.
     */
    public String GetAccountInfo(){
        Bundle bundle = yhSDKAccount.getAccountInfo();
        String strToken = bundle.getString("token");
        String strAid = bundle.getString("aid");
        int nChannel = bundle.getInt("channel");
        try {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("token",strToken);
            jsonInfo.put("aid",strAid);
            jsonInfo.put("channel",nChannel);
            String strInfo = jsonInfo.toString();
            Log.d("Unity","Java GetAccountInfo aid:"+strAid+" channel:"+nChannel);
            return strInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public void ShowDetails(){
        yhSDKAccount.showDetails();
    }
    
    public void LogOut(){
        Log.d("Unity","Java LogOut ");
        yhSDKAccount.logout();
    }
    
    public boolean IsLogin(){
        return yhSDKAccount.isLogin();
    }
    
    public String GetUserAgreementUrl(){
        return yhSDKAccount.getUserAgreementUrl();
    }
    
    public String GetPrivacyPolicyUrl(){
        return yhSDKAccount.getPrivacyPolicyUrl();
    }
    
    /**
     * Builds the one message shape Unity parses and sends it to the object and method stored by
     * InitYHSDK. For example, a failed login becomes
     * {"type":"login","success":false,"code":-1,"msg":"..."}. If building the JSON throws, nothing
     * is sent.
     */
    private void SDKCallUnity(String type,boolean success,int code,String msg){
        Log.d("Unity"," SDKCallUnity success:"+success+"  code:"+code+"  msg:"+msg);
        try{
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("type",type);
            jsonInfo.put("success",success);
            jsonInfo.put("code",code);
            jsonInfo.put("msg",msg);
            String strInfo = jsonInfo.toString();
            UnityPlayer.UnitySendMessage(callbackObj,callbackFunc,strInfo);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

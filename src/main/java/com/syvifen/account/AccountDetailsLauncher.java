/*
 * Holds the signed-in user's name and id, which the login banner and account info read, and opens
 * the account details screen by class name. When no login channel is active, a details request
 * calls thirdPartyLogin.checkGooglePlayAndLogin instead.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Intent;

public class AccountDetailsLauncher {

    public boolean isVisible;
    public String userId;
    public String userName = "";
    public boolean bound;
    public Activity activity;

    public AccountDetailsLauncher(Activity activity) {
        this.activity = activity;
    }

    public String getUserName()
    {
        return userName;
    }

    public void showDetails()
    {
        ThirdPartyLogin thirdPartyLogin = YHSDKAccount.getAccountInstance().thirdPartyLogin;
        if( thirdPartyLogin.isAnyChannelLoggedIn() )
        {
            Intent intent = new Intent();
            intent.setClassName(this.activity,"com.syvifen.account.activity.DetailsActivity");
            this.activity.startActivity(intent);
        }
        else {
            thirdPartyLogin.checkGooglePlayAndLogin();
        }
    }

}

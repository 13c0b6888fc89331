package com.quatelix.ghostparty.en;

import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/**
 * The start: the stand-in server runs and the config setting points at it; Unity's part calls
 * MainActivity's bridge methods as its scripts would, and Android's part launches each activity
 * the app starts. It prints what Unity receives, each value returned and each screen that opens.
 * Run it with: mvn -B test -Dtest=Start
 */
public class Start extends HostTest {

    @Test
    public void start() throws Exception {
        host.print = true;
        System.out.println("stand-in server at " + host.server.configUrl());
        host.init();
        System.out.println("config, languages and countries loaded from the stand-in server");
        host.main.SetLogoImage("sdkicon");
        System.out.println("IsLogin() = " + host.main.IsLogin());
        System.out.println("GetUserAgreementUrl() = \"" + host.main.GetUserAgreementUrl() + "\"");
        host.main.Login();
        LoginActivity login = host.screen(LoginActivity.class);
        System.out.println("a player presses " + Host.text(login, "BtnLogin0") + ", "
                + Host.text(login, "BtnLogin1") + ", " + Host.text(login, "BtnLogin2") + " or an other login; here the guest login");
        host.click(login, "BtnOtherLogin1");
        UserAgreementActivity agreement = host.screen(UserAgreementActivity.class);
        System.out.println("the player presses " + Host.text(agreement, "BtnAgree"));
        host.click(agreement, "BtnAgree");
        host.await(() -> host.main.IsLogin());
        System.out.println("GetAccountInfo() = " + host.main.GetAccountInfo());
        System.out.println("IsLogin() = " + host.main.IsLogin());
        System.out.println("GetUserAgreementUrl() = \"" + host.main.GetUserAgreementUrl() + "\"");
        System.out.println("GetPrivacyPolicyUrl() = \"" + host.main.GetPrivacyPolicyUrl() + "\"");
        host.main.ShowDetails();
        host.pump();
        host.main.LogOut();
        System.out.println("IsLogin() = " + host.main.IsLogin());
        System.out.println("Unity received " + UnityPlayer.messages.size() + " messages");
    }
}

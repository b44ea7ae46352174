/*
 * On app creation, gives the wallet helper the application context, then starts POA through the
 * migrator setup, both before the superclass onCreate runs.
 */
package com.zaltenia.twitchclips;

import android.app.Application;

import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;

public class TwitchApplication extends Application {

  public void launchPOA() {
    InitialSetup.startPOA(this, getApplicationContext());
  }

  @Override public void onCreate() {
    // The context is set before launchPOA starts, and both run before super.onCreate().
    setApplicationContextSDK();
    launchPOA();
    super.onCreate();
  }

  public void setApplicationContextSDK() {
    WalletUtils.setContext(getApplicationContext());
  }
}

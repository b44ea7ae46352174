// Stand-in for the AppCoins billing SDK's WalletUtils: it keeps the context the app hands it and
// reaches no wallet.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {

  private static Context context;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    WalletUtils.context = context;
  }
}

// Stand-in for the AppCoins migrator's proof-of-attention start: it logs the start and reaches no
// wallet or server.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class InitialSetup {

  public static void startPOA(Application application, Context context) {
    Log.i("InitialSetup", "POA started for " + context.getPackageName());
  }
}

// Stand-in for the MoPub SDK's banner view: no ad server is reached, and loadAd() reports a
// loaded banner to the listener. The layout that holds it gives it its size and colour.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

  public interface BannerAdListener {
    void onBannerLoaded(MoPubView banner);

    void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

    void onBannerClicked(MoPubView banner);

    void onBannerExpanded(MoPubView banner);

    void onBannerCollapsed(MoPubView banner);
  }

  private BannerAdListener bannerAdListener;
  private String adUnitId;

  public MoPubView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BannerAdListener getBannerAdListener() {
    return bannerAdListener;
  }

  public void setBannerAdListener(BannerAdListener listener) {
    bannerAdListener = listener;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd() {
    if (bannerAdListener != null) {
      bannerAdListener.onBannerLoaded(this);
    }
  }
}

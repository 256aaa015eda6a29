// Stand-in for Tapjoy's library, which is not served: a request fills while Tapjoy is connected,
// and a show plays the content through to its end at once.
package com.tapjoy;

import android.util.Log;

import java.util.HashMap;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        Log.d(Tapjoy.TAG, name + " mediation " + mediationName);
    }

    public void setAdapterVersion(String adapterVersion) {
        Log.d(Tapjoy.TAG, name + " adapter version " + adapterVersion);
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        Log.d(Tapjoy.TAG, name + " auction data " + auctionData);
    }

    /**
     * Listener callbacks run synchronously before this method returns, whereas Tapjoy's real
     * placement reports request results later, once its server answers.
     */
    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
            return;
        }
        contentAvailable = Tapjoy.fillRequests;
        listener.onRequestSuccess(this);
        if (contentAvailable) {
            listener.onContentReady(this);
        }
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentAvailable) {
            return;
        }
        listener.onContentShow(this);
        TJVideoListener videoListener = Tapjoy.videoListener;
        if (videoListener != null) {
            videoListener.onVideoStart();
            videoListener.onVideoComplete();
        }
        listener.onContentDismiss(this);
    }
}

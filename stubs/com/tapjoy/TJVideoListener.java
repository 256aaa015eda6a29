// Stand-in for Tapjoy's library, which is not served.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}

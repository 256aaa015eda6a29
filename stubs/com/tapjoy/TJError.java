// Stand-in for Tapjoy's library, which is not served.
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}

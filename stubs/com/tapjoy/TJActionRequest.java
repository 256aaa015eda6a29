// Stand-in for Tapjoy's library, which is not served.
package com.tapjoy;

public interface TJActionRequest {
}

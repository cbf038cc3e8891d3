/*
 * Callback that receives the final URL a requested URL resolved to.
 */
package com.startapp.smartredirect;

public interface SmartRedirectClient {
    void onResolved(String url, String realUrl);
}

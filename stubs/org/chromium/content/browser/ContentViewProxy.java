// Stand-in for the Chromium content view's proxy: the browser engine is not rebuilt here. It only
// gives the token that discovery queries carry beside their key.
package org.chromium.content.browser;

public class ContentViewProxy {
    public String getParserToken(String key) {
        return Integer.toHexString(key.hashCode());
    }
}

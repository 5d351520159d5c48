// Stand-in for ShareSDK's ShareSDK: there are no share platforms to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}

/*
 * Keeps a static Handler passed to init and declares setLoginData as a native method, so its body
 * is in native code rather than Java.
 */
package org.cocos2dx.realtyplute;

import android.os.Handler;

public class ChannelJniUtils {
    private static Handler mHandler = null;
    
    public static void init(Handler handler) {
        mHandler = handler;
    }
    
    public static native void setLoginData(String token,String user_id, String username);
    
    
}

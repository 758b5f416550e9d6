/*
 * Declares a native callback that passes a device UUID to native code.
 */
package org.cocos2dx.realtyplute;

public class DeviceIdentifier {

    public native static void getDeviceId(String device_uuid);
}

/*
 * Static helpers that read device state for the game: CPU load from /proc/stat, memory from
 * ActivityManager and /proc/meminfo, network availability and addresses, installed packages, last
 * known location, IMEI, OS version, model and storage. Static fields cache the CPU counters
 * between calls, the process memory reading, the external IP and the IMEI, so later calls may
 * return an earlier value. Methods that take a Context need one that can return the system
 * services they cast to.
 */
package org.cocos2dx.realtyplute;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public class DeviceHelper {

    public static TextView tv = null;
    /**
     * CPU counters from the previous readUsage call; the first call compares against zero, so it
     * reports the average since boot.
     */
    private static long total = 0;
    private static long idle = 0;
    /**
     * Last computed CPU percentage, kept when a read fails or shows no elapsed ticks.
     */
    private static double usage = 0;
    /**
     * Call counter that decides when getThisProcessMemeryInfo refreshes its memory reading.
     */
    private static float index = 0;
    private static float memory = 0;
    /**
     * External IP, cached after the first successful lookup; it stays null after failures, so
     * later calls try again.
     */
    private static String mNetIpAddress = null;
    /**
     * IMEI, cached once the telephony service returns one.
     */
    private static String mImei = null;
    public static final int REFRESH = 0x000001;

    /**
     * Same value as getCPULoad, narrowed to float.
     */
    public static float getCpuUsage() {
        return (float) getCPULoad();
    }

    public static double getCPULoad() {
        readUsage();
        return usage;
    }

    /**
     * The first line of /proc/stat is cpu, two spaces, then the user, nice, system and idle
     * counts. Splitting on single spaces leaves an empty token at index 1 and puts those counts at
     * indexes 2 to 5. Example: if busy ticks rose by 300 and idle ticks by 700 since the last
     * call, usage becomes 300 * 100 / 1000 = 30.0.
     */
    private static void readUsage() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");

            long currTotal = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
            long currIdle = Long.parseLong(toks[5]);

            // Skips the update when no ticks have elapsed, which would otherwise divide by zero.
            if (currTotal - total + currIdle - idle > 0)
                usage = (currTotal - total) * 100.0f / (currTotal - total + currIdle - idle);

            // The counters move forward only after a successful parse, so the next call measures
            // from here.
            total = currTotal;
            idle = currIdle;
        } catch (IOException ex) {
        }
    }

    public static float getAvailMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Bytes the system reports as available to all processes, not this app's share.
        float MEM_UNUSED = mi.availMem;
        return (float) Math.floor(MEM_UNUSED);
    }

    public static float getUseMemory(Context mContext) {
        // Delegates to the cached private-dirty reading below, in bytes.
        return getThisProcessMemeryInfo(mContext);
    }

    /**
     * Only the first line of /proc/meminfo is read, expected as MemTotal: N kB, and the text
     * between the colon and the first k is the kB count. Example: MemTotal: 3882436 kB gives
     * 3882436 * 1024 = 3975614464 bytes, returned as a float, so the low digits may round.
     */
    public static float getTotalMemory() {

        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        float mTotal = Integer.parseInt(content.substring(begin + 1, end).trim());//1024 bytes = 1 KB
        return (float) Math.floor(mTotal * 1024);
    }

    /**
     * Queries private dirty memory (reported in kB, scaled to bytes) only when index is a multiple
     * of 20, and otherwise returns the cached value. A refresh adds 1 to index on top of the
     * normal increment. The first call, at index 0, leaves index at 2, so the next refresh happens
     * on the 20th call and then every 19 calls.
     */
    public static float getThisProcessMemeryInfo(Context mContext) {
        if (index % 20 == 0) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});
            memory = memoryInfoArray[0].getTotalPrivateDirty() * 1024.0f;
            index++;
        }
        index++;
        return memory;
    }

    //判断网络是否可用
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        boolean isAvailable = manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo().isAvailable() : false;
        return isAvailable;
    }

    //检查wifi状态
    public static boolean checkNetWiFi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports whether Wi-Fi is available, not whether it is connected.
        return wifi.isAvailable();
    }

    //获取内网ip
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address of any interface, IPv4 or IPv6 in whatever order
        // enumeration gives. Returns an empty string when there is no such address or listing
        // fails.
        try {
            Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces();
            while (mEnumeration.hasMoreElements()) {
                NetworkInterface mNetworkInterface = mEnumeration.nextElement();
                Enumeration<InetAddress> mEnumeration2 = mNetworkInterface.getInetAddresses();
                while (mEnumeration2.hasMoreElements()) {
                    InetAddress mInetAddress = mEnumeration2.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        FileUtils.prints("获取到的内网IP:" + mInetAddress.getHostAddress());
                        return mInetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            FileUtils.prints("WifiPreference IpAddress  " + ex.toString());
        }
        return "";
    }

    //获取外网ip
    public static String getNetIpAddress() {
        // The network is only contacted until a lookup succeeds; a failed or unparsable answer
        // returns an empty string and leaves the cache null.
        if (mNetIpAddress == null) {
            URL mUrl = null;
            String mWhatismyipUrl = "http://fw.qq.com/ipaddress";
            try {
                mUrl = new URL(mWhatismyipUrl);
                URLConnection mUrlConnection = mUrl.openConnection();
                // Blocks the calling thread for up to 5 seconds on connect and again on read.
                mUrlConnection.setConnectTimeout(5000);
                mUrlConnection.setReadTimeout(5000);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrlConnection;
                if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream mInputStream = mHttpURLConnection.getInputStream();
                    BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));
                    StringBuilder mStringBuilder = new StringBuilder();
                    String mLine = null;
                    while ((mLine = mBufferedReader.readLine()) != null) {
                        mStringBuilder.append(mLine + "\n");
                    }
                    mInputStream.close();
                    // The address is the text between the first two double quotes of the body;
                    // fewer than two pieces means no address was found.
                    String[] mIpInfo = mStringBuilder.toString().split(String.valueOf('"'));
                    if (mIpInfo.length >= 2) {
                        mNetIpAddress = mIpInfo[1];
                        FileUtils.prints("获取到的外网IP:" + mNetIpAddress);
                        return mNetIpAddress;
                    }
                    return "";
                }
            } catch (MalformedURLException e) {
                FileUtils.prints(e.getMessage());
            } catch (IOException e) {
                FileUtils.prints(e.getMessage());
            }
            return "";
        }
        return mNetIpAddress;
    }

    //判断包是否存在
    public static boolean getAppIsInstalled(Context mContext, String mPackageName) {
        // A NameNotFoundException from the lookup is the not-installed case; the result is not
        // cached.
        boolean mIsInstalled = false;
        try {
            //根据应用的包名，获取到该包的包信息
            mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mIsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.prints("未安装" + mPackageName);
        }
        return mIsInstalled;
    }

    //获取经纬度
    public static double[] getLoc(Context mContext) {
        // Defaults to three zeros, which are returned unchanged when no provider is enabled or
        // none has a last fix. The order is longitude, latitude, altitude.
        double[] mLoc = new double[3];
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE); //精度
        mCriteria.setAltitudeRequired(true);        //海拔信息是否要求
        mCriteria.setBearingRequired(false);        //地表朝向信息是否要求
        mCriteria.setCostAllowed(true);                //是否允许付费
        mCriteria.setPowerRequirement(Criteria.POWER_LOW); //耗电量
        // 返回最好的定位服务
        String mProvider = mLocationManager.getBestProvider(mCriteria, true);
        // no enabled provider: no location
        Location mLocation = mProvider == null ? null : mLocationManager.getLastKnownLocation(mProvider);// 获得当前的位置
        if (mLocation != null) {
            mLoc[0] = mLocation.getLongitude();
            mLoc[1] = mLocation.getLatitude();
            mLoc[2] = mLocation.getAltitude();
        }
        FileUtils.prints("获取的真实地址 longitude=" + mLoc[0] + "  latitude=" + mLoc[1] + "   altitude=" + mLoc[2]);
        return mLoc;
    }

    //获取imei
    public static String getImei(Context mContext) {
        // The device id is requested until one is returned; while it is null, the method returns
        // "0".
        if (mImei == null) {
            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mImei = mTelephonyManager.getDeviceId();
        }
        return (mImei == null) ? "0" : mImei;
    }


    //获取系统版本号  
    public static String getSDKVersion() {
        String sdkVName = Build.VERSION.RELEASE;
        return sdkVName.trim();
    }

    //获取设备型号
    public static String getPhoneModel() {
        // Spaces become underscores, so a model named My Phone X becomes My_Phone_X.
        return Build.MODEL.replaceAll(" ", "_");
    }

    // return byte, at most Integer.MAX_VALUE
    public static int getAvailableStorage() {
        StatFs st = new StatFs(FileUtils.getSdPath());
        // The long multiply avoids int overflow, and the int result is then capped. Example: 3 GiB
        // free, 3221225472 bytes, returns 2147483647.
        long value = (long) st.getAvailableBlocks() * st.getBlockSize();
        return (int) Math.min(value, Integer.MAX_VALUE);
    }

    // return byte
    public static float getToatleStorage() {
        StatFs st = new StatFs(FileUtils.getSdPath());
        // Total bytes of the volume at FileUtils.getSdPath, computed in float, so large sizes lose
        // their low digits.
        float value = ((float) st.getBlockCount() * (float) st.getBlockSize());
        return value;
    }
}

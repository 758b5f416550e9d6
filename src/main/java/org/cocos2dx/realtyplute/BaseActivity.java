/*
 * Hosts the Cocos2d-x game: it loads the realtyplute native library and keeps the screen on.
 * onCreate sets up config, language strings, the notification service, the SelritraAPI delegates
 * and a server-list handler, then initialises the login, helper, pay and channel modules. A static
 * handler plays a looping full-screen video on VIDEO_PLAY, after first copying the asset into app
 * storage; openVideo instead starts PlayVideoActivity. The GL view uses its own EGL config and
 * pauses and resumes with the activity.
 */
package org.cocos2dx.realtyplute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import com.daltalin.gamesdk.DefaultSDK;
import com.daltalin.gamesdk.OpenGameSDK;
import com.daltalin.gamesdk.service.NotificationService;
import com.daltalin.utils.LeaguageUtils;
import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;
import com.selritra.api.EventArgs;
import com.selritra.api.ISrvPartitionHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.IxbetroHelper;
import com.talnolor.shell.IxbetroLogin;
import com.talnolor.shell.IxbetroPay;
import com.talnolor.shell.delegate.CommonDelegate;
import com.talnolor.shell.delegate.LoginDelegate;
import com.talnolor.shell.delegate.PayDelegate;
import com.talnolor.shell.delegate.SrvPartitionDelegate;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BaseActivity extends Cocos2dxActivity{
	
	/**
	 * Static so that static methods such as openVideo can reach an activity; it is set in
	 * onCreate, so those methods need an instance to have been created first.
	 */
	private static Activity gContext = null;
	private FrameLayout m_webLayout = null;
    /**
     * Replaced each time onCreate runs; getHandler returns the current one.
     */
    private static Handler handler = null;
    
    /**
     * Message codes for the handler; it acts only on VIDEO_PLAY, and any other code is ignored.
     */
    private static int VIDEO_CLOSE = 0;
    private static int VIDEO_PLAY = 1;
    
    static {
        // Runs once when the class is first loaded, so the library is present before any instance
        // makes a native call.
        System.loadLibrary("realtyplute");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保持屏幕常亮.  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        gContext = this;
        m_webLayout = new FrameLayout(this);
        
        handler = new Handler(){
       	 @Override
       	 public void handleMessage(Message msg){

                if (msg.what == VIDEO_PLAY){
                    Log.e( "duration" , "handleMessage");
                 	MyVideoView videoView=new MyVideoView(gContext);
                 	FrameLayout.LayoutParams par=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                 	MediaController mc=new MediaController(gContext);
                 	mc.setVisibility(View.INVISIBLE);
                 	// msg.obj gives the base name, which is lower-cased with .mp4 added, so
                 	// "Intro" becomes "intro.mp4".
                 	String videoName = msg.obj.toString() + ".mp4";
                 	videoName = videoName.toLowerCase();
                    // The asset is copied into the files directory so that VideoView can open it
                    // from a file path.
                    storeVideoFile(videoName);
                 	String path= gContext.getFilesDir().getAbsolutePath()+"/" + videoName;
                 	videoView.setVideoPath(path);
                 	videoView.setMediaController(mc);
                 	videoView.requestFocus();
                 	videoView.start();
                    // Once the player is prepared, looping is turned on, so the video repeats
                    // until it is closed from elsewhere.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
                    {
                    	@Override   
                    	public void onPrepared(MediaPlayer mp) { 
                    		mp.setLooping(true);
                    	} 
                    });
                    
                    BaseActivity.this.addContentView(videoView, par);
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
						
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							Log.i("test", "play complete");
						}
					});
                    
                    // arg1 is a delay in milliseconds. When it is positive, a one-shot Timer calls
                    // Cocos2dxActivity.notifyCloseVideo after the delay and then cancels itself;
                    // when it is 0 or less, the video keeps looping.
                    if (msg.arg1 > 0){
                    	final Timer timer = new Timer();
                        timer.schedule(new TimerTask(){
                             @Override
                             public void run(){
                              	Cocos2dxActivity.notifyCloseVideo();
                              	timer.cancel();
                             }
                          }, msg.arg1);
                    }
                }
         }
        }; 
        
        NativeConfigData.initConfigData(this);
        LeaguageUtils.initProperty(this, "zhCN.txt");
        // FileUtils gets its own handler, where message 1 (LOGOUT_PLATFORM) is the channel's logout:
        // this activity's handler takes message 1 as "play video".
        new FileUtils(this, new Handler(){
       	 @Override
       	 public void handleMessage(Message msg){
       		 if (msg.what == FileUtils.LOGOUT_PLATFORM){
       			 IxbetroLogin.logout();
       		 }
       	 }
        });
        OpenGameSDK.setDefaultSDK(new DefaultSDK());
        OpenGameSDK.mainActivity = this;
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        DeviceIdentifier.getDeviceId(deviceid);
        
		NativeUtils.startService(this, NotificationService.class);
		
		SelritraAPI.setCommonDelegate(new CommonDelegate());
		
		SelritraAPI.setLoginDelegate(new LoginDelegate());
		
		SelritraAPI.setPayDelegate(new PayDelegate());
		SelritraAPI.setSrvPartitionDelegate(new SrvPartitionDelegate());
		
		// Registered before the Ixbetro and channel modules are initialised, so it is in place
		// before any server-list request made during their init.
		SelritraAPI.setSrvPartitionHandler(new ISrvPartitionHandler() {
			
			@Override
			public void onObtainSucceeded(String srvsJson) {
				// On a successful server list, login is started through whichever login handler is
				// currently registered with SelritraAPI.
				SelritraAPI.getLoginHandler().onLogin(new EventArgs());
			}
			
			@Override
			public void onObtainFailed() {
				Toast.makeText(BaseActivity.this, "获取服务器列表失败!", Toast.LENGTH_LONG).show();
			}
		});
		
        IxbetroLogin.init(this);
        IxbetroHelper.init(this);
        IxbetroPay.init();
    	
    	ChannelSDKUtils.init(this);
	}
	
    public Handler getHandler(){
    	return handler;
    }
    
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments give 5, 6 and 5 bits for red, green and blue, no alpha, a 16-bit depth
		// buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The GL surface is reached through its static instance and follows the activity's pause
		// and resume.
		Cocos2dxGLSurfaceView.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Cocos2dxGLSurfaceView.getInstance().onPause();
	}
	
    /**
     * Relies on the static gContext, so it can be called without an instance, but only after some
     * instance has run onCreate.
     */
    public static void openVideo(String name, int duration){
    	Log.e("duration para" , "" + duration);
    	Intent intent = new Intent();
    	intent.setClass(gContext, PlayVideoActivity.class);
    	intent.putExtra("VideoName", name);
    	intent.putExtra("duration", duration);
    	gContext.startActivity(intent);
    }
    
    /**
     * Both closeVideo overloads only log; neither removes a view that the handler added.
     */
    public static void closeVideo(String name){
    	Log.e("playvideo", "closeVideo");
    }
    
    public static void closeVideo(){
    	Log.e("playvideo", "closeVideo");
    }
    
    /**
     * Copies the asset of the same name into the app's files directory in 1024-byte chunks. It
     * returns false if opening, reading or writing throws, and true otherwise.
     */
    public boolean storeVideoFile(String fileName){
    	boolean result = false;
    	try{
	    	result = true;
	        InputStream is = this.getResources().getAssets().open(fileName);
	        FileOutputStream os = this.openFileOutput(fileName, MODE_WORLD_READABLE);
	        byte[] buffer = new byte[1024];
	        int len;
	        // read returns -1 at end of stream, and only the len bytes just read are written, so a
	        // short final chunk is copied exactly.
	        while((len = is.read(buffer)) > -1)
	        {
	        	os.write(buffer, 0, len);
	        }
	        is.close();
	        os.close();
    	}catch(Exception e){
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Returns the package's versionName, or "" when that name is empty or the lookup throws.
     */
    private String getAppVersion(Context context)
    {
    	String vcode = "";
      try
      {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        vcode =  packageInfo.versionName;
        if (TextUtils.isEmpty(vcode))
        	return "";
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return vcode;
    }
    
    private void showResponseResult(HttpResponse response){
        System.out.println("first activate success");
    }
}

/*
 * Plays a bundled video full screen and keeps the screen on. The name from the intent is
 * lowercased, the matching .mp4 asset is copied into app-private storage, and the copy is played
 * in a loop. When the intent has a "duration" extra, a timer sets the result FLAG_CLOSEVIDEO and
 * finishes after that many milliseconds. onDestroy cancels the timer.
 */
package org.cocos2dx.realtyplute;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import com.daltalin.richman.daltalin.shell.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoActivity extends Activity {
	public static int FLAG_CLOSEVIDEO = 1;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.e("duration ", "PlayVideoActivity");
			
		setContentView(R.layout.activity_video);
		// 获取控件
		MyVideoView videoView = (MyVideoView) findViewById(R.id.videoPlayer);
		MediaController mc=new MediaController(this);
		// The controller is attached but hidden, so no playback controls appear.
		mc.setVisibility(View.INVISIBLE);

		// 设置 播放地址
		// 获取视频名字
		Intent intent = getIntent();
		String videoName = intent.getStringExtra("VideoName");
		// A missing "VideoName" extra gives null.mp4.
		videoName += ".mp4";

		// 强制转成小写
		videoName = videoName.toLowerCase();
		// The copy has to happen first, because setVideoPath points at the copied file in
		// getFilesDir().
		storeVideoFile(videoName);
		videoView.setVideoPath(getFilesDir().getAbsolutePath() + "/" + videoName);
		videoView.setMediaController(mc);

		videoView.requestFocus();

		// 视频 的 另外一个 操作 ： 开始播放
		videoView.start();
		// 设置 播放监听 
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// 让视频循环播放
				mp.setLooping(true);
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				System.out.println("=============== videoView.setOnCompletionListener");
				PlayVideoActivity.this.finish();
			}
		});
		 if(getIntent() != null && getIntent().hasExtra("duration")){
			 Log.e("duration para" , "duration timer execute");
			 timer = new Timer();
			 // The task runs on the timer's thread, with a delay in milliseconds taken from the
			 // extra.
			 timer.schedule(new TimerTask(){
				@Override
				public void run(){
					Log.e("duration para" , "timer tick");
					PlayVideoActivity.this.setResult( FLAG_CLOSEVIDEO);
					PlayVideoActivity.this.finish();					
				}
			 } , getIntent().getIntExtra("duration", 10));
		 }
	

	}
	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Overwrites any earlier copy each time. Returns false after printing the stack trace if the
	 * asset is missing or a read or write throws.
	 */
	public boolean storeVideoFile(String fileName){
		try{
		
			InputStream is= getResources().getAssets().open(fileName);
			FileOutputStream os = openFileOutput(fileName, MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int len;
			while((len = is.read(buffer)) > -1){
				os.write(buffer, 0, len);		
			}
			is.close();
			os.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}

/*
 * Counts down 60 seconds on a background thread. Once a second it posts a message whose what field
 * holds the whole seconds left, then posts a final message with what = -1 when time runs out or
 * the thread is interrupted.
 */
package com.unionpay.uppay.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时
 */
final class CountdownThread extends Thread
{
	/**
	 * 倒计时控件
	 */
	final CountdownButton owner;
	final Handler handler;
	
	CountdownThread(CountdownButton owner, Handler handler)
	{
		super();
		this.owner = owner;
		this.handler = handler;
	}
	
	@Override
	public final void run()
    {
		long start = System.currentTimeMillis();		// 开始时间
		long end = start + 60000;	// 结束时间
		
		while(true)
    	{
			long now = System.currentTimeMillis();
			
			// 时间到
			if(now > end){
				break;
			}
			// Gives the seconds left, rounded down: with 59,400 ms remaining tip is 59. Below 1000
			// ms it is 0 and the loop ends, so the last count sent is 1.
			int tip = (int) (end - now) / 1000;
			if (tip == 0){
				break;
			}
			
			Message msg = new Message();
			msg.what = tip;
			handler.sendMessage(msg);
			
			try
			{
				sleep(1000);
			}
			catch (InterruptedException e)
			{
				Message m=new Message();
				m.what=-1;
				handler.sendMessage(m);
				return;
			}
    	}
		Message m=new Message();
		m.what=-1;
		handler.sendMessage(m);
		// Only the normal finish clears owner.thread; the interrupted path returns before reaching
		// this line.
		owner.thread = null;
    }
}

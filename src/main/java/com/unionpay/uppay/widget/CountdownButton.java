/*
 * Builds a widget that lays a centred text label over an image-backed Button of the same size. On
 * startCountdown it greys itself out and starts a CountdownThread, whose messages go to a handler
 * built from the saved label text and the given text. Width and height size both the layout and
 * the button, with 0 meaning WRAP_CONTENT. setEnabled passes the enabled state to every child, and
 * setOnClickListener gives the same listener to the inner button.
 */
package com.unionpay.uppay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unionpay.uppay.util.l;

/**
 * 倒计时按钮
 */
public final class CountdownButton extends RelativeLayout
{	
	
	/**
	 * 0 means no size was given, so the constructor falls back to WRAP_CONTENT; for example, new
	 * CountdownButton(ctx, "Send", img) wraps both the layout and the button to their content.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * 按钮
	 */
	private Button button;
	/**
	 * 倒计时文本
	 */
	private z label;
	/**
	 * 倒计时线程
	 */
	Thread thread;

	/**
	 * 构造函数
	 * @param context
	 * @param text
	 * @param img
	 */
	public CountdownButton(Context context, String text, Drawable img)
	{
		this(context, text, img, 0, 0);
	}
	
	public CountdownButton(Context context, String text, Drawable img, int width, int height)
	{
		super(context);
		
		this.width = width;
		this.height = height;
		int _width = this.width == 0 ? LayoutParams.WRAP_CONTENT : this.width;	// 宽
		int _height = this.height == 0 ? LayoutParams.WRAP_CONTENT : this.height;	// 高
		
		setLayoutParams(new RelativeLayout.LayoutParams(_width, _height));
		
		// text
		label = new z(context, l.bU, Color.BLACK, text);
		label.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams labParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		label.setLayoutParams(labParams);
		label.setGravity(Gravity.CENTER);
		addView(label);
		
		// button
		button = new Button(context);
		button.setBackgroundDrawable(img);
		int btWidth = this.width == 0 ?  LayoutParams.WRAP_CONTENT : this.width;
		int btHeight = this.height == 0 ?  LayoutParams.WRAP_CONTENT : this.height;
		LayoutParams btParams = new LayoutParams(btWidth, btHeight);
		btParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(button, btParams);
		// The button is added after the label, so it would draw over it; bringing the label to the
		// front keeps the text visible above the button's drawable.
		label.bringToFront();
	}
	
	/**
	 * 设置倒计时文本颜色
	 */
	public void setLabelTextColor(int color){
		label.setTextColor(color);
	}
	
	
	/**
	 * 开始倒计时
	 */
	public void startCountdown(String text)
	{
		// 灰显
		setEnabled(false);
		
		// 备份原有文本
		String backup = String.valueOf(label.getText());
		
		// 接收倒计时消息的handler
		Handler handler = new q(this, backup, text);
		
		// The reference sits in a package-visible field so CountdownThread can set it to null
		// after sending its final message.
		thread = new CountdownThread(this, handler);
		thread.start();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// 开启关闭子组件的触摸事件
		int count = getChildCount();
		for(int i=0; i<count; i++)
		{
			// Each child receives the new state. On disabling, the label is also forced to grey
			// 0xFF6A6A6A, and enabling again leaves that grey in place until setLabelTextColor is
			// called.
			getChildAt(i).setEnabled(enabled);
			if(!enabled)
			{
				label.setTextColor(0xFF6A6A6A);
			}
		}
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		// The inner Button handles its own clicks, so the listener is attached to it as well, and
		// a tap on the button area still reaches the caller.
		super.setOnClickListener(listener);
		
		// 转化点击事件
		button.setOnClickListener(listener);
	}
	
}

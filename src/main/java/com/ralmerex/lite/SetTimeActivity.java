/*
 * Turns a tap on a timer dial image into a run time of 1, 2, 4, 8 or 12 hours. The touch listener
 * maps the tap's position, as a fraction of the screen size, to one of five areas. It then swaps
 * the dial picture and calls SetRunTimer with an index from 1 to 5. SetRunTimer saves the finish
 * time in shared preferences and hands a UDP command to a new ClientThread through the CmdString
 * field. The threads share one socket, created on first use, which onDestroy closes under the same
 * activity lock.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.lite.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetTimeActivity extends Activity {
    private ImageView imageSet;
    private TextView   textView;
    private int nSet = 0;
    private String CmdString;
    private DatagramSocket dSocket = null;
    
	/**
	 * Color matrix for the pressed look: each color channel becomes 1.1 times itself minus 50, so
	 * a channel of 200 becomes 170, and alpha is scaled by 1.5.
	 */
	private static final float[] BUTTON_PRESSED = new float[] {
		1.1f, 0, 0, 0, -50,
		0, 1.1f, 0, 0, -50,
		0, 0, 1.1f, 0, -50,
		0, 0, 0, 1.5f, 0};
		
		private static final float[] BUTTON_RELEASED = new float[] {
		1, 0, 0, 0, 0,
		0, 1, 0, 0, 0,
		0, 0, 1, 0, 0,
		0, 0, 0, 1, 0};

    
    /**
     * One listener shared by every view passed to setButtonStateChangeListener. It returns false,
     * so the view's own touch handling still runs and clicks still fire.
     */
    private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));
                v.setBackgroundDrawable(v.getBackground());
            }
            return false;
        }
    };
    
    public static void setButtonStateChangeListener(View v) {
        v.setOnTouchListener(touchListener);
    }
    
	public void onCreate(Bundle savedInstanceState) {			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerset);
		InitializeViews();
	}
	
	private void InitializeViews()
	{
		imageSet = (ImageView) findViewById(R.id.imageView1);
		textView = (TextView) findViewById(R.id.textView1);
		
		imageSet.setImageResource(R.drawable.t0);

		imageSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		imageSet.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				float x = event.getRawX();
				float y = event.getRawY();

				float _x = event.getX();
				float _y = event.getY();
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int _w = dm.widthPixels;
				int _h = dm.heightPixels;
				
				// hit areas are given as fractions of the screen size
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Position inside the image divided by the screen size: on a 1080 by 1920
					// screen, a tap at 900, 600 gives 0.833 and 0.3125, which falls in the 1-hour
					// area.
					double ratio_w = _x/_w, ratio_h = _y/_h;
					// Areas are tested in this order and the first match wins. The 1-hour and
					// 12-hour areas overlap, so a tap at 0.7, 0.25 selects 1 hour. A tap outside
					// every area changes nothing.
					if((ratio_w>=0.6875) && (ratio_w<=0.9375) && (ratio_h>=0.2345) && (ratio_h<=0.43)){
						//1 hour		
						imageSet.setImageResource(R.drawable.t1);
						SetRunTimer(1);
					}
					else if((ratio_w>=0.525) && (ratio_w<=0.9375) && (ratio_h>=0.46875) && (ratio_h<=0.664)){
							//2 hour
						imageSet.setImageResource(R.drawable.t2);
						SetRunTimer(2);
						
					}
					else if((ratio_w>=0.0625) && (ratio_w<=0.5) && (ratio_h>=0.46875) && (ratio_h<=0.664)){
						// 4 hour
						imageSet.setImageResource(R.drawable.t4);
						// The argument is the position in SetRunTimer's table, not the hour count,
						// so 3 selects 4 hours.
						SetRunTimer(3);
						
						
					}
					else if((ratio_w>=0.0625) && (ratio_w<=0.35) && (ratio_h>=0.235) && (ratio_h<=0.43)){ 
					
						// 8 hour
						
						imageSet.setImageResource(R.drawable.t8);
						SetRunTimer(4);
						
						
					}
					
					else if((ratio_w>=0.375) && (ratio_w<=0.75) && (ratio_h>=0.12) && (ratio_h<=0.275)){ 
						//12 hour
						imageSet.setImageResource(R.drawable.t12);
						SetRunTimer(5);
					}
					
				}
				return false;
			}
		});
	}
	
	/**
	 * type must be 1 to 5. Any other value throws ArrayIndexOutOfBoundsException before anything
	 * is saved or sent.
	 */
	private void SetRunTimer( int type )
	{
		int [] timers = new int [] { 1, 2, 4, 8, 12 };
		
		int value = timers[type-1];
		Date today = new Date(); 
		Calendar c=Calendar.getInstance();
        c.setTime(today); 
        // Calendar is lenient by default, so pushing the 12-hour HOUR field past its range rolls
        // the date forward: 11 PM plus 2 becomes 1 AM on the next day.
        c.set(Calendar.HOUR,c.get( Calendar.HOUR )+value);
		
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(c.getTime());
		
		SharedPreferences settings = getSharedPreferences("com.panshi.showbox.config", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "config.timer", date );
	    editor.commit();
	    Log.d( "config.timer", settings.getString("config.timer", null) );

	    // type minus 1 gives a code from 00 to 04, so choosing 4 hours (type 3) sends FFAA TIME 02
	    // BB.
	    CmdString = String.format("FFAA TIME 0%d BB", type-1);
		// Android refuses network calls on the main thread, so each tap sends from a new thread.
		new Thread(new ClientThread()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same lock as the socket creation in ClientThread, so closing cannot interleave
		// with a thread creating the socket.
		synchronized (this) {
			if (dSocket != null) {
				dSocket.close();
			}
		}
	}
	
	public class ClientThread implements Runnable { 
		// The thread sends the CmdString of the tap that made it.
		private final String mCmdString = CmdString;

		@Override
		public void run()
		{   				
			try {
				synchronized (SetTimeActivity.this) {
					if( dSocket == null ) {
						// Created once, bound to local port 4566, reused for later sends and
						// closed at destroy. Any failure, including a port already in use, is
						// only printed.
						dSocket = new DatagramSocket(4566);
					}
				}
								
				InetAddress local = InetAddress.getByName(Utils.getInstance().getIp(SetTimeActivity.this));
				
				byte[] message = mCmdString.getBytes();
				
				// The device address and UDP port come from the saved settings.
				DatagramPacket p = new DatagramPacket(message, message.length,local,Utils.getInstance().getUdpPort(SetTimeActivity.this));
				dSocket.send(p);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	}
}

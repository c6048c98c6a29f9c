/*
 * Shows a splash screen that swaps the background of the main layout through ten drawables, then
 * opens FunctionActivity and closes itself. A Timer task sends message 1 every 200 ms to a Handler
 * built in onCreate on the UI thread, and that Handler changes the background according to tick. A
 * second thread runs this activity's run method, which sleeps 2.5 s, cancels the timer and its
 * task, and starts the next activity. The timer fields are shared between onCreate and that
 * thread, so run depends on onCreate having scheduled them first.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeStarActivity extends Activity  implements Runnable{
    private LinearLayout lnLayout;
	private Thread thread;
	private Intent intent;
	private Display display ;  
    private Timer mTimer = null;  
    private TimerTask mTimerTask = null;  
    /**
     * Counts handler messages; it is only read and written inside handleMessage, so it stays on
     * the UI thread.
     */
    private int tick;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        display = this.getWindowManager().getDefaultDisplay(); 
        setContentView(R.layout.main);
        lnLayout = (LinearLayout)findViewById(R.id.background);
        
        tick = 0;
        // Runs on the UI thread, so the background can be changed here; frames w1..w10 show for
        // ticks 0..9, and later ticks leave the last frame.
        final Handler handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if(msg.what == 1){	
        			switch(tick){
        				case 0:
        					lnLayout.setBackgroundResource(R.drawable.w1);break;
        				case 1:
            				lnLayout.setBackgroundResource(R.drawable.w2);break;
        				case 2:
            				lnLayout.setBackgroundResource(R.drawable.w3);break;
        				case 3:
            				lnLayout.setBackgroundResource(R.drawable.w4);break;
        				case 4:
            				lnLayout.setBackgroundResource(R.drawable.w5);break;
        				case 5:
            				lnLayout.setBackgroundResource(R.drawable.w6);break;
        				case 6:
            				lnLayout.setBackgroundResource(R.drawable.w7);break;
        				case 7:
            				lnLayout.setBackgroundResource(R.drawable.w8);break;
        				case 8:
            				lnLayout.setBackgroundResource(R.drawable.w9);break;
        				case 9:
            				lnLayout.setBackgroundResource(R.drawable.w10);break;
        				default:
        					break;
        			}
        			// tick keeps growing after 9; the default branch ignores those ticks.
        			tick = tick + 1;
       			}
        		super.handleMessage(msg);
        	}
        };          
        mTimer = new Timer();  
        mTimerTask = new TimerTask(){
        	public void run() { 
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message); 			
        	}};   
        // The first frame shows at 200 ms and w10 at about 2000 ms (tick 9), so all ten frames
        // appear before the 2500 ms switch in run.
        mTimer.schedule(mTimerTask, 200, 200); 
        thread = new Thread(this);
        this.thread.start();
    }  
    public void run() {
		    	try {		    		
					// 2500 ms covers about twelve timer periods, so the last frame is held for
					// roughly half a second.
					Thread.sleep(2500);
					mTimer.cancel();//释放资源     
			        mTimer = null;
			        mTimerTask.cancel();   
			        mTimerTask = null;	
			        intent = new Intent();
			        intent.setClass(WelcomeStarActivity.this, FunctionActivity.class);
					startActivity(intent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				// Reached whether or not the sleep was interrupted; after an interruption the
				// activity closes without opening FunctionActivity.
				finish();
	}
}

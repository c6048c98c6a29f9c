/*
 * Switches six relay outlets on and off from six toggle buttons. Each button keeps its own
 * boolean, flips it on click, swaps its on or off picture and calls SocketCtrlCmd with its number.
 * SocketCtrlCmd writes the command into the shared CmdString field and starts a ClientThread,
 * which copies the field and sends it over UDP. The threads share one socket, created on first
 * send and closed by onDestroy under the activity lock.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralmerex.lite.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketActivity extends Activity {
	static final String TAG = "WifiMediaPlayer | PlayerActivity";
	    private Button Socketset1;
	    private Button Socketset2;
	    private Button Socketset3;
	    private Button Socketset4;
	    private Button Socketset5;
	    private Button Socketset6;
	
		/**
		 * true means the outlet is shown as off. All six start that way, so the first tap on any
		 * button sends ON.
		 */
		private boolean set1State = true;
		private boolean set2State = true;
		private boolean set3State = true;
		private boolean set4State = true;
		private boolean set5State = true;
		private boolean set6State = true;
	  
	    private String CmdString;
	    private DatagramSocket dSocket = null;
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.socket_activity);
			
			Socketset1 = (Button) findViewById(R.id.Socketbutton1);
			Socketset2 = (Button) findViewById(R.id.Socketbutton2);
			Socketset3 = (Button) findViewById(R.id.Socketbutton3);
			Socketset4 = (Button) findViewById(R.id.Socketbutton4);
			Socketset5 = (Button) findViewById(R.id.Socketbutton5);
			Socketset6 = (Button) findViewById(R.id.Socketbutton6);
			
			Socketset1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Example for button 1: starting from true, a tap stores false, shows
					// socket_on1 and calls SocketCtrlCmd(false, 1), which sends FFAA RELAY 01 ON
					// BB. The next tap sends OFF.
					if (set1State) 
					{
							set1State = false;
							Socketset1.setBackgroundResource(R.drawable.socket_on1);
					} 
					else 
					{
							set1State = true;
							Socketset1.setBackgroundResource(R.drawable.socket_off1);
					}
					SocketCtrlCmd(set1State,1);	
				}
			});
			
			Socketset2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (set2State) 
					{
							set2State = false;
							Socketset2.setBackgroundResource(R.drawable.socket_on2);
					} 
					else 
					{
							set2State = true;
							Socketset2.setBackgroundResource(R.drawable.socket_off2);
					}
					SocketCtrlCmd(set2State,2);			
				}
			});
			
			Socketset3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (set3State) 
					{
							set3State = false;
							Socketset3.setBackgroundResource(R.drawable.socket_on3);
					} 
					else 
					{
							set3State = true;
							Socketset3.setBackgroundResource(R.drawable.socket_off3);
					}
					SocketCtrlCmd(set3State,3);			
				}
			});
			
			Socketset4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (set4State) 
					{
							set4State = false;
							Socketset4.setBackgroundResource(R.drawable.socket_on4);								
					} 
					else 
					{
							set4State = true;
							Socketset4.setBackgroundResource(R.drawable.socket_off4);
					}
					SocketCtrlCmd(set4State,4);
				}
			});
			
			Socketset5.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (set5State) 
					{
							set5State = false;
							Socketset5.setBackgroundResource(R.drawable.socket_on5);					
					} 
					else 
					{
							set5State = true;
							Socketset5.setBackgroundResource(R.drawable.socket_off5);
					}
					SocketCtrlCmd(set5State,5);
				}
			});
			
			Socketset6.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (set6State) 
					{
							set6State = false;
							Socketset6.setBackgroundResource(R.drawable.socket_on6);
								
					} 
					else 
					{
							set6State = true;
							Socketset6.setBackgroundResource(R.drawable.socket_off6);
					}
					SocketCtrlCmd(set6State,6);
				}
			});
		}
		
		
		
		/**
		 * onOff is the flag after the flip, so true sends OFF and false sends ON. num 1 to 6
		 * follows a literal 0, giving codes 01 to 06.
		 */
		private void SocketCtrlCmd(boolean onOff,int num){	
		if(onOff) {		
			CmdString = String.format("FFAA RELAY 0%d OFF BB", num);
			}else {
			CmdString = String.format("FFAA RELAY 0%d ON BB", num);
			}
		// Android refuses network calls on the main thread, so each tap sends from a new thread.
		new Thread(new ClientThread()).start();
	 }
	
		private void InitializeViews()
		{
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Uses the same lock as the socket creation in ClientThread, so closing cannot
			// interleave with a thread creating the socket.
			synchronized (this) {
				if (dSocket != null) {
					dSocket.close();
				}
			}
		}
		
		
		public class ClientThread implements Runnable {
			// the command of the tap that made this thread
			private final String mCmdString = CmdString;

			@Override
			public void run()
			{
				   
				// A failed lookup or send is caught and only printed. The button's picture and
				// flag have already changed by then.
				try {
					synchronized (SocketActivity.this) {
						if( dSocket == null ) {
							// Bound to local port 4565, which differs from the port used for the
							// timer screen. It is created once, reused and closed at destroy.
							dSocket = new DatagramSocket(4565);
						}
					}
									
					InetAddress local = InetAddress.getByName(Utils.getInstance().getIp(SocketActivity.this));
					byte[] message = mCmdString.getBytes();
					
					DatagramPacket p = new DatagramPacket(message, message.length,local,Utils.getInstance().getUdpPort(SocketActivity.this));
					dSocket.send(p);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
}

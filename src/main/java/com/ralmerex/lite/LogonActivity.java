/*
 * Activity that only calls the superclass onCreate and sets no layout.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.os.Bundle;

public class LogonActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	}
}

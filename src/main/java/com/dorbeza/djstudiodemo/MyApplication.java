package com.dorbeza.djstudiodemo;

import android.app.Application;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.b.f;
import com.b.a.b.g;
import com.b.a.b.h;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		// Application.onCreate runs once per process before any activity starts, so this
		// configuration is in place before the first screen needs it.
		super.onCreate();
		
		e_2 displayOptions = new e_2();
		displayOptions.a = android.R.color.transparent;
		displayOptions.b = R.drawable.sound;
		displayOptions.c = R.drawable.sound;
		displayOptions.e_3 = true;
		displayOptions.f = true;
		d_2 options = displayOptions.a();
		
		 g config = new h(getApplicationContext())
 		   .a(options)
 		   .a(new com.b.a.a.b.a.d())
 		   .a();
		 
		 
		f.a().a(config); // Do it on Application start
	}
}

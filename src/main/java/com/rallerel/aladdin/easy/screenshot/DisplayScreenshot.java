/*
 * Shows a saved screenshot full screen. It builds a PNG path from the "key" extra under the
 * screenshots folder on external storage, decodes that file into the ImageView and puts the path
 * in the window title.
 */
package com.rallerel.aladdin.easy.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

public class DisplayScreenshot extends Activity {

	Bundle bs;
	String filename;
	boolean stopservice;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_scrsh);
        
		bs=this.getIntent().getExtras();
		// Started without extras (e.g. from SimpleService) there is no file name
		filename = bs != null ? bs.getString("key") : null;

		ImageView iv = (ImageView) findViewById(R.id.imgScreen);
	    try {
	    	String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	// For example, a key of "123456" gives <external storage>/screenshots/123456.png, the
	    	// same name MyTimer in QuickPrefsActivity writes with su screenshot.
	    	String image = baseDir + "/screenshots/" + filename + ".png"; 
	    	// decodeFile returns null rather than throwing when the file is missing or not an
	    	// image, so the view is then just left empty.
	    	Bitmap screen = BitmapFactory.decodeFile(image);
	    	iv.setImageBitmap(screen);
	    	
	    	// The title always shows the fixed /sdcard prefix, even when baseDir resolves to a
	    	// different external storage path.
	    	this.setTitle("/sdcard/screenshots/" + filename + ".png");
	    }
	    catch(Exception e){
	    	Log.e("Error reading file",e.toString());
	    }

    }
}

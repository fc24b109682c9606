package com.rallerel.aladdin.easy.screenshot;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Opens DisplayScreenshot after a delay. onBind returns null, so the service cannot be bound.
 */
public class SimpleService extends Service{
	
	public int wait;
	public boolean activate=true;
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String result = sharedPrefs.getString("start_interval", "2000"); 
		//Calculate the wait time depending of the value defined in preferences
		final int interval = Integer.parseInt(result);
    	// Interval plus 2500 ms: "2000" gives 4500, so the viewer opens after the screenshot
    	// countdown ends.
    	wait = interval+2500;

		startDisplayActivity();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	//Opens the screenshot viewer after (wait) milliseconds
    public void startDisplayActivity() {  
    	
        new Thread(new Runnable() {
    
            public void run() {
                try {
                    //Wait before displaying the screenshot
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent restartIntent = new Intent();
        	    restartIntent.setClass(getBaseContext(), DisplayScreenshot.class);
        	    // NEW_TASK is required when starting an activity from a service context. No "key"
        	    // extra is sent, so the viewer's filename is null.
        	    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        		getBaseContext().startActivity(restartIntent);
        		// Stops once the viewer is open, so the next start creates the service again.
        		stopSelf();
            }
        }).start();
    }
}

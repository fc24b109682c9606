/*
 * Lets the user configure root-based screenshots and checks whether the device can take them.
 * onCreate requests an interstitial ad, and either ad callback calls displayInterstitial. That
 * method inflates the preferences and starts two repeating timers that pass work between them
 * through the testhw flag. The first timer probes for the screenshot binary, su and the
 * screenshots folder, and the second reacts to the probe's flags with dialogs. A database named
 * testdb marks a device where the probe failed. When the activity pauses with screenshots enabled,
 * MyTimer captures into a file named by timestamp, and MyTimer2 then opens DisplayScreenshot on
 * it.
 */
package com.rallerel.aladdin.easy.screenshot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class QuickPrefsActivity extends PreferenceActivity {

		// ADMOB
		InterstitialAd interstitial;

	    CheckBoxPreference checkbox1,checkbox2,checkbox3;
	    ListPreference list;
	    ImageView imgScreen;
	    int x=0,l;
	    /**
	     * Added to the second timer's period at the moment it is scheduled; it is 0 then, so that
	     * timer ticks every 1000 ms.
	     */
	    private int t=0;
	    Process pScrSh,pCreaFolder,pRoot,p;
	    /**
	     * execute becomes true when listing the screenshot binary printed anything; rooted becomes
	     * true as soon as an su process could be started, without reading its result.
	     */
	    boolean execute = false,rooted = false;
	    private boolean takescrsh=false,displaytext=true,displayim=true;
	    String deviceid,SDimage,command,createfolder,full;
	    /**
	     * Set in onPause and read later by both countdown timers, so the capture command and the
	     * viewer's "key" extra name the same file.
	     */
	    public String timestamp;
	    AlertDialog alertDialog,alertDialog2;
	    BufferedReader in;
	    BufferedWriter out;
	    MyTimer timer;
	    MyTimer2 timer2;
	    Timer autoUpdate, autoUpdate2;
	    
	    /**
	     * flagald is set when reading the probe's output throws, flagald2 when starting su throws;
	     * the second timer turns them into dialogs.
	     */
	    boolean flagald = false, flagald2 = false;
	    
	    Bitmap bitmap;
	    private boolean mAlreadyAgreedToEula = false;
	    private boolean mEngineReady = false;
	    private boolean fireactions = true;
	    /**
	     * testhw passes control between the two timers: the first timer probes only while it is
	     * false and then sets it, and the second acts only while it is true and then clears it, so
	     * the probe repeats.
	     */
	    boolean testhw = false, timerstop=false;
		private static final int WELCOME_DIALOG = 20;
	    
		String[] CmdTakeScr,CmdRoot;
		Date date;
		SQLiteDatabase db;

		/**
		 * Counts ticks on which testdb was found, so the unsupported-device dialog opens only on
		 * the first of them.
		 */
		int counter = 0;
		
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);

			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    	deviceid = tm.getDeviceId();

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);

			// The preference screen is built only in displayInterstitial, once an ad loads or fails
			// to. Until then checkbox1..3 and list stay null.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
			        displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
			        displayInterstitial();
				}
			});
	    }
	    
	    public void displayInterstitial() {
			// The ad is shown only if it loaded; when loading failed, the preferences are still
			// built below.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}

			addPreferencesFromResource(R.layout.preferences);

			checkbox1 = (CheckBoxPreference) findPreference("screenshot");
		    checkbox2 = (CheckBoxPreference) findPreference("text");
		    checkbox3 = (CheckBoxPreference) findPreference("display");
			list = (ListPreference) findPreference("start_interval");

    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			//EXEC COMMAND TO CHECK "SCREENSHOT" BINARY
			autoUpdate = new Timer();
			// Delay 0 and period 3000 ms: the first check runs at once on the Timer thread, and
			// runOnUiThread moves it to the main thread, where dialogs and preferences can be
			// touched.
			autoUpdate.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// testdb persists across launches, so once createDB has written it,
							// every later tick takes this branch instead of probing.
							if (checkDataBase() == true) {
								if (counter == 0){
									showalertDialog();
								}
								counter+=1;
							} else {
								if (fireactions == true){
									if (testhw == false){    
										// ls prints one line when the binary exists; any output at
										// all sets execute below.
										command="ls -l /system/bin/screenshot";
										createfolder ="mkdir /sdcard/screenshots";
										CmdRoot = new String[] {"su","-c"};
										
										try {
											p = Runtime.getRuntime().exec(command);
										} catch (IOException e2) {
											e2.printStackTrace();
										}
										out = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
									    in = new BufferedReader(new InputStreamReader(p.getInputStream()));
									    
									    try {
									    	String line;
									    	// Reads the command's standard output until ls exits
									    	// and closes it.
									    	while ((line = in.readLine()) != null) {
									    		full = full+"\n"+line;
									    	}
									    
									    	l=full.length();
										    if (l > 0) {
										    	execute=true;
											}
									    } catch (Exception e1) {
											flagald = true;
											execute=false;
										}
									    p.destroy();
									    //EXEC SU
									    if (execute==true) {
									    	try {
										    	pRoot = Runtime.getRuntime().exec(CmdRoot);
									    		rooted = true;
										    } catch (IOException e1) {
												e1.printStackTrace();
												flagald2 = true;
										    }
									
									    	if (rooted == true) {
									        	try {
										    		// The folder is created by a plain process with the
										    		// app's own permissions, not through the su process.
										    		pCreaFolder = Runtime.getRuntime().exec(createfolder);
										        } catch (IOException e1) {
														e1.printStackTrace();
										        }
									    	}
									     }
									   // Stops further probing until the second timer clears the
									   // flag.
									   testhw = true;
								   }
								}
							}
						}
					});
				}
			}, 0, 3000);
			
			autoUpdate2 = new Timer();
			autoUpdate2.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							   if (testhw == true) {
					    		   if (flagald == true){
					    			   showalertDialog();
										
					    			   // Writing testdb here makes checkDataBase return true, so
					    			   // the first timer switches to the unsupported dialog from
					    			   // its next tick onward.
					    			   createDB();
					    			   if (execute == false) {
												// The screenshot option is disabled when the binary
												// listing produced nothing.
												checkbox1.setEnabled(false);
									   }
					    			   t = t + 100000;
											
					    		   } else {
									    if (flagald2 == true) {
									    	showalertDialog2();
									    	if (execute == false) {
												checkbox1.setEnabled(false);
											}
									    	t = t + 100000;
									    }
											
									   }   
							    }
								// Cleared on every tick, so the first timer runs the probe again
								// on its next tick.
								testhw = false;
							}
						});
					}
				}, 0, t + 1000 );

	    	// Each listener returns true, which lets the preference framework save the new value
	    	// that onPause later reads.
	    	checkbox1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference mypreference, Object newValue) {
					return true;
				}});
			
			checkbox2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference mypreference, Object newValue) {  
					return true;
				}});
			
			checkbox3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference mypreference, Object newValue) { 
					return true; 
				}});
	    }
		
		public void onBackPressed() {
		  super.onBackPressed();
		}
	    
	    protected void onResume() {
	        super.onResume();  
	    }

	    // The two check timers run until the activity is destroyed.
	    protected void onDestroy() {
	    	// The timers exist only after displayInterstitial has run; both are created there
	    	// together, so checking one covers both.
	    	if (autoUpdate != null) {
	    		autoUpdate.cancel();
	    		autoUpdate2.cancel();
	    	}
	        super.onDestroy();
	    }
	    
	    public void showalertDialog() {		    		                        
            alertDialog = new AlertDialog.Builder(QuickPrefsActivity.this).create();
    		alertDialog.setTitle("IMPORTANT INFORMATION!");
    		alertDialog.setMessage("Sorry but 'Easy Screenshot' doesn't work in this device. Hope that in future versions can run on your smarthphone or tablet. Thank you for download it.");
    		alertDialog.setButton("Accept", new DialogInterface.OnClickListener() {
    		     public void onClick(DialogInterface dialog, int which) {
					 	finish();
    		}
    	    });
    		alertDialog.show();
        }
	    
	    public void showalertDialog2() {		    		                        
            alertDialog2 = new AlertDialog.Builder(QuickPrefsActivity.this).create();
    		alertDialog2.setTitle("IMPORTANT INFORMATION!");
    		alertDialog2.setMessage("Sorry but if you want 'Easy Screenshot' running in your device, you need ROOT ACCESS permissions. In rooted devices it normally works fine.");
    		alertDialog2.setButton("Accept", new DialogInterface.OnClickListener() {
    		     public void onClick(DialogInterface dialog, int which) {
					 	finish();
    		}
    	    });
    		alertDialog2.show();
        }
	    
	    public void createDB(){
    		// Creates an empty database and closes it at once; only the file's existence is used,
    		// as a marker.
    		db = openOrCreateDatabase("testdb", SQLiteDatabase.OPEN_READWRITE, null);
    		db.close();
	    }
	    
	    private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			try{
				String myPath = getDatabasePath("testdb").getPath();
				// Opening a missing file throws SQLiteException, which leaves checkDB null, so the
				// method returns false.
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
				checkDB.close(); 
			}catch(SQLiteException e){
			}
			return checkDB != null;
		}
	    
	    protected void onPause() {
    		date = new Date();
	        // Milliseconds since the epoch, for example "123456", which becomes the file
	        // 123456.png.
	        timestamp=String.valueOf(date.getTime());

	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(QuickPrefsActivity.this);
	    	// The current field values serve as defaults when a preference has never been saved.
	    	takescrsh = sharedPrefs.getBoolean("screenshot", takescrsh);
	    	displaytext = sharedPrefs.getBoolean("text", displaytext);
	    	displayim = sharedPrefs.getBoolean("display", displayim);
	    	
	    	String result = sharedPrefs.getString("start_interval", "2000"); 
	    	// The interval is in milliseconds and defaults to "2000"; a non-numeric value would
	    	// make parseInt throw.
	    	final int interval = Integer.parseInt(result);
	    	
	    	// MyTimer waits interval ms before capturing, for example about 2 s for 2000, and
	    	// MyTimer2 then waits a further 2000 ms before opening the viewer.
	    	timer = new MyTimer (interval, 1000,displayim);
	    	timer2 = new MyTimer2 (2000, 1000);
	    	
	    	if (takescrsh == true){
	    		timer.start();
	    		// Stopping before starting forces a fresh SimpleService onCreate, which opens the
	    		// viewer after interval + 2500 ms.
	    		stopService(new Intent(this, SimpleService.class));
	    		if (displayim == true){
					startService(new Intent(this, SimpleService.class));
	    		}
	    	}
	        super.onPause();
	        
	    }

      
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    }
	    
        public void onEulaAgreedTo() {
            
            if (mEngineReady) {
            	showDialog(WELCOME_DIALOG);
            }
        }
        
        /**
         * Countdown whose only work is in onFinish: after the chosen interval it runs the capture
         * and, when dimage is set, chains MyTimer2.
         */
        class MyTimer extends CountDownTimer {
            boolean dimage = false;
            public MyTimer(long tiempo, long intervalo, boolean value) {
                super(tiempo, intervalo);
                dimage = value;
            }

            @Override
            public void onFinish() {
            	// "su -c" runs the screenshot binary as root, writing to the path built from the
            	// timestamp set in onPause.
            	CmdTakeScr = new String[] {"su","-c","screenshot /sdcard/screenshots/"+timestamp+".png"};
              	try {
              		pScrSh = Runtime.getRuntime().exec(CmdTakeScr);
              		if (displaytext == true){
	  		      		Toast toast = Toast.makeText(getBaseContext(), "Screenshot taken successfully!", Toast.LENGTH_SHORT);
	  		      		toast.show();
              		}
              		// Display the screenshot image after a short delay
              		if (dimage == true){
	  		      		// Started only after the capture process was launched, so the viewer opens
	  		      		// about 2 s later, while the capture may still be writing the file.
	  		      		timer2.start();
              		}
              	} catch (IOException e) {
  					e.printStackTrace();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }

        /**
         * Countdown that opens DisplayScreenshot for the latest timestamp when it finishes.
         */
        class MyTimer2 extends CountDownTimer {
  		  public MyTimer2(long tiempo, long intervalo) {
  			  super(tiempo, intervalo);  
  		  }

  		  @Override
  		  public void onFinish() {
  			  Intent idisplayScrsh = new Intent();
  			  idisplayScrsh.setClass(QuickPrefsActivity.this, DisplayScreenshot.class);
  			 
  			  Bundle b = new Bundle();
  			  // "key" is the extra DisplayScreenshot reads to build the file path.
  			  b.putString("key",timestamp);
  			  idisplayScrsh.putExtras(b);
  			  startActivity(idisplayScrsh);
  		  }
  		  @Override
  		  public void onTick(long millisUntilFinished) {
  		  }
  		}
        
}

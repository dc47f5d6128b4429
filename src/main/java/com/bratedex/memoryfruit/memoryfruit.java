/*
 * Hosts a Cocos2d-x game in an Android activity. onCreate loads the layout, starts a banner ad and
 * analytics, then downloads two zip archives in the background and unpacks each into its own
 * folder once its handler reports completion. The native game side calls back through three
 * overridden hooks: OnUserCmd maps command strings to ad visibility and dialogs, while
 * OnAnalyticsPage and OnAnalyticsEvent forward to the tracker. Paths, URLs, version name and
 * device id are fields filled in onCreate and read later by handlers, dialogs and events, so those
 * callbacks rely on onCreate having run first.
 */
package com.bratedex.memoryfruit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import edu.gvsu.masl.asynchttp.Decompress;
import edu.gvsu.masl.asynchttp.HttpConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class memoryfruit extends Cocos2dxActivity{
	private GoogleAnalytics mGaInstance; 
	private Tracker mGaTracker;
	private Cocos2dxGLSurfaceView mGLView;
	private AdView mAdView;
	/**
	 * Both defaults stay in place when their lookup in onCreate fails, and both are appended to
	 * every analytics event label.
	 */
	private String VersionName_ = "unkown";
	private String Id_ = "unkown";
	private String PackageName;
	private String AdDir;
	private String AdFileName;
	private String AdUrl;
	private String PushAdDir;	
	private String PushAdFileName;
	private String PushAdUrl;
	
    static {
        // Loaded once when the class is initialised, before any instance exists, with the audio
        // library ahead of the game library.
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkName = this.getApplication().getPackageName();
        super.setPackageName(pkName);        
        // The trailing slash lets file names be appended directly; the push archive goes to the
        // app's private data directory, while the other archive goes to external storage.
        PushAdDir = "/data/data/" + pkName + "/";
        PackageName = pkName;
        AdDir = "/sdcard/TitanGame/ad4/";
        AdFileName = AdDir + "android.zip";
        AdUrl = "http://www.studio.example/amorehd.php?app=" + pkName;
        PushAdFileName = PushAdDir + "ad_push_stage.zip";
        PushAdUrl = "http://www.studio.example/apjigsaw.php?app=" + pkName;
        //get version
        try{
        	// versionName may be null, and the empty catch keeps the default if the lookup throws.
        	VersionName_ = this.getPackageManager().getPackageInfo(pkName,0).versionName;
        	if (VersionName_ == null)
        		VersionName_ = "unkown";
        }
        catch(Exception e)
        {}
        //Get ID
        try{
        	Id_ = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        	if (Id_ == null)
        		Id_ = "unkwon";
        }
        catch(Exception e)
        {}      
        
        // Keeps the display awake while this activity's window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        						  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.game_demo);

        mGLView = findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField(findViewById(R.id.textField));
        
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        mAdView.loadAd(adRequest);
    	
    	//init google analytics    	
    	mGaInstance = GoogleAnalytics.getInstance(this);
    	mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
    	// Queued analytics hits are sent every 30 seconds rather than one by one.
    	GAServiceManager.getInstance().setDispatchPeriod(30);
    	
    	// Both downloads run asynchronously; onCreate returns without waiting for either.
    	downloadPushAd();
    	downloadProductList();
    }

    @Override
    protected void onDestroy() {	
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused and resumed together with the activity, so rendering stops while
        // the game is in the background.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    
    @Override
    protected void OnUserCmd(String param)
    {		
    	// Any command string not matched below is silently ignored.
    	if (param.equals("hide_ad"))
    	{
    		mAdView.setVisibility(View.INVISIBLE);
    	}
    	else if (param.equals("show_ad"))
    	{
    		mAdView.setVisibility(View.VISIBLE);
    	}
    	else if (param.equals("fullversion"))
    	{
    		showFullVersion();
    	}
    	else if (param.equals("exit"))
    	{
    		exitApp();
    	}
    }

    @Override
    protected void OnAnalyticsPage(String param)
    {
    	// A page name such as "menu" is sent as "/menu".
    	mGaTracker.sendView("/" + param);
    }
    
    @Override
    protected void OnAnalyticsEvent(String param)
    {
    	String[] res;
    	// Expects "category,action,label". Any other field count, e.g. "a,b" or "a,b,c,d", is
    	// dropped. For "exit,fullverion,0" the label becomes
    	// "0|version=<name>|id=<id>|time=<now>", sent with value 0.
    	res = param.split(",");
    	if (res.length != 3)
    		return;
    	res[2] = res[2] + "|version=" + VersionName_ + "|id=" + Id_ + "|time=" + GetCurTime(); 
    	mGaTracker.sendEvent(res[0], res[1], res[2], 0L);
    }

    private void exitApp(){
    	Dialog dialog = new AlertDialog.Builder(this)
    	.setTitle("Memory Match")
    	.setMessage("Are you really want yo quit?")
    	.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {	    			
    			// Rendering is paused before finish, and System.exit then ends the whole process
    			// instead of leaving it cached.
    			memoryfruit.this.mGLView.onPause();
    			memoryfruit.this.finish();
        		System.exit(0);

    		}
    	})
    	.setPositiveButton("Rate",new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) {	    			
    		    Uri uri = Uri.parse("market://details?id=" + PackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                OnAnalyticsEvent("exit,fullverion,0");
    		}
    	})
    	.create();
    	dialog.show();  
    }

    private void showFullVersion(){
    	Dialog dialog = new AlertDialog.Builder(this)
    	.setTitle("Full Version")
    	.setMessage("1. 60 levels\n2. No ads")
    	.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) {	    			
    		    // Opens the store page of a fixed package, not this app's own package.
    		    Uri uri = Uri.parse("market://details?id=com.bratedex.paradise");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);   
                OnAnalyticsEvent("fullversion,fullverion,0");
    		}
    	})
    	.create();
    	dialog.show();  
    }
    
    /**
     * The directory is created first because HttpConnection writes the archive into it. The
     * Handler is created on the calling thread, so unzipping runs there. Message 1 carries an
     * Exception in obj, and 2 means the file is complete. Setup exceptions are swallowed, so a
     * failure here never stops onCreate.
     */
    protected void downloadProductList() {
    	try{
    		CreateAdDir();
    		Handler handler = new Handler() {
    			public void handleMessage(Message msg) {
    				// 1: download failed, 2: download finished
    				switch (msg.what) {
    				case 1:
    					Exception e = (Exception) msg.obj;
    					e.printStackTrace();
    					break;

    				case 2:
    					Decompress oDecompress = new Decompress(AdFileName, AdDir);
    					oDecompress.unzip();
    					DeleteFile(AdFileName);
    					break;
    				}
    			}
    		};
    		new HttpConnection(handler).file(AdUrl,AdFileName);
    	}
    	catch(Exception e)
    	{    		
    	}
    }
    
    /**
     * Unlike downloadProductList, this creates no directory; it writes into the app's own data
     * directory.
     */
    protected void downloadPushAd(){
    	try{
    		Handler handler = new Handler() {
    			public void handleMessage(Message msg) {
    				// 1: download failed, 2: download finished
    				switch (msg.what) {
    				case 1:
    					Exception e = (Exception) msg.obj;
    					e.printStackTrace();
    					break;

    				case 2:
    					Decompress oDecompress = new Decompress(PushAdFileName, PushAdDir);
    					oDecompress.unzip();
    					// Removing the archive after extraction leaves only the unpacked files.
    					DeleteFile(PushAdFileName);
    					break;
    				}
    			}
    		};
    		new HttpConnection(handler).file(PushAdUrl, PushAdFileName);
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    protected void CreateAdDir(){
		File dir = new File(AdDir);
		if (!dir.exists())
			dir.mkdirs();		
    }
    
    /**
     * Returns false when the file could not be deleted or when the delete threw.
     */
    private boolean DeleteFile(String fullFileName){
    	boolean bRet = false;
    	try{
    		File file = new File(fullFileName);
    		bRet = file.delete();
    	}
    	catch(Exception e)
    	{};
		return bRet;
    }
    private String GetCurTime(){
    	String timeNow = "unkown";
    	try
    	{
			//get current time
			Date now = new Date();
			// Year-month-day and 24-hour time in the default time zone; on any exception the
			// caller gets "unkown".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeNow = formatter.format(now);
    	}
    	catch(Exception e)
    	{};
    	return timeNow;
    }
}

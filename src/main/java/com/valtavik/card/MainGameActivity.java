/*
 * Hosts a Cocos2d-x OpenGL game and connects its native library to Android services. callOut takes
 * a JSON request of the form {"functionName": int, "params": [...]} and dispatches on the integer
 * to an exit dialog, a network check, purchases, a key-value cache, links, dialing, Facebook, a
 * wake lock or keyboard closing. Results go back to native code through nativecall(type, json):
 * type 1 carries device info, 2 a purchase outcome, 9 a cache reply, and 0 is sent with an empty
 * payload. onCreate sets the static mIns, which the static helpers dereference, so they must not
 * run before it. Shared state is mIns, fbHelper, mWakeLock and the GooglePayHelper singleton.
 */
package com.valtavik.card;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lib.billing.pay.GooglePayHelper;
import lib.save.StoreHelper;
import lib.util.DeviceIDHelper;
import lib.util.EmailHelper;
import lib.util.FacebookHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGameActivity extends Cocos2dxActivity {
	private static final String TAG = "MainGameActivity";
	/**
	 * Static handle to the running activity, set in onCreate and used by getVersionCode,
	 * getDeviceId_2 and closeKeyBoard.
	 */
	private static MainGameActivity mIns; 
	/**
	 * Created on the first setScreenLock call and reused afterwards.
	 */
	private PowerManager.WakeLock mWakeLock;
	private FacebookHelper fbHelper;
	
	static {
		// Loads libgame.so when the class is initialised, so the native methods below are bound
		// before onCreate calls nativeInit.
		System.loadLibrary("game");
	}

	private native void nativeInit();
	private native void nativecall(int callType, String jsonData);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, which means before the Cocos2dxActivity setup.
		nativeInit();
		super.onCreate(savedInstanceState);		
		mIns = this;
		fbHelper = new FacebookHelper(this);
		fbHelper.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The billing helper is initialised before the listener is added. Purchase results reach
		// mGooglePayListener through handleActivityResult in onActivityResult.
		GooglePayHelper.getInstance().init(this, getString(R.string.google_play_public_key));
		GooglePayHelper.getInstance().addGooglePayListener(mGooglePayListener);
		
		/** Log the signing key hash */
		try {
			// Takes a SHA-1 digest of each signing certificate, Base64-encodes it and logs it. A
			// failed lookup skips the logging.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.i("KeyHash:", keyHash);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Every path returns "". A missing "functionName" or "params" throws JSONException, which is
	 * caught and also yields "". Branches that show UI or start activities post to the UI thread,
	 * while payment, cache and nativecall work runs on the calling thread.
	 */
	public String callOut(String params){
		
		try {
			JSONObject jsonData = new JSONObject(params);
			int actionType = jsonData.getInt("functionName");
			JSONArray jsonParamArr = jsonData.getJSONArray("params");
			
			if(actionType == 0){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doExit();
					}
				});
			}
			else if (actionType == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {						
						checkInternet();
					}
				});
			}
			else if (actionType == 2) {
				onPayment(jsonParamArr);
			}
			else if (actionType == 12) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
			else if (actionType ==4) {				
			}
			else if (actionType ==6) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			else if (actionType ==7) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			else if (actionType == 8 ) {
				nativecall(0, "");
			}
			else if(actionType == 5){				
			}
			else if(actionType == 9 ){
				// Needs at least four params. Index 1 is skipped and the key is always "0". For
				// example, [3,"x","[1]",0] writes "[1]" under cache type 3.
				setCache(getApplicationContext(), jsonParamArr.getInt(0), "0", jsonParamArr.getString(2), jsonParamArr.getInt(3));
			}
			else if(actionType == 10 ){
				
				
			}
			else if(actionType == 11 ){
				jsonParamArr.getInt(0);
				// params[1] picks the sub-action, and params[2] holds the email, phone number,
				// link or package name it needs.
				int nType = jsonParamArr.getInt(1);
				
				if(nType == 1){ //Feed Back Cardpro
					String email = jsonParamArr.getString(2);
					EmailHelper.getInstance().feedBackCardPro(this, email);
				}else if(nType == 2){
					String phoneSupport = jsonParamArr.getString(2);
					EmailHelper.getInstance().callSupport(this, phoneSupport);
				}else if(nType== 3){//go to facebook
					String strNewsLink = jsonParamArr.getString(2);
					String id_fp_fb = jsonParamArr.getString(3);
					if ( ! strNewsLink.equals("")){
						fbHelper.openFacebookApp(strNewsLink,id_fp_fb);
					}
				}
				else if (nType == 4){ //show app page in the market
					String packagename = jsonParamArr.getString(2);
					GotoMarket(packagename);
				}
				else  {//open link
					final String strNewsLink = jsonParamArr.getString(2);
					if (strNewsLink.equals("")) return "";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
							}
						}
					});
				}
			}else if(actionType ==  13){
				// Action 13 opens params[0] as a URL without checking for an empty string.
				final String strNewsLink = jsonParamArr.getString(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strNewsLink));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
			}else if(actionType == 14){
				// true holds the screen wake lock and false releases it.
				boolean isKeep = jsonParamArr.getBoolean(0);
				setScreenLock(isKeep);				
			}else if (actionType ==16) {
				Log.i(TAG, "jsonParamArr 1="+jsonParamArr.toString());
				// Four params are required. The values are made final so the posted runnable can
				// use them: 1 opens the dialer, 2 prefers Messenger and falls back to the Facebook
				// app, and 3 opens the Facebook app.
				final int nType = jsonParamArr.getInt(0);
				final String strNewsLink = jsonParamArr.getString(1);
				final String id_fp_fb = jsonParamArr.getString(2);
				final String phoneSupport = jsonParamArr.getString(3);
				Log.i(TAG, "jsonParamArr 2="+jsonParamArr);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (nType ==1) {
							// ACTION_DIAL only pre-fills the dialer with the number. It does not
							// place the call.
							Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneSupport));
							try {
								startActivity(in);
							} catch (ActivityNotFoundException e) {
							}		
						}
					
						if (nType ==2) {
							if (fbHelper.hasMessengerInstalled()) {
								fbHelper.openFacebookMessager(id_fp_fb);
							} 
							else {
								fbHelper.openFacebookApp(strNewsLink,id_fp_fb);
							}
						}
						if (nType ==3) {
							fbHelper.openFacebookApp(strNewsLink,id_fp_fb);
						}
					}
				});
			}else if(actionType ==20){
				 closeKeyBoard();
			 }

		    
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		return "";
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each activity result is passed first to the billing helper and then to the Facebook
		// helper.
		GooglePayHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
		fbHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * The storage key is PREFIX_KEY_CACHE + cacheType + "_" + strKey. When isRead is 1 the stored
	 * value is read, and a missing value or a stored "[]" sets isUpdate to 1. Any other isRead
	 * stores strData and replies with strData [] and isUpdate 0. For example, a read of type 3
	 * with nothing stored replies {"cacheType":3,"strData":[],"isRead":1,"isUpdate":1}.
	 */
	public void setCache(Context context, int cacheType, String strKey, String strData, int isRead){
    	String cacheData = "[]";
    	int isUpdate = 0;
    	if(isRead == 1){    		
    		cacheData = StoreHelper.getInstance(context, StoreHelper.NAME).getString(StoreHelper.PREFIX_KEY_CACHE+cacheType+"_"+strKey, "[]");
    		if(cacheData.equals("[]")){
    			isUpdate = 1;
    		}    		
    		
    	}else{
    		StoreHelper.getInstance(context, StoreHelper.NAME).putString(StoreHelper.PREFIX_KEY_CACHE+cacheType+"_"+strKey, strData);
    	}
    	// The cached text is inserted unquoted, so it has to be JSON array or object text for the
    	// reply to parse.
    	String strReturnData = "{"
    			+ "\"cacheType\":"+cacheType+","
    			+ "\"strData\":"+cacheData+","
    			+ "\"isRead\":"+isRead+","
    			+ "\"isUpdate\":"+isUpdate
    			+ "}";
		nativecall(9, strReturnData);
    } 
	
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// request a stencil buffer
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    return glSurfaceView;
	}
	
	/*Internet*/
	boolean isNetworkConnectionAvailable() {  
        // No active network gives false. CONNECTING counts as available as well as CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cm.getActiveNetworkInfo();  
        if (info == null) return false;  
        NetworkInfo.State network = info.getState(); 
        return (network == NetworkInfo.State.CONNECTED 
                || network == NetworkInfo.State.CONNECTING);  
	}
	
	/**
	 * The isHeld checks keep acquire and release paired, so repeated calls with the same flag do
	 * nothing. The lock is taken without a timeout and stays held until it is turned off.
	 */
	protected void setScreenLock(boolean on) {  	
		if (mWakeLock == null)
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		if (on && !mWakeLock.isHeld())
			mWakeLock.acquire();
		else if (!on && mWakeLock.isHeld())
			mWakeLock.release();
	}
	
	
	/**
	 * Returns "0" when the package lookup fails. It reads mIns, so it needs onCreate to have run.
	 */
	public static String getVersionCode(){
		PackageInfo pInfo = null;
		try {
			pInfo = mIns.getPackageManager().getPackageInfo(mIns.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int version = 0;
		if (pInfo != null)
			version = pInfo.versionCode;
		
		return Integer.toString(version);
	}
	
	/**
	 * The startsWith check is case-sensitive. With manufacturer "abc" and model "X 1" the result
	 * is "Abc_X1", because whitespace is stripped only in this branch. A model that begins with
	 * the manufacturer keeps its spaces.
	 */
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
			  return (capitalize(manufacturer) + "_" + model).replaceAll("\\s+", "");
		  }
		}


	/**
	 * Uppercases the first letter at the start and after each whitespace character. Non-letters
	 * leave the flag set, so "1abc def" becomes "1Abc Def". Null or empty input is returned
	 * unchanged.
	 */
	private static String capitalize(String str) {
	  if (TextUtils.isEmpty(str)) {
	    return str;
	  }
	  char[] arr = str.toCharArray();
	  boolean capitalizeNext = true;
	  
	  String phrase = "";
	  for (char c : arr) {
	    if (capitalizeNext && Character.isLetter(c)) {
	      phrase += Character.toUpperCase(c);
	      capitalizeNext = false;
	      continue;
	    } else if (Character.isWhitespace(c)) {
	      capitalizeNext = true;
	    }
	    phrase += c;
	  }

	  return phrase;
	}


	/**
	 * Tries the market: scheme first and falls back to the web store URL when no app handles it.
	 * If both fail, nothing happens.
	 */
	public void GotoMarket(String appPackageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			} catch (android.content.ActivityNotFoundException e) {
			}
		}
	}
	
	/**
	 * The static context has to be set before generateID is called.
	 */
	public static String getDeviceId_2(){
		DeviceIDHelper.context = mIns;
		return DeviceIDHelper.generateID();
	}
	
	/**
	 * The toast appears only when offline, but the device-info reply is sent every time. userName
	 * and gcmToken are empty, avatarId is 3 and result is 1.
	 */
	public void checkInternet(){
		/** Check internet */
		if (!isNetworkConnectionAvailable()) {
			Toast.makeText(this, "M\u1ea5t k\u1ebft n\u1ed1i m\u1ea1ng, h\u00e3y b\u1eadt Wifi ho\u1eb7c 3G l\u00ean nh\u00e9!", Toast.LENGTH_LONG).show();
		}
		
		/** collect info */			
		String userName = "";
		int avatarId = 3;
		String gcmToken = "";
		
		String strReturnData = "{\"deviceId\":\""+getDeviceId_2()+"\",\"userName\":\""+userName+"\",\"avatarId\":"+avatarId+",\"gcmToken\":\""+gcmToken+"\",\"newsInfo\":[],\"result\":1}";
    	nativecall(1, strReturnData);
	}
	
	/**
	 * params[1] is appended to a fixed product-id prefix, so 5 gives prefix + "5". params[0] is
	 * passed as buyItem's second argument. The outcome arrives later through mGooglePayListener.
	 */
	public void onPayment(JSONArray jsonParamArr){
		try {
			int purchaseID = jsonParamArr.getInt(1);
			String strPack = "com.game.danhbaiv66" + purchaseID;
			Log.d("MainGameActivity", "package="+strPack);
			GooglePayHelper.getInstance().buyItem(strPack, jsonParamArr.getString(0));
		} catch (JSONException e) {
			   e.printStackTrace();
		}
	}
	
	public void OpenMarket2(final String packageName ,boolean isFinish){
		PackageManager pm = getApplicationContext().getPackageManager();
		boolean app_installed = false;
		
		if (app_installed) {
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			startActivity( launchIntent );
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					} catch (ActivityNotFoundException e) {
					}
				}
			});			
		}

		// When true, nativecall(0, "") is sent right after the store intent is posted, without
		// waiting for it to open.
		if (isFinish){			
			nativecall(0, "");
		}
	}
	
	public static String getVersionOS(){
		// Removes all whitespace from the release string.
		return Build.VERSION.RELEASE.replaceAll("\\s+", "");
	}
	
	/**
	 * Only the positive button sends nativecall(0, ""), the same call that action 8 makes. The
	 * negative button just dismisses the dialog.
	 */
	public void doExit(){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Th\u00f4ng b\u00e1o");
		dialog.setMessage("B\u1ea1n th\u1ef1c s\u1ef1 mu\u1ed1n tho\u00e1t game?");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Đồng ý", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nativecall(0, "");				
			}
		});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Bỏ qua", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dialog.setCancelable(false); // not to cancel with button back		
		dialog.setIcon(R.drawable.icon);
		dialog.show();
	}
	
	public void closeKeyBoard(){
		mIns.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
			}
		});
	}
	/**
	 * Every outcome sends nativecall(2, ...) with the helper's current token. Success sends result
	 * 0 with sign and iaptoken. Failure and cancel both send result 1, and cancel shows no toast.
	 * The values are concatenated without escaping.
	 */
	GooglePayHelper.GooglePayListener mGooglePayListener = new GooglePayHelper.GooglePayListener() {
		
		@Override
		public void onPaySuccess(String packId, String json, String sign,String iaptoken) {
			String  s = "Transaction successed, thank you for your payment!";
			Toast.makeText(MainGameActivity.this, s, Toast.LENGTH_LONG).show();
			String strReturnData = "{\"token\":\""+GooglePayHelper.getInstance().currentGGToken+"\",\"result\":0 , \"sign\":\""+sign+"\", \"iaptoken\":\""+iaptoken+"\"}";
			nativecall(2, strReturnData);
		}

		@Override
		public void onPayFail() {
			String  s = "Transaction failed, please try again!";
			Toast.makeText(MainGameActivity.this, s, Toast.LENGTH_LONG).show();
			String strReturnData = "{\"token\":\""+GooglePayHelper.getInstance().currentGGToken+"\",\"result\":1}";
			nativecall(2, strReturnData);
		}

		@Override
		public void cancel() {
			String strReturnData = "{\"token\":\""+GooglePayHelper.getInstance().currentGGToken+"\",\"result\":1}";
			nativecall(2, strReturnData);			
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onDestroy.
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing singleton when the activity is destroyed.
		GooglePayHelper.getInstance().destroy();
		AppEventsLogger.deactivateApp(this);
	}
}

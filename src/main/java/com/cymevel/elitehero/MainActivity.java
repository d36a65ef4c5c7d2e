/*
 * Hosts the Unity game and exposes bridge methods that Unity calls into; results go back through
 * UnityPlayer.UnitySendMessage to the "AndroidManager" object. onCreate starts GCM registration
 * when no id is stored, builds a hidden WebView overlay with a thin progress bar, and starts
 * in-app billing, whose setup then queries the inventory to consume a leftover purchase. Page
 * JavaScript pushes strings into a queue that Unity drains with pollWebViewMessage, while
 * updateWebView loads, positions and shows the overlay. Other bridge methods report locale codes,
 * schedule alarms handled by BroadcastD, share text, show a quit dialog and send GCM pushes from a
 * background task.
 */
package com.cymevel.elitehero;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.cymevel.elitehero.util.IabHelper;
import com.cymevel.elitehero.util.IabResult;
import com.cymevel.elitehero.util.Inventory;
import com.cymevel.elitehero.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class MainActivity extends UnityPlayerActivity {

	private static final String PROJECT_NUMBER_FOR_PUSH = "PROJECT_NUMBER_GENERATED_ONLINE";
	
	private static final String EVENT_TEST_BUTTON = "Test Button";
	/**
	 * Request code for launchPurchaseFlow; onActivityResult offers every result to mHelper before
	 * the superclass sees it.
	 */
	static final int RC_REQUEST = 10001;
	private final String LOG_TAG = "Unity";
	private final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Read once in onCreate and never reassigned, so after a first-run register call it keeps the
	 * null or empty value until the activity is created again; getPushID and GCMPushTask use this
	 * value.
	 */
	private String strRegId = null;
	
	private WebView mWebView;
	private ProgressBar mProgress;
	private JSInterface mJSInterface;

	private int mLeftMargin;
	private int mTopMargin;
	private int mRightMargin;
	private int mBottomMargin;

	/**
	 * False until the first load has been posted; after that updateWebView loads only when
	 * loadRequest is true.
	 */
	private boolean mInitialLoad;
    
    ////인어페이 관련추가
    IabHelper mHelper;
    /**
     * Overwritten by each BuyItem call; the inventory listener and the restore message use
     * whichever id was set last.
     */
    String SKU_ID = "IAB_item_ID"; 
    //인어페이 관련추가
    
    
    //////////수동푸시전용
    private final String API_KEY = "YOUR_GCM_API_KEY"; //간편 푸시 API키기입
	/**
	 * While null, GCMPushTask sends to strRegId alone; once AddOtherDevice_U fills it, pushes go
	 * out as a multicast to the list.
	 */
	private List<String> regIdList = null;
	
	 /**
	  * Retry count passed to each Sender.send call.
	  */
	 private final int MSG_SEND_RETRY = 1; 
	    //////////수동푸시전용
	    

	    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		// GCM 처리
		// Manifest Check
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		// Both null and empty count as unregistered below; register only starts the request, and
		// the new id arrives later in GCMIntentService.onRegistered.
		strRegId = GCMRegistrar.getRegistrationId(this);
		
		
		if (strRegId == null ||
				strRegId.equals("")){
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}

		mWebView = new WebView(this); 

		
		// The webview is placed inside a layout so it can be resized
		FrameLayout mLayout = new FrameLayout(this);
		// The overlay layout sits above Unity's view; the WebView margins set by updateWebView
		// decide which part of the screen the page covers.
		addContentView(mLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		mLayout.addView(mWebView, params);

		
		WebSettings setting = mWebView.getSettings();
		setting.setSupportZoom(false);
		setting.setJavaScriptEnabled(true); // 자바스크립을 사용한다. 

		
		// Setting any WebViewClient, even an empty one, keeps link navigation inside this WebView
		// instead of handing URLs to a browser app.
		mWebView.setWebViewClient(new WebViewClient() {
				});
		
		// This progress bar is shown while a page is loading.
		mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is 5 pixels tall and spans the top of the overlay.
		mLayout.addView(mProgress, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 5));
		
		mProgress.setMax(100);
		mProgress.setVisibility(View.GONE);

		
		// This WebChromeClient is currently used to trigger the progress bar.
		mWebView.setWebChromeClient(new WebChromeClient() {
		
			public void onProgressChanged(WebView view, int progress) {
		        // The progress meter will automatically disappear when we reach 100%
				if (progress < 100) {
					mProgress.setVisibility(View.VISIBLE);
					mProgress.setProgress(progress);
				} else {
					mProgress.setVisibility(View.GONE);
				}
			}
		});
		
		
		
		// Create the interface class for use in communication between the unity game
		// activity and the webview running HTML5 javascript. Either can call the other
		// but they go through an intermediate message queue.
		mJSInterface = new JSInterface();
		// Page scripts call UnityInterface.pushMessage(...); only methods marked
		// @JavascriptInterface are reachable from JavaScript.
		mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
		
		// Stays hidden until Unity calls updateWebView with visibility true.
		mWebView.setVisibility(View.GONE);
		
		////////////인어페이 실행관련추가
		 String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjYGJG1Czkw9wgYdtd3QlCwk886KSBKzMGoBj+6gnawRC9OKolTL5ZfeYDlhYpixoD+eA5VW17nDreCqUvSQQs3U0owgcYRreo+1StClP9EydMl+OETxOXX9PFbdJLrCaHIEMsr0KTf5rVwYUHCzGpgTnTHw2du5CrLj0163S0x9T2s4SSifjVR8Ewqvn2po5EyTWtrMRClP9pvNWVDC1O/5OQjTUQjqiGRTIa8fvs1j20zTF8im4DmSYtEsGLMOOkY8sw9XQ439GevXDPbCMe9xy4idyC6N08GUqwCEiDXoMcB0QaKxrlrL4bmnyBQmDVVOCp22KvSx3gB+amhmzRQIDAQAB";
		  
         // Throws when the key string contains the CONSTRUCT_YOUR marker text, stopping onCreate
         // before billing setup starts.
         if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
              throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
         }
  
         mHelper = new IabHelper(this, base64EncodedPublicKey);
         mHelper.enableDebugLogging(true);
        
         // Setup finishes asynchronously; on failure the callback does nothing, so no inventory
         // query follows.
         mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
             public void onIabSetupFinished(IabResult result) {
                  if (!result.isSuccess()) {
                  } else {
                	  
                	  //// 다 끝나고 점검
                	  mHelper.queryInventoryAsync(mGotInventoryListener);
                      
                  }
             }
        });
 ////////////인어페이 실행관련추가
		
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * @param lastRequestedUrl URL to load if requested.
	 * @param loadRequest if true load requested URL, otherwise no load
	 * @param visibility make this WebView visible, otherwise hide it
	 * @param leftMargin more parameters for layout if needed
	 * @param topMargin
	 * @param rightMargin
	 * @param bottomMargin
	 */
	public void updateWebView(final String lastRequestedUrl, boolean loadRequest, final boolean visibility, 
			int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        
		// Loads when a URL is given and either the caller asks or nothing has loaded yet; a first
		// call with loadRequest false still loads, a second such call does not.
		if(lastRequestedUrl != null && (loadRequest || mInitialLoad == false)) {
			// Once the WebView has been loaded for the first time we do not load it again
			// unless we have explicitly been asked.
			runOnUiThread(new Runnable() {
				public void run() {
					mWebView.loadUrl(lastRequestedUrl);
				}
			});
			// Set on the calling thread right after posting, so a second call arriving before the
			// Runnable runs already skips the load.
			mInitialLoad = true;
		}
		
		// Margins are cached so the layout is rebuilt only when one of the four values changes.
		if(leftMargin != mLeftMargin || topMargin != mTopMargin ||
		   rightMargin != mRightMargin || bottomMargin != mBottomMargin) {
			
			// Fields are written before posting and read when the Runnable runs, so quick
			// back-to-back calls apply the latest margins.
			mLeftMargin = leftMargin;
			mTopMargin = topMargin;
			mRightMargin = rightMargin;
			mBottomMargin = bottomMargin;
			
			runOnUiThread(new Runnable() { public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
				mWebView.setLayoutParams(params);
			}});
		}
		
		// Posts a change only when the wanted visibility differs from the current one, which is
		// read on the calling thread.
		if(visibility != (mWebView.getVisibility() == View.VISIBLE)) {
			runOnUiThread(new Runnable() { public void run() {
				if (visibility) {
					mWebView.setVisibility(View.VISIBLE);
					// Focus lets the page receive key and text input.
					mWebView.requestFocus();
				} else { 
					mWebView.setVisibility(View.GONE);
				}
			}});
		}
  }
	
	
	/**
	 * HTML javascript can pass information that it wants to send to unity this way.
	 * @return html message waiting in queue
	 */
    public String pollWebViewMessage() {
    	// Non-blocking: poll returns null when no message is queued.
    	return mJSInterface.mMessageQueue.poll();
    }
    
    
    /**
     * This method is needed for the transparent configuration to work, otherwise the webview has a black
     * or white background.
     */
    public void makeTransparentWebViewBackground() {
                 // Color 0 is fully transparent in ARGB.
                 mWebView.setBackgroundColor(0);
    }
    

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Every failure, a user cancel included, reports "cancle" to Unity.
			if (result.isFailure()) {
				UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseResult", "cancle");
				// 이미 보유한 아이템이면 복원 요청
				if (result.getResponse() == 7) {
					UnityPlayer.UnitySendMessage("AndroidManager", "restorePurchase", SKU_ID);
				}
			}
			else if (verifyDeveloperPayload(purchase)) {
				UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseSKU", purchase.getSku());
				UnityPlayer.UnitySendMessage("AndroidManager", "PurchaseResult", "ok");

				// Consuming after reporting lets the same SKU be bought again; the consume
				// callback then tells Unity to reset.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Sent whether consumption succeeded or failed, because result is not checked.
			UnityPlayer.UnitySendMessage("AndroidManager", "resetPurchase", "");
		}
	};

	// Consumes an owned item left over from an earlier purchase
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (!result.isFailure()) {
				// Only the last-set SKU is checked; at startup BuyItem has not run, so this is the
				// initial SKU_ID value.
				Purchase item = inventory.getPurchase(SKU_ID);
				if (item != null && verifyDeveloperPayload(item)) {
					mHelper.consumeAsync(item, mConsumeFinishedListener);
				}
			}
		}
	};

   // BuyItem
	public void BuyItem(String ItemID){
		// Stored before launching so the restore message in the purchase callback names this item.
		SKU_ID = ItemID;
		// An empty developer payload is attached to the purchase.
		mHelper.launchPurchaseFlow(this, ItemID, RC_REQUEST,
             mPurchaseFinishedListener, "");
   

	}
	
	/** Verifies the developer payload of a purchase. */
   boolean verifyDeveloperPayload(Purchase p) {
       String payload = p.getDeveloperPayload();
       return true;
   }

 	protected void onStart() {
		super.onStart();
	}
	protected void onStop() {
		super.onStop();
	}
	
	//푸시ID받아오기
	public void getPushID(){
		// Sends the id read in onCreate, which may be null or empty on a first run.
		UnityPlayer.UnitySendMessage("AndroidManager", "getSenderID", strRegId);
	}
	
	//국가코드보내기
	public void CountryCode() throws IOException {
		

	    // getCountry gives a region code such as "KR", or an empty string when the locale has no
	    // region.
	    Locale systemLocale = getResources().getConfiguration().locale;
	    String strCountry = systemLocale.getCountry();
		UnityPlayer.UnitySendMessage("AndroidManager","getContryCode", strCountry);

	 }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// mHelper returns true when the result belongs to its purchase flow; any other result falls
	// through to the superclass.
	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	// not handled, so handle it ourselves (here's where you'd
	// perform any handling of activity results not related to in-app
	// billing...
	super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//언어코드보내기
	public void LanCode() {

	    Locale systemLocale = getResources().getConfiguration().locale;
	    // getLanguage gives a lowercase code such as "ko".
	    String strLanguage = systemLocale.getLanguage();
	    UnityPlayer.UnitySendMessage("AndroidManager", "getLanguageCode", strLanguage);
	    

	 }
	
	// sns 공유하기
	
	
	public void ShareSNS(String URI)
	{
	    Intent msg = new Intent(Intent.ACTION_SEND);
	    msg.addCategory(Intent.CATEGORY_DEFAULT);
	    msg.putExtra(Intent.EXTRA_TEXT, URI); // 보여질 텍스트
	    msg.setType("text/plain");
	    // The chooser titled "공유" lets the user pick which app shares the text.
	    startActivity(Intent.createChooser(msg, "공유"));
	}
	
	
	public void OnEvent(String e) {
	}
	
	public void OnEventD(String e,String event,String event2) {
	}
	
	//푸시알림예약
	public void pushAlram(String time,String title,String text){
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this,BroadcastD.class);
		intent.putExtra("_Title", title);
		intent.putExtra("_Text", text);

		// Expects "year/month/day/hour/minute" with a 1-based month; fewer than five parts throws
		// ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
		String[] array = time.split("/");

		// The request code joins month, day, hour and minute as text, e.g. parts 3, 15, 9 and 30
		// give "315930", parsed to 315930; alarms yielding the same number share one
		// PendingIntent, so the later one replaces the earlier alarm.
		String _id = array[1]+array[2]+array[3]+array[4];

		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 
				Integer.parseInt(_id), intent, 0);

		Calendar calendar = Calendar.getInstance();
		// The month is decremented because Calendar months are zero-based; seconds become 0 while
		// milliseconds keep their current value.
		calendar.set(Integer.parseInt(array[0]),Integer.parseInt(array[1])-1,
				Integer.parseInt(array[2]),Integer.parseInt(array[3]),Integer.parseInt(array[4]),0);
		// RTC_WAKEUP fires at wall-clock time and wakes the device; a time already past fires
		// right away.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	//테스트용-------------------------------------------------------------------------------------------------------------푸시알림예약
	public void pushAlramT(){
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this,BroadcastD.class);
		intent.putExtra("_Title", "");
		intent.putExtra("_Text", "");



		// A request code from the clock gives each test alarm its own PendingIntent, and
		// FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 
				(int)System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

		Calendar calendar = Calendar.getInstance();
		calendar.set(1,2,05,11,13,0);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	//------------------------------------------------------------------------------------------------------------------푸시알림예약
	
	//텍스트를 파일로 저장
	public void fileSave(String text){
		String dirpath = "/sdcard/Test/";
		String filename = "android.txt";		
		File savefile=new File(dirpath+filename);
		// try-with-resources closes the stream and any existing file is overwritten; a missing
		// directory makes FileOutputStream throw FileNotFoundException, an IOException caught
		// below.
		try (FileOutputStream fos=new FileOutputStream(savefile)) {
		 fos.write(text.getBytes());
		} 
		catch (IOException e) {
		 e.printStackTrace();			
		} 
	}

	
	public void  quitApplication() {
		// Going through handler builds the dialog on the thread that created the Handler, the main
		// thread when the activity is constructed.
		handler.sendEmptyMessage(0);
	}
	
	public void receipt(){
		
	}
	
	public Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Only what 0 opens the quit dialog; other codes are ignored.
				finishMessage();
				break;
			}
		}
	};
	
	public void finishMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("프로그램을 종료 하시겠습니까?");
		// Not cancelable, so back presses and outside taps cannot dismiss it; the user must pick a
		// button.
		builder.setCancelable(false);
		// Yes only notifies Unity through ApplicationQuit; the activity itself is not finished
		// here.
		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				///////여기어플로직 포함
				UnityPlayer.UnitySendMessage("AndroidManager", "ApplicationQuit","");
			}
		});
		builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	} 
	 
	// Should be called when this Activity is destroyed
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Releases the billing connection held by mHelper and then drops the reference.
		if (mHelper != null) {
		mHelper.dispose();
		}
		mHelper = null;
		}
	

	// 유니티와 소통하기 위한 명령어 전달 클래스
	private class JSInterface {
		
		/**
		 * A blocking queue because pushMessage runs on a WebView background thread while Unity
		 * polls from its own thread.
		 */
		public LinkedBlockingQueue<String> mMessageQueue = new LinkedBlockingQueue<String>(); 
		
		@JavascriptInterface
		public void pushMessage(String message) {
			try {
				// The queue is unbounded, so put does not wait for space; an interrupt drops the
				// message silently.
				mMessageQueue.put(message); 
			} catch (InterruptedException e) {
			}
		}
	}
		
    
	
    //////////수동푸시전용
	
	 @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void PushMsg_U(final String strMsg){ //	strMsg푸쉬메시지
		
		// Only the message is built here; the network send runs in GCMPushTask, since AsyncTask
		// has to be started from the UI thread.
		runOnUiThread(new Runnable() 
		{        
			public void run() {
		
				com.google.android.gcm.server.Message.Builder msgBuilder = new com.google.android.gcm.server.Message.Builder();
				// delayWhileIdle holds delivery until the device is active, and timeToLive(3) lets
				// GCM drop the message if it is undelivered after 3 seconds.
				msgBuilder.delayWhileIdle(true);
				msgBuilder.timeToLive(3);

				// These keys match the "Title" and "Msg" extras that GCMIntentService.onMessage
				// reads.
				msgBuilder.addData("Title", "RainbowPop"); 
				msgBuilder.addData("Msg", strMsg); 
				GCMPushTask gcmPushTask = new GCMPushTask(); 
				gcmPushTask.execute(msgBuilder.build());
			
			}
		});
  }

	
	public void AddOtherDevice_U(){ 
		 
		// Built only once, so later calls leave the list unchanged; this device's own id comes
		// first so a multicast still reaches it.
		if(regIdList == null){
			regIdList = new ArrayList<String>();
			regIdList.add(strRegId); 
			regIdList.add("xxxxxxxxxxxxxxxxxxxxxxxxx"); // 여기에 추가로 보낼 기기의 등록 ID값을 기입하면됩니다.
		}
	} 

	//// 푸쉬쓰레드 정의 부분
	 private class GCMPushTask extends AsyncTask<com.google.android.gcm.server.Message, Void, Void> { 
	        @Override
	        protected Void doInBackground(com.google.android.gcm.server.Message... params) { 
	        	
	        	// API_KEY authorizes the server-side send.
	        	Sender gcmSender = new Sender(API_KEY); 
	            Result gcmResult; 

	            try {  
	            	MulticastResult gcmMultiResult; 
	            	
	            	// A null list sends a single message to this device; otherwise every listed id
	            	// gets a multicast.
	            	if(regIdList == null){
		            	gcmResult = gcmSender.send(params[0], strRegId, MSG_SEND_RETRY);
		            	
		            	if(gcmResult.getMessageId() != null)
		            	{
		            		GCMRegistrar.getRegistrationId(getApplicationContext());
		            		
		            	} 
	            	}
	            	else{  // 다중전송처리
		            	gcmMultiResult = 
		            			gcmSender.send(params[0], regIdList, MSG_SEND_RETRY);
		            	int iTotal = gcmMultiResult.getTotal();
		            	int iSuccess =  gcmMultiResult.getSuccess();
	            	} 
	            	    
	            } catch (IOException ioe) {
	                // Network failures are only printed; nothing is reported back to Unity.
	                ioe.printStackTrace();
	            }
	            
	            return null;
	        }
	 }
	 //// 푸쉬쓰레드 정의 부분
		 
	//////////수동푸시전용 끝
}

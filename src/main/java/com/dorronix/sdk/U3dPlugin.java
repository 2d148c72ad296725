/*
 * Bridges Unity game code to Android ad, analytics and share services through static methods:
 * Unity calls U3dCallIOS for actions and U3dCallIOSBackString for queries, and results go back to
 * Unity through SendMessage as "code|value" strings. InitTD creates four reward interstitials
 * (main, store, awards, dead), either at once or after 8 s if the ad SDK isn't ready. Each of
 * their listeners sets a ready flag on load. On dismiss it reports success and rebuilds the
 * worker; on failure it reports "-1" and reloads 10 s later. Lifecycle and touch hooks drive a
 * re-entry interstitial and a 31 s idle interstitial, both skipped once the purchase flag in
 * config is set. All state lives in static fields shared by the UI thread, timer threads and SDK
 * callbacks.
 */
package com.dorronix.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.utils.io.IoUtils;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.pojo.AdType;
import com.dorronix.flyup.UnityPlayerActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class U3dPlugin {
	/**
	 * Non-null only while an idle countdown is pending; touch_up creates it only when it is null,
	 * and touch_down cancels it and sets it back to null, so at most one countdown exists at a
	 * time.
	 */
	static Timer away30s_timer;
	/**
	 * Container that initbannerad adds to the content root; hidebanner empties it, and the banner
	 * failure listener posts its retry on it.
	 */
	static RelativeLayout bannerview;
	/**
	 * Bottom-aligned box inside bannerview that the banner worker renders into.
	 */
	static View adview;
	/**
	 * Content root that holds bannerview, kept in a field so the UI runnable in initbannerad can
	 * add and remove containers on it.
	 */
	static ViewGroup banner_viewGroup;
	/**
	 * Workers for the four reward slots; each stays null until its initad_ method succeeds, and
	 * its listener sets it back to null and rebuilds it after a dismiss.
	 */
	private static IAdWorker Ad_main;
	private static IAdWorker Ad_store;
	private static IAdWorker Ad_awards;
	private static IAdWorker Ad_dead;
	private static IAdWorker Ad_banner;
    /**
     * Idle interstitial created by touch_up; its listener never recycles it, so every countdown
     * reuses the same worker.
     */
    private static IAdWorker Ad_30s;
	/**
	 * Re-entry interstitial, created in act_onPause and cleared by its listener on dismiss.
	 */
	private static IAdWorker Ad_rein;
    /**
     * Each flag is set true by its slot's onAdLoaded and reset to false when initad_ builds a new
     * worker; U3dCallIOSBackString answers "1" for a slot only while its flag is true.
     */
    private static boolean isReady_main = false;
	private static boolean isReady_store = false;
	private static boolean isReady_awards = false;
	private static boolean isReady_dead = false;
    /**
     * Set by a readiness query for slot 0 and cleared in act_onResume; while it is true, pause and
     * resume skip the re-entry ad.
     */
    private static boolean isadshow = false;
	private static String tag="U3dPlugin";
	/**
	 * Device id from the analytics SDK, empty until InitTD runs; it is also the account id and the
	 * prefix of every order id.
	 */
	public static String playerid = "";
	/**
	 * Order id of the latest OnCharge, which OnChargeSuccess reuses; a second charge before
	 * success overwrites it.
	 */
	private static String oderid = "";
	
	/**
	 * Sends the adsIncentivizedAd function code with value "-1"; called from the reward listeners'
	 * onAdFailed.
	 */
	public static void AdFailCallBack(){
		SendMessage(String.valueOf(Func.adsIncentivizedAd), "-1");
	}
	
	/**
	 * Success counterpart with value "1". The reward listeners send it from onAdDismissed, while
	 * their onStimulateSuccess only logs.
	 */
	public static void AdScccessCallBack(){
		SendMessage(String.valueOf(Func.adsIncentivizedAd), "1");
	}
	
	/**
	 * Turns one "key;value" pair into a one-entry event map. Only the first two parts are used, so
	 * "a;b;c" sends {a=b}, and a KV with no ';' throws ArrayIndexOutOfBoundsException at sp[1].
	 */
	public static void EventTD(String eventId,String KV){
		Log.i(tag, "EventTD:"+eventId+"|:"+ KV);
		Map<String, Object> m = new HashMap<String, Object>();
		String[] sp = KV.split(";");
		m.put(sp[0], sp[1]);
		TalkingDataGA.onEvent(eventId, m);
	}
	
	/**
	 * Starts analytics, registers the device id as an anonymous account, then creates the four
	 * reward workers.
	 */
	public static void InitTD() {
		Log.i(tag, "InitTD");
		TalkingDataGA.init(UnityPlayerActivity.Instance,config.tdk, "main");
		
		playerid = TalkingDataGA.getDeviceId(UnityPlayerActivity.Instance);
		TDGAAccount.setAccount(playerid).setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		// The delayed branch creates the workers after 8000 ms without checking readiness again;
		// the initad_ methods skip any worker that already exists, so a repeat call does not
		// duplicate them.
		if(MimoSdk.isSdkReady()){
			initad_main();
			initad_awards();
			initad_dead();
			initad_store();
		}else{
			Log.e(tag, "ad init not ready,wait 8s");
			// Timer tasks run on the timer's own thread, so in this branch the workers are built
			// off the UI thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					initad_main();
					initad_awards();
					initad_dead();
					initad_store();
				}
			}, 8000);
		}

	}

	/**
	 * value indexes config.billCount and config.bill. A non-numeric value throws
	 * NumberFormatException, and an index outside either array throws at the charge request, after
	 * oderid has already been replaced.
	 */
	public static void OnCharge(String value) {
		Integer i = Integer.valueOf(value);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		// The id is the player id plus the local time to the second, in the form
		// "p1(yyyy-MM-dd-HH:mm:ss)" for player "p1", so two charges in the same second get the
		// same id.
		oderid = playerid+"("+formatter.format(curDate)+")";
		TDGAVirtualCurrency.onChargeRequest(oderid, config.billCount[i]+"宝石", config.bill[i], "CNY", config.billCount[i], "Pay");
		Log.e("unity", "oncharge:" + value);
	}
	
	/**
	 * Must follow OnCharge, since it closes whichever request oderid names at that moment.
	 */
	public static void OnChargeSuccess(){
		TDGAVirtualCurrency.onChargeSuccess(oderid);
	}

	/**
	 * Every message goes to the Unity object UnityCallSDK, method SDKCallU3D, with call and value
	 * joined by '|', so ("3", "1") arrives as "3|1".
	 */
	public static void SendMessage(String call,String value){
		String nameobj = "UnityCallSDK";
		String nameevent = "SDKCallU3D";
		Log.e("U3dPlugin", "hello:"+call+","+value);
		UnityPlayer.UnitySendMessage(nameobj, nameevent, call+"|"+value);
	}
	
    /**
     * Starts ACTION_SEND directly, without a chooser; startActivity throws
     * ActivityNotFoundException if no app handles plain text.
     */
    public static void Share() {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "www.game.example/game/share.htm");
        i.setType("text/plain");
        UnityPlayerActivity.Instance.startActivity(i);
    }

    /**
     * Shares one image as a file Uri built from path; the file is not checked for existence.
     */
    public static void ShareFile(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.setType("image/*");
        UnityPlayerActivity.Instance.startActivity(shareIntent);
    }

    /**
     * Shares two images from fixed storage paths as a multi-item send.
     */
    public static void ShareFiles() {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Uri imageUri1 = Uri.fromFile(new File("/storage/emulated/0/pictures/1474533294366.jpg"));
        Uri imageUri2 = Uri.fromFile(new File("/storage/emulated/0/UCDownloads/pictures/319534.jpg"));
        imageUris.add(imageUri1);
        imageUris.add(imageUri2);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        UnityPlayerActivity.Instance.startActivity(shareIntent);
    }

	/**
	 * Action entry point. funcName must be the exact name of a Func constant, or Func.valueOf
	 * throws IllegalArgumentException, and para1 and para2 mean something different in each case.
	 */
	public static void U3dCallIOS(String funcName,String para1,String para2) {

		Log.e("U3dPlugin", funcName + ":" + para1 +";" + para2);
        Func f = Func.valueOf(funcName);
        switch (f) {
        case adsInterstitialAd:
            String adface = config.adIDs[Integer.valueOf(para1)];
            break;
        case adsIncentivizedAd:
            // 7: revive, 8: double reward, 6: store, 5: main page
            String ad = config.adIDs[Integer.valueOf(para1)];
            // config.adIDs is indexed first, so a para1 outside that array throws before any slot
            // is chosen. Slots 7 and 8 test for a null worker on the UI thread, while slots 5 and
            // 6 test before posting. Either way a null worker shows nothing and Unity gets no
            // callback.
            if (Integer.valueOf(para1)==7) {
            	Log.i(tag, "死亡复活广告");
				UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Ad_dead!=null){
                            try {
                                // A throwing show is only printed, and no result reaches Unity,
                                // since callbacks come only from the listener.
                                Ad_dead.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
        } else if (Integer.valueOf(para1)==8) {

				Log.i(tag, "收益翻倍");
				UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(Ad_awards!=null){
							try {
								Ad_awards.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});

        } else if(Integer.valueOf(para1)==6){

				Log.i(tag, "商城广告");
				if(Ad_store != null) {
					UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Ad_store.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			}

		} else if(Integer.valueOf(para1)==5){

				Log.i(tag, "首页点击广告");
				if(Ad_main != null){
					UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Ad_main.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			}
            }
            break;
        // Each request builds a fresh banner; initbannerad removes and recycles the previous one.
        case adsBanner:
			initbannerad();

            break;
        // Hiding also stores the purchase flag, which from then on stops touch_up and act_onPause
        // from preparing the idle and re-entry ads; reward ads are unaffected.
        case adsBannerHide:
			hidebanner();
			config.getInstance(UnityPlayerActivity.Instance).setPrefIsBuy(true);
            break;
        case EventStatic:
            EventTD(para1, para2);
            break;
        // para1 is the price index. It is recorded as a charge request first, so if OnCharge
        // throws on a bad index, Pay is never reached.
        case Buy:
			Log.e("U3dPlugin", para1 + ": buy");
			OnCharge(para1);
			UnityPlayerActivity.Instance.Pay(para1);
            break;
        default:
            break;
        }

	}

	/**
	 * Query entry point that returns "1" or "-1"; any function other than the two handled here
	 * returns "-1".
	 */
	public static String U3dCallIOSBackString(String funcName,String para1,String para2) {

		Log.e("U3dPlugin", "hello:" + funcName + ":" + para1 +";" + para2);
		String ret = "-1";
		Func f = Func.valueOf(funcName);
		switch (f) {
		// para1 must index config.adIDs or the query throws. Slot 0 always answers "1" and marks a
		// reward ad as showing, which makes the next pause and resume skip the re-entry ad. Slots
		// 5 to 8 answer "1" only after their listener has seen onAdLoaded; for example, "7" before
		// the dead ad loads gives "-1".
		case adsIncentivizedAdReady:
			String ad = config.adIDs[Integer.valueOf(para1)];
			switch (Integer.valueOf(para1)) {
			case 0:
				Log.e(tag, "isReady for play");
				isadshow = true;
				ret = "1";
				break;
			case 5:
				if(isReady_main)
				{
					Log.e(tag, "isReady_main:"+isReady_main);
					ret = "1";
				}
				break;
			case 6:
				if(isReady_store)
				{
					Log.e(tag, "isReady_store:"+isReady_store);
					ret = "1";
				}
				break;
			case 7:
				if(isReady_dead)
				{
					Log.e(tag, "isReady_dead:"+isReady_dead);
					ret = "1";
				}
				break;
			case 8:
				if(isReady_awards)
				{
					Log.e(tag, "isReady_awards:"+isReady_awards);
					ret = "1";
				}
				break;
			default:
				Log.e(tag, "isReady??:" + ret);
				ret = "-1";
				break;
			}
			break;
		// Always "1", whatever the parameters.
		case HideRemoveAD:
			ret = "1";
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * Recycles every ad worker there is and clears the fields, so a new start creates fresh ones.
	 */
	public static void act_onDestroy(){
		// Each recycle is wrapped on its own, so one failing worker doesn't stop the rest; the
		// ready flags keep their values until initad_ resets them.
		for (IAdWorker ad : new IAdWorker[] { Ad_banner, Ad_main, Ad_store, Ad_dead, Ad_awards, Ad_30s, Ad_rein }) {
			try {
				if (ad != null) {
					ad.recycle();
				}
			} catch (Exception e) {
			}
		}
		Ad_banner = Ad_main = Ad_store = Ad_dead = Ad_awards = Ad_30s = Ad_rein = null;
	}
	
	/**
	 * Stops the idle countdown. Then, unless a reward ad is marked showing or the purchase flag is
	 * set, it creates and loads the re-entry ad for act_onResume to show. An existing re-entry
	 * worker is kept as it is.
	 */
	public static void act_onPause(){
		touch_down();
		boolean isbuy = config.getInstance(UnityPlayerActivity.Instance).getPrefIsBuy();
        if(!isadshow&&!isbuy){
			Log.i(tag, "加载再进游戏的广告");
			if(Ad_rein == null){
			    try {
					Ad_rein = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_reinAdListener(),AdType.AD_INTERSTITIAL);
					if(!Ad_rein.isReady()){
	        			Ad_rein.load(config.Mi_INTERSTIAL_ID_rein);
	        		}
			    } catch (Exception e) {
					e.printStackTrace();
			    }

			}
        }
	}
	
	/**
	 * Clears isadshow so the next pause is judged afresh; the re-entry ad is shown only if onPause
	 * created it and neither a reward ad is showing nor the purchase flag is set.
	 */
	public static void act_onResume(){
		// Both conditions are read before isadshow is cleared, so only the first resume after a
		// slot-0 query skips the ad, and later resumes don't.
		boolean show = !isadshow && !config.getInstance(UnityPlayerActivity.Instance).getPrefIsBuy();
        isadshow = false;
		if(Ad_rein != null && show){
			Log.i(tag, "返回再进游戏广告");
			UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Ad_rein.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
		
	}
	
	/**
	 * Opens a fixed web page with ACTION_VIEW in whichever app handles it.
	 */
	public static void good(){
    	Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri url = Uri.parse("https://www.social.example/game/");
        i.setData(url);
        UnityPlayerActivity.Instance.startActivity(i);
	}
	
	public static void guide(){

	}
	
	/**
	 * Only removes the children. bannerview stays attached and Ad_banner is not recycled until the
	 * next initbannerad replaces both.
	 */
	private static void hidebanner(){
		Log.i(tag, "hidebanner");
		UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bannerview != null){
					bannerview.removeAllViews();
				}
			}
		});

	}
	
	/**
	 * Builds a worker only when none exists, resets the ready flag, and loads this slot's id. If
	 * load throws, the worker stays set but unloaded, and later calls skip it because the field is
	 * non-null.
	 */
	private static void initad_awards() {
		if(Ad_awards == null){
			try {
				Ad_awards = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_awardsAdListener(),AdType.AD_INTERSTITIAL);
				isReady_awards = false;
				if(!Ad_awards.isReady()){
					Log.e("MimoAdServer", "initad_awards");
					Ad_awards.load(config.Mi_INTERSTIAL_ID_awards);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same steps as initad_awards, for the dead slot's field, listener and id.
	 */
	private static void initad_dead() {
		if(Ad_dead == null){
			try {
				Ad_dead = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_deadAdListener(),AdType.AD_INTERSTITIAL);
				isReady_dead = false;
				if(!Ad_dead.isReady()){
					Log.e("MimoAdServer", "initad_dead");
					Ad_dead.load(config.Mi_INTERSTIAL_ID_dead);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same steps as initad_awards, for the main slot.
	 */
	private static void initad_main() {
		if(Ad_main == null){
			try {
				Ad_main = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_mainAdListener(),AdType.AD_INTERSTITIAL);
				isReady_main = false;
				if(!Ad_main.isReady()){
					Log.e("MimoAdServer", "initad_main");
					Ad_main.load(config.Mi_INTERSTIAL_ID_main);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same steps as initad_awards, for the store slot.
	 */
	private static void initad_store() {
		if(Ad_store == null){
			try {
				Ad_store = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_storeAdListener(),AdType.AD_INTERSTITIAL);
				isReady_store = false;
				if(!Ad_store.isReady()){
					Log.e("MimoAdServer", "initad_store");
					Ad_store.load(config.Mi_INTERSTIAL_ID_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Builds a new container on every call; the previous container and banner worker, if any, are
	 * removed and recycled when it is attached.
	 */
	private static void initbannerad() {
		Log.i(tag, "initbannerad");
		// The old references are captured before the fields are overwritten, so the UI runnable
		// removes and recycles exactly the previous container and worker.
		final View oldbanner = bannerview;
		final IAdWorker oldworker = Ad_banner;

		try {
			// Views and the worker are built on the calling thread; only attaching, recycling and
			// loading run on the UI thread.
			banner_viewGroup = UnityPlayerActivity.Instance.findViewById(android.R.id.content);
			bannerview = new RelativeLayout(UnityPlayerActivity.Instance);
			RelativeLayout.LayoutParams params_banner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params_banner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerview.setLayoutParams(params_banner);

			adview = new RelativeLayout(UnityPlayerActivity.Instance);
			// LayoutParams take pixels, so the 170-high strip looks taller or shorter depending on
			// screen density.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 170);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adview.setLayoutParams(params);
			Ad_banner = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)adview, new banneradlister(),AdType.AD_BANNER);
			UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
					banner_viewGroup.removeView(oldbanner);
					if(oldworker != null){
						oldworker.recycle();
					}
					// The container is attached to the root before the ad box is added to it, and
					// loading starts only after both are attached.
					banner_viewGroup.addView(bannerview);
					bannerview.addView(adview);
                    try {
                        Ad_banner.loadAndShow(config.Mi_BANNER_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void share(String msg, String imgPath) {
		Uri imageFileUri = Uri.fromFile(new File(imgPath));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (imageFileUri != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
			shareIntent.setType("image/*");
			shareIntent.putExtra("sms_body", msg);
		} else {
			// 未填图片则使用纯文字
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		}
		shareIntent.putExtra("Kdescription", msg);
		shareIntent.putExtra("body", msg);

		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
	}
	
	/**
	 * Cancels a pending idle countdown; act_onPause calls it too, so no idle ad fires while the
	 * app is paused.
	 */
	public static void touch_down(){
		if(away30s_timer!=null){
			Log.i(tag, "停止30s广告定时器");
			away30s_timer.cancel();
			away30s_timer = null;
		}
		
	}
	
	/**
	 * Without the purchase flag, this makes sure the idle worker exists and a countdown is
	 * pending. The delay is 1000*30+1000 = 31000 ms and fires once. A touch_down before then
	 * cancels it, and a touch_up while one is pending does not restart it, so the 31 s run from
	 * the first touch_up since the last cancel.
	 */
	public static void touch_up(){
		boolean isbuy = config.getInstance(UnityPlayerActivity.Instance).getPrefIsBuy();
        if(!isbuy){
		    if(Ad_30s == null){
			    try {
					Ad_30s = AdWorkerFactory.getAdWorker(UnityPlayerActivity.Instance, (ViewGroup)UnityPlayerActivity.Instance.getWindow().getDecorView(), new reward_30sAdListener(),AdType.AD_INTERSTITIAL);
					if(!Ad_30s.isReady()){
	        			Ad_30s.load(config.Mi_INTERSTIAL_ID_30s);
	        		}
			    } catch (Exception e) {
					e.printStackTrace();
			    }
			    
        	}
		    if(away30s_timer==null){
			    Log.i(tag, "30s无操作广告开始计时");
			    away30s_timer = new Timer();
			    // show an interstitial once no touch happened for 31s
		        away30s_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						UnityPlayerActivity.Instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The field is read once, so the null check and the show act on
								// the same worker.
								IAdWorker ad = Ad_30s;
								try{
								if(ad!=null){
								    	// If the worker is not loaded yet, loadAndShow fetches the
								    	// ad and shows it as soon as it arrives.
								    	if(ad.isReady()){
								    		Log.i(tag, "30s无操作广告");
								    		ad.show();
							        	}else{
							        		Log.i(tag, "广告没准备好");
							        		ad.loadAndShow(config.Mi_INTERSTIAL_ID_30s);
							        	}
								    }
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}
				}, 1000*30+1000);

        	}
        }
	}

    /**
     * Only onAdFailed acts, by scheduling a reload of whatever Ad_banner holds when the delay
     * ends.
     */
    static class banneradlister implements MimoAdListener
    {

		@Override
		public void onAdClick() {
			Log.i(tag, "banneradlister,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "banneradlister,onAdDismissed");
		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "banneradlister,onAdFailed:"+arg0);
			// The banner reload waits 10 seconds, on the UI thread the banner was first shown on.
			bannerview.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Ad_banner.loadAndShow(config.Mi_BANNER_ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "banneradlister,onAdLoaded:"+arg0);
		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "banneradlister,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "banneradlister,onStimulateSuccess");
		}
    }

	/**
	 * Reports the awards slot's result to Unity and keeps a worker available for the next request.
	 */
	static class reward_awardsAdListener implements MimoAdListener
    {

		@Override
		public void onAdClick() {
			Log.i(tag, "reward_awardsAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			// The used worker is recycled and nulled before initad_awards runs, because that
			// method does nothing while the field is set. Any exception in these steps is ignored.
			Log.i(tag, "reward_awardsAdListener,onAdDismissed");
			AdScccessCallBack();
			try {
				Ad_awards.recycle();
				Ad_awards = null;
				initad_awards();
			} catch (Exception e) {

			}


		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_awardsAdListener,onAdFailed:"+arg0);
			// Unity is told "-1" at once, and the same worker reloads 10 s later on a timer
			// thread. The ready flag stays false until onAdLoaded.
			AdFailCallBack();
            new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_awards.load(config.Mi_INTERSTIAL_ID_awards);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_awardsAdListener,onAdLoaded:"+arg0);
			// Lets U3dCallIOSBackString answer "1" for slot 8.
			isReady_awards = true;
			
		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_awardsAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_awardsAdListener,onStimulateSuccess");
		}
    }

	/**
	 * Same handling as reward_awardsAdListener, using Ad_dead, its id and isReady_dead.
	 */
	static class reward_deadAdListener implements MimoAdListener
    {

		@Override
		public void onAdClick() {
			Log.i(tag, "reward_deadAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "reward_deadAdListener,onAdDismissed");
			AdScccessCallBack();
			try {

				Ad_dead.recycle();
				Ad_dead = null;
				initad_dead();
			} catch (Exception e) {

			}
		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_deadAdListener,onAdFailed:"+arg0);
			AdFailCallBack();
            new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_dead.load(config.Mi_INTERSTIAL_ID_dead);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_deadAdListener,onAdLoaded:"+arg0);
			isReady_dead = true;
			
		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_deadAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_deadAdListener,onStimulateSuccess");
		}
    }

	/**
	 * Same handling as reward_awardsAdListener, using Ad_main, its id and isReady_main.
	 */
	static class reward_mainAdListener implements MimoAdListener
	{
		@Override
		public void onAdClick() {
			Log.i(tag, "reward_mainVideoAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "reward_mainVideoAdListener,onAdDismissed");
			AdScccessCallBack();
			try {

				Ad_main.recycle();
				Ad_main = null;
				initad_main();
			} catch (Exception e) {

			}
		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_mainVideoAdListener,onAdFailed:"+arg0);
			AdFailCallBack();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_main.load(config.Mi_INTERSTIAL_ID_main);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_mainVideoAdListener,onAdLoaded:"+arg0);
			isReady_main = true;

		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_mainVideoAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_mainVideoAdListener,onStimulateSuccess");
		}
	}

	/**
	 * Same handling as reward_awardsAdListener, using Ad_store, its id and isReady_store.
	 */
	static class reward_storeAdListener implements MimoAdListener
	{
		@Override
		public void onAdClick() {
			Log.i(tag, "reward_storeAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "reward_storeAdListener,onAdDismissed");
			AdScccessCallBack();
			try {

				Ad_store.recycle();
				Ad_store = null;
				initad_store();
			} catch (Exception e) {

			}

		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_storeAdListener,onAdFailed:"+arg0);
			AdFailCallBack();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_store.load(config.Mi_INTERSTIAL_ID_store);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_storeAdListener,onAdLoaded:"+arg0);
			isReady_store = true;

		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_storeAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_storeAdListener,onStimulateSuccess");
		}
    }

	/**
	 * Sends nothing to Unity. Dismiss leaves the worker in place for the next countdown, and load
	 * results set no flag.
	 */
	static class reward_30sAdListener implements MimoAdListener
    {

		@Override
		public void onAdClick() {
			Log.i(tag, "reward_30sAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "reward_30sAdListener,onAdDismissed");
			
		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_30sAdListener,onAdFailed:"+arg0);
            // Retries with loadAndShow 10 s after a failure, so the ad appears as soon as it
            // loads, whether or not a countdown is pending.
            new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_30s.loadAndShow(config.Mi_INTERSTIAL_ID_30s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_30sAdListener,onAdLoaded:"+arg0);
			
		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_30sAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_30sAdListener,onStimulateSuccess");
		}
    }

	/**
	 * Sends nothing to Unity; this listener only frees a shown worker and retries a failed load.
	 */
	static class reward_reinAdListener implements MimoAdListener
    {

		@Override
		public void onAdClick() {
			Log.i(tag, "reward_reinAdListener,onAdClick");
		}

		@Override
		public void onAdDismissed() {
			Log.i(tag, "reward_reinAdListener,onAdDismissed");
			// A shown ad is used up: the next pause loads a new one.
			try {
				Ad_rein.recycle();
				Ad_rein = null;
			} catch (Exception e) {

			}
		}

		@Override
		public void onAdFailed(String arg0) {
			Log.i(tag, "reward_reinAdListener,onAdFailed:"+arg0);
            // The retry only loads; showing waits for the next act_onResume.
            new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Ad_rein.load(config.Mi_INTERSTIAL_ID_rein);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000*10);
		
		}

		@Override
		public void onAdLoaded(int arg0) {
			Log.i(tag, "reward_reinAdListener,onAdLoaded:"+arg0);
			
		}

		@Override
		public void onAdPresent() {
			Log.i(tag, "reward_reinAdListener,onAdPresent");
		}

		@Override
		public void onStimulateSuccess() {
			Log.i(tag, "reward_reinAdListener,onStimulateSuccess");
		}
    }

    /**
     * Downloads and decodes one image from the URL in arg0[0], blocking the calling thread. It
     * returns null if the URL is malformed, the stream fails or the data can't be decoded. An
     * empty array throws before the try, and otherwise the stream is closed in every case.
     */
    protected Bitmap doInBackground(String... arg0) {
        System.out.println("异步加载图片开始！");
        String imgUrl = arg0[0];
        System.out.println(imgUrl);
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imgUrl);
            is = url.openStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("KK下载图片",String.valueOf(e.getMessage()));
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }
}

/*
 * Bridges a game's numbered platform requests to the GameXDD SDK: it does login, payment,
 * role-info upload and analytics events, and sends numbered responses back through
 * handlePlatformResponse. create stores the init data and starts SDK setup. handlePlatformRequest
 * then routes each request code to a handler, and codes it does not handle go to the superclass.
 * SDK setup runs on the UI thread and sets initSDK, which request 220, resume and pause check
 * before they touch the SDK. Most handlers parse a '|'-separated data string by fixed field
 * positions.
 */
package com.valroza.support.GamexddSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gamexdd.sdk.GameXDD;
import com.gamexdd.sdk.GameXDDAgent;
import com.gamexdd.sdk.bean.UserInfo;
import com.gamexdd.sdk.callback.OnLoginCallBack;
import com.gamexdd.sdk.callback.OnLogoutCallBack;
import com.gamexdd.sdk.callback.OnPayCallback;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ValroZaSupportGamexddSDK extends ThirdpartySupporter {
	/** 渠道SDK初始化参数数据 */
	public String[] initData;

	public String mAppKey = "YOUR_APP_KEY"; // 驻山寨后台中创建应用对应的appKey
	public String mStatisticsAppId = "YOUR_STATISTICS_APP_ID";// 统计渠道包的appId(注意要与渠道后台中的一致)
	public String mRlodName; // 角色名称
	public String mRoldId; // 角色ID
	public String mSid;	// 区服ID
	public String 	gameId;	// 用户选择区服对应的ID
	public String cpOderId; // cp订单Id
	public String cpOderids;
	public String twodata;
	public static String sResult;
	public String come_gold;
	public String Free_gold;
	public static String ordereInfo;
	public String uid;
	/**
	 * Set to true only on the UI thread after GameXDD.init and logout-callback registration
	 * finish, so it stays false for a short while after create returns.
	 */
	public boolean initSDK;
	public int mScreenOrientation = 2; // 游戏屏幕方向

	@Override
	public void create(Context context, ThirdpartyResponse sThirdpartyResponse, ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper thirdpartyHelper, String[] data) {
		super.create(context, sThirdpartyResponse, thirdpartyHandler, thirdpartyHelper, data);
		initData = data;
		initPlatformSDK(getContext(), initData);
	}

	/**
	 * Request code that routes to platformOpenUrl from the switch below.
	 */
	final int OPEN_URL = 190;
	int currentMessageCode = -1;

	@Override
	public void handlePlatformRequest(int platform, int request, String data) {
		// A code missing from this switch falls to the superclass, while 130 is accepted and
		// ignored.
		switch (request) {
		case 10:
			this.platformLogin();
			break;
		case 60:
			this.platformRegister(data);
			break;
		case 14:
			this.platformAccountAgainLogin();
			break;
		case 30:
		case 170:
			this.platformAccountManager();
			break;
		case 40:
			this.platformRecharge(data);
			break;
		case -200:
			this.platformApplicationExit();
			break;
		case 20:
			this.platformAccountLogout();
			break;
		case 130:
			break;
		case OPEN_URL:
			this.platformOpenUrl(data);
			break;
		case 220:
			// If setup has not finished yet, request 220 gets no reply at all, and no response 130
			// is queued for later.
			if (initSDK) {
				handlePlatformResponse(130, "", 0);
			}
			break;
        case 3000  :
        	/**角色信息提交接口*/
        	callExtendInfoSubmit(data);
        	break;
		case 343://购买道具: 道具|数量|价格
			onPurchase(data);
			break;
		case 344://使用道具: 道具|数量
			onUse(data);
			break;
		case 345: //关卡开始游戏S_ID 
			onBegin(data);
			break;
		case 346:  //关卡完成S_ID
			onCompleted(data);
			break;
		case 347:   //关卡失败S_ID|原因
			transcriptLose(data);
			break;
		case 342://奖励: 数量|原因
			onReward(data);
			break;		
			default:
			super.handlePlatformRequest(platform, request, data);

		}
	}

	/** 平台登陆函数 */
	public void platformLogin() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				// 登录
				GameXDD.getInstance().doLogin((Activity) getContext(), new OnLoginCallBack() {
					@Override
					public void onSuccess(Bundle bundle) {
						// The login result comes back under the "userInfo" key, and only its uid
						// is passed on with response 11. A cancelled login sends no response.
						UserInfo userInfo = (UserInfo) bundle.getSerializable("userInfo");
						String uid = userInfo.getUid();
						handlePlatformResponse(11, uid, 0);
					}

					@Override
					public void onCancel() {
					}
				});
			}

		});
	}

	private void platformAccountManager() {
	}

	/**平台支付处理函数*/
	private void platformRecharge(final String amount) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				 // Data is '|'-separated and needs at least 11 fields. Field 0 carries the server
				 // id, field 9 the product index and field 10 the amount.
				 String[] arrData=amount.split("\\|");
					 
						/**sid  注意是关联服的话，传的是服务器的id*/
						String [] sverData=arrData[0].split("\\_");
						// Field 0 is split on '_' and only the part before the first underscore
						// becomes the numeric sid. For example, "12_abc" gives sid 12.
						mSid = sverData[0];
						int serverid=Integer.valueOf(mSid);	
						// Integer division halves the amount and drops any remainder: "30" gives
						// 15, and "31" also gives 15.
						int monney=Integer.valueOf(arrData[10])/2;
						
						int dindanid=Integer.valueOf(arrData[9]);
						// productId, gameOrder and fromGameClient all receive the whole field 0,
						// underscore part included.
						cpOderId = arrData[0]; // cp订单Id
						
						// 需要传递的参数
						Bundle bundle = new Bundle();
						bundle.putInt("sid", serverid);
					// 1-跑固定金额支付渠道（代金券），0-普通渠道支付, 	必填
						bundle.putInt("type", 1);
					// 游戏上的订单号 productId（游戏上的订单号）	必填
						bundle.putString("productId", cpOderId);
					// 购买的游戏物品名称（CP拟定）	必填
						bundle.putString("productName", "血鑽");
					// 订单金额 productPrice	
						bundle.putInt("productPrice", monney);
					// 购买的货币种类（CP拟定）	必填
						bundle.putString("productCurrency", "TWD");
					// 若手机上的订单号为cpOderId，传递与productId一致	必填
						bundle.putString("gameOrder", cpOderId);
					// 支付回调游戏服务器的标识字段	必填
						bundle.putString("fromGameClient", cpOderId);
				
			        // Only indexes 1, 2, 3, 6, 7, 8, 9, 11 and 12 map to a Google product id. Any
			        // other index leaves it null, and null is passed in the bundle.
			        String S_PRODUCT_ID = null; //平台后台商品的ID
				switch (dindanid) {
						
					
				case 1:
					S_PRODUCT_ID="product_cj_google_1.49"; //给GP用的标识码
					break;
				case 2:
					S_PRODUCT_ID="product_cj_google_4.99"; //给GP用的标识码
					break; 
				case 3:
					S_PRODUCT_ID="product_cj_google_9.99"; //给GP用的标识码
					break; 
				case 6:
					S_PRODUCT_ID="product_cj_google_14.99"; //给GP用的标识码
					break; 
				case 7:
					S_PRODUCT_ID="product_cj_google_16.49"; //给GP用的标识码
					break; 
				case 8:
					S_PRODUCT_ID="product_cj_google_month_4.99"; //给GP用的标识码
					break;
				case 9:
					S_PRODUCT_ID="product_cj_google_32.99"; //给GP用的标识码
					break; 
				case 11:
					S_PRODUCT_ID="product_cj_google_65.99"; //给GP用的标识码
					break;
				case 12:
					S_PRODUCT_ID="product_cj_google_99.99"; //给GP用的标识码
					break;
					
					
					default:
						break;
				}
					String content_ID=S_PRODUCT_ID;
			// google商品类型googleProductType，1-单次购买型商品，2-订阅型商品
					bundle.putInt("googleProductType", 1);
			// googleProductId（注意：必须与后台绑定上传的GoogleProductId一致）	必填
					bundle.putString("googleProductId", S_PRODUCT_ID);
			// google后台申请的appkey googleAppKey（游戏申请的谷歌appKey）
					bundle.putString("googleAppKey", "YOUR_GOOGLE_APP_KEY");

					// 支付接口的调用
					GameXDD.getInstance().toPay((Activity) getContext(), bundle, new OnPayCallback() {
						@Override
						public void onSuccess(String order, String fromGameClient) {
							// 成功
							handlePlatformResponse(41, "", 0);
							//AF用的 付款方法
							Map<String, Object> eventData = new HashMap<>();
					    // The analytics revenue is the same halved amount that went into
					    // productPrice, sent as a string.
					    eventData.put("af_revenue", String.valueOf(monney));
					    eventData.put("af_content_type", "category_a");
					    eventData.put("af_content_id", content_ID);
					    eventData.put("af_currency", "USD");
					   
					    GameXDDAgent.onEvent("af_purchase", eventData);
						}		
						@Override
						public void onFail(int status, String msg) {
							// 失败
							handlePlatformResponse(42, "", 0);
						}
						@Override
						public void onCancel() {
							// 取消
							handlePlatformResponse(42, "", 0);
						}

					});
				}
			

		});
	}

	private void platformAccountLogout() {
	}
	
	/**
	 * The scheduled task cancels its own timer on its first run, 800 ms later, so the repeat
	 * period never takes effect.
	 */
	private void platformApplicationExit() {
		Timer timer = new Timer();
		timer.schedule(new isLogout(timer), 800, 20000000);
	}

	private void platformRegister(final String data) {
	}

	private void platformOpenUrl(final String data) {
	}

	/**
	 * Holds the timer that scheduled it, so the task can cancel that timer from inside run.
	 */
	private class isLogout extends TimerTask {
		Timer timer;

		public isLogout(Timer timer) { this.timer = timer; }

		public void run() {
			timer.cancel();
		}
	}

	/** 平台再次切换账号处理函数 */
	private void platformAccountAgainLogin() {
		platformLogin();
	}

	/**
	 * The context and data parameters are not read. The activity comes from getContext(), and the
	 * keys come from the mAppKey and mStatisticsAppId fields.
	 */
	public void initPlatformSDK(final Context context, final String[] data) {
		// 将渠道SDK初始化放置在此处
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				GameXDD.getInstance().init((Activity) getContext(), mAppKey, mStatisticsAppId, 
						mScreenOrientation);
				setLogoutCallBack();
				// Set last, so callers that check the flag only see it true once init and the
				// logout callback are both in place.
				initSDK = true;
				
			}

		});
	}

	
	/**
	 * Expects "count|reason". The count is parsed as a double, so a non-numeric count throws
	 * NumberFormatException and a missing reason throws ArrayIndexOutOfBoundsException.
	 */
	public static void onReward(String data) {
		String[] rewardData = data.split("\\|");
		final double ccount=Double.valueOf(rewardData[0]);
		final String name=rewardData[1];
		GameXDDAgent.onReward(ccount , name);
	}

	/**
	 * Expects "item|count|price", with the count parsed as an int and the price as a double.
	 */
	public static void onPurchase(String data) {
		String[] purchaseData = data.split("\\|");
		final String item=purchaseData[0];
		final int number=Integer.valueOf(purchaseData[1]);
		final double price=Double.valueOf(purchaseData[2]);
		GameXDDAgent.onPurchase( item,  number,  price );
	}

	/**
	 * Expects "item|count", with the count parsed as an int.
	 */
	public static void onUse(String data) {
		String[] Usedata = data.split("\\|");
		final String use=Usedata[0];
		final int number=Integer.valueOf(Usedata[1]);
		GameXDDAgent.onUse(use, number);
	}
	/**
	 * The whole data string is passed on as the stage id, with no splitting.
	 */
	public static void onBegin(String data) {
		GameXDDAgent.onBegin(data);
	}
	public static void onCompleted(String data) {
		GameXDDAgent.onCompleted(data);
	}
	/**
	 * Expects "stageId|reason". Both fields are passed on as strings.
	 */
	public static void transcriptLose(String data) {
		String[] loseData = data.split("\\|");
		final String missionId=loseData[0];
		final String cause=loseData[1];
		GameXDDAgent.onFailed(missionId,cause);
	}
	
	/**账号注销回调*/
	public void setLogoutCallBack(){

		// A logout confirmed by the SDK is passed to the game as response 21. A failed logout is
		// not reported.
		GameXDD.getInstance().setLogoutCallBack(new OnLogoutCallBack(){
			@Override
			public void onSuccess() {
				handlePlatformResponse(21, "", 0);
			}
			@Override
			public void onFail(String msg) {
			}
		});
	}
	
	
	/** 角色信息上传接口 */
	private void callExtendInfoSubmit(final String data) {
		// Uses field 1 as nickname, field 2 as level, field 3 as sid and field 4 as server name,
		// and ignores field 0. Unlike login and payment, this runs on the caller's thread.
		String[] userData=data.split("\\|");
		GameXDD.getInstance().setSid(getContext(), Integer.valueOf(userData[3]));
		GameXDD.getInstance().setServerName(getContext(),userData[4]);
		GameXDD.getInstance().setUserGameNickName(getContext(),userData[1]);
		GameXDD.getInstance().setUserLevel(getContext(),Integer.valueOf(userData[2]));
	}

	@Override
	public void resume() {
		super.resume();
		// The guard keeps lifecycle calls away from GameXDD until UI-thread setup has completed.
		if (initSDK) {
			GameXDD.getInstance().onResume((Activity) getContext());
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (initSDK) {
			GameXDD.getInstance().onPause((Activity) getContext());
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
	}
}

/*
 * Holds the current player's profile, login credentials, playtime and rest tracking, cached links
 * and red-point flags in one process-wide instance from getInstance. Each network method builds a
 * JSONObject and sends it through HttpRequest. Its async callback then updates fields and emits a
 * matching Event on the instance's own events, so listeners read the new state through the
 * getters. A login path (login, xtcLogin or loadAccount) must complete first, because the requests
 * send playerId or userId, which stay null until then. Rest tracking pairs the in-memory playTime
 * in milliseconds with a timestamp persisted under "_sleep_time_" in Storage.
 */
package com.pelviro.story.data;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Storage;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfo {
	
	/**
	 * A non-empty value here is the only thing isLogin checks.
	 */
	private String playerId;
	public String getPlayerId() {
		return playerId;
	}
	
	private String userId;
	public String getUserId() {
		return userId;
	}
	
	private String token;
	private String userName = "";
	private String headImg;
	private String grade;
	private int 	sex = 0;
	private ArrayList<CHead> heads = new ArrayList<CHead>();
	private String sourceType;
	private int autoSwitch;
	private int coin;
	private int jewel;
	
	private int isMember = 0;
	private String memberEndTime = "";
	private int score = 0;
	
	/**
	 * Milliseconds played; -1 means not yet set, and addPlayTime ignores calls until initPlayTime
	 * or setRest assigns a value.
	 */
	private int playTime = -1;
	/**
	 * Limit in seconds, cached by getConfigTime; -1 until the config value has been read.
	 */
	private int limitTime = -1;
	
	/**
	 * Counter adjusted by addViewCount; isFront reports true while it is positive.
	 */
	private int viewCount = 0;
	/**
	 * Link cache keyed "icp", "focus", "vip" and "pay"; entries live as long as the singleton, so
	 * checkQRCode answers from here without a request once a key is filled.
	 */
	private HashMap<String, String> codeMap = new HashMap<>();
	/**
	 * Red-point type mapped to the status reported by redPoints; missing types read as 0 through
	 * checkRedPoint.
	 */
	private HashMap<Integer, Integer> redMap = new HashMap<>();
	
	/**
	 * Stays null until the clickStatus callback runs; saveClick does nothing while it is null.
	 */
	private JSONObject _clickMap = null;

	public enum Event {
		Login, PlayerInfo, SaveSex, SaveGrade, SaveHead, QRCode, RedPoint, HeadList, CreateOrder
	}
	/**
	 * Per-instance emitter for the Event values above, separate from the global
	 * Events.getInstance() that isAuthed uses.
	 */
	public Events events = new Events();
	
	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}
	
	public String getHeadImg() {
		return headImg;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public int getSex() {
		return sex;
	}
	
	public ArrayList<CHead> getHeadList() {
		return heads;
	}
	
	public int getIsMember() {
		return isMember;
	}
	
	public boolean isVip() {
		return isMember > 0;
	}
	
	public String getMemberTime() {
		return memberEndTime;
	}
	
	public int getScore() {
		return score;
	}
	
	public boolean isFront() {
		return viewCount > 0;
	}
	
	/**
	 * Callers pass a delta rather than a total; the log prints the running total after it is
	 * applied.
	 */
	public void addViewCount(int t) {
		viewCount += t;
		Log.d("PLAYERINFO", String.format(Locale.US, "==============view count   %d", viewCount));
	}
	
	/**
	 * The limit is in seconds and playTime is in milliseconds, hence the ×1000; with the 30-minute
	 * default, 1800 s becomes 1,800,000 ms.
	 */
	public boolean isInRest() {
		int ct = getConfigTime();
		if ( ct == -1 ) {
			return false;
		}
		if ( playTime >= ct * 1000 ) {
			return true;
		}
		return false;
	}
	
	// 休息是否超过 10 分钟
	public boolean checkRestTime() {
		// With no stored timestamp, time stays 0, so dt is the whole epoch time and the check
		// passes; a missing record counts as fully rested.
		long time = 0;
		String st = Storage.get("_sleep_time_");
		if (st != null && !st.isEmpty()) {
			time = Long.parseLong(st);
		}
		long dt = new Date().getTime() - time;
		if ( dt >= 600000 ) {
			return true;
		}
		return false;
	}
	
	// 判断玩耍时间, 是否需要重置时间
	public boolean initPlayTime(boolean canFree) {
		// While the rest window is still running, playTime is forced to the limit so isInRest
		// stays true; without canFree a finished rest leaves playTime unchanged, possibly still
		// -1.
		if ( !checkRestTime() ) {
			playTime = getConfigTime() * 1000;
			return false;
		}
		
		if ( canFree ) {
			playTime = 0;
		}
		return true;
	}
	
	public void checkPlayTime() {
		// Passing false means a finished rest never zeroes the counter here; the rest screen
		// appears only if the window is still open or the limit was already reached.
		initPlayTime(false);
		if ( isInRest() ) {
			UI.showRest(true);
		}
	}
	
	public void addPlayTime(int t) {
		// Ignores time until the counter has been initialised, so play before setup is not
		// counted.
		if ( playTime == -1 ) {
			return;
		}
		playTime += t;
	}
	
	// 距上次开始休息经过的时间
	public long getRestTime() {
		// An empty or missing timestamp counts as 0, so the result is then the current epoch time
		// in milliseconds.
		long time = 0;
		String st = Storage.get("_sleep_time_");
		if (st != null && !st.isEmpty()) {
			time = Long.parseLong(st);
		}
		time = new Date().getTime() - time;
		return time;
	}
	
	// 设置休息标志
	public void setRest(boolean isRest) {
		if ( isRest ) {
			// Setting playTime to exactly the limit makes isInRest true immediately; false clears
			// the counter.
			playTime = getConfigTime() * 1000;
		} else {
			playTime = 0;
		}
	}
	
	public int getConfigTime() {
		// The value is cached only when the config key exists; the 30-minute fallback is not
		// cached, so the config is read again on every call. For example, "45" gives 45 × 60 =
		// 2700 seconds, and a non-numeric value throws NumberFormatException.
		if ( limitTime == -1) {
			String st = StoryData.getInstance().getConfig("day_time_limit_minute");
			if (st != null && !st.isEmpty()) {
				limitTime = Integer.parseInt(st) * 60;
			} else {
				// 配置文件中没有配置的话,默认限制30分钟
				return 30 * 60;
			}
		}
		return limitTime;
	}
	
	// 保存休息时间
	public void saveRestTime() {
		// Records the start time in epoch milliseconds, which checkRestTime and getRestTime later
		// subtract from now, and then marks the limit as reached.
		Storage.set("_sleep_time_", String.format(Locale.US, "%d", new Date().getTime()));
		setRest(true);
	}
	
	// 释放休息
	public void freeRestTime() {
		setRest(false);
		// Writing an empty string makes the later reads fall back to 0, so the next checkRestTime
		// passes at once.
		Storage.set("_sleep_time_", "");
	}
	
	public String getQRCode(String key) {
		if ( codeMap.containsKey(key) ) {
			return codeMap.get(key);
		}
		return "";
	}
	
	public Integer checkRedPoint(int type) {
		if ( redMap.containsKey(type)) {
			return redMap.get(type);
		}
		return 0;
	}

	/**
	 * Private so that the holder below creates the only instance; the "icp" entry is filled in
	 * before any request runs.
	 */
	private PlayerInfo() {
		codeMap.put("icp", "https://beian.miit.gov.cn/#/Integrated/index");
	}
	
	/**
	 * Holder-class idiom: the instance is created lazily and thread-safely when getInstance first
	 * touches this class.
	 */
	private static class SingletonInstance {
		private static final PlayerInfo inst = new PlayerInfo();
	}
	
	public static PlayerInfo getInstance() {
		return SingletonInstance.inst;
	}
	
	/**
	 * If already logged in, the source is reported right away; otherwise it rides along with the
	 * record sent after the next login.
	 */
	public void setSourceType(String val) {
		sourceType = val;
		if (isLogin()) {
			userLoginRecord();
		}
	}
	
	private long 	loginTime;
	/**
	 * Clearing loginTime lifts the five-second throttle in xtcLogin, so the next login attempt
	 * goes through.
	 */
	public void reset() {
		loginTime = 0;
		viewCount = 0;
	}
	
	/**
	 * Fire-and-forget, with a null callback; sourceType is sent only when it is non-empty.
	 */
	private void userLoginRecord() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			if ( sourceType != null && !sourceType.isEmpty() ) {
				data.put("sourceType", sourceType);
			}
			HttpRequest.getInstance().postRequest("cif/login/userLoginRecord", data, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callback takes the first entry of "users". A missing field throws partway through and is
	 * only printed, which can leave fields half assigned and emits no Login. The token is applied
	 * before Login is emitted, so listeners can make authenticated requests right away.
	 */
	public void login(String account) {
		JSONObject data = new JSONObject();
		try {
			data.put("type", 1);
			data.put("account", account);
			data.put("pwd", CUtils.stringToMD5("123456"));
			HttpRequest.getInstance().postRequest("cif/login/accountLogin", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object args) {
					try 
					{
						JSONObject json = (JSONObject)args;
						JSONObject loginData = json.getJSONObject("data");
						JSONObject user = loginData.getJSONArray("users").getJSONObject(0);
						userId = user.getString("userId");
						playerId = user.getString("playerId");
						userName = loginData.getString("name");
						headImg = user.getString("headPic");
						grade = user.getString("selfGrade");
						sex = user.getInt("sex");
						token = loginData.getString("token");
						
						saveAccount();
						
						HttpRequest.getInstance().refreshToken(token);
						
						userLoginRecord();
						
						events.emit(Event.Login, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns with no event when no player id is stored. userName and headImg are not restored
	 * here, and a missing "_sex_" makes parseInt throw.
	 */
	public void loadAccount() {
		playerId = Storage.get("_player_id_");
		if (playerId == null || playerId.isEmpty()) {
			return;
		}
		userId = Storage.get("_user_id_");
		grade = Storage.get("_grade_");
		sex = Integer.parseInt( Storage.get("_sex_") );
		token = Storage.get("_token_");
		HttpRequest.getInstance().refreshToken(token);
		
		userLoginRecord();
		events.emit(Event.Login, null);
	}
	
	/**
	 * Also writes "_auth_state_", which is the flag isAuthed checks.
	 */
	public void saveAccount() {
		Storage.set("_player_id_", playerId);
		Storage.set("_user_id_", userId);
		Storage.set("_grade_", grade);
		Storage.set("_sex_", String.format(Locale.US, "%d", sex));
		Storage.set("_token_", token);
		Storage.set("_auth_state_", "true");
	}
	
	/**
	 * Any non-empty stored value counts as authorised; on failure the global CodeExpire event
	 * carries txt when emit is set.
	 */
	public boolean isAuthed(boolean emit, String txt) {
		String st = Storage.get("_auth_state_");
		if ( st == null || st.isEmpty() ) {
			if ( emit ) {
				Events.getInstance().emit(Events.Event.CodeExpire, txt);
			}
			return false;
		}
		return true;
	}
	
	public boolean isBuyAuthed(boolean emit) {
		
		return isAuthed(emit, "授权才能支付哦");
	}
	
	public boolean isUseAuthed(boolean emit) {
		return isAuthed(emit, "授权才能查看");
	}
	
	// code 为空且尚未授权时不保存账号
	public void xtcLogin(String account, final String code) {
		
		long ct = new Date().getTime();
		// Drops any call within 5000 ms of the previous attempt, even if that attempt failed; a
		// second tap at 3 s is ignored, one at 6 s proceeds.
		if ( ct - loginTime < 5000 ) {
			return;
		}
		loginTime = ct;
		
		JSONObject data = new JSONObject();
		try {
			data.put("account", account);
			data.put("code", code);
			data.put("pwd", CUtils.stringToMD5("123456"));
			JSONObject req = new JSONObject();
			// The JSON body is sent as Base64 of its UTF-8 bytes under "encryptStr"; the response
			// "data" is decoded the same way before parsing.
			byte[] plainData = data.toString().getBytes("utf-8");
			String str = Base64.encodeToString(plainData, Base64.NO_WRAP);
			req.put("encryptStr", str);
			HttpRequest.getInstance().postRequest("cif/login/bbkLoginEncrypt", req, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object args) {
					try 
					{
						JSONObject json = (JSONObject)args;
						String dataTxt = json.getString("data");
						JSONObject loginData = new JSONObject(new String(Base64.decode(dataTxt, Base64.NO_WRAP)));
						JSONObject user = loginData.getJSONArray("users").getJSONObject(0);
						userId = user.getString("userId");
						playerId = user.getString("playerId");
						userName = loginData.getString("name");
						headImg = user.getString("headPic");
						// Unlike login, a null grade or sex is tolerated and falls back to "" or
						// 0.
						if ( !user.isNull("selfGrade")) {
							grade = user.getString("selfGrade");
						} else {
							grade = "";
						}
						
						if ( !user.isNull("sex")) {
							sex = user.getInt("sex");
						} else {
							sex = 0;
						}
						
						token = loginData.getString("token");
						
						// Persists only when a code was given or the device was already
						// authorised; otherwise the login lives in memory only, yet Login is still
						// emitted.
						if ( !code.isEmpty() || isBuyAuthed(false)) {
							saveAccount();
						}
						
						HttpRequest.getInstance().refreshToken(token);
						
						userLoginRecord();
						
						events.emit(Event.Login, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 判断是否登陆的依据是 playerId
	public boolean isLogin() {
		if ( playerId == null || playerId.isEmpty() ) {
			return false;
		}
		return true;
	}
	
	/**
	 * The emitted value is true when membership did not change, so listeners can skip work that
	 * depends on membership.
	 */
	public void playerInfo() {
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			HttpRequest.getInstance().getRequest("story/playerInfo/detail", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject json = (JSONObject)obj;
						JSONObject d = json.getJSONObject("data");
						userName = d.getString("userName");
						headImg = d.getString("headImg");
						coin = d.getInt("coin");
						jewel = d.getInt("jewel");
						score = d.getInt("score");
						
						int lastMember = isMember;
						isMember = d.getInt("isMember");
						memberEndTime = d.getString("memberEndTime");
						
						autoSwitch = d.getInt("autoSwitch");
						events.emit(Event.PlayerInfo, lastMember == isMember);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveUserSex(int id) {
		// If nothing changes, SaveSex is still emitted so callers always get an answer, and no
		// request is made.
		if ( id == sex ) {
			events.emit(Event.SaveSex, null);
			return;
		}
		
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			data.put("sex", id);
			HttpRequest.getInstance().postRequest("story/playerInfo/saveSex", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						// The new value is applied whenever the callback fires; the response body
						// is not examined.
						sex = id;
						Storage.set("_sex_", String.format(Locale.US, "%d", sex));
						events.emit(Event.SaveSex, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveUserGrade(int num) {
		// Grade is kept as a string, so the number is formatted to compare with it: 3 becomes "3".
		final String txt = String.format(Locale.US, "%d", num);
		if ( grade.equals(txt) ) {
			events.emit(Event.SaveGrade, null);
			return;
		}
		
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			data.put("grade", num);
			HttpRequest.getInstance().postRequest("story/playerInfo/saveGrade", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						grade = txt;
						Storage.set("_grade_", grade);
						events.emit(Event.SaveGrade, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveUserHead(final String res) {
		// A null head is dropped without emitting anything; an unchanged head emits SaveHead
		// without a request.
		if ( res == null ) {
			return;
		}
		if ( headImg != null && headImg.equals(res) ) {
			events.emit(Event.SaveHead, null);
			return;
		}
		
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			data.put("headImg", res);
			HttpRequest.getInstance().postRequest("story/playerInfo/update/headImg", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						// Only memory is updated; the head is not written to Storage.
						headImg = res;
						events.emit(Event.SaveHead, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Second step of the "focus" lookup: the returned url is cached under "focus", not under
	 * appId.
	 */
	private void wxQRCode(String appId) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			String api = String.format("cif/wx/QRCode/%s", appId);
			HttpRequest.getInstance().getRequest(api, data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject json = (JSONObject)obj;
						JSONObject dd = json.getJSONObject("data");
						String code = dd.getString("url");
						codeMap.put("focus", code);
						events.emit(Event.QRCode, "focus");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "focus" and "vip" responses are acted on; any other type sends the request but stores
	 * nothing and emits nothing.
	 */
	public void checkQRCode(final String type) {
		if ( codeMap.containsKey(type) ) {
			events.emit(Event.QRCode, type);
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("sceneId", type);
			HttpRequest.getInstance().postRequest("cif/qrcode", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject json = (JSONObject)obj;
						JSONObject dd = json.getJSONObject("data");
						if ( type.equals("focus")) {
							String appId = dd.getString("wxAppId");
							wxQRCode(appId);
						} else if ( type.equals("vip")) {
							String code = dd.getString("redirectUrl");
							codeMap.put("vip", code);
							events.emit(Event.QRCode, type);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uses the fixed payType 4 and emits the response's data object rather than a channel number.
	 */
	public void createBBKOrder(final long itemId, final long couponId) {
		try 
		{
			JSONObject data = new JSONObject();
			data.put("goodsId", itemId);
			data.put("payType", 4);
			data.put("userId", getInstance().getUserId());
			data.put("couponId", couponId);
			HttpRequest.getInstance().postRequest("cif/order/api/createBbkOrder", data, new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object json) {
					try {
						events.emit(Event.CreateOrder, ((JSONObject) json).getJSONObject("data"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Channel 1 maps to payType 6 and payModel 3; any other channel maps to 1 and 2. An empty
	 * wxAppId leaves that key out of the request.
	 */
	private void _doCreateOrder(final long itemId, final int payChannel, final String wxAppId ) {
		try 
		{
			JSONObject data = new JSONObject();
			data.put("goodsId", itemId);
			data.put("payType", payChannel == 1 ? 6 : 1);
			data.put("payChannel", payChannel);
			data.put("payModel", payChannel == 1 ? 3 : 2);
			data.put("userId", getInstance().getUserId());
			if ( !wxAppId.isEmpty() ) {
				data.put("wxAppId", wxAppId);
			}
			HttpRequest.getInstance().postRequest("cif/order/api/createOrder", data, new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object json) {
					try {
						JSONObject data = ((JSONObject) json).getJSONObject("data");
						// 存下支付链接
						if ( payChannel == 1 ) {
							String orderSn = data.getString("orderSn");
							codeMap.put("pay", "http://api.story.example/cif/aliPay/h5Pay?orderSn="+ orderSn);
						} else {
							codeMap.put("pay", data.getString("codeUrl"));
						}
						
						events.emit(Event.CreateOrder, payChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Channel 1 goes straight to order creation; other channels first need a wxAppId from the
	 * "vip" scene.
	 */
	public void createOrder(final long itemId, final int payChannel) {
		if ( payChannel == 1 ) {
			// 支付宝
			_doCreateOrder(itemId, payChannel, "");
			return;
		}
		
		// 微信
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("sceneId", "vip");
			HttpRequest.getInstance().postRequest("cif/qrcode", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject json = (JSONObject)obj;
						JSONObject dd = json.getJSONObject("data");
						// Without a wxAppId, the flow stops silently and no CreateOrder is
						// emitted.
						if ( dd.isNull("wxAppId") ) {
							return;
						}
						_doCreateOrder(itemId, payChannel, dd.getString("wxAppId"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike _doCreateOrder, payType here is just payChannel.
	 */
	private void _createXmOrder(final long itemId, final int payChannel ) {
		try 
		{
			JSONObject data = new JSONObject();
			data.put("goodsId", itemId);
			data.put("payType", payChannel);
			data.put("payChannel", payChannel);
			data.put("payModel", payChannel == 1 ? 3 : 2);
			data.put("userId", getInstance().getUserId());
			HttpRequest.getInstance().postRequest("cif/order/api/createXmH5Order", data, new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object json) {
					try {
						JSONObject data = ((JSONObject) json).getJSONObject("data");
						codeMap.put("pay", data.getString("url"));
						events.emit(Event.CreateOrder, payChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createXMOrder(final long itemId, final int payChannel) {
		try 
		{
			JSONObject data = new JSONObject();
			data.put("userId", getInstance().getUserId());
			HttpRequest.getInstance().getRequest("cif/order/api/getXmPayWay", data, new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object json) {
					try {
						// A server answer of 1 selects the Xm order; any other value falls back to
						// createOrder.
						if ( 1 == ((JSONObject) json).getInt("data")) {
							_createXmOrder(itemId, payChannel);
						} else {
							createOrder(itemId, payChannel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void redPoints(final int type) {
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", PlayerInfo.getInstance().getPlayerId());
			data.put("type", type);
			HttpRequest.getInstance().getRequest("story/api/remind/redPoints", data, new HttpCallback.HttpClientListener() {

				@Override
				public void onCallback(Object object) {
					try {
						JSONObject data = (JSONObject) object;
						// Type 0 refreshes every type, so the whole map is cleared; otherwise only
						// that type is dropped before the new entries are applied. A null "data"
						// leaves the cleared state in place and RedPoint is still emitted.
						if (type == 0) {
							redMap.clear();
						} else {
							redMap.remove(type);
						}
						if ( !data.isNull("data")) {
							JSONArray points = data.getJSONArray("data");
							for ( int i = 0; i < points.length(); i += 1 ) {
								JSONObject point = points.getJSONObject(i);
								redMap.put(point.getInt("type"), point.getInt("status"));
							}
						}
						events.emit(Event.RedPoint, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 用户头像列表  
	public void headList() {
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			HttpRequest.getInstance().getRequest("story/playerHeadImg/listByPlayerId", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject data = (JSONObject)obj;
						// The list is rebuilt only when data is present: the three built-in heads
						// come first, then each server element is parsed by Gson from its string
						// form. With null data, the old list stays and HeadList is still emitted.
						if ( !data.isNull("data")) {
							JSONArray arr = data.getJSONArray("data");
							
							heads.clear();
							heads.add(CHead.boyHead());
							heads.add(CHead.girlHead());
							heads.add(CHead.rabbitHead());
							
							Gson gson = new Gson();
							for ( int i = 0; i < arr.length(); i += 1 ) {
								String t = arr.getString(i);
								CHead head = gson.fromJson(t, CHead.class);
								heads.add(head);
							}
						}
						events.emit(Event.HeadList, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 获取点击状态
	public void clickStatus() {
		JSONObject data = new JSONObject();
		try {
			data.put("playerId", playerId);
			HttpRequest.getInstance().getRequest("story/playerClickStatus/detail", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
					try {
						JSONObject data = (JSONObject)obj;
						// Emits nothing; a null "data" still installs an empty object so that
						// saveClick starts working.
						if ( !data.isNull("data")) {
							_clickMap = data.getJSONObject("data");
						} else {
							_clickMap = new JSONObject();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 已经有了就不保存了
	public void saveClick(final String key) {
		if ( _clickMap == null ) {
			return;
		}
		JSONObject data = new JSONObject();
		try {
			// _clickMap is not updated after posting, so the same key is posted again on every
			// call until clickStatus refreshes it.
			if ( !_clickMap.isNull(key) && _clickMap.getInt(key) == 1 ) {
				return;
			}
			
			data.put("playerId", playerId);
			data.put(key, 1);
			HttpRequest.getInstance().postRequest("story/playerClickStatus", data, new HttpCallback.HttpClientListener() {
				@Override
				public void onCallback(Object obj) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

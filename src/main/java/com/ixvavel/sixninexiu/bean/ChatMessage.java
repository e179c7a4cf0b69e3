/*
 * Turns one text line from the chat server into a flat object. parseJson reads msghead and msgbody
 * with org.json, copies dozens of scalar fields, and hands nested lists and objects to a shared
 * Gson instance. The object is filled in place, so an instance is parsed and then read through
 * getters; a few setters let callers build or adjust messages themselves. The raw body stays
 * reachable through getJsonObj for keys not mapped here, and time records when the instance was
 * created.
 */
package com.ixvavel.sixninexiu.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 聊天服务器消息。一行消息的格式为 {"msghead":{"msgid":..,"rid":..,"uid":..},"msgbody":{...}},
 * 消息体的字段名与本类的字段名相同; 客户端发出的聊天消息中的 srcuid, srcnickname, srcVipId,
 * srcGuardId, srcGuardLevel, srcLoveLevel, srcDan, srcGrade, dstnickname 也按对应字段读取。
 * PK数据在消息体的 pkData 中。
 */
public class ChatMessage {

	/**
	 * Shared by every instance, so parsing a message creates no new Gson.
	 */
	private static final Gson GSON = new Gson();

	private int msgId; // 消息类型 msgid
	private int code; // 结果码
	private String rid; // 房间id
	private long uid; // 发送者uid
	private String nickname; // 发送者昵称
	private String accountid; // 靓号
	private String avatarUrl120; // 头像
	private long dstuid; // 接收者uid
	private String dstusername; // 接收者昵称
	private String content; // 内容
	private String type; // 子类型
	private int srclevel; // 发送者财富等级
	private int dstlevel; // 接收者财富等级
	private int wealthlevel; // 财富等级
	private long wealth; // 财富值
	private long srcwealth; // 发送者财富值
	private String dstcredit; // 接收者(主播)经验值
	private int vipId; // VIP id
	private int guardId; // 守护id
	private int guardLevel; // 守护等级
	private int loveLevel; // 亲密度等级
	private int dan; // PK段
	private int grade; // PK级
	private int managerLevel; // 管理等级
	private long money; // 九币
	private long tokencoin; // 九豆
	private long dstmoney; // 接收者九币
	private long dsttokencoin; // 接收者九豆
	private long hotprice; // 主播热度
	private long score; // 亲密度
	private int roomcount; // 房间人数
	private int attCount; // 主播粉丝数
	private int stealthCard; // 1 隐身进入
	private int stealthState; // 1 隐身
	private int carId; // 座驾id
	private String carName; // 座驾名称
	private String intoRoomIdentity; // 进房身份
	private int gid; // 礼物id
	private int giftCount; // 礼物数量
	private String giftName; // 礼物名称
	private int seconds; // 连送次数
	private int win_beishu; // 中奖倍数
	private int win_num; // 中奖次数
	private long win_price; // 中奖金额
	private int awardCount; // 砸蛋奖励数量
	private String awardGiftName; // 砸蛋奖励礼物
	private List<GiftInfo> eggRewardList; // 砸蛋奖励列表
	/**
	 * parseJson never fills this list; it is only set through setGifts.
	 */
	private List<ZodiacGiftInfo> gifts; // 生肖游戏奖励
	private List<UserBase> updateUsers; // 余额变化的用户
	private String activityUrl; // 活动链接
	private String isplay; // 1 直播中
	private int roomType; // 房间类型
	private int number; // 跑道数量
	private long price; // 跑道金额
	private int subType; // 跑道类型
	private String gameName; // 游戏名称
	private int isGroup; // 1 群发
	private int resType; // 资源类型
	private long streamerId; // 飘屏id
	private int streamerNum; // 飘屏数量
	private int switchPk; // 豪华房PK开关
	private String micIndex; // 麦序
	private String micStatus; // 麦状态
	private String video_linedown; // 拉流地址
	private String anchorRid; // 上麦主播房间id
	private int on_off; // 0 关闭房间
	private int sendType; // 0 横版, 1 竖版
	private String redbag_key; // 红包key
	private int redbag_downtime; // 红包倒计时
	private int redbag_count; // 红包数量
	private int redbag_status; // 红包状态
	private int curGeneration; // 活动期数
	private int gepktype; // PK邀请类型
	private int is_pk; // 1 PK开始, 2 PK结束
	private PKData mPkData; // PK数据
	private String pkresult; // PK结果
	private int timer_num; // PK倒计时
	private long pkPriceAnchorUid; // PK票数变化的主播
	private long pkPrice; // PK票数
	private int saveType; // 小黑屋消息类型
	private String saveRid; // 被解救的房间id
	private PKBlackHouse bhouse; // 小黑屋
	/**
	 * Holds the body object itself, or an empty object when the body is missing, so it is non-null
	 * after any parse that gets past the JSONObject constructor, and null before parseJson or when
	 * the line is not a JSON object.
	 */
	private JSONObject jsonObj; // 消息体 msgbody
	/**
	 * Formatted once when the object is created, with the device's default time zone, not from any
	 * time in the message; parseJson leaves it unchanged. Example: an object created at 9:05 shows
	 * "09:05".
	 */
	private String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()); // 消息时间 HH:mm

	/**
	 * 解析聊天服务器发来的一行消息; 无法解析时只记录异常, 字段保持原值。
	 */
	public void parseJson(String json) {
		try {
			// The JSONObject constructor throws JSONException for text that is not a JSON object;
			// control then jumps to the catch, and every field keeps its earlier value, including
			// values from an earlier parse.
			JSONObject message = new JSONObject(json);
			JSONObject head = message.optJSONObject("msghead");
			JSONObject body = message.optJSONObject("msgbody");
			// A missing or non-object msghead or msgbody becomes an empty object, so each lookup
			// below falls back to 0, 0L or "" instead of throwing.
			if (head == null) {
				head = new JSONObject();
			}
			if (body == null) {
				body = new JSONObject();
			}
			jsonObj = body;
			// msgid in the head wins over the body:
			// {"msghead":{"msgid":101},"msgbody":{"msgid":5}} yields 101, and with neither present
			// it is 0.
			msgId = head.has("msgid") ? head.optInt("msgid") : body.optInt("msgid");
			code = body.optInt("code");
			// For rid the order is reversed: the body value wins, and the head is used only when
			// the body has no rid key.
			rid = body.has("rid") ? body.optString("rid") : head.optString("rid");
			// Three-step choice: body srcuid, else body uid, else head uid, else 0. Example: body
			// {"uid":7} with head {"uid":9} gives 7; a body with neither key gives 9.
			uid = body.has("srcuid") ? body.optLong("srcuid") : body.optLong("uid", head.optLong("uid"));
			// has() tests only that the key exists, so a present srcnickname wins over nickname
			// even when it is empty.
			nickname = body.has("srcnickname") ? body.optString("srcnickname") : body.optString("nickname");
			accountid = body.optString("accountid");
			avatarUrl120 = body.optString("avatarUrl120");
			dstuid = body.optLong("dstuid");
			// Client chat messages name the receiver dstnickname; other messages use dstusername,
			// read only when dstnickname is absent.
			dstusername = body.has("dstnickname") ? body.optString("dstnickname") : body.optString("dstusername");
			content = body.optString("content");
			type = body.optString("type");
			srclevel = body.optInt("srclevel");
			dstlevel = body.optInt("dstlevel");
			wealthlevel = body.optInt("wealthlevel");
			wealth = body.optLong("wealth");
			srcwealth = body.optLong("srcwealth");
			dstcredit = body.optString("dstcredit");
			// Each src-prefixed key wins when present, otherwise the plain key is used; when
			// neither exists the value is 0.
			vipId = body.has("srcVipId") ? body.optInt("srcVipId") : body.optInt("vipId");
			guardId = body.has("srcGuardId") ? body.optInt("srcGuardId") : body.optInt("guardId");
			guardLevel = body.has("srcGuardLevel") ? body.optInt("srcGuardLevel") : body.optInt("guardLevel");
			loveLevel = body.has("srcLoveLevel") ? body.optInt("srcLoveLevel") : body.optInt("loveLevel");
			dan = body.has("srcDan") ? body.optInt("srcDan") : body.optInt("dan");
			grade = body.has("srcGrade") ? body.optInt("srcGrade") : body.optInt("grade");
			managerLevel = body.optInt("managerLevel");
			// Amounts use optLong so large values keep their size; for example 3000000000 does not
			// fit an int but fits a long.
			money = body.optLong("money");
			tokencoin = body.optLong("tokencoin");
			dstmoney = body.optLong("dstmoney");
			dsttokencoin = body.optLong("dsttokencoin");
			hotprice = body.optLong("hotprice");
			score = body.optLong("score");
			roomcount = body.optInt("roomcount");
			attCount = body.optInt("attCount");
			stealthCard = body.optInt("stealthCard");
			stealthState = body.optInt("stealthState");
			carId = body.optInt("carId");
			carName = body.optString("carName");
			intoRoomIdentity = body.optString("intoRoomIdentity");
			gid = body.optInt("gid");
			giftCount = body.optInt("giftCount");
			giftName = body.optString("giftName");
			seconds = body.optInt("seconds");
			win_beishu = body.optInt("win_beishu");
			win_num = body.optInt("win_num");
			win_price = body.optLong("win_price");
			awardCount = body.optInt("awardCount");
			awardGiftName = body.optString("awardGiftName");
			// The TypeToken captures List<GiftInfo> so Gson builds GiftInfo elements. arrayText
			// gives null when the key is missing or not an array, and Gson returns null for null
			// text, so the list is then null rather than empty. A Gson mismatch error is a runtime
			// exception, not a JSONException, so the catch below does not handle it.
			eggRewardList = GSON.<List<GiftInfo>>fromJson(arrayText(body, "eggRewardList"), new TypeToken<List<GiftInfo>>() {}.getType());
			updateUsers = GSON.<List<UserBase>>fromJson(arrayText(body, "updateUsers"), new TypeToken<List<UserBase>>() {}.getType());
			activityUrl = body.optString("activityUrl");
			isplay = body.optString("isplay");
			roomType = body.optInt("roomType");
			number = body.optInt("number");
			price = body.optLong("price");
			subType = body.optInt("subType");
			gameName = body.optString("gameName");
			isGroup = body.optInt("isGroup");
			resType = body.optInt("resType");
			streamerId = body.optLong("streamerId");
			streamerNum = body.optInt("streamerNum");
			switchPk = body.optInt("switchPk");
			micIndex = body.optString("micIndex");
			micStatus = body.optString("micStatus");
			video_linedown = body.optString("video_linedown");
			anchorRid = body.optString("anchorRid");
			on_off = body.optInt("on_off");
			sendType = body.optInt("sendType");
			redbag_key = body.optString("redbag_key");
			redbag_downtime = body.optInt("redbag_downtime");
			redbag_count = body.optInt("redbag_count");
			redbag_status = body.optInt("redbag_status");
			curGeneration = body.optInt("curGeneration");
			gepktype = body.optInt("gepktype");
			is_pk = body.optInt("is_pk");
			pkresult = body.optString("pkresult");
			timer_num = body.optInt("timer_num");
			pkPriceAnchorUid = body.optLong("pkPriceAnchorUid");
			pkPrice = body.optLong("pkPrice");
			saveType = body.optInt("saveType");
			saveRid = body.optString("saveRid");
			// Same null rule for nested objects: with no bhouse object in the body, bhouse becomes
			// null.
			bhouse = GSON.fromJson(objectText(body, "bhouse"), PKBlackHouse.class);
			// Read from the body key pkData; null when that key holds no object.
			mPkData = GSON.fromJson(objectText(body, "pkData"), PKData.class);
		} catch (JSONException e) {
			// The trace is printed and the method returns normally, so a caller cannot tell a
			// failed parse from a successful one by the return.
			e.printStackTrace();
		}
	}

	/**
	 * Writes a nested object back to text for Gson; returns null when the key is missing or holds
	 * something other than an object, such as an array or a string.
	 */
	private static String objectText(JSONObject body, String key) {
		JSONObject object = body.optJSONObject(key);
		return object == null ? null : object.toString();
	}

	/**
	 * Array counterpart of objectText: null unless the key holds a JSON array.
	 */
	private static String arrayText(JSONObject body, String key) {
		JSONArray array = body.optJSONArray(key);
		return array == null ? null : array.toString();
	}

	public int getMsgId() {
		return msgId;
	}

	/**
	 * Lets callers build a message without parseJson; a later successful parse overwrites it.
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getCode() {
		return code;
	}

	public String getRid() {
		return rid;
	}

	/**
	 * Sender uid chosen from srcuid, body uid or head uid in that order; 0 when none is present.
	 */
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccountid() {
		return accountid;
	}

	public String getAvatarUrl120() {
		return avatarUrl120;
	}

	public long getDstuid() {
		return dstuid;
	}

	public String getDstusername() {
		return dstusername;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSrclevel() {
		return srclevel;
	}

	public void setSrclevel(int srclevel) {
		this.srclevel = srclevel;
	}

	public int getDstlevel() {
		return dstlevel;
	}

	public int getWealthlevel() {
		return wealthlevel;
	}

	public long getWealth() {
		return wealth;
	}

	public long getSrcwealth() {
		return srcwealth;
	}

	public String getDstcredit() {
		return dstcredit;
	}

	public int getVipId() {
		return vipId;
	}

	public int getGuardId() {
		return guardId;
	}

	public int getGuardLevel() {
		return guardLevel;
	}

	public int getLoveLevel() {
		return loveLevel;
	}

	public int getDan() {
		return dan;
	}

	public int getGrade() {
		return grade;
	}

	public int getManagerLevel() {
		return managerLevel;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getTokencoin() {
		return tokencoin;
	}

	public void setTokencoin(long tokencoin) {
		this.tokencoin = tokencoin;
	}

	public long getDstmoney() {
		return dstmoney;
	}

	public long getDsttokencoin() {
		return dsttokencoin;
	}

	public long getHotprice() {
		return hotprice;
	}

	public long getScore() {
		return score;
	}

	public int getRoomcount() {
		return roomcount;
	}

	public int getAttCount() {
		return attCount;
	}

	public int getStealthCard() {
		return stealthCard;
	}

	public int getStealthState() {
		return stealthState;
	}

	public int getCarId() {
		return carId;
	}

	public String getCarName() {
		return carName;
	}

	public String getIntoRoomIdentity() {
		return intoRoomIdentity;
	}

	public int getGid() {
		return gid;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getWin_beishu() {
		return win_beishu;
	}

	public int getWin_num() {
		return win_num;
	}

	public long getWin_price() {
		return win_price;
	}

	public int getAwardCount() {
		return awardCount;
	}

	public String getAwardGiftName() {
		return awardGiftName;
	}

	public List<GiftInfo> getEggRewardList() {
		return eggRewardList;
	}

	public List<ZodiacGiftInfo> getGifts() {
		return gifts;
	}

	public void setGifts(List<ZodiacGiftInfo> gifts) {
		this.gifts = gifts;
	}

	public List<UserBase> getUpdateUsers() {
		return updateUsers;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public String getIsplay() {
		return isplay;
	}

	public int getRoomType() {
		return roomType;
	}

	public int getNumber() {
		return number;
	}

	public long getPrice() {
		return price;
	}

	public int getSubType() {
		return subType;
	}

	public String getGameName() {
		return gameName;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public int getResType() {
		return resType;
	}

	public long getStreamerId() {
		return streamerId;
	}

	public int getStreamerNum() {
		return streamerNum;
	}

	public int getSwitchPk() {
		return switchPk;
	}

	public String getMicIndex() {
		return micIndex;
	}

	public String getMicStatus() {
		return micStatus;
	}

	public String getVideo_linedown() {
		return video_linedown;
	}

	public String getAnchorRid() {
		return anchorRid;
	}

	public int getOn_off() {
		return on_off;
	}

	public int getSendType() {
		return sendType;
	}

	public String getRedbag_key() {
		return redbag_key;
	}

	public int getRedbag_downtime() {
		return redbag_downtime;
	}

	public int getRedbag_count() {
		return redbag_count;
	}

	public int getRedbag_status() {
		return redbag_status;
	}

	public int getCurGeneration() {
		return curGeneration;
	}

	public int getGepktype() {
		return gepktype;
	}

	public int getIs_pk() {
		return is_pk;
	}

	/**
	 * Null when the body had no pkData object.
	 */
	public PKData getmPkData() {
		return mPkData;
	}

	public String getPkresult() {
		return pkresult;
	}

	public int getTimer_num() {
		return timer_num;
	}

	public long getPkPriceAnchorUid() {
		return pkPriceAnchorUid;
	}

	public long getPkPrice() {
		return pkPrice;
	}

	public int getSaveType() {
		return saveType;
	}

	public String getSaveRid() {
		return saveRid;
	}

	public PKBlackHouse getBhouse() {
		return bhouse;
	}

	/**
	 * Returns the body object itself, not a copy, so changes made through it show in later reads.
	 */
	public JSONObject getJsonObj() {
		return jsonObj;
	}

	/**
	 * Creation time of this object as HH:mm, not a time carried by the message.
	 */
	public String getTime() {
		return time;
	}
}

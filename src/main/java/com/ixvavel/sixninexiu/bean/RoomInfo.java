/*
 * Holds the full state of one live room as a mutable Serializable bean: the anchor's identity, the
 * viewing user's standing in the room, the stream and chat endpoints, share data, and nested
 * objects for red packets, the black house, the voice mic and activities. Each setter stores its
 * argument as given and each getter returns the stored value, with no validation or copying.
 * Nested objects and the activity list are therefore shared with whoever set them. Equality and
 * hashing depend only on rid, so instances for the same room collapse together in sets and maps
 * whatever their other fields hold.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房间信息实体类
 */
public class RoomInfo implements Serializable {
	
	/**
	 * A fixed version id keeps serialized instances readable after compatible edits to the class.
	 * Without it, the JVM derives an id from the class shape, and any field change would make
	 * older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int uid;// 主播uid
    private int rid;// 房间id
    private String nickname;// 用户昵称
    private String headimage;// 用户头像
    private String roomtoken;// 房间token

    private int usercount;//房间人数
    
    private String province;

    private String credit;// 房内财富等级
    private int fans_count;// 粉丝数量
    private int is_anchor;
    
    private int signed;// 签到状态
    private long score;//当前用用户财富
    
    private int guardLevel; // 守护等级 守护1级-5级
    private int guardId;	// 守护id号
    private int loveLevel;//主播的亲密度 用于控制美恐表情的显示
    
    private String  game12ip;  //IP地址

	private boolean isfollow;// 是否关注主播
    private boolean isbanspeek;// 是否禁言
    private int creditlevel;// 是否vip
	private boolean is_kicked;//是否被踢出房间
	private boolean is_block;//是否被拉黑
	private int isBlack;//是否禁止
    private int videoline;// 视频流1 2 3线路

    private String video_domain;//视频地址
    private String video_port;//视频端口
    private String accountid;// 主播账号id
    private String g_ip; // 显示主播分类需要
    private String g_port; //房间弹幕聊天端口(TCP协议)
    private int status;//房间状态，1:直播中，2:停播，3:回放中
    private String phonehallposter;// 封面图片地址

    private String opentime;// 开播时间
    private String publicnotice;// 官方直播间公告

    private String activity_status;// 开启了旗舰店
    /**
     * Starts at -1 rather than 0, so a room whose artistuid was never set reads back -1 from
     * getArtistuid.
     */
    private int artistuid = -1;
    private List<ActivityInformation> activity;// 官方直播间活动
    private String activity_version;// 活动版本号
    /**
     * 锁定状态 0没有锁 2守护锁 3房间集锁
     * 1false 0true
     */
    private int roomType = 0;
    /**
     * 0横版
     * 1竖版
     */
    private int sendType;

    /**
     * Kept separately from the int blackHouse flag. Setting either one leaves the other unchanged,
     * and nothing in this class keeps the two in step.
     */
    private PKBlackHouse bhouse; //黑屋

	public RedPacket getRedbag() {
		return redbag;
	}

	public void setRedbag(RedPacket redbag) {
		this.redbag = redbag;
	}

	/**
	 * Declared after its accessors, which Java allows. It stays null until setRedbag is called.
	 */
	private RedPacket redbag; //红包

	private String video_flow; //直播流
	
	private int signStatus;
	
	private long wealth;
	/**
	 * Serializing a RoomInfo also serializes every non-null nested object, such as this one,
	 * bhouse, redbag, share and the activity list. Each of those types must be serializable as
	 * well, or writeObject fails with NotSerializableException.
	 */
	private VoiceMicInfo voiceMicInfo;

	private String shareUrl;
    private String shareContent;
    private String shareTitle;
    private String shareImage;

    private ShareInfo share;



	//主播等级图标
	private String fbadge;

	public String getFbadge() {
		return fbadge;
	}

	public void setFbadge(String fbadge) {
		this.fbadge = fbadge;
	}

	public int getSigned() {
		return signed;
	}

	public void setSigned(int signed) {
		this.signed = signed;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public int getGuardLevel() {
		return guardLevel;
	}

	public void setGuardLevel(int guardLevel) {
		this.guardLevel = guardLevel;
	}

	public int getGuardId() {
		return guardId;
	}

	public void setGuardId(int guardId) {
		this.guardId = guardId;
	}


	public int getLoveLevel() {
		return loveLevel;
	}

	public void setLoveLevel(int loveLevel) {
		this.loveLevel = loveLevel;
	}



    public int getBlackHouse() {
        return blackHouse;
    }

    public void setBlackHouse(int blackHouse) {
        this.blackHouse = blackHouse;
    }

    /**
     * The setter accepts any int, so values other than the 0 and 1 described here are stored as
     * given.
     */
    private int blackHouse;//是否是黑屋、 0、没有黑屋、 1 有黑屋

    public PKBlackHouse getBhouse() {
        return bhouse;
    }

    public void setBhouse(PKBlackHouse bhouse) {
        this.bhouse = bhouse;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

	public VoiceMicInfo getVoiceMicInfo() {
		return voiceMicInfo;
	}

	public void setVoiceMicInfo(VoiceMicInfo voiceMicInfo) {
		this.voiceMicInfo = voiceMicInfo;
	}

	public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Held as text, separately from the long wealth field; the two are set independently.
	 */
	private String anchorWealth;

	private String mobileliveimg;
	private String mobilelivetitle;
	
	/**
	 * The explicit 0 matches Java's default for long, so a new instance reports 0 until
	 * setHotprice is called.
	 */
	private long hotprice = 0;
	
	public String getAnchorWealth() {
		return anchorWealth;
	}

	public void setAnchorWealth(String anchorWealth) {
		this.anchorWealth = anchorWealth;
	}

	public String getMobileliveimg() {
		return mobileliveimg;
	}

	public void setMobileliveimg(String mobileliveimg) {
		this.mobileliveimg = mobileliveimg;
	}

	public String getMobilelivetitle() {
		return mobilelivetitle;
	}

	public void setMobilelivetitle(String mobilelivetitle) {
		this.mobilelivetitle = mobilelivetitle;
	}

	public long getHotprice() {
		return hotprice;
	}

	public void setHotprice(long hotprice) {
		this.hotprice = hotprice;
	}

	public String getPublicnotice() {
		return publicnotice;
	}

	public void setPublicnotice(String publicnotice) {
		this.publicnotice = publicnotice;
	}

	public String getG_port() {
		return g_port;
	}

	public void setG_port(String g_port) {
		this.g_port = g_port;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public String getVideo_flow() {
		return video_flow;
	}

	public void setVideo_flow(String video_flow) {
		this.video_flow = video_flow;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getIs_anchor() {
		return is_anchor;
	}

	public void setIs_anchor(int is_anchor) {
		this.is_anchor = is_anchor;
	}

	public long getWealth() {
		return wealth;
	}

	public void setWealth(long wealth) {
		this.wealth = wealth;
	}

	public String getActivity_version() {
		return activity_version;
	}

	public void setActivity_version(String activity_version) {
		this.activity_version = activity_version;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object. The
	 * value is null until setActivity is called.
	 */
	public List<ActivityInformation> getActivity() {
		return activity;
	}

	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public void setActivity(List<ActivityInformation> activity) {
		this.activity = activity;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public int getLovenum() {
		return lovenum;
	}

	public void setLovenum(int lovenum) {
		this.lovenum = lovenum;
	}

	private int lovenum;//爱心数量
	
	public int getCreditlevel() {
		return creditlevel;
	}

	public void setCreditlevel(int creditlevel) {
		this.creditlevel = creditlevel;
	}

	public int getArtistuid() {
		return artistuid;
	}

	public void setArtistuid(int artistuid) {
		this.artistuid = artistuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getRoomtoken() {
		return roomtoken;
	}

	public void setRoomtoken(String roomtoken) {
		this.roomtoken = roomtoken;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getVideoline() {
		return videoline;
	}

	public void setVideoline(int videoline) {
		this.videoline = videoline;
	}

	/**
	 * Getter for is_kicked. The "is" prefix appears twice because the field name already starts
	 * with "is_".
	 */
	public boolean isIs_kicked() {
		return is_kicked;
	}

	public void setIs_kicked(boolean is_kicked) {
		this.is_kicked = is_kicked;
	}

	public boolean isIs_block() {
		return is_block;
	}

	public void setIs_block(boolean is_block) {
		this.is_block = is_block;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public int getFans_count() {
		return fans_count;
	}

	public void setFans_count(int fans_count) {
		this.fans_count = fans_count;
	}

	public String getG_ip() {
		return g_ip;
	}

	public void setG_ip(String g_ip) {
		this.g_ip = g_ip;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}




	public String getVideo_domain() {
		return video_domain;
	}

	public void setVideo_domain(String video_domain) {
		this.video_domain = video_domain;
	}

	public String getVideo_port() {
		return video_port;
	}

	public void setVideo_port(String video_port) {
		this.video_port = video_port;
	}

	public String getPhonehallposter() {
		return phonehallposter;
	}

	public void setPhonehallposter(String phonehallposter) {
		this.phonehallposter = phonehallposter;
	}

	public String getActivity_status() {
		return activity_status;
	}

	public void setActivity_status(String activity_status) {
		this.activity_status = activity_status;
	}

	public boolean isfollow() {
		return isfollow;
	}

	public void setIsfollow(boolean isfollow) {
		this.isfollow = isfollow;
	}

	public boolean isbanspeek() {
		return isbanspeek;
	}

	public void setIsbanspeek(boolean isbanspeek) {
		this.isbanspeek = isbanspeek;
	}

	/**
	 * A second reader of is_block that returns the same value as isIs_block. It has no setter
	 * under this name, so setIs_block changes what both readers return.
	 */
	public boolean is_block() {
		return is_block;
	}

	public int getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}

    public ShareInfo getShare() {
		return share;
	}

	public void setShare(ShareInfo share) {
		this.share = share;
	}

	public int getRoomType() {
		return roomType;
	}

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RoomInfo roomInfo = (RoomInfo) o;
		return rid == roomInfo.rid;
	}

	@Override
	public int hashCode() {
		return rid;
	}

	public String getGame12ip() {
		return game12ip;
	}

	public void setGame12ip(String game12ip) {
		this.game12ip = game12ip;
	}
}

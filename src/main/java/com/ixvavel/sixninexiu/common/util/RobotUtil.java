/*
 * Builds a list of robot UserBase entries from four string resources and returns a window of
 * twenty of them. The name resource is Base64-decoded; the wealth, number and url resources are
 * split on commas after their own separators are rewritten, and all four arrays are read in
 * parallel by the index of the name list. getRobotUsers and getRobotUserSubset do this
 * synchronously and return the window, while loadRobotUsersAsync does it on a new thread and posts
 * the window to a Handler. All three append to the shared robotUsers list, which no method clears,
 * so later calls window over a longer list.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;
import java.util.List;

public class RobotUtil {
    /**
     * Window size. If fewer robots than this have been parsed, no result is produced at all.
     */
    private int visibleCount = 20;
    /**
     * Grows across calls and threads; the window logic uses its current size, including entries
     * added by earlier calls.
     */
    private ArrayList<UserBase> robotUsers = new ArrayList<UserBase>();

    private Context context;
    public RobotUtil(Context context){
        this.context = context;
    }

    //先加载字符串资源中的name,wealth,num,url字符串
    //再根据startPosition起始位置获得指定位置的机器人列表
    public List<UserBase> getRobotUsers(int startPosition) {
        // Stays null when the context is null, the name text is empty, or fewer than visibleCount
        // robots exist.
        List<UserBase> visibleUsers = null;

        if (this.context != null) {
            String itemRawDataName = "";
            String itemRawDataWealth;
            String itemRawDataNum;
            String itemRawDataHeadimgurl;
            itemRawDataName = context.getString(R.string.name);

            try{
                // If decoding throws, the exception is logged and the undecoded resource text is
                // split as if it had been decoded.
                itemRawDataName = new String(Base64Util.decode(itemRawDataName));
            }catch(Exception e){
                e.printStackTrace();
                LogUtil.log("RobotUtil", "getString() Base64解析出错");
            }

            itemRawDataWealth = context.getString(R.string.wealth);
            itemRawDataNum = context.getString(R.string.num);
            itemRawDataHeadimgurl = context.getString(R.string.url);

            if (TextUtils.isEmpty(itemRawDataName)) {
                visibleUsers = null;
            } else {
                // Names are separated by "$$$" (rewritten to "---" before splitting), wealth
                // levels by "$-", numbers by "$", and urls by commas. The other three arrays need
                // at least as many entries as there are names, and wealth and number entries must
                // be numeric; otherwise an index exception or NumberFormatException escapes this
                // method.
                itemRawDataName = itemRawDataName.replace("$$$", "---");
                itemRawDataWealth = itemRawDataWealth.replace("$-", ",");
                itemRawDataNum = itemRawDataNum.replace("$", ",");
                String[] tempRoomName = itemRawDataName.split("---");
                String[] tempRoomWealthlevel = itemRawDataWealth.split(",");
                String[] tempRoomAccountid = itemRawDataNum.split(",");
                String[] tempRoomAvatarHeadImage120 = itemRawDataHeadimgurl.split(",");

                for (int j = 0; j < tempRoomName.length; j++) {
                    UserBase userBase = new UserBase();
                    String curNickname = tempRoomName[j];
                    userBase.setNickname(curNickname);
                    userBase.setWealthlevel(Integer.valueOf(tempRoomWealthlevel[j]));
                    String dummyAccountId = tempRoomAccountid[j];
                    userBase.setAccountid(dummyAccountId);
                    userBase.setHeadimage120("http://static.liveshow.example/public/img/avatar/user_pho" + tempRoomAvatarHeadImage120[j] + "_50x50.jpg");
                    // The uid is the same number as the account id, parsed to long.
                    userBase.setUid(Long.valueOf(tempRoomAccountid[j]));
                    userBase.setRobot(true);
                    List<TaskBadge> dummyBadges = new ArrayList<TaskBadge>();
                    // Every robot gets the same fourteen badge URLs that getBadgeUrls also builds.
                    for(int i=1; i<=14; i++){
                        TaskBadge badge = new TaskBadge();
                        badge.setUrl("http://static.liveshow.example/public/img/badge/"+(20150817000L+i)+"_0_B.png");
                        dummyBadges.add(badge);
                    }
                    userBase.setTaskBadge(dummyBadges);

                    robotUsers.add(userBase);
                }

                if(robotUsers.size() >= this.visibleCount) {
                    // A start beyond the list wraps by modulo, and a start too close to the end is
                    // clamped so the window becomes the last visibleCount entries. Example with 50
                    // robots: start 45 gives entries 30 to 49, and start 120 wraps to 20 and gives
                    // 20 to 39. A negative start is neither wrapped nor clamped and makes subList
                    // throw.
                    startPosition = startPosition >= robotUsers.size() ? (startPosition % robotUsers.size())  : startPosition;
                    if(startPosition > robotUsers.size() - this.visibleCount){
                        // The result is a copy of the chosen entries, not a view backed by robotUsers.
                        visibleUsers = new ArrayList<UserBase>(robotUsers.subList(robotUsers.size() - this.visibleCount, robotUsers.size()));
                    }else{
                        visibleUsers = new ArrayList<UserBase>(robotUsers.subList(startPosition, startPosition+this.visibleCount));
                    }
                }
            }
        }
        return visibleUsers;
    }

    /**
     * Applies the same parsing, marking and window rules as getRobotUsers, but fills the result
     * ArrayList by copying element by element.
     */
    public ArrayList<UserBase> getRobotUserSubset(int startPosition) {
        ArrayList<UserBase> visibleUsers = null;

        if (this.context != null) {
            String itemRawDataName = "";
            String itemRawDataWealth;
            String itemRawDataNum;
            String itemRawDataHeadimgurl;
            itemRawDataName = context.getString(R.string.name);

            try{
                itemRawDataName = new String(Base64Util.decode(itemRawDataName));
            }catch(Exception e){
                e.printStackTrace();
                LogUtil.log("RobotUtil", "getString() Base64解析出错");
            }

            itemRawDataWealth = context.getString(R.string.wealth);
            itemRawDataNum = context.getString(R.string.num);
            itemRawDataHeadimgurl = context.getString(R.string.url);

            if (TextUtils.isEmpty(itemRawDataName)) {
                visibleUsers = null;
            } else {
                itemRawDataName = itemRawDataName.replace("$$$", "---");
                itemRawDataWealth = itemRawDataWealth.replace("$-", ",");
                itemRawDataNum = itemRawDataNum.replace("$", ",");
                String[] tempRoomName = itemRawDataName.split("---");
                String[] tempRoomWealthlevel = itemRawDataWealth.split(",");
                String[] tempRoomAccountid = itemRawDataNum.split(",");
                String[] tempRoomAvatarHeadImage120 = itemRawDataHeadimgurl.split(",");

                for (int j = 0; j < tempRoomName.length; j++) {
                    UserBase userBase = new UserBase();
                    String curNickname = tempRoomName[j];
                    userBase.setNickname(curNickname);
                    userBase.setWealthlevel(Integer.valueOf(tempRoomWealthlevel[j]));
                    String dummyAccountId = tempRoomAccountid[j];
                    userBase.setAccountid(dummyAccountId);
                    userBase.setHeadimage120("http://static.liveshow.example/public/img/avatar/user_pho" + tempRoomAvatarHeadImage120[j] + "_50x50.jpg");
                    userBase.setUid(Long.valueOf(tempRoomAccountid[j]));
                    userBase.setRobot(true);
                    List<TaskBadge> dummyBadges = new ArrayList<TaskBadge>();
                    for(int i=1; i<=14; i++){
                        TaskBadge badge = new TaskBadge();
                        badge.setUrl("http://static.liveshow.example/public/img/badge/"+(20150817000L+i)+"_0_B.png");
                        dummyBadges.add(badge);
                    }
                    userBase.setTaskBadge(dummyBadges);

                    robotUsers.add(userBase);
                }

                if(robotUsers.size() >= this.visibleCount) {
                    // Same wrap and clamp as getRobotUsers: with 50 robots, start 45 copies
                    // indices 30 to 49.
                    startPosition = startPosition >= robotUsers.size() ? (startPosition % robotUsers.size())  : startPosition;
                    visibleUsers = new ArrayList<UserBase>();
                    if(startPosition > robotUsers.size() - this.visibleCount){
                        for(int i = robotUsers.size() - this.visibleCount; i<robotUsers.size(); i++){
                            visibleUsers.add(robotUsers.get(i));
                        }
                    }else{
                        for(int i = startPosition; i<startPosition+this.visibleCount; i++){
                            visibleUsers.add(robotUsers.get(i));
                        }
                    }
                }
            }
        }
        return visibleUsers;
    }

    private static final int MSG_ROBOT_USERS = 101010;
    /**
     * Parses on a new thread for each call and posts one message with what set to MSG_ROBOT_USERS
     * and the window list in obj. When the context is null, the names are empty or fewer than
     * visibleCount robots exist, no message is sent, so the handler receives nothing. robotUsers
     * is appended to from this background thread.
     */
    public void loadRobotUsersAsync(final int startPosition, final Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int curStartPosition = startPosition;

                if (RobotUtil.this.context != null) {
                    String itemRawDataName = "";
                    String itemRawDataWealth;
                    String itemRawDataNum;
                    String itemRawDataHeadimgurl;
                    itemRawDataName = context.getString(R.string.name);

                    try{
                        itemRawDataName = new String(Base64Util.decode(itemRawDataName));
                    }catch(Exception e){
                        e.printStackTrace();
                        LogUtil.log("RobotUtil", "getString() Base64解析出错");
                    }

                    itemRawDataWealth = context.getString(R.string.wealth);
                    itemRawDataNum = context.getString(R.string.num);
                    itemRawDataHeadimgurl = context.getString(R.string.url);

                    if (!TextUtils.isEmpty(itemRawDataName)) {

                        itemRawDataName = itemRawDataName.replace("$$$", "---");
                        itemRawDataWealth = itemRawDataWealth.replace("$-", ",");
                        itemRawDataNum = itemRawDataNum.replace("$", ",");
                        String[] tempRoomName = itemRawDataName.split("---");
                        String[] tempRoomWealthlevel = itemRawDataWealth.split(",");
                        String[] tempRoomAccountid = itemRawDataNum.split(",");
                        String[] tempRoomAvatarHeadImage120 = itemRawDataHeadimgurl.split(",");

                        for (int j = 0; j < tempRoomName.length; j++) {
                            UserBase userBase = new UserBase();
                            String curNickname = tempRoomName[j];
                            userBase.setNickname(curNickname);
                            userBase.setWealthlevel(Integer.valueOf(tempRoomWealthlevel[j]));
                            String dummyAccountId = tempRoomAccountid[j];
                            userBase.setAccountid(dummyAccountId);
                            userBase.setHeadimage120("http://static.liveshow.example/public/img/avatar/user_pho" + tempRoomAvatarHeadImage120[j] + "_50x50.jpg");
                            userBase.setUid(Long.valueOf(tempRoomAccountid[j]));
                            // Unlike the synchronous methods, robots built here are tagged with
                            // setOs(999) instead of setRobot(true).
                            userBase.setOs(999);
                            List<TaskBadge> dummyBadges = new ArrayList<TaskBadge>();
                            for(int i=1; i<=14; i++){
                                TaskBadge badge = new TaskBadge();
                                badge.setUrl("http://static.liveshow.example/public/img/badge/"+(20150817000L+i)+"_0_B.png");
                                dummyBadges.add(badge);
                            }
                            userBase.setTaskBadge(dummyBadges);

                            robotUsers.add(userBase);
                        }

                        if(robotUsers.size() >= RobotUtil.this.visibleCount) {
                            curStartPosition = curStartPosition >= robotUsers.size() ? (curStartPosition % robotUsers.size()) : curStartPosition;
                            Message msg = Message.obtain();
                            msg.what = MSG_ROBOT_USERS;
                            if (curStartPosition > robotUsers.size() - RobotUtil.this.visibleCount) {
                                // msg.obj is a copy of a subList of robotUsers.
                                msg.obj = new ArrayList<UserBase>(robotUsers.subList(robotUsers.size() - RobotUtil.this.visibleCount, robotUsers.size()));

                            } else {
                                msg.obj = new ArrayList<UserBase>(robotUsers.subList(curStartPosition, curStartPosition + RobotUtil.this.visibleCount));
                            }
                            // The list is delivered on the thread that owns the handler's Looper.
                            handler.sendMessage(msg);
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Serializes the list with Gson's default settings; a null list produces the string "null".
     */
    public String toJson2(List<UserBase> users){
        Gson gson = new Gson();
        return gson.toJson(users);
    }

    /**
     * Applies the same "$$$" to "---" rewrite as the loaders, then Base64-encodes the bytes in the
     * platform default charset, which the loaders' new String call also uses. Any exception is
     * swallowed, and encodedName keeps its starting value.
     */
    public String encodeRobotName(){
        String encodedName = "";
        String originalName = "";
        try{
            originalName = originalName.replace("$$$","---");
            encodedName = Base64Util.encode(originalName.getBytes());
        }catch(Exception e){
        }
        return encodedName;
    }

    /**
     * Builds the same fourteen URLs that every robot's badge list holds, so both must change
     * together.
     */
    public List<String> getBadgeUrls(){
        List<String> urls = new ArrayList<String>();
        for(int i=1; i<=14; i++){
            urls.add("http://static.liveshow.example/public/img/badge/"+(20150817000L+i)+"_0_B.png");
        }
        return urls;
    }
}

/*
 * Stand-in for the app's chat server (the room socket the app reaches at a room's g_ip/g_port,
 * through LiveChatManager and lib/socket ChatClient). Not the real service: a small TCP server on
 * 127.0.0.1 with a free port; one JSON frame per line ending "\r\n", UTF-8, in the
 * {"msghead":{msgid,rid,uid,...},"msgbody":{...}} envelope. Body keys as bean.ChatMessage reads them.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * <ul>
 * <li>msgid 1 (login, body token/uid/nickname): the token must be the room's token given by
 * {@link #room}; the user gets 19 with code 200 (else code 401), then the room gets 1001 (uid,
 * nickname, wealth, roomcount, managerLevel, money (see {@link #user}), tokencoin, stealthCard).</li>
 * <li>A logged-in user's 3 (public chat) goes to the whole room as sent, 4 (private chat) to the
 * users with the body's dstuid and back to the sender; 7 (heartbeat) and others are ignored.</li>
 * <li>A logged-in user's 8 (gift) goes to the whole room with the room's heat (hotprice, starting
 * from {@link #hotprice}) raised by what the gift cost: the sender's money before (from
 * {@link #user}, then from the last gift) less the money the line carries.</li>
 * <li>A logged-in user's 11 (hearts, body giftCount) adds to the room's hearts; the sender gets 55
 * (loverCount: the room's hearts, isGetLover 1).</li>
 * <li>When a logged-in user's connection ends, the room gets 2 (uid, roomcount).</li>
 * <li>{@link #send} pushes any frame to a room.</li>
 * </ul>
 */
public class ChatStandIn extends LineServer {
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<Long, Long> balances = new HashMap<Long, Long>();
    private final Map<String, Long> heats = new HashMap<String, Long>();
    private final Map<String, Long> hearts = new HashMap<String, Long>();

    /** Adds a room (rid as the app sends it) and its room token (RoomInfo.roomtoken). */
    public synchronized ChatStandIn room(String rid, String token) {
        tokens.put(rid, token);
        return this;
    }

    /** A user's coin balance (money), sent in the 1001 that announces the user (default 0). */
    public synchronized ChatStandIn user(long uid, long money) {
        balances.put(uid, money);
        return this;
    }

    /** A room's heat (RoomInfo.hotprice) before any gift (default 0). */
    public synchronized ChatStandIn hotprice(String rid, long hotprice) {
        heats.put(rid, hotprice);
        return this;
    }

    public ChatStandIn start() throws IOException {
        listen();
        return this;
    }

    /** Writes a frame (one JSON object) to every user logged in to the room. */
    public void send(String rid, String json) {
        for (Client client : clients) {
            if (rid.equals(client.rid)) {
                client.write(json);
            }
        }
    }

    private int roomcount(String rid) {
        int count = 0;
        for (Client client : clients) {
            if (rid.equals(client.rid)) {
                count++;
            }
        }
        return count;
    }

    @Override
    void onFrame(Client client, JsonObject head, JsonObject body, String line) {
        int msgid = head.has("msgid") ? head.get("msgid").getAsInt() : 0;
        String rid = head.has("rid") ? head.get("rid").getAsString() : "";
        if (msgid == 1) {
            long uid = body.has("uid") ? body.get("uid").getAsLong() : 0;
            String token;
            Long money;
            synchronized (this) {
                token = tokens.get(rid);
                money = balances.get(uid);
            }
            JsonObject reply = new JsonObject();
            if (token == null || !body.has("token") || !token.equals(body.get("token").getAsString())) {
                reply.addProperty("code", 401);
                client.write(frame(19, rid, uid, reply));
                return;
            }
            client.uid = uid;
            client.nickname = body.has("nickname") ? body.get("nickname").getAsString() : "";
            client.rid = rid;
            reply.addProperty("code", 200);
            client.write(frame(19, rid, uid, reply));
            JsonObject enter = new JsonObject();
            enter.addProperty("uid", uid);
            enter.addProperty("nickname", client.nickname);
            enter.addProperty("wealth", 0);
            enter.addProperty("roomcount", roomcount(rid));
            enter.addProperty("managerLevel", 0);
            enter.addProperty("money", money == null ? 0 : money);
            enter.addProperty("tokencoin", 0);
            enter.addProperty("stealthCard", 0);
            send(rid, frame(1001, rid, uid, enter));
        } else if (client.rid == null) {
            return; // not logged in
        } else if (msgid == 3) {
            send(client.rid, line);
        } else if (msgid == 8) {
            long money = body.has("money") ? body.get("money").getAsLong() : 0;
            synchronized (this) {
                Long before = balances.get(client.uid);
                Long heat = heats.get(client.rid);
                heat = (heat == null ? 0 : heat) + (before == null ? 0 : before - money);
                balances.put(client.uid, money);
                heats.put(client.rid, heat);
                body.addProperty("hotprice", heat);
            }
            send(client.rid, frame(8, client.rid, client.uid, body));
        } else if (msgid == 11) {
            JsonObject total = new JsonObject();
            synchronized (this) {
                Long count = hearts.get(client.rid);
                count = (count == null ? 0 : count) + (body.has("giftCount") ? body.get("giftCount").getAsLong() : 0);
                hearts.put(client.rid, count);
                total.addProperty("loverCount", count);
            }
            total.addProperty("isGetLover", 1);
            client.write(frame(55, client.rid, client.uid, total));
        } else if (msgid == 4) {
            long dstuid = body.has("dstuid") ? body.get("dstuid").getAsLong() : 0;
            for (Client other : clients) {
                if (other == client || (client.rid.equals(other.rid) && other.uid == dstuid)) {
                    other.write(line);
                }
            }
        }
    }

    @Override
    void onClose(Client client) {
        if (client.rid != null) {
            JsonObject leave = new JsonObject();
            leave.addProperty("uid", client.uid);
            leave.addProperty("roomcount", roomcount(client.rid));
            send(client.rid, frame(2, client.rid, client.uid, leave));
        }
    }
}

/*
 * Stand-in for the zodiac (十二生肖) game's server, the socket the app reaches at a room's game12ip
 * ("host:port") through common.util.GameConnection and lib/socket GameClient. Not the real game:
 * a small TCP server on 127.0.0.1 with a free port, frames as the chat stand-in's (one JSON object
 * per line ending "\r\n", msghead/msgbody envelope). Rounds and results are driven by the test or
 * run that holds it, never random.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the app: 110 (heartbeat, body uid/nickname/token; the first one on a connection is answered
 * with 111) and 101 (a bet: its body as the app sends it; taken while betting, status 1). To the
 * app: 100 {status}, 102 {bets: [the round's bets, each with the bettor's uid and nickname]},
 * 104 {time, outer_id, outer_name, inner_id, inner_name, users}, 111 {result 0, status, lessTime}.
 * Status: 0 before the first round, 1 betting (20 s), 3 showing the result (6 s).
 */
public class GameStandIn extends LineServer {
    /** The current round's bets, as received, with the bettor's uid and nickname added. */
    public final List<JsonObject> bets = new CopyOnWriteArrayList<JsonObject>();
    private int status;
    private long phaseEnd;

    public GameStandIn start() throws IOException {
        listen();
        return this;
    }

    /** Writes a frame (one JSON object) to every connected app. */
    public void send(String json) {
        for (Client client : clients) {
            client.write(json);
        }
    }

    /** Starts a round: bets cleared, status 1 (betting, 20 s), 100 to everyone. */
    public void startRound() {
        bets.clear();
        setPhase(1, 20);
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        send(frame(100, "", 0, body));
    }

    /**
     * Ends the round with the given result: status 3 (result shown, 6 s), 104 to everyone.
     * usersJson: the winners, a JSON array of {uid, nickname, allPrice, money, tokencoin}, or null.
     */
    public void sendResult(int outerId, String outerName, int innerId, String innerName, String usersJson) {
        setPhase(3, 6);
        JsonObject body = new JsonObject();
        body.addProperty("time", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        body.addProperty("outer_id", outerId);
        body.addProperty("outer_name", outerName);
        body.addProperty("inner_id", innerId);
        body.addProperty("inner_name", innerName);
        body.add("users", usersJson == null ? new JsonArray() : JsonParser.parseString(usersJson).getAsJsonArray());
        send(frame(104, "", 0, body));
    }

    /** Sends 111 with the present status to everyone. */
    public void sendStatus() {
        send(statusFrame());
    }

    private synchronized void setPhase(int status, int seconds) {
        this.status = status;
        phaseEnd = System.currentTimeMillis() + seconds * 1000L;
    }

    private synchronized String statusFrame() {
        JsonObject body = new JsonObject();
        body.addProperty("result", 0);
        body.addProperty("status", status);
        body.addProperty("lessTime", status == 0 ? 0 : (int) ((phaseEnd - System.currentTimeMillis()) / 1000));
        return frame(111, "", 0, body);
    }

    @Override
    void onFrame(Client client, JsonObject head, JsonObject body, String line) {
        int msgid = head.has("msgid") ? head.get("msgid").getAsInt() : 0;
        if (msgid == 110) {
            boolean first = client.rid == null;
            client.rid = head.has("rid") ? head.get("rid").getAsString() : "";
            client.uid = body.has("uid") ? body.get("uid").getAsLong() : 0;
            client.nickname = body.has("nickname") ? body.get("nickname").getAsString() : "";
            if (first) {
                client.write(statusFrame());
            }
        } else if (msgid == 101) {
            synchronized (this) {
                if (status != 1) {
                    return;
                }
            }
            JsonObject bet = body.deepCopy();
            bet.addProperty("uid", head.has("uid") ? head.get("uid").getAsLong() : client.uid);
            bet.addProperty("nickname", client.nickname == null ? "" : client.nickname);
            bets.add(bet);
            JsonObject live = new JsonObject();
            JsonArray all = new JsonArray();
            for (JsonObject each : bets) {
                all.add(each);
            }
            live.add("bets", all);
            send(frame(102, "", 0, live));
        }
    }

    @Override
    void onClose(Client client) {
    }
}

/*
 * Shared part of the socket stand-ins (ChatStandIn, GameStandIn): a TCP server on 127.0.0.1 with a
 * free port that reads one JSON frame per line (UTF-8, ending "\r\n") and writes frames the same
 * way, in the {"msghead":{msgid,rid,uid,...},"msgbody":{...}} envelope the app uses.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class LineServer {
    /** One connected app, with what its first frames said about it. */
    static class Client {
        final Socket socket;
        volatile String rid;
        volatile long uid;
        volatile String nickname;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(String json) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((json + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the reader side notices the closed socket
            }
        }
    }

    final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private ServerSocket server;

    /** A frame of the app's envelope. */
    static String frame(int msgid, String rid, long uid, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("msgid", msgid);
        head.addProperty("rid", rid);
        head.addProperty("uid", uid);
        JsonObject frame = new JsonObject();
        frame.add("msghead", head);
        frame.add("msgbody", body);
        return frame.toString();
    }

    /** A frame arrived from a client (head and body never null). */
    abstract void onFrame(Client client, JsonObject head, JsonObject body, String line);

    /** A client's connection ended. */
    abstract void onClose(Client client);

    void listen() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Client client = new Client(server.accept());
                        clients.add(client);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                read(client);
                            }
                        }, LineServer.this.getClass().getSimpleName() + "-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, getClass().getSimpleName());
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Client client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject frame;
                try {
                    frame = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue; // not a JSON object: ignored
                }
                onFrame(client, object(frame.get("msghead")), object(frame.get("msgbody")), line);
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            clients.remove(client);
            try {
                client.socket.close();
            } catch (IOException e) {
                // already closed
            }
            onClose(client);
        }
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the listener and every connection. */
    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Client client : clients) {
            try {
                client.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

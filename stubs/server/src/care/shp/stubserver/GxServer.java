/*
 * Stand-in for a fitness centre's GX server (the centre's screen that shows a class's members), which is not available:
 * the team exercise (팀 운동) connects to it with SocketManager. Listens on 127.0.0.1 at the port the server stand-in is
 * given (--gx-port, default the server's port + 1000), the address GxApi's /api/gx/getWifiInfo hands the app; accepts
 * the app's socket and reads its messages as SocketManager writes them (DataOutputStream.writeUTF of GXSocketData as
 * JSON: connect with the member's nickname and age, ready, data with heart rate and kcal, summary), printing each.
 */
package care.shp.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GxServer {
    private static final Map<Integer, ServerSocket> RUNNING = new HashMap<>();
    private static final Map<Integer, List<Socket>> MEMBERS = new HashMap<>();

    /** Starts the GX server on 127.0.0.1:port. */
    static void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        RUNNING.put(port, server);
        List<Socket> members = MEMBERS.computeIfAbsent(port, k -> new CopyOnWriteArrayList<>());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket member = server.accept();
                    members.add(member);
                    Thread read = new Thread(() -> read(member));
                    read.setDaemon(true);
                    read.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("GX server stand-in: 127.0.0.1:" + port);
    }

    /** Stops the GX server on this port (the centre's GX server is off): its connections close, new ones are refused. */
    public static void stop(int port) {
        ServerSocket server = RUNNING.remove(port);
        List<Socket> members = MEMBERS.remove(port);
        try {
            if (server != null) server.close();
            if (members != null) for (Socket m : members) m.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads one member's messages until the app closes its socket. */
    private static void read(Socket member) {
        try (member; DataInputStream in = new DataInputStream(member.getInputStream())) {
            while (true) {
                JsonObject m = JsonParser.parseString(in.readUTF()).getAsJsonObject();
                String command = m.get("command").getAsString();
                String who = m.has("nickname") ? m.get("nickname").getAsString() : "";
                String what = switch (command) {
                    case "connect" -> who + " (" + m.get("age") + "세)";
                    case "data" -> who + " hr " + m.get("hr") + " bpm, " + m.get("cal") + " kcal";
                    case "summary" -> String.valueOf(m.get("summary"));
                    default -> who;
                };
                System.out.println("[GX] " + command + " " + what);
            }
        } catch (IOException e) {
            System.out.println("[GX] disconnected");
        }
    }
}

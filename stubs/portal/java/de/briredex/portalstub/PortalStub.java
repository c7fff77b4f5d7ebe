// Local replacement for the in-flight portal server that the app talks to: the portal page, playlists,
// deep content, theme and language files, media files, voucher usage, the tracker endpoint (piwik.php),
// and the PA and IFE access socket.io channels. Its own program; it answers from the data files under
// portalstub/ (stubs/portal/data) and from what each request says. Listens on 127.0.0.1 only.
package de.briredex.portalstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.ChannelPipeline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PortalStub {

    static final String HOST = "127.0.0.1";
    /** Socket.io path of the IFE access channel, served on the portal port (namespace /internet). */
    static final String CAS_PATH = "/cas/socket.io";
    /** Socket.io path of the PA state channel, served on its own port. */
    static final String PA_PATH = "/fapi/v2/socket.io";
    static final String IFE_NAMESPACE = "/internet";
    static final String ERROR_VOUCHER_IN_USE = "VoucherInUse";
    static final String ERROR_VOUCHER_UNKNOWN = "VoucherUnknown";
    private static final Pattern CAS_SESSION = Pattern.compile("(?:^|;)\\s*cassession=([^;]*)");

    private static PortalStub running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final SocketIOServer portal;
    private final SocketIOServer pa;
    private final int port;
    private final int paPort;
    private final Map<String, String> voucherHolders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ifeAccess = new ConcurrentHashMap<>();
    private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean paOn;

    private PortalStub(int port, int paPort) throws IOException {
        this.port = port;
        this.paPort = paPort;
        data = JsonParser.parseReader(new InputStreamReader(resource("portal.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        paOn = data.get("pa").getAsBoolean();
        for (Map.Entry<String, JsonElement> session : data.getAsJsonObject("ifeAccess").entrySet())
            ifeAccess.put(session.getKey(), session.getValue().getAsBoolean());

        portal = new SocketIOServer(configuration(port, CAS_PATH));
        portal.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // every request that is not socket.io traffic reaches the portal's HTTP answers
                pipeline.addBefore(WRONG_URL_HANDLER, "portalHttp", new PortalHttpHandler(PortalStub.this));
            }
        });
        SocketIONamespace internet = portal.addNamespace(IFE_NAMESPACE);
        internet.addConnectListener(client -> {
            String session = casSession(client.getHandshakeData().getHttpHeaders().get("Cookie"));
            client.set("cassession", session);
            client.sendEvent("message", ifeMessage(session));
        });

        pa = new SocketIOServer(configuration(paPort, PA_PATH));
        // The server takes a default-namespace client as connected at the handshake, before the
        // client has its connect answer; an event sent then is held by the client and handed on
        // with its own name as first argument. So the current state follows a moment later.
        pa.addConnectListener(client -> timer.schedule(() -> client.sendEvent("pa", paMessage()), 300, TimeUnit.MILLISECONDS));
    }

    private static Configuration configuration(int port, String path) {
        Configuration configuration = new Configuration();
        configuration.setHostname(HOST);
        configuration.setPort(port);
        configuration.setContext(path);
        configuration.setAllowCustomRequests(true);
        return configuration;
    }

    /** Starts the portal on the given ports (0: a free one each) unless one is running. */
    public static synchronized PortalStub start(int port, int paPort) throws IOException {
        if (running == null) {
            PortalStub stub = new PortalStub(port == 0 ? freePort() : port, paPort == 0 ? freePort() : paPort);
            stub.portal.start();
            stub.pa.start();
            running = stub;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            // each server takes seconds to wind down its threads: both at once
            CompletableFuture.allOf(CompletableFuture.runAsync(running.portal::stop),
                    CompletableFuture.runAsync(running.pa::stop)).join();
            running.timer.shutdownNow();
            running = null;
        }
    }

    /** java de.briredex.portalstub.PortalStub [port [paPort]] (default 8080 8081). */
    public static void main(String[] args) throws IOException {
        PortalStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        Runtime.getRuntime().addShutdownHook(new Thread(PortalStub::stop));
        System.out.println("Portal:   " + stub.url() + "  (IFE access socket.io " + CAS_PATH + ", namespace " + IFE_NAMESPACE + ")");
        System.out.println("PA state: " + stub.paUrl() + "  (socket.io " + PA_PATH + ")");
        System.out.println("Flip:     " + stub.url() + "/stub/pa?on=true|false, " + stub.url() + "/stub/ife?session=ID&access=true|false");
        System.out.println("Hits:     " + stub.url() + "/stub/hits");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        }
    }

    public String url() {
        return "http://" + HOST + ":" + port;
    }

    public String paUrl() {
        return "http://" + HOST + ":" + paPort;
    }

    /** The tracker hits received so far, each as its query parameters. */
    public List<Map<String, String>> hits() {
        return Collections.unmodifiableList(hits);
    }

    /** Sets the PA state and sends it to every PA client. */
    public void setPa(boolean on) {
        paOn = on;
        pa.getBroadcastOperations().sendEvent("pa", paMessage());
    }

    /** Sets a CAS session's IFE access and sends it to that session's clients. */
    public void setIfeAccess(String session, boolean access) {
        ifeAccess.put(session, access);
        for (SocketIOClient client : portal.getNamespace(IFE_NAMESPACE).getAllClients()) {
            if (session.equals(client.get("cassession")))
                client.sendEvent("message", ifeMessage(session));
        }
    }

    private String paMessage() {
        return "{\"pa\":" + paOn + "}";
    }

    private Map<String, Boolean> ifeMessage(String session) {
        return Collections.singletonMap("ifeAccess", session != null && ifeAccess.getOrDefault(session, false));
    }

    static String casSession(String cookie) {
        Matcher matcher = CAS_SESSION.matcher(cookie == null ? "" : cookie);
        return matcher.find() ? matcher.group(1) : null;
    }

    // ---- HTTP answers, each computed from the request and the data files ----

    /** The portal page: a link per playlist, in the app's link form, with the CAS session if the request has one. */
    String portalPage(String language, String session) {
        String client = session == null ? "" : "&amp;clientId=" + session;
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>In-flight portal</title></head><body><h1>In-flight portal</h1><ul>");
        for (Map.Entry<String, JsonElement> playlist : data.getAsJsonObject("playlists").entrySet()) {
            JsonObject feature = feature(playlist.getValue().getAsJsonArray());
            String title = feature == null ? playlist.getKey() : title(deepContent(feature.get("pageID").getAsString()), language);
            page.append("<li><a href=\"va-boardconnect://play?videoId=").append(playlist.getKey())
                    .append("&amp;clientType=app&amp;guiLanguage=").append(language).append(client).append("\">")
                    .append(title).append("</a></li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static JsonObject feature(JsonArray items) {
        for (JsonElement item : items) {
            if (!item.getAsJsonObject().get("spot").getAsBoolean())
                return item.getAsJsonObject();
        }
        return null;
    }

    /** {"playlist":[...]} for a playlist id, media urls on the host the request named; null if unknown. */
    String playlist(String id, String host) {
        JsonElement items = data.getAsJsonObject("playlists").get(id);
        if (items == null)
            return null;
        JsonArray playlist = new JsonArray();
        for (JsonElement element : items.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("url", "http://" + host + "/media/" + item.remove("media").getAsString());
            playlist.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("playlist", playlist);
        return gson.toJson(answer);
    }

    private JsonObject deepContent(String pageId) {
        JsonElement page = data.getAsJsonObject("deepContent").get(pageId);
        return page == null ? null : page.getAsJsonObject();
    }

    private static String title(JsonObject page, String language) {
        JsonObject titles = page.getAsJsonObject("title");
        JsonElement title = titles.has(language) ? titles.get(language) : titles.get("en");
        return title.getAsString();
    }

    /** {"deep_content":{nid, title, type}} with the title in the asked language (else English); null if unknown. */
    String deepContent(String pageId, String language) {
        JsonObject page = deepContent(pageId);
        if (page == null)
            return null;
        JsonObject content = new JsonObject();
        content.add("nid", page.get("nid"));
        content.addProperty("title", title(page, language));
        content.add("type", page.get("type"));
        JsonObject answer = new JsonObject();
        answer.add("deep_content", content);
        return gson.toJson(answer);
    }

    /**
     * UpdateVoucherUsage: flag=true takes the voucher for the device (dfp), flag=false gives it back.
     * A voucher held by another device fails with VoucherInUse, one not in the data with VoucherUnknown.
     */
    String updateVoucherUsage(String voucher, String device, boolean inUse) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean known = false;
        for (JsonElement element : data.getAsJsonArray("vouchers"))
            known |= element.getAsString().equals(voucher);
        String holder = voucherHolders.get(voucher);
        if (!known) {
            answer.put("success", false);
            answer.put("errorCode", ERROR_VOUCHER_UNKNOWN);
        } else if (holder != null && !holder.equals(device)) {
            answer.put("success", false);
            answer.put("errorCode", ERROR_VOUCHER_IN_USE);
        } else {
            if (inUse)
                voucherHolders.put(voucher, device);
            else
                voucherHolders.remove(voucher);
            answer.put("success", true);
        }
        return gson.toJson(answer);
    }

    void recordHit(Map<String, String> params) {
        hits.add(params);
    }

    String hitsJson() {
        return gson.toJson(new ArrayList<>(hits));
    }

    String paState() {
        return paMessage();
    }

    String ifeState(String session) {
        return gson.toJson(ifeMessage(session));
    }

    /** A data file (theme/, languages/, media/), or null if there is none of that name. */
    static byte[] file(String dir, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+"))
            return null;
        try (InputStream in = PortalStub.class.getResourceAsStream("/portalstub/" + dir + "/" + name)) {
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = PortalStub.class.getResourceAsStream("/portalstub/" + name);
        if (in == null)
            throw new IOException("portal data file missing: " + name);
        return in;
    }

    static Map<String, String> firstValues(Map<String, List<String>> params) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, List<String>> param : params.entrySet())
            values.put(param.getKey(), param.getValue().get(0));
        return values;
    }
}

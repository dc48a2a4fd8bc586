// Stand-in for the plug-in's back end (the ad mediation server, not available here).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on a free loopback port doing the back end's work from a data file:
 * {"apps": [init responses], "waterfalls": {adUnitId: [waterfall lines]}}.
 * Paths may carry a leading host segment (e.g. /bid-uat.example/ads/), as the plug-in's
 * "almada.backend" setting sends them.
 */
public class BackendServer
{
    private static final Pattern INIT = Pattern.compile(".*/ads/config/app/([^/]+)/init");

    /** One request as it arrived. */
    public static class Received
    {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;
        /** What the server answered. */
        public volatile String response;

        Received(String method, String path, Map<String, String> headers, String body)
        {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json()
        {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private final JsonObject data;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> issuedAdsRequestIds = Collections.synchronizedSet(new HashSet<>());
    private HttpServer server;

    public BackendServer(Path dataFile) throws IOException
    {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:41234/ */
    public String start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    public List<Received> received()
    {
        synchronized (received)
        {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        Received arrived = new Received(exchange.getRequestMethod(), path, headers, body);
        received.add(arrived);

        int status;
        String response;
        Matcher init = INIT.matcher(path);
        try
        {
            if (init.matches())
            {
                JsonObject app = findApp(init.group(1));
                status = app == null ? 404 : 200;
                response = app == null ? "{\"error\":\"unknown app\"}" : app.toString();
            }
            else if (path.endsWith("/ads/waterfall-report/") || path.endsWith("/ads/delivery-report/"))
            {
                String id = JsonParser.parseString(body).getAsJsonObject().get("ads_request_id").getAsString();
                status = issuedAdsRequestIds.contains(id) ? 200 : 400;
                response = "{}";
                System.out.println("BACKEND " + (path.endsWith("/ads/waterfall-report/") ? "waterfall-report " : "delivery-report ") + status + " " + body);
            }
            else if (path.endsWith("/ads/"))
            {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                System.out.println("BACKEND ads-request " + body);
                response = waterfallFor(request).toString();
                status = 200;
            }
            else
            {
                status = 404;
                response = "{}";
            }
        }
        catch (RuntimeException e)
        {
            status = 400;
            response = "{\"error\":\"" + e + "\"}";
        }

        arrived.response = response;
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private JsonObject findApp(String appId)
    {
        for (JsonElement app : data.getAsJsonArray("apps"))
            if (app.getAsJsonObject().get("id").getAsString().equals(appId))
                return app.getAsJsonObject();
        return null;
    }

    /** A config that carries a preloaded bid: a non-empty slot_uuid. */
    private static boolean hasPreloadedBid(JsonObject config)
    {
        JsonElement slot = config.get("slot_uuid");
        return slot != null && slot.isJsonPrimitive() && !slot.getAsString().isEmpty();
    }

    /**
     * The ad unit's lines whose network the request lists without an error (or with one beside a
     * preloaded bid's non-empty slot_uuid) and whose price is at least the competitor bid floor,
     * highest price first, each with a fresh id.
     */
    private JsonObject waterfallFor(JsonObject request)
    {
        JsonObject imp = request.getAsJsonArray("imp").get(0).getAsJsonObject();
        String adUnitId = imp.get("tagid").getAsString();
        JsonObject configs = imp.getAsJsonObject("ext").getAsJsonObject("ad_networks_configs");
        double floor = request.getAsJsonObject("ext").getAsJsonObject("km").get("competitor_bid_floor").getAsDouble();

        List<JsonObject> lines = new ArrayList<>();
        JsonArray unitLines = data.getAsJsonObject("waterfalls").getAsJsonArray(adUnitId);
        for (JsonElement element : unitLines == null ? new JsonArray() : unitLines)
        {
            JsonObject line = element.getAsJsonObject();
            JsonElement network = configs == null ? null : configs.get(line.get("ad_network_id").getAsString());
            if (network == null || !network.isJsonObject() || network.getAsJsonObject().has("error") && !hasPreloadedBid(network.getAsJsonObject()))
                continue;
            if (line.get("price").getAsDouble() >= floor)
                lines.add(line);
        }
        lines.sort((a, b) -> Double.compare(b.get("price").getAsDouble(), a.get("price").getAsDouble()));

        String adsRequestId = UUID.randomUUID().toString();
        JsonArray waterfall = new JsonArray();
        StringBuilder checksum = new StringBuilder();
        for (JsonObject line : lines)
        {
            JsonObject item = line.deepCopy();
            item.addProperty("id", UUID.randomUUID().toString());
            if (item.has("bid"))
            {
                JsonObject bid = item.getAsJsonObject("bid");
                bid.addProperty("id", UUID.randomUUID().toString());
                bid.addProperty("impid", imp.get("id").getAsString());
                bid.add("price", item.get("price"));
            }
            waterfall.add(item);
            checksum.append(item.get("id").getAsString()).append(':').append(item.get("price").getAsString()).append(';');
        }
        issuedAdsRequestIds.add(adsRequestId);

        JsonObject response = new JsonObject();
        response.addProperty("ads_request_id", adsRequestId);
        response.addProperty("waterfall_checksum", sha256(checksum.toString()));
        response.add("waterfall", waterfall);
        return response;
    }

    private static String sha256(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server on its own: java backend.BackendServer [data file]. */
    public static void main(String[] args) throws Exception
    {
        BackendServer server = new BackendServer(Path.of(args.length > 0 ? args[0] : "stubs/backend/backend-data.json"));
        System.out.println("BACKEND listening at " + server.start());
    }
}

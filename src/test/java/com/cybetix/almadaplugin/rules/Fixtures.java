/*
 * Helpers shared by the rules tests. keep and unitConfig edit the back end's data before start,
 * and adsRequestsFor filters received ads requests by their first impression's tagid. front starts
 * a local HTTP server between the plug-in and the back end: the test's Answer gives a status for
 * chosen paths, and every other request is forwarded. front repoints the almada.backend system
 * property at itself, so requests built from that property afterwards go through it.
 */
package com.cybetix.almadaplugin.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import backend.BackendServer;

/** What several tests of this package set up: data tweaks, and a front before the back end. */
final class Fixtures
{
    /** Keeps only these lines ("network:type") of the ad unit's waterfall and returns them by that name. */
    static Map<String, JsonObject> keep(JsonObject data, String unit, String... names)
    {
        // A LinkedHashMap keeps the kept lines in waterfall order.
        Map<String, JsonObject> kept = new LinkedHashMap<>();
        // A unit id missing under waterfalls gives null here, and the removeIf below then throws.
        JsonArray lines = data.getAsJsonObject("waterfalls").getAsJsonArray(unit);
        lines.asList().removeIf(element -> {
            JsonObject line = element.getAsJsonObject();
            // A line with ad_network_id "moloco" and type "bid" is named "moloco:bid".
            String name = line.get("ad_network_id").getAsString() + ":" + line.get("type").getAsString();
            // Unlisted names are removed. Two lines with one listed name both stay in the array,
            // but the map holds only the later one.
            if (!List.of(names).contains(name))
                return true;
            kept.put(name, line);
            return false;
        });
        return kept;
    }

    /** Sets this property on the ad unit's config under every network, or under the one given. */
    static void unitConfig(JsonObject data, String unit, String network, String property, Number value)
    {
        for (JsonElement adNetwork : data.getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonArray("ad_networks"))
            for (JsonElement adUnit : adNetwork.getAsJsonObject().getAsJsonArray("ad_units"))
                if (adUnit.getAsJsonObject().get("id").getAsString().equals(unit)
                        && (network == null || adNetwork.getAsJsonObject().get("ad_network_id").getAsString().equals(network)))
                    adUnit.getAsJsonObject().addProperty(property, value);
    }

    /** The ads requests among these that ask for this ad unit. */
    static List<BackendServer.Received> adsRequestsFor(String unit, List<BackendServer.Received> adsRequests)
    {
        return adsRequests.stream()
                .filter(r -> r.json().getAsJsonArray("imp").get(0).getAsJsonObject().get("tagid").getAsString().equals(unit))
                .collect(Collectors.toList());
    }

    /**
     * Called on the server's pool threads, once per request, so any state it touches must be
     * thread-safe, as the tests' atomics and concurrent deque are.
     */
    interface Answer
    {
        /** The status to answer with, or 0 to pass the request on. May wait. */
        int status(String path) throws InterruptedException;
    }

    /**
     * Puts a front on a free loopback port before the back end the plug-in is pointed at, and
     * points the plug-in at the front: it answers a request itself when the answer gives a status
     * for it, and passes it on otherwise.
     */
    static void front(Answer answer) throws IOException
    {
        // Read before the property is replaced, so a second front forwards to the first.
        String backend = System.getProperty("almada.backend");
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool keeps a request that waits in its Answer, like InitRetriesTest's 16 s
        // sleep, from holding up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // Statuses given by the test go back with the body "{}".
            byte[] response = "{}".getBytes(StandardCharsets.UTF_8);
            int status;
            try
            {
                status = answer.status(path);
            }
            catch (InterruptedException e)
            {
                // An interrupted Answer ends the exchange with no response sent.
                return;
            }
            if (status == 0)
            {
                // backend ends with "/" and the path begins with one, so substring(1) keeps a
                // single slash: base plus "/init" becomes base + "init".
                HttpURLConnection connection = (HttpURLConnection) new URL(backend + path.substring(1)).openConnection();
                // Only the method, a JSON content type and the body are passed on; the plug-in's
                // other request headers are not forwarded.
                connection.setRequestMethod(exchange.getRequestMethod());
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
                status = connection.getResponseCode();
                // At 400 and above, getInputStream throws, so the body is read from the error
                // stream.
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
                {
                    response = in.readAllBytes();
                }
            }
            try
            {
                // A forwarded request's status and body go back to the plug-in as the back end
                // gave them.
                exchange.sendResponseHeaders(status, response.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(response);
                }
            }
            catch (IOException e)
            {
                // The plug-in gave up waiting (a time-out).
            }
        });
        server.start();
        // The property gets a trailing slash, which the path joining above relies on when this
        // front is itself forwarded to.
        System.setProperty("almada.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}

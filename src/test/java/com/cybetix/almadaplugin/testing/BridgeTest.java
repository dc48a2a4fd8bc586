/*
 * A base class for plug-in tests. start writes the data to a file, runs the back-end server on it
 * and passes its URL through the almada.backend property. It then begins recording Unity messages
 * and builds an Activity. Tests edit data() before start(data), and must call start before
 * initialise, doAdsRequest or the received helpers, since these use backend and the recorder.
 */
package com.cybetix.almadaplugin.testing;

import android.app.Activity;

import com.cybetix.almadaplugin.AlmadaAndroidBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * Runs the plug-in as Unity does, through AlmadaAndroidBridge, against the back end's stand-in on
 * a free loopback port. The plug-in's singletons live as long as the JVM: each test class runs in
 * its own (surefire reuseForks=false) and starts once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest
{
    protected static final String APP_ID = "almada-example-app";
    protected static final int SECONDS = 60;

    protected final AlmadaAndroidBridge bridge = AlmadaAndroidBridge.GetInstance();
    protected BackendServer backend;
    protected Activity activity;

    /** The back end's data file, to change before start. */
    protected static JsonObject data() throws IOException
    {
        // The file is read afresh on each call, from a path relative to the working directory, so
        // edits to one copy never reach another test's data.
        return JsonParser.parseString(Files.readString(Path.of("stubs/backend/backend-data.json"))).getAsJsonObject();
    }

    /** The app in the data. */
    protected static JsonObject app(JsonObject data)
    {
        return data.getAsJsonArray("apps").get(0).getAsJsonObject();
    }

    /** Keeps only this network's waterfall lines. */
    protected static JsonObject onlyNetwork(JsonObject data, String network)
    {
        // asList is a live view, so removeIf deletes lines from the data itself; a unit with no
        // line of this network is left with an empty array.
        for (String unit : data.getAsJsonObject("waterfalls").keySet())
            data.getAsJsonObject("waterfalls").getAsJsonArray(unit)
                    .asList().removeIf(line -> !line.getAsJsonObject().get("ad_network_id").getAsString().equals(network));
        return data;
    }

    protected void start() throws IOException
    {
        start(data());
    }

    protected void start(JsonObject data) throws IOException
    {
        // The edited data goes to a temp file because BackendServer reads its data only from a
        // path.
        Path file = Files.createTempFile("backend-data", ".json");
        Files.writeString(file, data.toString());
        backend = new BackendServer(file);
        System.setProperty("almada.backend", backend.start());
        // listen returns at once if the recorder is already installed, so each test may call
        // start.
        Unity.listen();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend()
    {
        if (backend != null)
            backend.stop();
    }

    protected void initialise()
    {
        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        // Marking first means an earlier completion event cannot satisfy this wait.
        Unity.await("SendOnSdkInitializationCompletedEvent", SECONDS);
    }

    /** The requests the back end received whose path ends so. */
    protected List<BackendServer.Received> received(String pathEnd)
    {
        return backend.received().stream().filter(r -> r.path.endsWith(pathEnd)).collect(Collectors.toList());
    }

    /** Idles until the back end has received this many requests whose path ends so. */
    protected List<BackendServer.Received> awaitReceived(String pathEnd, int count)
    {
        long deadline = System.currentTimeMillis() + SECONDS * 1000L;
        // Idles the looper between checks so the plug-in's main-thread work runs. At the deadline
        // it returns what arrived without failing, so callers must check the count themselves.
        while (received(pathEnd).size() < count && System.currentTimeMillis() < deadline)
            Unity.idle(100);
        return received(pathEnd);
    }

    protected static JsonObject json(String text)
    {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected static JsonElement at(JsonObject json, String... path)
    {
        JsonElement element = json;
        for (String key : path)
            element = element.getAsJsonObject().get(key);
        return element;
    }

    /** DoAdsRequest, then idles until the answer for that type's ad unit ("<type>-unit") has been taken in. */
    protected void doAdsRequest(String adType, double floor)
    {
        Unity.mark();
        bridge.DoAdsRequest(adType, floor);
        // Relies on the mark so that an earlier answer's log cannot match; for example, type
        // "interstitial" waits for "adResponse success: interstitial-unit".
        Unity.awaitLog("adResponse success: " + adType + "-unit", SECONDS);
    }

    protected String loadInterstitial()
    {
        return Unity.load(bridge::LoadInterstitial, "SendOnInterstitialAdReadyEvent", "SendOnInterstitialAdLoadFailedEvent", SECONDS);
    }

    protected String loadRewarded()
    {
        return Unity.load(bridge::LoadRewardedVideo, "SendOnRewardedAdReadyEvent", "SendOnRewardedAdLoadFailedEvent", SECONDS);
    }
}

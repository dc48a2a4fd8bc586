/*
 * Makes the given number of sequential timed GETs of the environment's base URL on a new thread
 * and keeps each run's speed. It sorts the speeds, then passes their median and mean to the
 * listener. The first exception from any run stops the series and goes to onError. Both callbacks
 * run on that new thread, not the caller's.
 */
package com.cybetix.almadaplugin.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Times downloads from the back end's base URL on a background thread and reports the median and
 * average speed in Mbps, or the error.
 */
class DownloadSpeedTest
{
    interface Listener
    {
        void onComplete(ResultSummary result);
        void onError(Exception e);
    }

    static class ResultSummary
    {
        double medianMbps;
        double averageMbps;
    }

    static void start(int runs, Listener listener)
    {
        String url = UtilityClass.getInstance().getUrlBasedOnEnvironment("");
        new Thread(() -> {
            try
            {
                double[] mbps = new double[runs];
                for (int i = 0; i < runs; i++)
                    mbps[i] = measure(url);

                Arrays.sort(mbps);
                ResultSummary result = new ResultSummary();
                // An odd count takes the middle value; an even count averages the two middle ones.
                // For example, sorted {2, 4, 6, 8} gives (4 + 6) / 2 = 5.
                result.medianMbps = runs % 2 == 1 ? mbps[runs / 2] : (mbps[runs / 2 - 1] + mbps[runs / 2]) / 2;
                result.averageMbps = Arrays.stream(mbps).average().orElse(0);
                listener.onComplete(result);
            }
            catch (Exception e)
            {
                listener.onError(e);
            }
        }).start();
    }

    private static double measure(String url) throws Exception
    {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long bytes = 0;
        try (InputStream in = connection.getInputStream())
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes += n;
        }
        finally
        {
            connection.disconnect();
        }
        // The timing covers both connecting and reading. The 1 ns floor keeps the divisor above
        // zero.
        double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
        // Bytes become megabits per second; for example, 1,250,000 bytes in 1 s is 10,000,000
        // bits, which is 10 Mbps.
        return bytes * 8 / 1e6 / seconds;
    }
}

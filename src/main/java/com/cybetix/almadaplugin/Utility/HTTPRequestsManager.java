/*
 * Opens the connection, applies the caller's headers and, when a body map is given, writes it as
 * UTF-8 JSON. It then reads the status and either the response stream or the error stream. The
 * connection is disconnected in finally before any callback runs, so callbacks see only the status
 * and the body text. A socket timeout goes to OnTimeout. Any other I/O error goes to onFailure
 * with -1 and the exception text.
 */
package com.cybetix.almadaplugin.Utility;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one HTTP request with a JSON body (Gson) and calls back exactly one of onSuccess (2xx),
 * onFailure (any other status, or -1 when no status came back) or OnTimeout, on the calling thread.
 */
public class HTTPRequestsManager
{
    public interface IRequestCallback
    {
        void onSuccess(String responseBody);
        void onFailure(int statusCode, String message);
        void OnTimeout();
    }

    /**
     * Used for both the connect timeout and the read timeout, each applied separately.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static void sendHTTPRequest(String url, String method, Map<String, String> headers, Map<String, Object> body, IRequestCallback callback)
    {
        int status;
        String response;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            if (headers != null)
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());

            if (body != null)
            {
                // HttpURLConnection sends a GET with a body as a POST.
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    // Serialises the whole map with a new Gson on each call; with a null body
                    // nothing is written.
                    out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }

            status = connection.getResponseCode();
            // Statuses below 400, 3xx included, read the input stream; 4xx and 5xx read the error
            // stream. That stream can be null, which yields an empty body.
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = stream == null ? "" : read(stream);
        }
        catch (SocketTimeoutException e)
        {
            // Caught before IOException because SocketTimeoutException is a subclass of it; the
            // more specific catch has to come first.
            callback.OnTimeout();
            return;
        }
        catch (IOException e)
        {
            callback.onFailure(-1, e.toString());
            return;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }

        // Only 2xx succeeds; a 1xx or 3xx status reaches onFailure with its code and body.
        if (status >= 200 && status < 300)
            callback.onSuccess(response);
        else
            callback.onFailure(status, response);
    }

    static String read(InputStream stream) throws IOException
    {
        // Closes the stream the caller passed in, even when a read fails.
        try (InputStream in = stream)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // Decodes as UTF-8 whatever charset the response declared.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}

/*
 * Process-wide logger that forwards messages to an optional delegate and prints them to standard
 * output, splitting long text into pieces of at most 4000 characters. Ordinary logs are suppressed
 * when UtilityClass reports the LIVE environment. Exception logs are serialized to JSON and sent
 * only to the delegate, regardless of environment.
 */
package com.cybetix.almadaplugin.Utility;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.Callbacks.IAlmadaLoggerDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlmadaLogger {

    private IAlmadaLoggerDelegate almadaLoggerDelegate;

    public void setLoggingDelegate(IAlmadaLoggerDelegate almadaLoggerDelegate)
    {
        this.almadaLoggerDelegate = almadaLoggerDelegate;
    }
    /**
     * Created lazily by getInstance on first use; the delegate set on it applies to every caller
     * that logs through getInstance.
     */
    public static AlmadaLogger s_instance;

    public static AlmadaLogger getInstance()
    {
        if(s_instance == null)
        {
            s_instance = new AlmadaLogger();
        }
        return s_instance;
    }
    public void log(String msg, Map<String, Object> map) {
        // The environment check comes before Gson serialization, so in LIVE the map is never
        // turned into JSON.
        if (UtilityClass.getInstance().environmentType.equals("LIVE"))
            return;

        String jsonString = new Gson().toJson(map);
        log(msg + " " + jsonString);
    }

    public void log(String str) {
        if (UtilityClass.getInstance().environmentType.equals("LIVE"))
            return;
        // The delegate receives the whole message; only the console output is chunked.
        if (almadaLoggerDelegate != null) {
            almadaLoggerDelegate.onLogReceived(str);
        }
        // Messages of 4000 characters or fewer are printed whole, newlines included; longer ones
        // are also broken at each newline.
        String chunks[] = str.length() > 4000 ? splitLogByCharacterCount(str, 4000) : new String[]{str};
        for (String chunk : chunks) {
            System.out.println(chunk);
        }
    }
    public void logException(String message, StackTraceElement[] stackTrace) {
        StringBuilder fullStack = new StringBuilder();

        for (StackTraceElement frame : stackTrace) {
            fullStack.append(frame.toString()).append("\n");
        }

        Map<String, String> map = new HashMap<>();
        if(message == null){
            message = "Unknown Exception";
        }
        map.put("message", message);
        map.put("stackTrace", fullStack.toString());

        String jsonString = new Gson().toJson(map);

        // Exceptions are never printed to the console; without a delegate the JSON is built and
        // then discarded.
        if (almadaLoggerDelegate != null) {
            almadaLoggerDelegate.onExceptionLogged(jsonString);
        }
    }
    // Splits on newlines and on chunkSize, re-adding the prefix to each chunk of a prefixed log
    private String[] splitLogByCharacterCount(String input, int chunkSize) {
        List<String> logChunks = new ArrayList<>();
        StringBuilder chunk = new StringBuilder();
        // Example without the tag: input "a\n\nb" yields "a", "" and "b", because each newline
        // closes the current piece and is dropped, so consecutive newlines give an empty piece.
        boolean isAlmadaLog = input.contains("[ALMADA]");
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // A full piece is closed before the next character is appended, so no piece exceeds
            // chunkSize characters.
            if ((c == '\n') || chunk.length() >= chunkSize) {
                logChunks.add(chunk.toString());
                chunk = new StringBuilder();
                if(c == '\n'){
                    continue;
                }
            }
            chunk.append(c);
            if(isAlmadaLog == true){
                // The check runs after every append; a fresh piece gets the tag right after its
                // first character, e.g. a piece starting with x becomes "[ALMADA]x", and the tag
                // counts toward the size.
                if (!chunk.toString().contains("[ALMADA]")) {
                    chunk.insert(0, "[ALMADA]");
                }
            }
        }

        if (chunk.length() > 0) {
            logChunks.add(chunk.toString());
        }
        return logChunks.toArray(new String[0]);
    }
}

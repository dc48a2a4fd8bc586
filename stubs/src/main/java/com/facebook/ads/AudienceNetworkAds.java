// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds
{
    private static volatile boolean initialized;

    private AudienceNetworkAds()
    {
    }

    public interface InitListener
    {
        void onInitialized(InitResult result);
    }

    public static final class InitResult
    {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message)
        {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess()
        {
            return success;
        }

        public String getMessage()
        {
            return message;
        }
    }

    public static final class InitSettingsBuilder
    {
        private InitListener listener;
        private String mediationService;

        private InitSettingsBuilder()
        {
        }

        public InitSettingsBuilder withInitListener(InitListener listener)
        {
            this.listener = listener;
            return this;
        }

        public InitSettingsBuilder withMediationService(String mediationService)
        {
            this.mediationService = mediationService;
            return this;
        }

        public void initialize()
        {
            // Always reports success, using the mediation service only in the message, unlike
            // Audience Network, whose initialization can fail.
            initialized = true;
            InitListener target = listener;
            String message = "Audience Network initialised" + (mediationService == null ? "" : " for " + mediationService);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target != null) {
                    target.onInitialized(new InitResult(true, message));
                }
            });
        }
    }

    public static InitSettingsBuilder buildInitSettings(Context context)
    {
        return new InitSettingsBuilder();
    }

    public static void initialize(Context context)
    {
        // Only sets the flag here; the context is ignored.
        initialized = true;
    }

    public static boolean isInitialized(Context context)
    {
        return initialized;
    }
}

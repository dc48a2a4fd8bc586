package com.cybetix.almadaplugin.Managers.LoadingManager;

import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;

/**
 * Forwards timeout completion to onAdProcessed on the owning runner.
 */
class NetworkGroupRunnerBackgroundThread$1 implements TimeBasedProcessHandler.ITimeOutComplete {
    final NetworkGroupRunnerBackgroundThread this$0;

    NetworkGroupRunnerBackgroundThread$1(NetworkGroupRunnerBackgroundThread networkGroupRunnerBackgroundThread) {
        this.this$0 = networkGroupRunnerBackgroundThread;
    }

    @Override
    public void onSuccess() {
        this.this$0.onAdProcessed();
    }
}

// Stand-in for the YSO Network SDK (an ad service, not available here).
package com.ysocorp.ysonetwork;

import android.view.View;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

/**
 * Holds the callback types of the YSO Network calls.
 */
public final class YNManager {

    private YNManager() {
    }

    /** Result of a load. */
    public interface ActionLoad {
        void onLoad(YNEnumActionError error);
    }

    /** Events of a shown ad. */
    public interface ActionDisplay {
        void onDisplay(View view);

        void onClick();

        void onClose(boolean isSuccess, boolean isRewarded);
    }
}

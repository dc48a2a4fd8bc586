// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Renders a spot's banner into a layout the app supplies. The banner is a view that fills that
 * layout; binding before the spot has filled leaves the layout empty.
 */
public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private InneractiveAdViewEventsListenerAdapter eventsListener;
    private FrameLayout adView;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListenerAdapter listener) {
        this.eventsListener = listener;
    }

    public void bindView(ViewGroup group) {
        InneractiveAdSpot spot = getAdSpot();
        if (group == null || spot == null || !spot.isReady()) {
            return;
        }
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The banner is an empty frame with no creative in it, and the events listener never hears
        // a click in this stub; the real controller renders the ad's content.
        adView = new FrameLayout(group.getContext());
        group.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void unbindView(ViewGroup group) {
        if (group != null && adView != null && adView.getParent() == group) {
            group.removeView(adView);
        }
        adView = null;
    }
}

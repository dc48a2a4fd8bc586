// Stand-in for the Nefta SDK (an ad service, not available here).
package com.nefta.sdk;

/**
 * A bid the plugin received for a placement. The project only names the type.
 */
public class BidResponse {
}

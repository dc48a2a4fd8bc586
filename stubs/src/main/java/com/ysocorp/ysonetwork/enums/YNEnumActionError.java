// Stand-in for the YSO Network SDK (an ad service, not available here).
package com.ysocorp.ysonetwork.enums;

/**
 * Outcome of a load: None on success.
 */
public enum YNEnumActionError {
    None,
    NotInitialized,
    NoFill
}

// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG
}

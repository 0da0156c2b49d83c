// Stand-in for the IronSource SDK (not available here): only what IronSourceProvider calls.
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag { API }
}

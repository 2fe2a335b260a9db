// Stand-in for Fabric's kit type: not the real library; what Fabric.with accepts.
package io.fabric.sdk.android;

public interface Kit {
}

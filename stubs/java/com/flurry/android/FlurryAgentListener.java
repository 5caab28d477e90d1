// Stand-in for the analytics SDK's FlurryAgentListener: told when a session starts.
package com.flurry.android;

/**
 * Session callbacks of the analytics agent.
 */
public interface FlurryAgentListener {
    void onSessionStarted();
}

package com.gappshot.ads;

/**
 * Handed in by the host app; GappShot tells it when an ad screen has closed.
 */
public interface AdListener {
    void onAdClosed();
}

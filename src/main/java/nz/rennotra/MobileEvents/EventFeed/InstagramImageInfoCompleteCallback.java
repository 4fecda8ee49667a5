/*
 * Lets a feed row tell its owner that its Instagram load finished.
 */
package nz.rennotra.MobileEvents.EventFeed;

interface InstagramImageInfoCompleteCallback {
    public void onInstagramImageInfoComplete();
}

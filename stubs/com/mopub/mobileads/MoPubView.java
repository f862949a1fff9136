// Stand-in for the ad service's view, which this version only declares: no ad shows.
package com.mopub.mobileads;

/**
 * Empty, unlike the ad SDK's MoPubView, which is a view that shows ads.
 */
public class MoPubView {
}

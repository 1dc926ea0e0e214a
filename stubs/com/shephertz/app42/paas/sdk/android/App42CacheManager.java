/*
 * Stand-in for the App42 Android SDK's cache settings: the in-memory cloud is always at hand, so
 * there is nothing to cache and every policy answers from the cloud.
 */
package com.shephertz.app42.paas.sdk.android;

public class App42CacheManager {

	public enum Policy { NETWORK_FIRST }

	public static void setPolicy(Policy cachePolicy) {
	}
}

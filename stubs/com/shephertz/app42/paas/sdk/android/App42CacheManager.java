/*
 * Stand-in for the App42 Android SDK's cache settings: the in-memory cloud is always at hand, so
 * the policy only is kept.
 */
package com.shephertz.app42.paas.sdk.android;

public class App42CacheManager {

	public enum Policy { NETWORK_FIRST }

	private static Policy policy;

	public static void setPolicy(Policy cachePolicy) {
		policy = cachePolicy;
	}
}

/*
 * Stand-in for the App42 Android SDK's avatar service: the app builds it and calls nothing on it.
 */
package com.shephertz.app42.paas.sdk.android.avatar;

public class AvatarService {
}

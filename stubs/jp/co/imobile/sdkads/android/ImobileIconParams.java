/*
 * Stand-in for the ad SDK's icon-ad parameters (jp.co.imobile.sdkads.android), which can't be
 * had here. The app uses only the defaults, so it holds nothing.
 */
package jp.co.imobile.sdkads.android;

public class ImobileIconParams {
}

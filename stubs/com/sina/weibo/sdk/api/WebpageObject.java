// Stand-in for the Weibo SDK.
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {
}

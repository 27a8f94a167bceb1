// Stand-in for the Weibo SDK.
package com.sina.weibo.sdk.api;

public abstract class MediaObject {
    public String identify;
    public String actionUrl;
    public String title;
    public String description;
    public byte[] thumbData;
}

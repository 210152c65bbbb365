/*
 * Plain holder for key, icon and cover strings plus an int count.
 */
package com.pelratia.bisphoneplus.model.discovery;

public class ChannelCatSubInfoModel {
    public String key;
    public String icon;
    public String cover;
    public int count;
}

package com.pelratia.bisphoneplus.location;

/**
 * A venue found near a point: its name, address, position, place and category.
 */
public class LocationItem {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public String city;
    public String country;
    public String categoryName;
    public String categoryId;
    public String iconUrl;
}

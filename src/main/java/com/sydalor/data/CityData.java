package com.sydalor.data;

/**
 * One city of the city list.
 */
public class CityData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

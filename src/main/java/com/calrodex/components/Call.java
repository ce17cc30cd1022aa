package com.calrodex.components;

/**
 * One stored call record, as a row of SQLHelper's table.
 */
public class Call {
    public String num;
    public String file;
    /**
     * Length of the call in seconds, as decimal text. ElementsAdapter parses it with
     * Long.parseLong, so non-numeric text fails there.
     */
    public String lng;
    public String image;
    /**
     * Milliseconds since the epoch, as text.
     */
    public String time;
    public String cloud;
    public String name;
    public int type;

    public Call(String num, String file, String lng, String image, String time, String cloud, String name, int type) {
        this.num = num;
        this.file = file;
        this.lng = lng;
        this.image = image;
        this.time = time;
        this.cloud = cloud;
        this.name = name;
        this.type = type;
    }
}

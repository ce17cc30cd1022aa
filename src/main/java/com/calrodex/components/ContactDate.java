package com.calrodex.components;

import java.io.InputStream;

/**
 * A contact found by number: its photo stream (null without a photo), its name and its id.
 */
public class ContactDate {
    /**
     * ElementsAdapter decodes this stream straight into the row's photo bitmap.
     */
    public InputStream input;
    public String name;
    public String cid;

    public ContactDate(InputStream input, String name, String cid) {
        this.input = input;
        this.name = name;
        this.cid = cid;
    }
}

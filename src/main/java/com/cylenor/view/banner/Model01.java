/*
 * Holds a title and URL pair in public fields that the constructor sets and callers may overwrite.
 */
package com.cylenor.view.banner;

public class Model01{
    public Model01( String title, String url) {
        this.title = title;
        this.url = url;
    }
    public String title;
    public String url;
}

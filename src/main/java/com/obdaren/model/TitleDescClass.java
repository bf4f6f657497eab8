package com.obdaren.model;

/**
 * One spinner entry: a title with a line of description under it.
 */
public class TitleDescClass {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

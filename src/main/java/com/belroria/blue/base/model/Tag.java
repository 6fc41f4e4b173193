package com.belroria.blue.base.model;

import android.graphics.Color;

/**
 * A tag on a message: an id (0 for a custom tag), a name and a color string such as "#ff0000".
 * Stored as JSON with the fields "id", "name" and "color".
 */
public class Tag {
    public int id;
    public String name;
    public String color;

    public Tag(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public Tag(PredefinedTag predefinedTag) {
        this(predefinedTag.getId(), predefinedTag.getName(), predefinedTag.getColor());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The color as an int; throws IllegalArgumentException when the stored string is no color. */
    public int getColor() {
        return Color.parseColor(color);
    }
}

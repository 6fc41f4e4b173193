package com.belroria.blue.base.model;

/**
 * The tags that the app knows by name. A stored tag whose name matches one of these takes its id
 * and color from here; any other name is a custom tag. The files name no predefined tag, so the
 * list is empty and every stored tag is a custom one.
 */
public enum PredefinedTag {
    ;

    private final int id;
    private final String name;
    private final String color;

    PredefinedTag(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    /** The predefined tag with this name (case ignored), or null when the name is a custom one. */
    public static PredefinedTag parse(String name) {
        if (name == null) {
            return null;
        }
        for (PredefinedTag tag : values()) {
            if (tag.name.equalsIgnoreCase(name.trim())) {
                return tag;
            }
        }
        return null;
    }
}

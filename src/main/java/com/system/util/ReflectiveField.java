/*
 * Keeps a class name and a field name set beforehand, then reads that static field by reflection
 * and returns it as text.
 */
package com.system.util;

import java.lang.reflect.Field;

/**
 * Reads a static field of a class, named at run time, as text.
 */
public class ReflectiveField {
    private String type;
    private String name;

    public void setType(String className) {
        this.type = className;
    }

    public void setName(String fieldName) {
        this.name = fieldName;
    }

    /**
     * The field's value as text, or null when the class or field is missing or cannot be read.
     */
    public String getStringValue() {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            // A static field holding null gives the text "null"; an unset name, an inherited field
            // or an instance field all throw here and give null.
            return String.valueOf(field.get(null));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}

/*
 * ObjectBox converter between a list of strings and a single comma-joined text column.
 */
package com.talririo.smartcall.entity;

import android.text.TextUtils;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of video fragment names in one column, joined with commas.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // A null or empty column reads as an empty, modifiable list, so an empty list written as
        // "" comes back empty.
        if (TextUtils.isEmpty(databaseValue)) {
            return new ArrayList<>();
        }
        // Names must not contain commas; "a,,b" reads as a, "", b, while trailing empty names are
        // dropped by split.
        return new ArrayList<>(Arrays.asList(databaseValue.split(",")));
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        // A null list is stored as null.
        return entityProperty == null ? null : TextUtils.join(",", entityProperty);
    }
}

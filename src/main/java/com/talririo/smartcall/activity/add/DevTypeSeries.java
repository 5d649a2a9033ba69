/*
 * Holds the ordered model list that subclasses fill in their constructors and the grid reads by
 * size and index; the page that follows a pick is left to each subclass.
 */
package com.talririo.smartcall.activity.add;

import java.util.ArrayList;
import java.util.List;

/**
 * A family of device models shown as one "pick your model" grid, and the page each model's
 * binding continues on.
 */
public abstract class DevTypeSeries {
    protected List<DevType> devTypes = new ArrayList<>();

    /** The model at position index of the grid. */
    public DevType getDevTypeByIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getDevTypeSize() - 1.
        return devTypes.get(index);
    }

    public int getDevTypeSize() {
        return devTypes.size();
    }

    /** The page that follows picking this model. */
    public abstract Class getNextPage(DevType devType);

    /** The page that follows once the connection type (DevType.DEV_CONNECT_TYPE_*) is known. */
    public abstract Class getNextPage(DevType devType, int connectType);
}

package com.elsatia.connector.api;

/**
 * A tracked query filter, the input of a query.
 */
public interface FilterData extends TrackedData {

    QueryFilter getFilter();
}

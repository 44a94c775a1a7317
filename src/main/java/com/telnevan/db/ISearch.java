package com.telnevan.db;

import java.util.List;

/**
 * Search criteria.
 */
public interface ISearch {

    /* Result mode constants */
    /**
     * Automatic selection is used.
     */
    int RESULT_AUTO = 0;
    /**
     * The result mode is array.
     */
    int RESULT_ARRAY = 1;
    /**
     * The result mode is list.
     */
    int RESULT_LIST = 2;
    /**
     * The result mode is map.
     */
    int RESULT_MAP = 3;

    /**
     * The result mode is a single object.
     */
    int RESULT_SINGLE = 4;

    /**
     * Whether the search is distinct.
     *
     * @return <code>true</code> if distinct, <code>false</code> otherwise
     */
    boolean isDistinct();

    /**
     * The list of child attributes to fetch eagerly.
     *
     * @return the list of child attributes to fetch eagerly or <code>null</code>
     */
    List<String> getFetches();

    /**
     * Return the attributes of the object to load.
     *
     * @return the list of a field or <code>null</code>
     */
    List<Field> getFields();

    /**
     * The filter to apply.
     *
     * @return the filter to apply, or <code>null</code> if no filters are needed.
     * @see Filter
     */
    Filter getFilter();

    /**
     * The maximum number of objects to return (the limit).
     *
     * @return limit
     */
    int getLimit();

    /**
     * The index of the first row to return (the offset).
     *
     * @return the offset
     */
    int getOffset();

    /**
     * The result mode.
     *
     * @return the expected result mode
     */
    int getResultMode();

    /**
     * Get the schema of the object to search.
     *
     * @return the expected schema or <code>null</code>
     */
    String getSchema();

    /**
     * The fields to sort.
     *
     * @return the list of fields to sort
     * @see Sort
     */
    List<Sort> getSorts();

    /**
     * If Disjunction will be applied between filters.
     *
     * @return <code>true</code> if disjunction, <code>false</code> otherwise
     */
    boolean isDisjunction();

}

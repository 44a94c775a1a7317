package com.telnevan.db;

import java.util.List;

/**
 * Mutable {@link ISearch search criteria}.
 */
public interface IMutableSearch extends ISearch {

    /**
     * Constraint a search.
     *
     * @param distinct <code>true</code> for enabling distinct
     * @return current instance for chaining
     */
    IMutableSearch setDistinct(boolean distinct);

    /**
     * Constraint a search.
     *
     * @param fetches the list of child attributes to fetch eagerly
     * @return current instance for chaining
     */
    IMutableSearch setFetches(List<String> fetches);

    /**
     * Constraint a search.
     *
     * @param fields the list of attributes to retrieve
     * @return current instance for chaining
     * @see Field
     */
    IMutableSearch setFields(List<Field> fields);

    /**
     * Constraint a search.
     *
     * @param filter the filter to apply
     * @return current instance for chaining
     * @see Filter
     */
    IMutableSearch setFilter(Filter filter);

    /**
     * Retrieving paginated result.
     *
     * @param limit the limit
     * @return current instance for chaining
     * @see #setOffset(int)
     */
    IMutableSearch setLimit(int limit);

    /**
     * Retrieving paginated result.
     *
     * @param offset the offset
     * @return current instance for chaining
     * @see #setLimit(int)
     */
    IMutableSearch setOffset(int offset);

    /**
     * Set the result mode.
     *
     * @param resultMode the expected result mode
     * @return current instance for chaining
     */
    IMutableSearch setResultMode(int resultMode);

    /**
     * Set the schema of the object to search.
     *
     * @param schema the schema or <code>null</code>
     * @return current instance for chaining
     */
    IMutableSearch setSchema(String schema);

    /**
     * The fields to sort.
     *
     * @param sorts the list of fields to sort or <code>null</code>
     * @return current instance for chaining
     * @see Sort
     */
    IMutableSearch setSorts(List<Sort> sorts);

    /**
     * Constraint a search.
     *
     * @param disjunction <code>true</code> for enabling disjunction
     * @return current instance for chaining
     */
    IMutableSearch setDisjunction(boolean disjunction);

}

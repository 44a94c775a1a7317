package com.telnevan.uds;

import com.telnevan.db.HZHMapParser;
import com.telnevan.db.ISearch;
import com.telnevan.model.HZHMap;

/**
 * The query of a data-service find, encoded from a db search (schema, filter, sorts, paging) as
 * HZHMapParser writes it.
 */
public class QueryBuilder {
    private final ISearch search;

    public QueryBuilder(ISearch search) {
        this.search = search;
    }

    public HZHMap build() {
        return HZHMapParser.parse(search);
    }
}

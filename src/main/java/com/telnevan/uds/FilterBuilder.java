package com.telnevan.uds;

import com.telnevan.db.Filter;
import com.telnevan.db.HZHMapParser;
import com.telnevan.model.HZHMap;

/**
 * The "filter" of a data-service request, encoded from a db Filter as HZHMapParser writes it.
 */
public class FilterBuilder {
    private final Filter filter;

    public FilterBuilder(Filter filter) {
        this.filter = filter;
    }

    public HZHMap build() {
        return HZHMapParser.parseFilter(filter);
    }
}

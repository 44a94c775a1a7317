/*
 * A mutable search description. Each setter stores its argument and returns this, so settings can
 * be chained. The setters keep the caller's lists themselves, so later changes to those lists show
 * through the getters.
 */
package com.telnevan.db;

import java.util.List;

public class Search implements IMutableSearch {

    private String schema;
    private boolean distinct;
    /**
     * False unless set; the name suggests it says how filters combine, but nothing here reads it.
     */
    private boolean disjunction;
    /**
     * The list fields stay null until their setters are called, so callers of the getters must
     * handle null.
     */
    private List<String> fetches;
    private List<Field> fields;
    private Filter filter;
    /**
     * Limit and offset start at 0 and are not range-checked here.
     */
    private int limit;
    private int offset;
    /**
     * The only field with a non-zero default.
     */
    private int resultMode = RESULT_AUTO;
    private List<Sort> sorts;

    public Search(String schema) {
        this.schema = schema;
    }

    @Override
    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public List<String> getFetches() {
        return fetches;
    }

    @Override
    public List<Field> getFields() {
        return fields;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getResultMode() {
        return resultMode;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public List<Sort> getSorts() {
        return sorts;
    }

    @Override
    public boolean isDisjunction() {
        return disjunction;
    }

    @Override
    public IMutableSearch setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    @Override
    public IMutableSearch setFetches(List<String> fetches) {
        this.fetches = fetches;
        return this;
    }

    @Override
    public IMutableSearch setFields(List<Field> fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public IMutableSearch setFilter(Filter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public IMutableSearch setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public IMutableSearch setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public IMutableSearch setResultMode(int resultMode) {
        this.resultMode = resultMode;
        return this;
    }

    @Override
    public IMutableSearch setSchema(String schema) {
        this.schema = schema;
        return this;
    }

    @Override
    public IMutableSearch setSorts(List<Sort> sorts) {
        this.sorts = sorts;
        return this;
    }

    @Override
    public IMutableSearch setDisjunction(boolean disjunction) {
        this.disjunction = disjunction;
        return this;
    }

}

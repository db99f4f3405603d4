/*
 * Mutable holder of paging state for an operations request: a long cursor, a date range as
 * strings, a page number and size, and a hasMore flag. Every field starts at its Java default (0,
 * null or false) until set. No method here validates or links the fields, so keeping page, cursor
 * and hasMore consistent is up to the caller.
 */
package ua.com.galvofen.autoclient.app.operation;

public final class OperationsQuery {
    private long cursor;
    private String startDate;
    private String endDate;

    private int page;
    private int pageSize;

    /**
     * Only stored here; nothing in this class sets it from the page or cursor values.
     */
    private boolean hasMore;

    public final long getCursor() {
        return cursor;
    }

    public final void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final boolean isHasMore() {
        return hasMore;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

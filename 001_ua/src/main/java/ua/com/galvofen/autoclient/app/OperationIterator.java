/*
 * Pages through an account's operations for the exporter's date range, with one request per page
 * to the exporter's RequestSender. hasNext loads the first page lazily and loads another only when
 * the current page is used up and was full. next only reads from the current page, so hasNext must
 * be called before each next.
 */
package ua.com.galvofen.autoclient.app;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.operation.Operation;
import ua.com.galvofen.autoclient.app.operation.OperationsQuery;

final class OperationIterator implements Iterator<Operation> {
    private final OperationsQuery request;
    private final Account account;
    private Iterator<Operation> pageIterator;
    private int pageIndex;
    private int recordCount;
    private Exporter exporter;

    public OperationIterator(Exporter exporter, Account account) {
        this.exporter = exporter;
        this.pageIndex = 0;
        this.account = account;
        this.request = new OperationsQuery();
        // The account id serves as the query cursor. The dates, page size and hasMore flag are
        // copied now, so later changes on the exporter do not reach the query.
        this.request.setCursor(account.getId());
        this.request.setStartDate(exporter.dateFormat.format(exporter.beginDate));
        this.request.setEndDate(exporter.dateFormat.format(exporter.endDate));
        this.request.setPageSize(exporter.pageSize);
        this.request.setHasMore(exporter.exportAllFields);
    }

    @Override
    public final boolean hasNext() {
        // A full page means more may follow. With page size 50000, a page of 50000 triggers
        // another request, while one of 12000 ends the paging. When the total is an exact
        // multiple, one final empty page is fetched. This check reads the exporter's current
        // pageSize, not the copy held in the request.
        if (this.pageIterator == null || (!this.pageIterator.hasNext() && this.recordCount == this.exporter.pageSize)) {
            try {
                String reportName = Exporter.getMessage("operationsReport");
                if (this.exporter.logger.isInfoEnabled()) {
                    if (this.pageIndex > 0) {
                        this.exporter.logger.info(Exporter.getMessage("reportPageReceiving"), new Object[]{reportName, this.account, this.exporter.dateFormat.format(this.exporter.beginDate), this.exporter.dateFormat.format(this.exporter.endDate), Integer.valueOf(this.pageIndex)});
                    } else {
                        this.exporter.logger.info(Exporter.getMessage("reportReceiving"), new Object[]{reportName, this.account, this.exporter.dateFormat.format(this.exporter.beginDate), this.exporter.dateFormat.format(this.exporter.endDate)});
                    }
                }
                // Page numbers start at 0 and rise by one with each request.
                this.request.setPage(this.pageIndex++);
                List<Operation> list = this.exporter.requestSender.getOperations2(this.request);
                this.recordCount = list.size();
                this.exporter.logger.info(Exporter.getMessage("reportRecordsReceived"), new Object[]{reportName, this.account, Integer.valueOf(this.recordCount)});
                this.pageIterator = list.iterator();
            } catch (Exception ex) {
                // the request may fail with an undeclared IOException
                if (ex instanceof IOException)
                    throw new RuntimeException(ex);
                throw ex;
            }
        }
        return this.pageIterator.hasNext();
    }

    @Override
    public final Operation next() {
        return this.pageIterator.next();
    }
}

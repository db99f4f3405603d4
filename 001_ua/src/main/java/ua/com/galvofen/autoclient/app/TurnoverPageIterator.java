/*
 * Walks all turnover records of one account over the exporter's date range, fetching them page by
 * page on demand. One request record is built in the constructor and then reused, with only its
 * page number changed before each fetch. hasNext does the fetching and logging, and next only
 * returns from the current page's list, so hasNext must be called before each next.
 */
package ua.com.galvofen.autoclient.app;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.turnover.Turnover;
import ua.com.galvofen.autoclient.app.turnover.TurnoverRecord;

final class TurnoverPageIterator implements Iterator<Turnover> {

    private final Exporter exporter;
    private final Account account;

    private final TurnoverRecord request;

    private int pageIndex;

    private int recordCount;
    private Iterator<Turnover> pageIterator;

    public TurnoverPageIterator(final Exporter exporter, final Account account) {

        this.exporter = exporter;

        pageIndex = 0;

        this.account = account;

        // Turnover fields are reused as request parameters: description carries the begin date,
        // reference the end date, and priority the page size.
        request = new TurnoverRecord();
        request.setId(account.getId());
        request.setDescription(exporter.dateFormat.format(exporter.beginDate));
        request.setReference(exporter.dateFormat.format(exporter.endDate));
        request.setPriority(exporter.pageSize);
    }

    @Override
    public final boolean hasNext() {

        // request the next page only when the current one is used up and was full
        if (pageIterator == null || !pageIterator.hasNext() && recordCount == exporter.pageSize) {
            try {
                // Sends the current page number, starting at 0, then moves the counter on for the
                // next fetch.
                request.setStatus(pageIndex++);

                final String reportName = exporter.getMessage("turnoversReport");

                if (exporter.logger.isInfoEnabled()) {
                    if (pageIndex > 0) {
                        exporter.logger.info(exporter.getMessage("reportPageReceiving"), reportName, account,
                                exporter.dateFormat.format(exporter.beginDate), exporter.dateFormat.format(exporter.endDate),
                                pageIndex);
                    } else {
                        exporter.logger.info(exporter.getMessage("reportReceiving"),
                                reportName, account, exporter.dateFormat.format(exporter.beginDate),
                                exporter.dateFormat.format(exporter.endDate));
                    }
                }

                final List<Turnover> records = exporter.requestSender.getTurnovers(request);
                // A count below pageSize marks the last page. With page size 100 and pages of 100,
                // 100 and 37 records, three requests are made. If the last full page is followed
                // by an empty one, a fourth request returns nothing and ends the walk.
                recordCount = records.size();

                exporter.logger.info(exporter.getMessage("reportRecordsReceived"), reportName, account,
                        recordCount);

                pageIterator = records.iterator();

            } catch (final IOException e) {
                // Iterator methods cannot throw checked exceptions, so I/O failures are wrapped.
                throw new RuntimeException(e);
            }
        }

        return pageIterator.hasNext();
    }

    @Override
    public final Turnover next() {
        // pageIterator is null until hasNext has run once, so calling this first fails.
        return pageIterator.next();
    }
}

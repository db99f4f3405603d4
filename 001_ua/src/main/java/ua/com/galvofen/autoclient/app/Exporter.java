/*
 * Exports each non-corporate account's operations and daily turnovers to semicolon-separated
 * cp1251 text files. Callers configure it through chained setters (output directory, date range,
 * page size, extended-field flag). Then, for each account from getAccountsForExport, they open a
 * writer, write the header and write rows fed by the paging iterators. OperationIterator reads the
 * package-visible dates, page size, flag, logger and request sender straight from this object.
 * Header and message texts come from a resource bundle.
 */
package ua.com.galvofen.autoclient.app;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.account.AccountFinder;
import ua.com.galvofen.autoclient.app.account.AccountType;
import ua.com.galvofen.autoclient.app.client.Client;
import ua.com.galvofen.autoclient.app.dao.RepositoryManager;
import ua.com.galvofen.autoclient.app.operation.Operation;
import ua.com.galvofen.autoclient.app.turnover.Turnover;

public class Exporter {
    final Logger logger = LoggerFactory.getLogger(Exporter.class);
    final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private Path outputDir;
    /**
     * Null until setBeginDateParam runs. OperationIterator formats both dates when it is built, so
     * both date setters must be called before startOperationsLoading.
     */
    LocalDate beginDate;
    LocalDate endDate;
    /**
     * Default page size. OperationIterator asks for another page only while a page comes back with
     * exactly this many records.
     */
    int pageSize = 50_000;
    /**
     * Adds the extended operation columns to the header and rows. It is also passed to the
     * operations query as its hasMore value.
     */
    boolean exportAllFields;
    private final RepositoryManager repositoryManager;
    final RequestSender requestSender;

    public Exporter(RepositoryManager repositoryManager, RequestSender requestSender) {
        this.repositoryManager = repositoryManager;
        this.requestSender = requestSender;
    }

    /**
     * Stores the path and then rejects it unless it exists and is a directory. Output files are
     * later created directly inside it.
     */
    public Exporter setOutputDir(Path outputDir) {
        this.outputDir = outputDir;
        logger.info(getMessage("clientDirCheck"), this.outputDir);
        File file = this.outputDir.toFile();
        if (!file.exists() || !file.isDirectory())
            throw new IllegalArgumentException(
                    String.format(getMessage("clientDirNotFound"), this.outputDir));
        return this;
    }

    /**
     * Accepts the forms handled by parseDate: null, empty or "0" for today, a negative day offset,
     * or a dd.MM.yyyy date.
     */
    public Exporter setBeginDateParam(String beginDate) {
        this.beginDate = parseDate(beginDate);
        return this;
    }

    public Exporter setEndDateParam(String endDate) {
        this.endDate = parseDate(endDate);
        return this;
    }

    public Exporter setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public Exporter setExportAllFields(boolean exportAllFields) {
        this.exportAllFields = exportAllFields;
        return this;
    }

    /**
     * Only files are removed: subdirectories are walked into but kept. A failed deletion is
     * reported as a warning, not as an exception.
     */
    public void clearOutputDirectory() {
        logger.info(getMessage("oldOutputFilesDeleting"));
        boolean allDeleted = deleteFilesRecursively(this.outputDir.toFile());
        if (allDeleted) {
            logger.info(getMessage("oldOutputFilesDeletedSuccessfully"));
            return;
        }
        logger.warn(getMessage("notAllOutputFilesDeleted"));
    }

    /**
     * Loads every account from the local repository and drops those whose type is CORPORATE. An
     * empty list means there is nothing to export.
     */
    public List<Account> getAccountsForExport() {
        AccountFinder accountFinder = repositoryManager.getAccountRepository();
        logger.info(Exporter.getMessage("receivingClientAccounts"));
        List<Account> accounts = accountFinder.findAll()
                .stream()
                .filter(acc -> !AccountType.CORPORATE.equals(acc.getType()))
                .collect(Collectors.toList());
        logger.info(getMessage("clientAccountsReceived"), accounts.size());
        return accounts;
    }

    /**
     * The iterator is lazy: no request is sent until its hasNext is first called.
     */
    public Iterator<Operation> startOperationsLoading(Account account) {
        return new OperationIterator(this, account);
    }

    public Iterator<Turnover> startTurnoversLoading(Account account) {
        return new TurnoverPageIterator(this, account);
    }

    /**
     * The file name is the IBAN (or the number when there is no IBAN), then the currency, then the
     * suffix; for example number 26001 with currency UAH gives 26001UAH_opers.txt. An existing
     * file is truncated, and the caller must close the returned writer.
     */
    public Writer createOperationsOutputFile(Account account) throws IOException {
        Path outputPath = this.outputDir.resolve(getAccountNumber(account)
                + account.getCurrency() + "_opers.txt");
        return new OutputStreamWriter(
                new BufferedOutputStream(Files.newOutputStream(outputPath)), "cp1251");
    }

    public Writer createTurnoversOutputFile(Account account) throws IOException {
        Path outputPath = this.outputDir.resolve(getAccountNumber(account)
                + account.getCurrency() + "_saldo.txt");
        return new OutputStreamWriter(
                new BufferedOutputStream(Files.newOutputStream(outputPath)), "cp1251");
    }

    /**
     * The extension header is joined with ';' only when all fields are exported, which keeps the
     * header columns in step with writeOperation.
     */
    public void writeOperationsHeader(Writer writer) throws IOException {
        writer.write(getMessage("baseOperationsHeader"));
        if (this.exportAllFields) {
            writer.write(';');
            writer.write(getMessage("operationsHeaderExtension"));
        }
        writer.write(System.lineSeparator());
    }

    public void writeTurnoversHeader(Writer writer) throws IOException {
        writer.write(getMessage("turnoversHeader"));
        writer.write(System.lineSeparator());
    }

    /**
     * Column order must match the header texts: 17 base fields, then the extended block only when
     * exportAllFields is set. Free-text fields go through writeEscapedField, while codes, amounts
     * and dates are written raw. Every field ends with ';', so each row ends with ';' before the
     * line separator. The client is fetched from the repository for every row.
     */
    public void writeOperation(Operation operation, Account account, Writer writer)
            throws IOException {
        Client client = this.repositoryManager.getClientRepository().getClient();
        writeField(client.getCode(), writer);
        writeField(account.getBankCode(), writer);
        writeField(getAccountNumber(account), writer);
        writeField(account.getCurrency(), writer);
        writeField(operation.getTime(), writer);
        writeField(operation.getCode(), writer);
        writeField(operation.getCorrBankCode(), writer);
        writeEscapedField(operation.getCorrBankName(), writer);
        writeField(operation.getCorrAccount(), writer);
        writeField(operation.getCorrInn(), writer);
        writeEscapedField(operation.getCorrName(), writer);
        writeEscapedField(operation.getDocNumber(), writer);
        writeField(operation.getDocDate(), writer);
        writeField(operation.getDebit(), writer);
        writeField(operation.getCredit(), writer);
        writeEscapedField(operation.getDetails(), writer);
        writeField(operation.getHryvniaCoverage(), writer);
        // Adds 58 further columns, which must keep the order of operationsHeaderExtension.
        if (this.exportAllFields) {
            writeField(operation.getOperId(), writer);
            writeField(operation.getPurposeCode(), writer);
            writeEscapedField(operation.getAdditionalInfo(), writer);
            writeField(operation.getUetr(), writer);
            writeField(operation.getCorrPasspNum(), writer);
            writeField(operation.getCorrPasspSer(), writer);
            writeEscapedField(operation.getCorrPasspName(), writer);
            writeField(operation.getCorrPostcode(), writer);
            writeEscapedField(operation.getCorrRegion(), writer);
            writeEscapedField(operation.getCorrDistrict(), writer);
            writeEscapedField(operation.getCorrCity(), writer);
            writeEscapedField(operation.getCorrStreet(), writer);
            writeField(operation.getCorrHouseNumber(), writer);
            writeField(operation.getCorrOfficeNumber(), writer);
            writeField(operation.getCorrCountryLocation(), writer);
            writeField(operation.getCorrCountryCode(), writer);
            writeEscapedField(operation.getActPayerName(), writer);
            writeField(operation.getActPayerCode(), writer);
            writeField(operation.getActPayerPasspNum(), writer);
            writeField(operation.getActPayerPasspSer(), writer);
            writeEscapedField(operation.getActPayerPasspName(), writer);
            writeField(operation.getActPayerPostcode(), writer);
            writeEscapedField(operation.getActPayerRegion(), writer);
            writeEscapedField(operation.getActPayerDistrict(), writer);
            writeEscapedField(operation.getActPayerCity(), writer);
            writeEscapedField(operation.getActPayerStreet(), writer);
            writeField(operation.getActPayerHouseNumber(), writer);
            writeField(operation.getActPayerOfficeNumber(), writer);
            writeField(operation.getActPayerCountryLocation(), writer);
            writeField(operation.getActPayerCountryCode(), writer);
            writeEscapedField(operation.getActRcptName(), writer);
            writeField(operation.getActRcptCode(), writer);
            writeField(operation.getActRcptPasspNum(), writer);
            writeField(operation.getActRcptPasspSer(), writer);
            writeEscapedField(operation.getActRcptPasspName(), writer);
            writeField(operation.getActRcptPostcode(), writer);
            writeEscapedField(operation.getActRcptRegion(), writer);
            writeEscapedField(operation.getActRcptDistrict(), writer);
            writeEscapedField(operation.getActRcptCity(), writer);
            writeEscapedField(operation.getActRcptStreet(), writer);
            writeField(operation.getActRcptHouseNumber(), writer);
            writeField(operation.getActRcptOfficeNumber(), writer);
            writeField(operation.getActRcptCountryLocation(), writer);
            writeField(operation.getActRcptCountryCode(), writer);
            writeEscapedField(operation.getPaymentInitName(), writer);
            writeField(operation.getPaymentInitCode(), writer);
            writeField(operation.getPaymentInitPasspNum(), writer);
            writeField(operation.getPaymentInitPasspSer(), writer);
            writeEscapedField(operation.getPaymentInitPasspName(), writer);
            writeField(operation.getPaymentInitPostcode(), writer);
            writeEscapedField(operation.getPaymentInitRegion(), writer);
            writeEscapedField(operation.getPaymentInitDistrict(), writer);
            writeEscapedField(operation.getPaymentInitCity(), writer);
            writeEscapedField(operation.getPaymentInitStreet(), writer);
            writeField(operation.getPaymentInitHouseNumber(), writer);
            writeField(operation.getPaymentInitOfficeNumber(), writer);
            writeField(operation.getPaymentInitCountryLocation(), writer);
            writeField(operation.getPaymentInitCountryCode(), writer);
        }
        writer.write(System.lineSeparator());
    }

    /**
     * Writes eleven columns, each ended with ';', which must keep the order of turnoversHeader.
     */
    public void writeTurnover(Turnover turnover, Account account, Writer writer)
            throws IOException {
        writeField(turnover.getDate(), writer);
        writeField(getAccountNumber(account), writer);
        writeField(account.getCurrency(), writer);
        writeField(turnover.getInRemainder(), writer);
        writeField(turnover.getInRemainderN(), writer);
        writeField(turnover.getDebit(), writer);
        writeField(turnover.getDebitN(), writer);
        writeField(turnover.getCredit(), writer);
        writeField(turnover.getCreditN(), writer);
        writeField(turnover.getOutRemainder(), writer);
        writeField(turnover.getOutRemainderN(), writer);
        writer.write(System.lineSeparator());
    }

    /**
     * A null value still writes the separator as an empty field, so column positions never shift.
     */
    private static void writeField(String value, Writer writer) throws IOException {
        if (value != null)
            writer.write(value);
        writer.write(';');
    }

    private void writeEscapedField(String value, Writer writer) throws IOException {
        if (value != null) {
            String escapedValue = escapeValue(value);
            writer.write(escapedValue);
        }
        writer.write(';');
    }

    /**
     * Quotes are doubled first, and then the value is wrapped in quotes if it holds ';' or '"'.
     * For example, a;"b" becomes "a;""b""", while plain text passes through unchanged.
     */
    private static String escapeValue(String value) {
        if (value == null)
            return null;
        value = value.replace("\"", "\"\"");
        if (value.contains(";") || value.contains("\""))
            value = '"' + value + '"';
        return value;
    }

    /**
     * Returns true only if every file below the directory was deleted. The &= keeps the loop going
     * after a failure, so the other files are still tried. Directories themselves are never
     * deleted.
     */
    private boolean deleteFilesRecursively(File file) {
        boolean deleted = true;
        for (File entry : file.listFiles()) {
            if (entry.isDirectory()) {
                deleted &= deleteFilesRecursively(entry);
            } else {
                deleted &= entry.delete();
            }
        }
        return deleted;
    }

    /**
     * Null, empty or "0" gives today. A leading minus means an offset in days, so "-7" is today
     * minus seven days. Anything else must match dd.MM.yyyy. Either parse failure is rethrown with
     * the wrongDateFormat message and the original exception as its cause.
     */
    private LocalDate parseDate(String dateText) {
        if (dateText == null || dateText.isEmpty() || dateText.equals("0"))
            return LocalDate.now();
        try {
            if (dateText.startsWith("-")) {
                // Allows at most eight digits after the minus, which keeps the value well inside
                // int range before parseInt.
                if (dateText.length() > 9)
                    throw new NumberFormatException("Too long value");
                int offsetDays = Integer.parseInt(dateText);
                return LocalDate.now().plusDays(offsetDays);
            }
            return LocalDate.parse(dateText, this.dateFormat);
        } catch (DateTimeParseException | NumberFormatException ex) {
            throw new RuntimeException(String.format(getMessage("wrongDateFormat"), dateText), ex);
        }
    }

    /**
     * getBundle throws MissingResourceException if the bundle or the key is absent. It picks the
     * locale variant from the JVM default locale.
     */
    static String getMessage(String name) {
        return ResourceBundle.getBundle("ua/com/galvofen/autoclient/app/export/exportMessages")
                .getString(name);
    }

    /**
     * Prefers the IBAN and falls back to the account number; used for both the file names and the
     * account column.
     */
    private static String getAccountNumber(Account account) {
        return (account.getIban() == null) ? account.getNumber() : account.getIban();
    }
}

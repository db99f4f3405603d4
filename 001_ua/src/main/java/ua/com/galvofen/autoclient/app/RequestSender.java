/*
 * Client-side set of server calls: reference-data lookups, operation and turnover queries, and
 * document submission and signing. DocumentSigner calls registerSigner, then getTimestamp, then
 * sendSignature for each key. The exporter pages operations through getOperations2.
 */
package ua.com.galvofen.autoclient.app;

import java.io.IOException;
import java.util.List;

import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.client.Client;
import ua.com.galvofen.autoclient.app.country.Country;
import ua.com.galvofen.autoclient.app.dto.DocumentTemplate;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardType;
import ua.com.galvofen.autoclient.app.operation.Operation;
import ua.com.galvofen.autoclient.app.operation.OperationsQuery;
import ua.com.galvofen.autoclient.app.session.AppSettings;
import ua.com.galvofen.autoclient.app.sys_prop.SystemProperty;
import ua.com.galvofen.autoclient.app.turnover.Turnover;
import ua.com.galvofen.autoclient.app.turnover.TurnoverRecord;
import ua.com.galvofen.autoclient.app.ua_payment.BudgetIncomeKind;
import ua.com.galvofen.autoclient.app.ua_payment.PaymentKind;
import ua.com.galvofen.autoclient.app.ua_swift.UaSwift;

public interface RequestSender {
    void registerSigner(com.melrinia.security.TokenInfo signer);

    AppSettings getAppSettings();

    DocumentTemplate getDocumentTemplate(String name);

    List<Account> getAccounts();

    List<BudgetIncomeKind> getBudgetIncomeKinds();

    Client getClient();

    List<Country> getCountries();

    List<IdCardType> getIdCardTypes();

    List<PaymentKind> getPaymentKinds();

    List<SystemProperty> getSystemProperties();

    List<UaSwift> getUaSwiftList();

    List<Operation> getOperations2(OperationsQuery query);

    /**
     * The only method here that declares the checked IOException, so callers must handle it or
     * pass it on.
     */
    List<Turnover> getTurnovers(TurnoverRecord query) throws IOException;

    void sendDocument(TransactionRecord document);

    String getTimestamp();

    /**
     * DocumentSigner passes the timestamp it got from getTimestamp, together with a signature over
     * the document bytes joined with that same timestamp.
     */
    void sendSignature(TransactionRecord document, byte[] signature, String timestamp);
}

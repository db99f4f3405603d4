/*
 * Declares one access point for the lookup services a client works with: accounts, budget income
 * kinds, clients, countries, ID card types, payment kinds, system properties and SWIFT data. The
 * request sender is set first, the getters then hand out the services, and clearCache drops them
 * so later getters start over.
 */
package ua.com.galvofen.autoclient.app.dao;

import ua.com.galvofen.autoclient.app.RequestSender;
import ua.com.galvofen.autoclient.app.account.AccountFinder;
import ua.com.galvofen.autoclient.app.client.ClientProvider;
import ua.com.galvofen.autoclient.app.country.CountryProvider;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardTypeRepository;
import ua.com.galvofen.autoclient.app.sys_prop.SystemPropertyProvider;
import ua.com.galvofen.autoclient.app.ua_payment.BudgetIncomeKindProvider;
import ua.com.galvofen.autoclient.app.ua_payment.PaymentKindProvider;
import ua.com.galvofen.autoclient.app.ua_swift.UaSwiftProvider;

public interface RepositoryManager {
    void setRequestSender(RequestSender requestSender);
    AccountFinder getAccountRepository();
    BudgetIncomeKindProvider getUaPaymentRepository();
    ClientProvider getClientRepository();
    CountryProvider getCountryRepository();
    IdCardTypeRepository getIdCardTypeRepository();
    PaymentKindProvider getPaymentRepository();
    SystemPropertyProvider getSysPropRepository();
    UaSwiftProvider getUaSwiftRepository();

    /**
     * Discards every service handed out so far; a getter called afterwards returns a newly built
     * instance rather than the earlier one.
     */
    void clearCache();

}

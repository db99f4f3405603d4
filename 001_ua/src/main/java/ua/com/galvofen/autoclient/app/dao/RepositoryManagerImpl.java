/*
 * Lazily builds and keeps one instance of each lookup service, each constructed with the request
 * sender stored through setRequestSender. Every getter checks its field, builds the service on the
 * first call and returns that same instance on later calls. clearCache nulls all eight service
 * fields, so the next call to any getter rebuilds that service. For the ID card type service, this
 * also discards the list it fetched, so its next lookup asks the sender again.
 */
package ua.com.galvofen.autoclient.app.dao;

import ua.com.galvofen.autoclient.app.RequestSender;
import ua.com.galvofen.autoclient.app.account.AccountFinder;
import ua.com.galvofen.autoclient.app.account.AccountRepositoryImpl;
import ua.com.galvofen.autoclient.app.client.CachingClientProvider;
import ua.com.galvofen.autoclient.app.client.ClientProvider;
import ua.com.galvofen.autoclient.app.country.CachingCountryProvider;
import ua.com.galvofen.autoclient.app.country.CountryProvider;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardTypeRepository;
import ua.com.galvofen.autoclient.app.id_card_type.IdCardTypeRepositoryImpl;
import ua.com.galvofen.autoclient.app.sys_prop.CachedSystemPropertyProvider;
import ua.com.galvofen.autoclient.app.sys_prop.SystemPropertyProvider;
import ua.com.galvofen.autoclient.app.ua_payment.BudgetIncomeKindProvider;
import ua.com.galvofen.autoclient.app.ua_payment.CachedBudgetIncomeKindProvider;
import ua.com.galvofen.autoclient.app.ua_payment.CachedPaymentKindProvider;
import ua.com.galvofen.autoclient.app.ua_payment.PaymentKindProvider;
import ua.com.galvofen.autoclient.app.ua_swift.CachedUaSwiftProvider;
import ua.com.galvofen.autoclient.app.ua_swift.UaSwiftProvider;

public final class RepositoryManagerImpl implements RepositoryManager {
    /**
     * Passed to a service only when that service is built; changing it later does not reach
     * services already built, only those built on a first get or after clearCache.
     */
    private RequestSender requestSender;

    /**
     * Each service field starts null and is filled by its getter on first use; after that the
     * getter returns the same object until clearCache nulls it.
     */
    private AccountFinder accountRepository;
    private BudgetIncomeKindProvider uaPaymentRepository;
    private ClientProvider clientRepository;
    private CountryProvider countryRepository;
    private IdCardTypeRepository idCardTypeRepository;
    private PaymentKindProvider paymentRepository;
    private SystemPropertyProvider sysPropRepository;
    private UaSwiftProvider uaSwiftRepository;

    /**
     * Only stores the sender. Call it before any getter: a getter run earlier builds its service
     * with whatever sender is set then, possibly null, and keeps that service.
     */
    @Override
    public final void setRequestSender(RequestSender requestSender) {
        this.requestSender = requestSender;
    }

    @Override
    public final AccountFinder getAccountRepository() {
        // Lazy build: two calls in a row create one AccountRepositoryImpl on the first call and
        // return it both times; every getter below follows the same pattern.
        if (accountRepository == null) {
            accountRepository = new AccountRepositoryImpl(requestSender);
        }
        return accountRepository;
    }

    @Override
    public final BudgetIncomeKindProvider getUaPaymentRepository() {
        // Note the pairing: this getter builds the budget income kind provider, while
        // getPaymentRepository builds the payment kind provider.
        if (uaPaymentRepository == null) {
            uaPaymentRepository = new CachedBudgetIncomeKindProvider(requestSender);
        }
        return uaPaymentRepository;
    }

    @Override
    public final ClientProvider getClientRepository() {
        if (clientRepository == null) {
            clientRepository = new CachingClientProvider(requestSender);
        }
        return clientRepository;
    }

    @Override
    public final CountryProvider getCountryRepository() {
        if (countryRepository == null) {
            countryRepository = new CachingCountryProvider(requestSender);
        }
        return countryRepository;
    }

    @Override
    public final IdCardTypeRepository getIdCardTypeRepository() {
        if (idCardTypeRepository == null) {
            idCardTypeRepository = new IdCardTypeRepositoryImpl(requestSender);
        }
        return idCardTypeRepository;
    }

    @Override
    public final PaymentKindProvider getPaymentRepository() {
        if (paymentRepository == null) {
            paymentRepository = new CachedPaymentKindProvider(requestSender);
        }
        return paymentRepository;
    }

    @Override
    public final SystemPropertyProvider getSysPropRepository() {
        if (sysPropRepository == null) {
            sysPropRepository = new CachedSystemPropertyProvider(requestSender);
        }
        return sysPropRepository;
    }

    @Override
    public final UaSwiftProvider getUaSwiftRepository() {
        if (uaSwiftRepository == null) {
            uaSwiftRepository = new CachedUaSwiftProvider(requestSender);
        }
        return uaSwiftRepository;
    }

    /**
     * All cached repositories are reset; each getter then builds a fresh one with the current
     * sender.
     */
    @Override
    public final void clearCache() {
        // requestSender is left untouched, so to move services that are already built onto a new
        // sender, set the sender first and then call this.
        accountRepository = null;
        uaPaymentRepository = null;
        clientRepository = null;
        countryRepository = null;
        idCardTypeRepository = null;
        paymentRepository = null;
        sysPropRepository = null;
        uaSwiftRepository = null;
    }
}

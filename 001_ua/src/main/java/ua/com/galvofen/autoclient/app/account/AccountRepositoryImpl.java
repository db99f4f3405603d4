/*
 * Fetches the accounts through RequestSender on the first finder call and keeps the list. IBAN and
 * number lookups then filter that cached list in memory.
 */
package ua.com.galvofen.autoclient.app.account;

import java.util.List;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

/**
 * Loads the account list once on first lookup and keeps it; not synchronized.
 */
public final class AccountRepositoryImpl implements AccountFinder {

    private final RequestSender requestSender;

    private List<Account> accounts;

    public AccountRepositoryImpl(RequestSender requestSender) {
        this.requestSender = requestSender;
    }

    @Override
    public final List<Account> findAll() {
        // Null means not yet loaded; if getAccounts itself returns null, the next call asks the
        // server again.
        if (accounts == null) {
            accounts = requestSender.getAccounts();
        }
        return accounts;
    }

    @Override
    public final List<Account> findByIban(String iban) {
        // A null iban matches no account, so accounts without an IBAN are never returned for it.
        return findAll().stream()
                .filter(account -> iban != null && iban.equals(account.getIban()))
                .collect(Collectors.toList());
    }

    @Override
    public final List<Account> findByNumber(String number) {
        // The same rule holds here: a null number gives an empty list.
        return findAll().stream()
                .filter(account -> number != null && number.equals(account.getNumber()))
                .collect(Collectors.toList());
    }
}

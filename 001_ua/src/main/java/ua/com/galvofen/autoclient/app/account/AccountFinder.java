package ua.com.galvofen.autoclient.app.account;

import java.util.List;

/**
 * Looks up the client's accounts; the finders return an empty list when nothing matches.
 */
public interface AccountFinder {

    List<Account> findAll();

    List<Account> findByIban(String iban);

    /**
     * Matches the account number exactly; an IBAN will not match here.
     */
    List<Account> findByNumber(String number);
}

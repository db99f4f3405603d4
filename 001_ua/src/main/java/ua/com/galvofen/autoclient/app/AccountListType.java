/*
 * Captures List of Account as a Jackson TypeReference, so the element type survives erasure.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.account.Account;

final class AccountListType extends TypeReference<List<Account>> {
  AccountListType(ApiClient ignored) {}
}

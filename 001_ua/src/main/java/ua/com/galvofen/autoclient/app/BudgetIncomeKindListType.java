/*
 * Jackson TypeReference whose generic supertype keeps List of BudgetIncomeKind visible at runtime
 * for deserialization.
 */
package ua.com.galvofen.autoclient.app;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import ua.com.galvofen.autoclient.app.ua_payment.BudgetIncomeKind;

final class BudgetIncomeKindListType extends TypeReference<List<BudgetIncomeKind>> {
  BudgetIncomeKindListType(ApiClient ignored) {}
}

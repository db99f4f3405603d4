/*
 * Contract for finding a budget income kind by its code string.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

public interface BudgetIncomeKindProvider {

    BudgetIncomeKind findBudgetIncomeKind(String code);

}

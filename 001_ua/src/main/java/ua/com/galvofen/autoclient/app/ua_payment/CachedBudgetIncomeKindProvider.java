/*
 * Looks up budget income kinds by code. The map is built from RequestSender's list on the first
 * lookup and reused by every later call.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachedBudgetIncomeKindProvider implements BudgetIncomeKindProvider {

    private final RequestSender requestSender;

    private Map<String, BudgetIncomeKind> kindsByCode;


    public CachedBudgetIncomeKindProvider(RequestSender requestSender) {
        this.requestSender = requestSender;
    }


    @Override
    public final BudgetIncomeKind findBudgetIncomeKind(String code) {
        if (null == kindsByCode) {
            // Duplicate codes keep the first entry instead of making toMap throw. A code absent
            // from the list makes get return null.
            kindsByCode = requestSender.getBudgetIncomeKinds().stream()
                    .collect(Collectors.toMap(BudgetIncomeKind::getCode, Function.identity(), (k1, k2) -> k1));
        }

        return kindsByCode.get(code);
    }

}

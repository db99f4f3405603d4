/*
 * Finds payment kinds by code. The list is fetched through RequestSender on the first call and
 * then indexed in a code-keyed map that later calls reuse.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachedPaymentKindProvider implements PaymentKindProvider {

    private final RequestSender requestSender;

    private List<PaymentKind> kinds;

    private Map<String, PaymentKind> kindsByCode;


    public CachedPaymentKindProvider(RequestSender requestSender) {
        this.requestSender = requestSender;
    }


    @Override
    public final PaymentKind findPaymentKind(String code) {
        if (null == kinds) {
            kinds = requestSender.getPaymentKinds();
        }
        if (null == kindsByCode) {
            // Built once from the kept list. On duplicate codes the first kind wins, and an
            // unknown code returns null.
            kindsByCode = kinds.stream()
                    .collect(Collectors.toMap(PaymentKind::getCode, Function.identity(), (k1, k2) -> k1));
        }

        return kindsByCode.get(code);
    }

}

/*
 * Resolves a bank code to its UaSwift entry. It uses a map filled from RequestSender's list on the
 * first lookup and kept for all later ones.
 */
package ua.com.galvofen.autoclient.app.ua_swift;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachedUaSwiftProvider implements UaSwiftProvider {

    private final RequestSender requestSender;

    private Map<String, UaSwift> swiftByCode;


    public CachedUaSwiftProvider(RequestSender requestSender) {
        this.requestSender = requestSender;
    }


    @Override
    public final UaSwift findByBankCode(String code) {
        if (null == swiftByCode) {
            // The first entry wins on duplicate codes, and an unlisted bank code yields null.
            swiftByCode = requestSender.getUaSwiftList().stream()
                    .collect(Collectors.toMap(UaSwift::getCode, Function.identity(), (s1, s2) -> s1));
        }

        return swiftByCode.get(code);
    }

}

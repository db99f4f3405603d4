/*
 * Fetches the full list of ID card types from the request sender on the first lookup, then indexes
 * it by id once. Every later lookup is served from that map without another request, and an id
 * that is not in the list yields null.
 */
package ua.com.galvofen.autoclient.app.id_card_type;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class IdCardTypeRepositoryImpl implements IdCardTypeRepository {
    private final RequestSender requestSender;
    private List<IdCardType> cardTypes;
    private Map<Integer, IdCardType> cardTypesById;

    public IdCardTypeRepositoryImpl(RequestSender requestSender) {
        this.requestSender = requestSender;
    }

    @Override
    public final IdCardType getById(int id) {
        if (cardTypes == null) {
            cardTypes = requestSender.getIdCardTypes();
        }
        if (cardTypesById == null) {
            // If two types share an id, the first one in the list wins: for ids [3, 3] the earlier
            // entry is kept, so toMap does not throw.
            cardTypesById = cardTypes.stream().collect(Collectors.toMap(
                    IdCardType::getId,
                    Function.identity(),
                    (first, second) -> first));
        }

        return cardTypesById.get(id);
    }
}

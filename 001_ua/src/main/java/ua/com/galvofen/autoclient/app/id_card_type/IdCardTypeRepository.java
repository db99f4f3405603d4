/*
 * Looks up a single ID card type by its numeric id.
 */
package ua.com.galvofen.autoclient.app.id_card_type;

public interface IdCardTypeRepository {
    IdCardType getById(int id);
}

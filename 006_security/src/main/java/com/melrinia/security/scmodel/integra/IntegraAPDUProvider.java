package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.apdu.APDUData;
import com.melrinia.security.scmodel.apdu.APDUListener;
import com.melrinia.security.scmodel.utils.TLVCodec;

import java.util.Arrays;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Класс отправки APDU-команд на смарт-карту
 */
public class IntegraAPDUProvider {

    /* Максимальный размер поля данных для карты Интегра-ид */
    public static final int DATA_FIELD_MAX_SIZE = 245;
    /* Путь к корневому каталогу */
    public static final byte[] ABSOLUTE_MF_PATH = new byte[]{(byte) 0x0, (byte) 0x0};
    /* Путь к текущему каталогу */
    public static final byte[] RELATIVE_CURENT_PATH = new byte[]{(byte) 0x0, (byte) 0x0};
    /**
     * Список инструкций, которые не шифруются
     */
    private static final byte[] PLAIN_INSTRUCTIONS = new byte[]{
            (byte) 0x70,    // manage channel
            (byte) 0xC0,    // get response
            (byte) 0xF2,    // reset channel
            (byte) 0xF3,    // enable SM
            (byte) 0xF4     // зашифрованная команда
    };
    /**
     * Канал обмена данными со смарт-картой
     */
    private CardChannel cardChannel;
    /**
     * Список слушателей исходящих APDU-команд
     */
    private Vector listeners = new Vector();
    /**
     * Наименование источника команд
     */
    private String sourceName;
    /**
     * Зашифрованный канал
     */
    private IntegraSMContext smContext;

    /**
     * Создает новый экземпляр класса
     *
     * @param cardChannel Канал обмена данными со смарт-картой
     */
    public IntegraAPDUProvider(CardChannel cardChannel) {
        this.cardChannel = cardChannel;
    }

    /**
     * Устанавливает наименование источника исходящих команд
     *
     * @param sourceName Наименование источника исходящих команд
     */
    protected final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Регистрация слушателя исходящих APDU-команд
     *
     * @param listener Слушатель
     */
    public void registerListener(APDUListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }

    }

    /**
     * Удаление слушателя исходящих APDU-команд
     *
     * @param listener Слушатель
     */
    public void removeListener(APDUListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }

    }

    /**
     * Выбор файла
     *
     * @param mode   Режим выбора
     * @param fid    Идентификатор файла
     * @param aid    Идентификатор каталога (AID - application identifier)
     * @param path   Путь к файлу
     * @param sid    Идентификатор ключевого файла (SID - security identifier)
     * @param getFCP Необходим возврат FCP
     * @return FCP файла (если указано getFCP)
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public IntegraFCP select(SelectMode mode, Integer fid, byte[] aid, byte[] path, Integer sid, boolean getFCP)
            throws SmartCardException {
        // Every mode fills data from its own argument, so the argument that the chosen mode does
        // not use may be null.
        if (mode == null) {
            throw new IllegalArgumentException("Mode is null.");
        }

        byte[] data = null;
        switch (mode) {
            case BY_ABSOLUTE_PATH:
            case BY_RELATIVE_PATH:
                if (path == null) {
                    throw new IllegalArgumentException("Path is null.");
                }
                data = path;
                break;
            case DF_BY_AID:
                if (aid == null) {
                    throw new IllegalArgumentException("AID is null.");
                } else if (aid.length > 16) {
                    throw new IllegalArgumentException("Illegal AID length.");
                }
                data = aid;
                break;
            case DF_IN_DF_BY_FID:
            case EF_IN_DF_BY_FID:
                if (fid == null) {
                    throw new IllegalArgumentException("FID is null.");
                }
                data = TLVCodec.toTwoBytes(fid, 2);
                break;
            case KF_BY_SID:
                if (sid == null) {
                    throw new IllegalArgumentException("Path is null.");
                }
            case FIRST_IN_DF:
            case LAST_IN_DF:
            case NEXT_IN_DF:
            case PARENT_DF:
            case PREVIOUS_IN_DF:
                break;
            default:
                throw new IllegalArgumentException("Unknown select mode.");
        }

        byte p1 = mode.getP1();
        byte p2 = mode.getP2();
        // Only the low five bits of the SID go into P1, e.g. SID 5 gives 0x20 | 0x05 = 0x25. SID
        // 33 gives 0x21, the same as SID 1.
        if (mode == SelectMode.KF_BY_SID) {
            p1 = (byte) (p1 | ((byte) sid.intValue() & (byte) 0x1F));
        }

        Byte le;
        // Bit 0x04 or 0x0C is ORed into the mode's P2. An FCP is parsed from the response only
        // when getFCP is set; otherwise the method returns null.
        if (getFCP) {
            p2 = (byte) (p2 | 4);
            le = 1;
        } else {
            p2 = (byte) (p2 | 12);
            le = null;
        }

        byte[] resp = transmit(buildCommand(null, (byte) 0xA4, p1, p2, data, le));
        return getFCP ? new IntegraFCP(resp) : null;
    }

    /**
     * Создание нового файла в текущем справочнике
     *
     * @param fcp FCP создаваемого файла
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void createFile(IntegraFCP fcp) throws SmartCardException {
        if (fcp == null) {
            throw new IllegalArgumentException("FCP is null.");
        }

        transmit(buildCommand(null, (byte) 0xE0, (byte) 0x0, (byte) 0x0, fcp.getFCPBytes(), null));
    }

    /**
     * Удаление файла
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void deleteFile() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0xE4, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Активация файла
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void activateFile() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0x44, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Блокировка файла
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void deactivateFile() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0x4, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Завершение EF-ов
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void terminateEF() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0xE8, (byte) 0x0, (byte) 0x0, null, null));
    }
    
    /**
     * Завершение DF-а.
     *     
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void terminateDF() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0xE6, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Завершение использования карты
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void terminateCardUsage() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0xFE, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Получение данных
     *
     * @param mode           Режим выбора данных
     * @param wallet_TLV_SID SID механизма сложных ПД
     * @return Данные, полученные с карты
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] getData(GetDataMode mode, Byte wallet_TLV_SID) throws SmartCardException {
        if (mode == null) {
            throw new IllegalArgumentException("Mode is null.");
        }

        byte p1 = mode.getP1();
        byte p2 = mode.getP2();
        // Only this mode takes the SID. It is ORed into P2, which is 0x00 for this mode, so the
        // SID becomes P2 itself.
        if (mode == GetDataMode.COMPLEX_RULE_BY_SID) {
            if (IntegraFileAttribute.RuleType.byValue(wallet_TLV_SID) != IntegraFileAttribute.RuleType.COMPLEX_RULE) {
                throw new IllegalArgumentException("Incorrect sid.");
            }

            p2 = (byte) (p2 | (byte) wallet_TLV_SID);
        }

        return transmit(buildCommand(null, (byte) 0xCA, p1, p2, null, (byte) 1));
    }

    /**
     * Помещение данных на карту
     *
     * @param wallet_TLV_SID SID механизма сложных ПД
     * @param wallet_TLV     TLV-закодированные ПД
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void putData(byte wallet_TLV_SID, byte[] wallet_TLV) throws SmartCardException {
        // The SID must name a complex rule, and it is sent unchanged as P2 with P1 fixed at 0x02.
        if (IntegraFileAttribute.RuleType.byValue(wallet_TLV_SID) != IntegraFileAttribute.RuleType.COMPLEX_RULE) {
            throw new IllegalArgumentException("Incorrect sid.");
        }

        if (wallet_TLV == null) {
            throw new IllegalArgumentException("Rule is null.");
        }

        transmit(buildCommand(null, (byte) 0xDA, (byte) 0x2, wallet_TLV_SID, wallet_TLV, null));
    }

    /**
     * Чтение бинарного НИ - выполняет чтение le байтов данных, начиная с поля offset
     *
     * @param offset Оффсет начала чтения
     * @param le     Требуемая длинна данных
     * @return Байт-последовательность требуемой длины, полученная с карты
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] readBinary(int offset, byte le) throws SmartCardException {
        // Bit 7 of P1 is always cleared, so the first offset byte carries only seven bits. Offsets
        // that need that bit are not sent as given.
        byte p1 = (byte) (TLVCodec.toTwoBytes(offset, 2)[0] & (byte) 0x7F);
        byte p2 = TLVCodec.toTwoBytes(offset, 2)[1];

        return transmit(buildCommand(null, (byte) 0xB0, p1, p2, null, le));
    }

    /**
     * Изменение бинарного НИ - записывает data.length байт в поле по адресу offset
     *
     * @param offset Оффсет начала записи
     * @param data   Передаваемая байт-последовательность (не более 255 байт)
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void updateBinary(int offset, byte[] data) throws SmartCardException {
        // The 255-byte limit keeps the data length inside the one-byte Lc that buildCommand
        // writes.
        if (data.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        byte p1 = (byte) (TLVCodec.toTwoBytes(offset, 2)[0] & (byte) 0x7F);
        byte p2 = TLVCodec.toTwoBytes(offset, 2)[1];

        transmit(buildCommand(null, (byte) 0xD6, p1, p2, data, null));
    }

    /**
     * Запись байтов через границу НИ
     *
     * @param data Передаваемая байт-последовательность (не более 255 байт)
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void appendBinary(byte[] data) throws SmartCardException {
        if (data.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        transmit(buildCommand(null, (byte) 0xD8, (byte) 0x0, (byte) 0x0, data, null));
    }

    /**
     * Поиск данных в бинарном НИ - возвращает номер первого совпадения, начиная с поля offset,
     * иначе вовзращает null
     *
     * @param data   Передаваемая байт-последовательность (не более 255 байт)
     * @param offset Оффсет начала поиска
     * @return Номер первого совпадения, начиная с поля offset, иначе вовзращает null
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public Integer searchBinary(byte[] data, int offset) throws SmartCardException {
        // The search also asks for response data, which is read as the position of the match.
        if (data.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        byte p1 = (byte) (TLVCodec.toTwoBytes(offset, 2)[0] & (byte) 0x7F);
        byte p2 = TLVCodec.toTwoBytes(offset, 2)[1];

        CommandAPDU command = buildCommand(null, (byte) 0xA0, p1, p2, data, (byte) 1);

        try {
            return TLVCodec.bytesToInt(transmit(command));
        } catch (SmartCardException e) {
            // Status 0x6282 means "no match" and is returned as null. Every other card error
            // propagates to the caller.
            if (e.getCode() == 0x6282) {
                return null;
            } else {
                throw e;
            }
        }

    }

    /**
     * Стирание бинарного НИ
     *
     * @param offset Оффсет начала стирания
     * @param le     Требуемая длинна данных
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void eraseBinary(int offset, int le) throws SmartCardException {
        byte p1 = (byte) (TLVCodec.toTwoBytes(offset, 2)[0] & (byte) 0x7F);
        byte p2 = TLVCodec.toTwoBytes(offset, 2)[1];
        // The erase length is sent as a two-byte data field, not as Le.
        byte[] data = TLVCodec.toTwoBytes(le, 2);
        transmit(buildCommand(null, (byte) 0xE, p1, p2, data, null));
    }

    /**
     * Чтение записи линейной структуры
     *
     * @param mode Режим выбора данных
     * @param data Тэг или номер записи в зависимости от способа выбора
     * @return Байт-последовательность запрашиваемой записи
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] readRecord(SelectRecordMode mode, byte data) throws SmartCardException {
        // The record number or tag is sent as P1 and the mode as P2, so both must pass
        // checkRecordID first.
        SelectRecordMode.checkRecordID(mode, data);
        if (mode == SelectRecordMode.ALL_FROM_NUM) {
            throw new IllegalArgumentException("Illegal mode.");
        }

        byte p2 = mode.getP2();
        return transmit(buildCommand(null, (byte) 0xB2, data, p2, null, (byte) 1));
    }

    /**
     * Изменение записи линейной структуры
     *
     * @param mode Режим выбора данных
     * @param data Тэг или номер записи в зависимости от способа выбора
     * @param rec  Байт-последовательность для записи
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void updateRecord(SelectRecordMode mode, byte data, byte[] rec) throws SmartCardException {
        if (rec.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        SelectRecordMode.checkRecordID(mode, data);
        if (mode == SelectRecordMode.ALL_FROM_NUM) {
            throw new IllegalArgumentException("Illegal mode.");
        }

        byte p2 = mode.getP2();
        transmit(buildCommand(null, (byte) 0xDC, data, p2, rec, null));
    }

    /**
     * Добавление записи в линейную структуру
     *
     * @param rec Передаваемая байт-последовательность (не более 255 байт)
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void appendRecord(byte[] rec) throws SmartCardException {
        if (rec.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        transmit(buildCommand(null, (byte) 0xE2, (byte) 0x0, (byte) 0x0, rec, null));
    }

    /**
     * Поиск записи в линейной структуре
     *
     * @param mode Режим начала поиска
     * @param num  Номер начальной записи
     * @param data Данные для поиска
     * @return Номер найденной записи или null, если не найдена
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public Integer searchRecord(SelectRecordMode mode, byte num, byte[] data) throws SmartCardException {
        if (data.length > 255) {
            throw new IllegalArgumentException("Illegal size data.");
        }

        SelectRecordMode.checkRecordID(mode, num);
        // Searching starts from a record number, so only BY_TAG and BY_NUM are accepted here.
        if ((mode == SelectRecordMode.NEXT_WITH_TAG) || (mode == SelectRecordMode.ALL_FROM_NUM)) {
            throw new IllegalArgumentException("Illegal mode.");
        }
        byte p2 = mode.getP2();
        CommandAPDU command = buildCommand(null, (byte) 0xA2, num, p2, data, (byte) 1);

        try {
            return TLVCodec.bytesToInt(transmit(command));
        } catch (SmartCardException e) {
            // As in searchBinary, status 0x6282 becomes null instead of an exception.
            if (e.getCode() == 0x6282) {
                return null;
            } else {
                throw e;
            }

        }

    }

    /**
     * Стирание записи в линейной структуре
     *
     * @param mode Режим удаления данных
     * @param data Тэг или номер записи в зависимости от способа выбора
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void eraseRecord(SelectRecordMode mode, byte data) throws SmartCardException {
        // Erasing selects by record number, so tag-based modes are rejected before the record
        // value is checked.
        if ((mode == SelectRecordMode.BY_TAG) || (mode == SelectRecordMode.NEXT_WITH_TAG)) {
            throw new IllegalArgumentException("Illegal mode.");
        }
        SelectRecordMode.checkRecordID(mode, data);

        byte p2 = mode.getP2();
        transmit(buildCommand(null, (byte) 0xC, data, p2, null, null));
    }

    /**
     * Передача на карту ПИН-кода
     *
     * @param qualifier Квалификатор ПИН
     * @param pin       ПИН
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */

    public void verify(Byte qualifier, byte[] pin) throws SmartCardException {
        // The qualifier goes in P2 with P1 fixed at 0, and the PIN bytes form the data field.
        transmit(buildCommand(null, (byte) 0x20, (byte) 0x0, qualifier, pin, null));
    }

    /**
     * Не реализовано
     */
    public void externalAuthenticate() {

    }

    /**
     * Изменение значения ПИН-кода
     *
     * @param pin_id      Идентификатор ПИН-кода
     * @param pin_changer Байт-последовательность для изменения ПИН
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void changeReferenceData(byte pin_id, byte[] pin_changer) throws SmartCardException {

        // Данные передаются частями по 245 байт, все части, кроме последней, передаются с CLA 0x10
        int length;
        // Each chunk is at most 245 bytes. Every chunk except the last carries CLA 0x10, which
        // marks the command as chained. For example, 600 bytes go out as 245 (0x10), 245 (0x10)
        // and 110 (0x00). An empty array sends no command at all.
        for (int startField = 0; startField < pin_changer.length; startField += length) {

            length = startField + DATA_FIELD_MAX_SIZE < pin_changer.length ? DATA_FIELD_MAX_SIZE : pin_changer.length - startField;
            transmit(buildCommand(((startField + DATA_FIELD_MAX_SIZE < pin_changer.length) ? (byte) 0x10 : (byte) 0x0),
                    (byte) 0x24, (byte) 0x1, pin_id, Arrays.copyOfRange(pin_changer, startField,
                            startField + length), null));

        }
    }

    /**
     * Не реализовано
     */
    public void resetRetryCounter() {

    }

    /**
     * Не реализовано
     */
    public void performCardInit() {

    }

    /**
     * Проверка карты
     *
     * @param data Байт-последовательность для проверки
     * @return Ответ на проверку
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] validateCard(byte[] data) throws SmartCardException {
        return transmit(buildCommand(null, (byte) 0xF1, (byte) 0x0, (byte) 0x0, data, null));
    }

    /**
     * Сброс канала зашифрованного обмена
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void resetChannel() throws SmartCardException {
        transmit(buildCommand(null, (byte) 0xF2, (byte) 0x0, (byte) 0x0, null, null));
    }

    /**
     * Получение диагностической информации
     *
     * @param diag_mode Режим получения диагностической информации
     * @return Диагностическая информация
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] getCardInfo(Info diag_mode) throws SmartCardException {
        byte p1 = diag_mode.getP1();
        byte p2 = diag_mode.getP2();


        // The Le sent is always 1. The per-mode length stored in Info is not used here.
        return transmit(buildCommand(null, (byte) 0xF5, p1, p2, null, (byte) 1));
    }

    /**
     * Не реализовано
     */
    public void getResponse() {

    }

    /**
     * Установка шаблона крипто-настроек
     *
     * @param sett Шаблон крипто-настроек
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void manageSecurityEnvironment(IntegraCryptoTemplate sett) throws SmartCardException {
        if (sett == null) {
            throw new IllegalArgumentException("Crypto template is null.");
        }

        byte p1 = sett.getTypeID();
        byte[] data = sett.getBytes();
        // The fixed 0xC1 is sent as P1 and the template type as P2, even though the local names
        // are swapped.
        byte p2 = (byte) 0xC1;

        transmit(buildCommand(null, (byte) 0x22, p2, p1, data, null));
    }

    /**
     * Генерация пары ключей или открытого ключа по закрытому
     * @param keyType Тип генерации
     * @param file_id Идентификатор файла или ключа
     * @param pub     Открытый ключ в сжатом виде
     * @return Открытый ключ (при задании GenKeyMode.PUBLIC_BY_PRIVATE)
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] generateAsymmetricKeypair(GenKeyMode keyType, Integer file_id, byte[] pub)
            throws SmartCardException {
        if (keyType == null) {
            throw new IllegalArgumentException("Mode is null.");
        }

        byte id = keyType.id;
        byte[] data;
        switch (keyType) {
            case GENERATE_PRIVATE:
            case PUBLIC_BY_PRIVATE:
                if (file_id == null) {
                    throw new IllegalArgumentException("Key FID is null.");
                }
                data = TLVCodec.toTwoBytes(file_id, 2);
                break;

            case COMPRESS:
            case DECOMPRESS:
                if (pub == null) {
                    throw new IllegalArgumentException("Key is null.");
                }
                data = pub;
                break;
            default:
                throw new IllegalArgumentException("Illegal mode.");
        }

        // The generation mode goes in P1. The data is either a two-byte key file ID or the key
        // bytes.
        return transmit(buildCommand(null, (byte) 0x46, id, (byte) 0x0, data, (byte) 1));
    }

    /**
     * Выполнение операции безопасности
     *
     * @param mode Режим выполнения операции безопасности
     * @param data Передаваемые карте данные
     * @return Ответ карты на операцию безопасности
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] performSecurityOperation(PSOMode mode, byte[] data) throws SmartCardException {
        if (mode == null) {
            throw new IllegalArgumentException("Mode is null.");
        } else {
            if (data == null) {
                throw new IllegalArgumentException("Input data is null.");
            }
        }

        // The output data type goes in P1 and the input type in P2. For example, SIGN sends P1
        // 0x9E and P2 0x90.
        byte p2 = mode.inputTypeId;
        byte p1 = mode.outputTypeId;
        return transmit(buildCommand(null, (byte) 0x2A, p1, p2, data, (byte) 1));
    }

    /**
     * Получение случайного числа с карты
     *
     * @param size Требуемая длина (от 0 до 256)
     * @return Случайная байт-последовательность
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public byte[] getChallenge(int size) throws SmartCardException {
        // The value is cast to one Le byte, so 256 is sent as 0x00, which the short APDU format
        // reads as 256.
        if ((size < 0) || (size > 256)) {
            throw new IllegalArgumentException("size < 0 or size > 256.");
        }

        return transmit(buildCommand(null, (byte) 0x84, (byte) 0x0, (byte) 0x0, null, (byte) size));
    }

    /**
     * Формирует APDU-команду; при включенном зашифрованном обмене команда шифруется
     * и оборачивается в команду 0xF4
     */
    private CommandAPDU buildCommand(Byte cla, byte ins, byte p1, byte p2, byte[] nc, Byte le)
            throws SmartCardException {

        // Without secure messaging, the command is a plain short APDU: CLA INS P1 P2, then [Lc
        // data] and [Le].
        if (cla == null) {
            cla = (byte) 0x0;
        }
        byte[] head = {cla, ins, p1, p2};

        byte[] command;
        if (nc != null) {
            if (nc.length > 256) {
                throw new IllegalArgumentException("Nc length > 256.");
            }
            byte lc = (byte) (nc.length);

            command = TLVCodec.concatenate(new byte[][]{head, new byte[]{lc}, nc});

        } else {
            command = head;
        }

        if (le != null) {
            command = TLVCodec.concatenate(new byte[][]{command, new byte[]{(byte) le}});
        }

        // With secure messaging active, the finished plain APDU is encrypted and sent as the data
        // of a 0xF4 command. 0xF4 is in PLAIN_INSTRUCTIONS, so the recursive call builds it
        // plainly and does not recurse again.
        if (!isPlainInstruction(ins) && (smContext != null)) {
            smContext.cryptAPDU(command);
            byte[] encCommand = smContext.getLastCryptedAPDU();
            // The Le of the wrapper comes from the secure messaging context, not from the caller.
            le = smContext.getLastLe();
            return buildCommand((byte) 0, (byte) 0xF4, (byte) 0x00, (byte) 0x00, encCommand, le);
        }

        return new CommandAPDU(command);
    }

    /**
     * Передает команду на карту и возвращает данные ответа
     */
    private byte[] transmit(CommandAPDU command) throws SmartCardException {
        ResponseAPDU response;
        // Synchronizing on the card plus exclusive access keeps one command and its response from
        // interleaving with other users of the same card.
        Card card = cardChannel.getCard();

        synchronized (card) {
            try {
                card.beginExclusive();
                try {
                    response = cardChannel.transmit(command);
                } finally {
                    card.endExclusive();
                }
            } catch (CardException e) {
                throw new SmartCardException(e);
            }

            // Listeners are notified before the status word is checked, so failed commands are
            // reported too, but only once a source name is set.
            if (sourceName != null) {
                APDUData data = new APDUData(sourceName, cardChannel.getChannelNumber(),
                        command, response);
                for (APDUListener l : (Vector<APDUListener>) listeners) {
                    l.sendAPDUEvent(data);
                }
            }
            int resplength;
            // Only SW1 0x90 and 0x91 count as success. With 0x91, the number of data bytes
            // returned is taken from SW2. Any other SW1 throws, with the INS and the full status
            // word.
            switch (response.getSW1()) {
                case 0x90:
                    resplength = response.getData().length;
                    break;
                case 0x91:
                    resplength = response.getSW2();
                    break;
                default:
                    throw new SmartCardException(Byte.valueOf((byte) command.getINS()), response.getSW());
            }

            // Responses to a 0xF4 wrapper are decrypted by the context instead of being trimmed.
            if ((command.getINS() == 0xF4) && (smContext != null)) {
                return smContext.decryptResp(response);
            }
            return Arrays.copyOfRange(response.getData(), 0, resplength);
        }
    }

    /**
     * Включение зашифрованного обмена
     *
     * @param key   Байт-последовательность ключа
     * @param keyID Идентификатор указанного ключа
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void enableSM(byte keyID, byte[] key) throws SmartCardException {
        // The 32-byte card challenge is fetched before secure messaging is on, so it travels in
        // plain form and seeds the new context.
        byte[] rndic = getChallenge(32);

        IntegraSMContext smContext = new IntegraSMContext(cardChannel, key, rndic);
        byte[] cryptogram = smContext.getCryptogram();

        byte p2 = (byte) 0x0;
        byte p1 = keyID;
        // The key ID is sent in P2 and P1 is 0. 0xF3 is a plain instruction, so this command is
        // never wrapped.
        transmit(buildCommand((byte) 0x0, (byte) 0xF3, p2, p1, cryptogram, null));
        // The context is stored only after the card accepts the cryptogram. If the command fails,
        // the provider stays in plain mode.
        this.smContext = smContext;
    }

    /**
     * Отключение зашифрованного обмена
     *
     * @throws SmartCardException Если при передаче данных или при выполнении команды произошла ошибка
     */
    public void disableSM() throws SmartCardException {
        if (smContext != null) {
            // The reset is sent while the context is still set. 0xF2 is a plain instruction, so it
            // goes unencrypted. The context is dropped only if the reset succeeds.
            resetChannel();
            smContext = null;
        }
    }

    /**
     * These instructions bypass secure messaging in buildCommand.
     */
    private static boolean isPlainInstruction(byte ins) {
        for (byte b : PLAIN_INSTRUCTIONS) {
            if (ins == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Режим опроса диагностической информации
     */
    public enum Info {

        MANUFACTURER((byte) 0x0, (byte) 0x1, (byte) 0x5),
        PRODUCT((byte) 0x0, (byte) 0x2, (byte) 0x1),
        PRODUCT_VERSION((byte) 0x0, (byte) 0x3, (byte) 0x2),
        OS_VERSION((byte) 0x0, (byte) 0x4, (byte) 0x4),
        ATD_BYTES((byte) 0x0, (byte) 0x5, (byte) 0x2),
        SERIAL_NUMBER((byte) 0x0, (byte) 0x6, (byte) 0x8),
        LAST_APDU((byte) 0x1, (byte) 0x0, (byte) 0x2);

        private final byte p1;
        private final byte p2;
        private final byte le;

        private Info(byte p1, byte p2, byte le) {
            this.p1 = p1;
            this.p2 = p2;
            this.le = le;
        }

        public final byte getP1() {
            return p1;
        }

        public final byte getP2() {
            return p2;
        }

        public final byte getLE() {
            return le;
        }

    }

    /**
     * Режим выбора файла
     */
    public enum SelectMode {

        FIRST_IN_DF((byte) 0x0, (byte) 0x0),
        LAST_IN_DF((byte) 0x0, (byte) 0x1),
        NEXT_IN_DF((byte) 0x0, (byte) 0x2),
        PREVIOUS_IN_DF((byte) 0x0, (byte) 0x3),
        DF_IN_DF_BY_FID((byte) 0x1, (byte) 0x0),
        EF_IN_DF_BY_FID((byte) 0x2, (byte) 0x0),
        PARENT_DF((byte) 0x3, (byte) 0x0),
        DF_BY_AID((byte) 0x4, (byte) 0x0),
        BY_ABSOLUTE_PATH((byte) 0x8, (byte) 0x0),
        BY_RELATIVE_PATH((byte) 0x9, (byte) 0x0),
        KF_BY_SID((byte) 0x20, (byte) 0x00);

        private final byte p1;
        private final byte p2;

        private SelectMode(byte p1, byte p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        public final byte getP1() {
            return p1;
        }

        public final byte getP2() {
            return p2;
        }


    }

    /**
     * Режим получения данных
     */
    public enum GetDataMode {

        ACTING_SIDS_IN_CURRENT_DF((byte) 0x1, (byte) 0xFF),
        SAVED_CR_IN_DF_CONTEXT((byte) 0x2, (byte) 0xFF),
        COMPLEX_RULE_BY_SID((byte) 0x2, (byte) 0x00);
        public static final byte CURENT_RECORD = 0x0;
        private final byte p1;
        private final byte p2;

        private GetDataMode(byte p1, byte p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        public final byte getP1() {
            return p1;
        }

        public final byte getP2() {
            return p2;
        }


    }

    /**
     * Режим выбора записи
     */
    public enum SelectRecordMode {

        BY_TAG((byte) 0x0),
        NEXT_WITH_TAG((byte) 0x2),
        BY_NUM((byte) 0x4),
        ALL_FROM_NUM((byte) 0x5);
        public static final byte CURENT_RECORD = 0x0;
        private final byte p2;

        private SelectRecordMode(byte p2) {
            this.p2 = p2;
        }

        public final byte getP2() {
            return p2;
        }

        /**
         * Tag modes accept 0x01 to 0xFE. BY_NUM also accepts 0x00, the current record. 0xFF is
         * always rejected.
         */
        public static void checkRecordID(SelectRecordMode mode, byte record) throws IllegalArgumentException {
            if (mode == null) {
                throw new IllegalArgumentException("Mode is null.");
            }

            switch (mode) {
                case BY_TAG:
                case NEXT_WITH_TAG:
                case ALL_FROM_NUM:
                    if ((record == CURENT_RECORD) || ((record & 0xFF) > 0xFE)) {
                        throw new IllegalArgumentException("Wrong tag value.");
                    }
                    break;
                case BY_NUM:
                    if ((record & 0xFF) > 0xFE) {
                        throw new IllegalArgumentException("Wrong num value.");
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Illegal mode.");
            }
        }


    }

    /**
     * Описание данных для выполнения операции безопасности
     */
    public enum DataType {

        EMPTY((byte) 0x0),
        PLAIN((byte) 0x80),
        ENCRYPTED((byte) 0x86),
        MAC((byte) 0x8E),
        HASH((byte) 0x90),
        SIGN((byte) 0x9E),
        PUB_KEY((byte) 0x9C),
        SHARED_SECRET((byte) 0x9F),
        VERIFY_TEMPL((byte) 0xA8),
        DH_TEMPL((byte) 0xA9);
        private byte id;

        private DataType(byte id) {
            this.id = id;
        }

        public final byte getID() {
            return id;
        }


    }

    /**
     * Описание режимов выполнения операции безопасности
     */
    public enum PSOMode {

        /**
         * Each mode pairs an input data type with an output data type. performSecurityOperation
         * sends them as P2 and P1.
         */
        ENCRYPT(DataType.PLAIN, DataType.ENCRYPTED),
        DECRYPT(DataType.ENCRYPTED, DataType.PLAIN),
        MAC(DataType.PLAIN, DataType.MAC),
        HASH(DataType.PLAIN, DataType.HASH),
        SIGN(DataType.HASH, DataType.SIGN),
        VERIFY(DataType.VERIFY_TEMPL, DataType.EMPTY),
        DH(DataType.DH_TEMPL, DataType.SHARED_SECRET);

        private byte outputTypeId;
        private byte inputTypeId;

        private PSOMode(DataType inType, DataType outType) {
            outputTypeId = outType.getID();
            inputTypeId = inType.getID();
        }

    }

    /**
     * Описание типов генерации ключей
     */
    public enum GenKeyMode {

        GENERATE_PRIVATE((byte) 0x0),
        PUBLIC_BY_PRIVATE((byte) 0x1),
        COMPRESS((byte) 0x4),
        DECOMPRESS((byte) 0x8);

        private byte id;

        private GenKeyMode(byte id) {
            this.id = id;
        }

    }

}

package com.melrinia.security.scmodel.apdu;

import com.melrinia.security.scmodel.utils.TLVCodec;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Класс, содержащий информацию о команде APDU и ответе
 * @see CommandAPDU
 * @see ResponseAPDU
 */
public class APDUData {
    private final CommandAPDU command;
    private final ResponseAPDU response;
    private final Date date = new Date();
    private String deviceName;
    private int claFlags;

    private static String separator = " | ";
    private static final Format dateFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss");

    /**
     * Конструктор
     * @param deviceName Имя устройства, представляющего карту в ридере
     * @param clafl Маска, накладываемая на байт CLA
     * @param command Отправленная команда
     * @param response Полученный от карты ответ
     */
    public APDUData(String deviceName, int clafl, CommandAPDU command, ResponseAPDU response) {
        this.command = command;
        this.response = response;
        this.claFlags = clafl;
        // A null name becomes "unknown" here, but the two-argument constructor and setDeviceName
        // can still leave it null, and toString would then print "null".
        this.deviceName = deviceName != null ? deviceName : "unknown";
    }

    /**
     * Конструктор
     * Имя устройства не задаётся
     * @param command Отправленная команда
     * @param response Полученный от карты ответ
     */
    public APDUData(CommandAPDU command, ResponseAPDU response) {
        this.command = command;
        this.response = response;
    }

    /**
     * Устанавливает имя устройства для объекта
     * @param deviceName Новое имя устройства
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Проверяет код завершения операции на принадлежность группе кодов ошибки выполнения
     * @return true - если ошибка
     */
    public boolean isExecutionError() {
        // SW1 from 0x64 to 0x66 inclusive counts as an execution error; 0x67 is left to
        // isCheckingError, so the two ranges never overlap.
        if (this.response.getSW1() >= 0x64 && this.response.getSW1() < 0x67)
            return true;
        return false;
    }

    /**
     * Проверяет код завершения операции на принадлежность группе кодов ошибки проверки
     * @return true - если ошибка проверки
     */
    public boolean isCheckingError() {
        // SW1 from 0x67 to 0x6F inclusive is a checking error, e.g. 0x6A82 matches here and not in
        // isExecutionError.
        if (this.response.getSW1() >= 0x67 && this.response.getSW1() <= 0x6f)
            return true;
        return false;
    }

    /**
     * Проверяет код завершения операции на принадлежность группе кодов предупреждения
     * @return true - если предупреждение
     */
    public boolean isWarning() {
        // Only SW1 0x62 and 0x63 are warnings; a success status such as 0x9000 matches none of the
        // three checks.
        if (this.response.getSW1() == 0x62 || this.response.getSW1() == 0x63)
            return true;
        return false;
    }

    /**
     * Возвращает объект команды
     * @return Объект команды
     */
    public CommandAPDU getAPDU() {
        return this.command;
    }

    /**
     * Возвращает объект ответа
     * @return Объект ответа от карты
     */
    public ResponseAPDU getResponse() {
        return this.response;
    }

    /**
     * Возвращает дату создания
     * @return Дата создания
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Возвращает имя устройства, представляющего ридер
     * @return Имя устройства
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Возвращает байт, обозначающий класс к исполнению, дополненный маской
     * @return Байт, обозначающий класс к исполнению
     */
    public byte getCLA() {
        // The mask is ORed onto the CLA byte, so it can only set bits, never clear them; with the
        // two-argument constructor claFlags stays 0 and the CLA is returned unchanged.
        return (byte)(this.command.getCLA() | this.claFlags);
    }

    /**
     * Возвращает код метода
     * @return Код метода исполнения
     */
    public byte getINS() {
        return (byte)this.command.getINS();
    }

    /**
     * Возвращает значения параметров метода P1 и P2
     * @return Значения параметров метода (P1, P2)
     */
    public byte[] getP1P2() {
        return new byte[] { (byte)this.command.getP1(), (byte)this.command.getP2() };
    }

    /**
     * Возвращает код завершения (SW1, SW2)
     * @return Код завершения выполнения (SW1, SW2)
     */
    public byte[] getSW1SW2() {
        return new byte[] { (byte)this.response.getSW1(), (byte)this.response.getSW2() };
    }

    /**
     * Возвращает данные отправленные в команде
     * @return Данные отправленные в команде
     */
    public byte[] getCommandData() {
        return this.command.getData();
    }

    /**
     * Возвращает данные ответа
     * @return Данные ответа
     */
    public byte[] getResponseData() {
        return this.response.getData();
    }

    /**
     * Возвращает строку с текстовым представлеием данных APDU объекта
     * Разделитель - " | "
     * Формат выходной строки: [дата] [разделитель] [имя устройства] [разделитель] [CLA] [разделитель] [INS] [разделитель]
     * [P1P2] [разделитель] [command_data] [разделитель] [response_data] [разделитель] [SW1|SW2]
     */
    public String toString() {
        StringBuffer line = new StringBuffer();

        // The pattern uses "hh", a 12-hour clock with no AM/PM marker, so 09:00 and 21:00 print
        // the same. SimpleDateFormat is not thread-safe, and this static instance is shared by
        // every toString call.
        line.append(APDUData.dateFormat.format(getDate()));
        line.append(APDUData.separator);
        line.append(getDeviceName());
        line.append(APDUData.separator);
        line.append(TLVCodec.toHex(new byte[] { getCLA() } ));
        line.append(APDUData.separator);
        line.append(TLVCodec.toHex(new byte[] { getINS() } ));
        line.append(APDUData.separator);
        line.append(TLVCodec.toHex(getP1P2()));
        line.append(APDUData.separator);
        // Data columns are left-padded to at least 32 characters so short payloads line up in the
        // log; longer hex strings are not cut and push the later columns right.
        line.append(String.format("%1$-32s", TLVCodec.toHex(getCommandData())));
        line.append(APDUData.separator);
        line.append(String.format("%1$-32s", TLVCodec.toHex(getResponseData())));
        line.append(APDUData.separator);
        line.append(TLVCodec.toHex(getSW1SW2()));

        return line.toString();
    }



}

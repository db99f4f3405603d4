/*
 * Read-only carrier of one turnover entry: a date plus debit, credit, in remainder and out
 * remainder values, each paired with an N-suffixed counterpart.
 */
package ua.com.galvofen.autoclient.app.turnover;

public class Turnover {

    /**
     * Every field is kept as raw text and none is parsed here, so any number or date conversion is
     * left to the code that reads these getters.
     */
    private String date;

    private String debit;

    private String debitN;

    private String credit;

    private String creditN;

    private String inRemainder;

    private String inRemainderN;

    private String outRemainder;

    private String outRemainderN;


    public String getDate() {
        return date;
    }

    public String getDebit() {
        return debit;
    }

    public String getDebitN() {
        return debitN;
    }

    public String getCredit() {
        return credit;
    }

    public String getCreditN() {
        return creditN;
    }

    public String getInRemainder() {
        return inRemainder;
    }

    public String getInRemainderN() {
        return inRemainderN;
    }

    public String getOutRemainder() {
        return outRemainder;
    }

    public String getOutRemainderN() {
        return outRemainderN;
    }

}

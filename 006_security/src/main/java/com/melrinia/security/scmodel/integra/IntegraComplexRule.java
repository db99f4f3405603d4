package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

/**
 * Класс описывает сложное правило доступа.
 */
public class IntegraComplexRule {
    /** Идентификатор сложного правила доступа. */
    private final byte ruleId;
    /** Объект Integra, по которому проверяются секреты. */
    private final Integra integra;
    /** Битовая маска правила, откомпилированная. */
    private final byte[] rulesBytes;
    /** Битовая маска правила (на уровне байт), в строковом виде. */
    private final String rule;
    /** Результат выполнения правила, утверждено оно или нет. */
    private boolean valid;

    /**
     * Формирует правило по переданной битовой маске.
     * 
     * @param ruleId
     *            Идентификатор сложного правила.
     * @param rulesBytes
     *            Битовая маска правила, откомпилированная.
     * @param integra
     *            Объект Integra, по которому проверяются секреты.
     */
    public IntegraComplexRule(final byte ruleId, final byte[] rulesBytes,
            final Integra integra) {
        // The one-element array is an out parameter: buildRuleString returns the rule text and
        // reports validity through element 0.
        boolean valid[] = new boolean[1];
        this.ruleId = ruleId;
        this.integra = integra;
        this.rulesBytes = rulesBytes;
        this.rule = buildRuleString(this.rulesBytes, this.integra, valid);
        this.valid = valid[0];
    }

    /**
     * Возвращает идентификатор сложного правила.
     * 
     * @return Идентификатор.
     */
    public byte getID() {
        return this.ruleId;
    }

    /**
     * Возвращает правило в текстовом представлении.
     * 
     * @return Правило в текстовом представлении.
     */
    public String getRule() {
        return this.rule;
    }

    /**
     * Возвращает результат выполнения правила, утверждено оно или нет.
     * 
     * @return true - если правило утверждено, false - если не правило не
     *         утверждено.
     */
    public boolean isTrue() {
        return this.valid;
    }

    /** Обновляет результат выполнения правила. */
    public void refreshValidity() {
        boolean valid[] = new boolean[1];
        // The rule text depends only on rulesBytes, so it is not rebuilt here and only the
        // validity is recomputed.
        IntegraComplexRule.buildRuleString(this.rulesBytes, this.integra, valid);
        this.valid = valid[0];
    }

    /**
     * Возвращает битовую маску правила, в байтовом представлении.
     * 
     * @return Битовая маска, в байтовом представлении.
     */
    public byte[] getRulesBytes() {
        // Returns the stored array itself, so changing its contents changes what refreshValidity
        // evaluates.
        return this.rulesBytes;
    }

    /**
     * Синтаксический разбор битовой маски сложного правила.
     * 
     * @param rulesBytes
     *            Битовая маска правила, откомпилированная.
     * @param integra
     *            Объект Integra, по которому проверяются секреты.
     * @param valid
     *            Результат утверждения правила, true - правило утверждено, false
     *            - правило не утверждено. (0 элемент массива)
     * @return Строка с правилом доступа.
     */
    private static String buildRuleString(final byte[] rulesBytes,
            final Integra integra, final boolean valid[]) {
        String rule = "";
        boolean allCheck;
        boolean result = false;
        // The layout repeats a count byte n followed by n secret ids. Ids in a group are ANDed and
        // groups are ORed. For example, {2, a, b, 1, c} reads as (a & b) | (c) and holds if a and
        // b are both verified, or c is. Empty input gives "" and false.
        for (int pos = 0, j; pos < rulesBytes.length; pos++) {
            allCheck = true;
            if (pos != 0) {
                rule += " | ";
            }
            rule += "(";
            // A count of zero, or a count byte above 0x7F (negative as a signed byte), leaves the
            // group empty, and an empty group counts as satisfied. A count that runs past the
            // array end throws ArrayIndexOutOfBoundsException.
            for (j = 1; j <= rulesBytes[pos]; j++) {
                if (j != 1) {
                    rule += " & ";
                }
                allCheck &= integra.isSecretVerified(rulesBytes[pos + j]);
                rule += TLVCodec.toHex(new byte[] { rulesBytes[pos + j] });
            }
            result |= allCheck;
            rule += ")";
            // j ends at count + 1, so this step plus the loop increment moves pos to the next
            // count byte.
            pos += j - 1;
        }
        if (valid != null) {
            valid[0] = result;
        }
        return rule;
    }

}

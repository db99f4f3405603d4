/*
 * Mutable bean for one budget payment row, read and written by Jackson through its getters and
 * setters. Three fields are plain strings. Only totalAmount has a custom serializer; no field has
 * a custom deserializer, so reading uses Jackson's defaults.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;

import ua.com.galvofen.autoclient.format.json.BigDecimalSerializer;

/**
 * One row of a budget payment to the single account.
 */
public class BpSingleAccountRow {

    private String additionalInfo;

    private String category;

    private String categoryDetails;

    /**
     * Output goes through BigDecimalSerializer instead of Jackson's default number writing; a null
     * amount stays null in the bean.
     */
    @JsonSerialize(using = BigDecimalSerializer.class)
    private BigDecimal totalAmount;

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryDetails() {
        return categoryDetails;
    }

    public void setCategoryDetails(String categoryDetails) {
        this.categoryDetails = categoryDetails;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}

/*
 * Three strings for one fee line, each behind a getter and setter; amount and discount are text,
 * so any arithmetic on them has to parse them first.
 */
package in.lanmenia.wgt.model;

/**
 * One fee head of an admission.
 */
public class FeeDetailModel {
    String feeName;
    String discount;
    String feeAmount;

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }
}

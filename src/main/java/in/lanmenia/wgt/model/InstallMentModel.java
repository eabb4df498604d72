/*
 * Holds one installment payment as eight string fields: date, amount, creator, installment id,
 * payment mode, bank, reference number and cheque date. Each field is package-private and starts
 * null. Its getter and setter store or return the value unchanged, with no parsing or validation.
 */
package in.lanmenia.wgt.model;

public class InstallMentModel {
    String date;
    String amount;
    String createdBy;
    String installmentId;
    String modeOfPayment;
    String bank;
    String refnumber;
    String chequeDate;

    public String getAmount() {
        return amount;
    }

    /**
     * The amount stays text, so whatever the caller passes, numeric or not, is kept as given.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getInstallmentId() {
        return installmentId;
    }

    public void setInstallmentId(String installmentId) {
        this.installmentId = installmentId;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getRefnumber() {
        return refnumber;
    }

    public void setRefnumber(String refnumber) {
        this.refnumber = refnumber;
    }

    public String getChequeDate() {
        return chequeDate;
    }

    public void setChequeDate(String chequeDate) {
        this.chequeDate = chequeDate;
    }
}

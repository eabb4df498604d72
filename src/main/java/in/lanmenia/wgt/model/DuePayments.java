/*
 * Holds one due installment as five strings, each behind a getter and setter, with nothing parsed
 * or checked.
 */
package in.lanmenia.wgt.model;

/**
 * One due installment shown on the dashboard.
 */
public class DuePayments {
    /**
     * A String, so any sum or comparison of amounts must parse it first.
     */
    String amount;
    String courseName;
    String paymentDate;
    /**
     * Both ids are kept as text and are not checked against each other here.
     */
    String installmentId;
    String admissionId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getInstallmentId() {
        return installmentId;
    }

    public void setInstallmentId(String installmentId) {
        this.installmentId = installmentId;
    }

    public String getAdmissionId() {
        return admissionId;
    }

    public void setAdmissionId(String admissionId) {
        this.admissionId = admissionId;
    }
}

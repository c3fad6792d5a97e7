/*
 * Holds a user's frozen, total and remaining credit as whole numbers, plus a service phone number,
 * with plain accessors and a readable toString. No method relates the three credit figures, so any
 * sum or difference depends on the code that fills them.
 */
package im.fenqi.qumanfen.model;

public class LtvUserQuota {
    private int frozenCredit;
    private int totalCredit;
    private int residueCredit;//剩余额度
    private String servicePhoneNumber;//客服电话

    public int getFrozenCredit() {
        return frozenCredit;
    }

    public void setFrozenCredit(int frozenCredit) {
        this.frozenCredit = frozenCredit;
    }

    public int getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(int totalCredit) {
        this.totalCredit = totalCredit;
    }

    public int getResidueCredit() {
        return residueCredit;
    }

    public void setResidueCredit(int residueCredit) {
        this.residueCredit = residueCredit;
    }

    public String getServicePhoneNumber() {
        return servicePhoneNumber;
    }

    public void setServicePhoneNumber(String servicePhoneNumber) {
        this.servicePhoneNumber = servicePhoneNumber;
    }

    @Override
    public String toString() {
        // Prints every field, including the phone number, which is wrapped in single quotes.
        return "LtvUserQuota{" +
                "frozenCredit=" + frozenCredit +
                ", totalCredit=" + totalCredit +
                ", residueCredit=" + residueCredit +
                ", servicePhoneNumber='" + servicePhoneNumber + '\'' +
                '}';
    }
}

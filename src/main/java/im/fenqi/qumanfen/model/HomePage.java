package im.fenqi.qumanfen.model;

/**
 * My page data. openAccountStatus is a string code: "0" not opened, "10" and "20" under review,
 * "30" opened (creditInfo then holds the credit), "40" failed.
 */
public class HomePage {

    private String name;
    private String phoneNumber;
    private double accountBalance;
    private boolean overDue;
    private double totalUnpayed;
    private String onlineServiceTime;
    private String servicePhoneNumber;
    private String serviceTime;
    private String openAccountStatus;
    private int maxCreditAmount;
    private LtvUserQuota creditInfo;
    private boolean directOpenAccountSucceed;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getAccountBalance() {
        return accountBalance;
    }

    public boolean isOverDue() {
        return overDue;
    }

    public double getTotalUnpayed() {
        return totalUnpayed;
    }

    public String getOnlineServiceTime() {
        return onlineServiceTime;
    }

    public String getServicePhoneNumber() {
        return servicePhoneNumber;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getOpenAccountStatus() {
        return openAccountStatus;
    }

    public int getMaxCreditAmount() {
        return maxCreditAmount;
    }

    public LtvUserQuota getCreditInfo() {
        return creditInfo;
    }

    public boolean isDirectOpenAccountSucceed() {
        return directOpenAccountSucceed;
    }
}

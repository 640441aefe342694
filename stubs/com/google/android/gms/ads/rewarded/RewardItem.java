// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.rewarded): the reward a rewarded
// ad grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;
    private final String type;

    /**
     * An interface in the SDK; a plain class here.
     */
    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}

// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): hears that the user earned a
// rewarded ad's reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}

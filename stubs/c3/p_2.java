// Stand-in for the mobile ads SDK, under the short name the app uses (c3.p_2): hears that the user earned
// a rewarded ad's reward.
package c3;

public interface p_2 {

    void j(u3.b_2 rewardItem);
}

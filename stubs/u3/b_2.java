// Stand-in for the mobile ads SDK, under the short name the app uses (u3.b_2): the reward a rewarded ad
// grants.
package u3;

public class b_2 {

    private final int amount;
    private final String type;

    public b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}

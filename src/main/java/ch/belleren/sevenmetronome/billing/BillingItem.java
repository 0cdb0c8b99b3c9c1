/*
 * Base for stored billing entities: value starts at 1, and the NoAds DAO stores it as the row id.
 */
package ch.belleren.sevenmetronome.billing;

abstract public class BillingItem {
    private int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public BillingItem() {
        this.value = 1;
    }
}

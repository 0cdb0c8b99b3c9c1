/*
 * Stored no-ads entitlement whose equality, hash and text form depend only on entitled and not on
 * the inherited row id.
 */
package ch.belleren.sevenmetronome.billing;

public final class NoAds extends BillingItem {
    private final boolean entitled;

    public final boolean isEntitled() {
        return this.entitled;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NoAds) {
                NoAds that = (NoAds)other;
                if (this.entitled == that.entitled) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        boolean entitled = this.entitled;
        // Evaluates to 1 when entitled and 0 otherwise, which is consistent with equals comparing
        // only that flag.
        return entitled ? 1 : (entitled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "NoAds(entitled=" + this.entitled + ")";
    }

    public NoAds(boolean entitled) {
        this.entitled = entitled;
    }
}

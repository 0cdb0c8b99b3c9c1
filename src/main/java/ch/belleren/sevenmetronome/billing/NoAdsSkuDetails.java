/*
 * Immutable value object for product details, stored as one row per sku in the NoAdsSkuDetails
 * table; any field may be null, and equals, hashCode and toString cover all six fields.
 */
package ch.belleren.sevenmetronome.billing;

import kotlin.jvm.internal.Intrinsics;

public final class NoAdsSkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String originalJson;

    public final String getSku() {
        return this.sku;
    }

    public final String getType() {
        return this.type;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getOriginalJson() {
        return this.originalJson;
    }

    /**
     * No null checks: every argument, sku included, may be null here, even though the sku column
     * rejects null on insert.
     */
    public NoAdsSkuDetails(String sku, String type, String price, String title, String description, String originalJson) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NoAdsSkuDetails) {
                NoAdsSkuDetails that = (NoAdsSkuDetails)other;
                // Each field is compared with Kotlin's null-safe equality, so two null fields
                // count as equal and a null never throws.
                if (Intrinsics.areEqual((Object) this.sku, (Object) that.sku) && Intrinsics.areEqual((Object) this.type, (Object) that.type) && Intrinsics.areEqual((Object) this.price, (Object) that.price) && Intrinsics.areEqual((Object) this.title, (Object) that.title) && Intrinsics.areEqual((Object) this.description, (Object) that.description) && Intrinsics.areEqual((Object) this.originalJson, (Object) that.originalJson)) {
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
        // Standard fold with multiplier 31 over the six fields in declaration order, where a null
        // field adds 0. Worked example: all fields null gives 0; only sku = "a" (hash 97) gives 97
        // * 31^5 = 2777027647, which overflows int and wraps to -1517939649, a normal result.
        String value = this.sku;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.type;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.price;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.title;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.description;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.originalJson;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Includes originalJson in full, so the output can be long.
        return "NoAdsSkuDetails(sku=" + this.sku + ", type=" + this.type + ", price=" + this.price + ", title=" + this.title + ", description=" + this.description + ", originalJson=" + this.originalJson + ")";
    }
}

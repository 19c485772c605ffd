/*
 * An immutable record of one change to a profile attribute. It holds the attribute, the new value
 * as an untyped Object, and the text to show for that value. All three are required to be
 * non-null, and equality and hashing combine all three.
 */
package org.bralaren.android.phr.onboarding.profile;

public final class PiiUpdate {

    private final EditProfileAttribute attribute;

    /**
     * Typed as Object, so nothing here ties the value's runtime type to the attribute; readers
     * must know which type goes with each attribute.
     */
    private final Object value;

    /**
     * Kept apart from value, so the text shown need not match value.toString().
     */
    private final String displayValue;

    public PiiUpdate(EditProfileAttribute attribute, Object value, String displayValue) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attribute, "attribute");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(displayValue, "displayValue");
        this.attribute = attribute;
        this.value = value;
        this.displayValue = displayValue;
    }

    public final EditProfileAttribute getAttribute() {
        return attribute;
    }

    public final String getDisplayValue() {
        return displayValue;
    }

    public final Object getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PiiUpdate) {
                PiiUpdate other = (PiiUpdate) o;
                // value is compared with its own equals, so two updates holding equal values of
                // different instances are equal.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.attribute, other.attribute) && kotlin.jvm.internal.Intrinsics.areEqual(this.value, other.value) && kotlin.jvm.internal.Intrinsics.areEqual(this.displayValue, other.displayValue)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        EditProfileAttribute attributeValue = this.attribute;
        // Hash is (h(attribute)*31 + h(value))*31 + h(displayValue); with hashes 1, 2 and 3 that
        // gives (31+2)*31+3 = 1026. The 0 branches never apply, because the constructor rejects
        // nulls.
        int hash = (attributeValue != null ? attributeValue.hashCode() : 0) * 31;
        Object valueValue = this.value;
        int hash1 = (hash + (valueValue != null ? valueValue.hashCode() : 0)) * 31;
        String displayValueValue = this.displayValue;
        return hash1 + (displayValueValue != null ? displayValueValue.hashCode() : 0);
    }

    public String toString() {
        return "PiiUpdate(attribute=" + this.attribute + ", value=" + this.value + ", displayValue=" + this.displayValue + ")";
    }
}

/*
 * Holds a custom dimension index and its string value, and compares instances by both fields.
 */
package net.vallavan.android.bloodhound.internal;

public final class Dimension {
    public final int index;
    public final String value;

    public Dimension(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Dimension dimension = (Dimension)o;
            // Two dimensions are equal only when their indices match and their values are both
            // null or equal strings.
            return this.index != dimension.index?false:(this.value != null?this.value.equals(dimension.value):dimension.value == null);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.index;
        // For example, index 3 with a null value hashes to 93.
        result = 31 * result + (this.value != null?this.value.hashCode():0);
        return result;
    }

    public String toString() {
        return "Dimension{index=" + this.index + ", value=\'" + this.value + '\'' + '}';
    }
}

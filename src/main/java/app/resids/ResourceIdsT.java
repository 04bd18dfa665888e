/*
 * Holds one int, slotA, assigned once in a static block during initialization.
 */
package app.resids;

public final class ResourceIdsT {
    public static final int slotA;

    static {
        slotA = 2131951982;
    }

}

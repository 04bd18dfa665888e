/*
 * Holds two int fields, slotA and slotB, set once when the class initializes.
 */
package app.resids;

public final class ResourceIdsO {
    public static final int slotA;

    public static final int slotB;

    static {
        slotA = 2131427344;
        slotB = 2131427346;
    }

}

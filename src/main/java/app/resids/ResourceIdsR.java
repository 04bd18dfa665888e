/*
 * Holds slotA and slotB, two int values fixed by a static block at class initialization.
 */
package app.resids;

public final class ResourceIdsR {
    public static final int slotA;

    public static final int slotB;

    static {
        slotA = 2131755010;
        slotB = 2131755011;
    }

}

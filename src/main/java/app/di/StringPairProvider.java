/*
 * Returns, through b_2.d, the two-string consumer that
 * AppDependencies.getSetUserAttributesFunction provides.
 */
package app.di;

import il.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import vo.a_2;

public final class StringPairProvider implements a_2 {
    public static Function2<String, String, Unit> provide() {
        return b_2.d(AppDependencies.INSTANCE.getSetUserAttributesFunction());
    }
}

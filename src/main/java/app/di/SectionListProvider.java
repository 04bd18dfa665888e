/*
 * Returns, through b_2.d, the MagazineModel list supplier from getContributorMagazines, in the
 * same way ItemListProvider uses getMagazines.
 */
package app.di;

import il.b_2;

import java.util.List;

import kotlin.jvm.functions.Function0;

import app.commentary.MagazineModel;

import vo.a_2;

public final class SectionListProvider implements a_2 {
    public static Function0<List<MagazineModel>> provide() {
        return b_2.d(AppDependencies.INSTANCE.getContributorMagazines());
    }
}

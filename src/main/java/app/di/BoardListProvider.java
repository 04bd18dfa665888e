/*
 * Returns EmptyItemSource's secondary items as a list, passed through b_2.d first.
 */
package app.di;

import il.b_2;

import java.util.List;

import qs.w_2;

import vo.a_2;

public final class BoardListProvider implements a_2 {
    public static List<w_2> provide() {
        return b_2.d(EmptyItemSource.instance.getSecondaryItems());
    }
}

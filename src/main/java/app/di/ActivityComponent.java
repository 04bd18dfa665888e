/*
 * Gathers the launch, detail, feed, login, section, settings, share, board and Branch activity
 * injectors, ItemOpener and four more interfaces into one abstract type, so a single instance can
 * be used wherever any of them is expected.
 */
package app.di;

import bl.a_2;

import com.flipboard.branch.BranchActivityInjector;

import dagger.hilt.android.internal.managers.f_2;

import flipboard.activities.DetailActivityInjector;
import flipboard.activities.FeedActivityInjector;
import flipboard.activities.ItemOpener;
import flipboard.activities.LaunchActivityInjector;
import flipboard.activities.LoginActivityInjector;
import flipboard.activities.SectionActivityInjector;
import flipboard.activities.SettingsActivityInjector;
import flipboard.activities.ShareActivityInjector;
import flipboard.gui.board.BoardActivityInjector;

/**
 * With an empty body, it leaves every interface method that has no body to a concrete subclass.
 */
public abstract class ActivityComponent implements BranchActivityInjector,
        a_2, fl.a_2.a_3, f_2.a_2, hl.a_2,
        LaunchActivityInjector, DetailActivityInjector, FeedActivityInjector, LoginActivityInjector, ItemOpener, SectionActivityInjector,
        SettingsActivityInjector, ShareActivityInjector, BoardActivityInjector {
}

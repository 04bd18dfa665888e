/*
 * Stores the given BranchRepository in the application's branch field, and does nothing else.
 */
package app.di;

import com.flipboard.branch.BranchRepository;

import flipboard.app.FlipboardApplication;

public final class BranchInjector {
    public static void injectBranch(FlipboardApplication _this, BranchRepository branch) {
        _this.branch = branch;
    }
}

/*
 * Gathers the app version plus system, display, crash and user info from the FlipboardManager
 * singleton into one text block. It pairs that block with the file name additional_info.txt and
 * returns it in a one-element list. The report argument is not read.
 */
package app.cache

import flipboard.service.FlipboardManager
import pj.b_2

class CrashReportInfoProvider : oj.a_2() {
    override fun b(report: rj.a_2): Iterable<b_2> {
        val manager = FlipboardManager.instance
        return listOf(
            b_2.p("Additional Info: \n\n"
                    + "appVersion: " + manager.buildInfo.versionName + "\n"
                    + "systemInfo: " + manager.systemInfo + "\n"
                    + "displayInfo: " + manager.displayInfo + "\n\n"
                    + "crashInfo: " + manager.crashInfo + "\n\n"
                    + "userInfo: " + manager.user.userInfo(),
                "additional_info.txt")
        )
    }
}

// Stand-in for the crash-reporting SDK's obfuscated attachment provider (the SDK is not served).
// The stand-in SDK sends no reports, so nothing asks providers for attachments; subclasses say
// what they would attach.
package oj

/** Gives the files attached to a crash report. */
abstract class a_2 {
    abstract fun b(report: rj.a_2): Iterable<pj.b_2>
}

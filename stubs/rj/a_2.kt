// Stand-in for the crash-reporting SDK's obfuscated crash report (the SDK is not served): the report
// an attachment provider is asked about; the project's code reads nothing from it.
package rj

/** One crash report. */
class a_2

// Stand-in for the obfuscated alert-dialog builder that the project's code builds its dialogs with
// (a Material Components builder under a short name). The served Material library has it:
// MaterialAlertDialogBuilder has the same constructor (a Context) and the members that the code
// calls by their real names (context, setTitle, setPositiveButton ...), so it serves under this
// name; calls made under other short member names are mended to the real ones where they stand.
package qa

/** Material's [com.google.android.material.dialog.MaterialAlertDialogBuilder] under its short name. */
typealias b_2 = com.google.android.material.dialog.MaterialAlertDialogBuilder

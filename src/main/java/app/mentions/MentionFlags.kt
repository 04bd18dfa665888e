/*
 * Declares a package-level mutable Boolean that starts out false.
 */
package app.mentions

var enabled = false

/*
 * Memberless abstract class bundling the commentary, URL picker, URL search, URL preview and
 * GalleNex injectors with three other interfaces into one type.
 */
package app.di;

import commentary.CommentaryInjector;

import fl.a_2;

import urlpicker.UrlPickerInjector;
import urlpicker.UrlPreviewInjector;
import urlpicker.UrlSearchInjector;

import gallenex.GalleNexInjector;

public abstract class ServiceComponent implements CommentaryInjector, UrlPickerInjector, UrlSearchInjector, UrlPreviewInjector, bl.c_2, a_2.b_2, hl.a_2, GalleNexInjector {
}

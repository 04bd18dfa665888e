// Stand-in for RxJava 3's obfuscated ObservableSource (io.reactivex.rxjava3.core.ObservableSource),
// which is not served under this name. The project's code only returns it from flatMap mappers, so
// the real interface serves under the obfuscated name.
package wn

/** RxJava 3's [io.reactivex.rxjava3.core.ObservableSource] under its obfuscated name. */
typealias p_2<T> = io.reactivex.rxjava3.core.ObservableSource<T>

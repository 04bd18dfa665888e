// Stand-in for RxJava 3's obfuscated Disposable (io.reactivex.rxjava3.disposables.Disposable), which
// is not served under this name. The project's code only calls dispose() on it, so the real
// interface serves under the obfuscated name.
package xn

/** RxJava 3's [io.reactivex.rxjava3.disposables.Disposable] under its obfuscated name. */
typealias c_2 = io.reactivex.rxjava3.disposables.Disposable

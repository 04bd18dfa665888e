// Stand-in for Dagger's factory type (obfuscated here as vo.a_2), from Dagger's runtime, which
// the project does not depend on.
package vo

/**
 * Marks a provider class. The 17 *Provider classes in app.di implement it, and each of them has
 * only a static provide(...) method, so it declares no members (no get() they would have to
 * implement).
 */
interface a_2

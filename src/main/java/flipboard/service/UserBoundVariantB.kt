/*
 * Section event subclass built from a user, passing null second.
 */
package flipboard.service

class UserBoundVariantB(user: User2) : SectionEvent(user, null)

/*
 * Declares an empty package-private class with no members.
 */
package billing.plans;

class EmptyMarker {
}

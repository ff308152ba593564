/*
 * Declares an empty public class with no fields or methods.
 */
package eu.solvator.pubgtrading.app.utils.dialog;

@SuppressWarnings("unused")
public class Placeholder {
}

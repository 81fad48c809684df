/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package android.widget;

public class ItemInfo {
}

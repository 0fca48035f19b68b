/*
 * Declares an empty final class; it defines no fields or methods.
 */
package app.util;

public final class ReservedTypeHotelZero {
}

/*
 * Declares an empty class with no members in this package.
 */
package com.lanveria.common;

public class Constants {
}

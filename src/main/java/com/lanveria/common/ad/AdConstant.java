/*
 * Declares a public class that has no fields or methods.
 */
package com.lanveria.common.ad;

public class AdConstant {

}

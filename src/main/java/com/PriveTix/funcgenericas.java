/*
 * Declares an empty public class with no fields or methods.
 */
package com.PriveTix;

public class funcgenericas {
}

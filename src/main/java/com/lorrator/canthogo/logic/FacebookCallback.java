/*
 * Declares a public class that has no fields or methods.
 */
package com.lorrator.canthogo.logic;

public class FacebookCallback {
}

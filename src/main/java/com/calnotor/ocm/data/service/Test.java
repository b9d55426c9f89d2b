/*
 * Declares an empty public class with no fields, methods or behaviour of its own.
 */
package com.calnotor.ocm.data.service;

public class Test {
}

/*
 * Declares an empty public class in the entity package, with no members.
 */
package com.calnotor.ocm.smbus.entity.d;

public class Test {
}

/*
 * Maps each analytics vendor to the string value that page scripts send.
 */
package com.dalnevia.web;

public enum Vendor {

  INTERNAL("internal"),
  ADJUST("adjust");

  /**
   * Package-private, so bridge code in this package can compare it with incoming strings.
   */
  final String value;

  Vendor(String value) {
    this.value = value;
  }
}

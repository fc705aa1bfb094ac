// Stands in for GPVersionChecker's com.robohorse.gpversionchecker.base.CheckingStrategy (library not
// served): when to ask the store.
package com.robohorse.gpversionchecker.base;

public enum CheckingStrategy {
    /** On every GPVersionChecker.Builder.create(). */
    ALWAYS
}

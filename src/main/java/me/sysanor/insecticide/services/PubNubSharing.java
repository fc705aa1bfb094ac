/*
 * Declares an empty public class with no fields or methods.
 */
package me.sysanor.insecticide.services;

public class PubNubSharing {
}

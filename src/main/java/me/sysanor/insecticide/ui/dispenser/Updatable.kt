/*
 * Receives a new value of type T; "in" makes it contravariant, so an Updatable<Any> fits any T.
 */
package me.sysanor.insecticide.ui.dispenser

interface Updatable<in T> {
  fun onUpdate(param: T)
}

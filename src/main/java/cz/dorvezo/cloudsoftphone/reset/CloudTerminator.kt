/*
 * A Terminator subtype that declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.reset

import cz.dorvezo.reset.Terminator

interface CloudTerminator : Terminator

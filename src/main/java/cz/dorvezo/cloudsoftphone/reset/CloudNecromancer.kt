/*
 * A Necromancer subtype that declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.reset

import cz.dorvezo.reset.Necromancer

interface CloudNecromancer : Necromancer

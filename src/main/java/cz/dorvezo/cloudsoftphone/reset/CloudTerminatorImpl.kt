/*
 * Inherits all behaviour from TerminatorImpl and adds the CloudTerminator type.
 */
package cz.dorvezo.cloudsoftphone.reset

import cz.dorvezo.reset.TerminatorImpl

class CloudTerminatorImpl : TerminatorImpl(), CloudTerminator

/*
 * Inherits all behaviour from NecromancerImpl and adds the CloudNecromancer type.
 */
package cz.dorvezo.cloudsoftphone.reset

import cz.dorvezo.reset.NecromancerImpl

class CloudNecromancerImpl : NecromancerImpl(), CloudNecromancer

/*
 * Implements TrackingService directly, not through ServiceImpl, with no members of its own.
 */
package cz.dorvezo.cloudsoftphone.tracking

import cz.dorvezo.libsoftphone.tracking.TrackingService

class CloudphoneTrackingImpl : TrackingService

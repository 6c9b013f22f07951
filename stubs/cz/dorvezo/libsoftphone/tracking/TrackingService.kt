// Stand-in for the SIP SDK's tracking service type (cz.dorvezo.libsoftphone), which can't be had here.
package cz.dorvezo.libsoftphone.tracking

interface TrackingService

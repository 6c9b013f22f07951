/*
 * An application service interface with no members of its own.
 */
package cz.dorvezo.media.playback

import cz.dorvezo.startup.ApplicationServices

interface AudioPlaybackProviderService : ApplicationServices.Service

/*
 * Implements AudioPlaybackProviderService on ServiceImpl and declares nothing further.
 */
package cz.dorvezo.media.playback

import cz.dorvezo.startup.ApplicationServices

class AudioPlaybackProviderServiceImpl : ApplicationServices.ServiceImpl(), AudioPlaybackProviderService

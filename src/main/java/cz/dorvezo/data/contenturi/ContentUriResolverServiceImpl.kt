/*
 * Implements ContentUriResolverService on ServiceImpl and declares nothing further.
 */
package cz.dorvezo.data.contenturi

import cz.dorvezo.startup.ApplicationServices

class ContentUriResolverServiceImpl : ApplicationServices.ServiceImpl(), ContentUriResolverService

/*
 * An application service interface with no members declared here.
 */
package cz.dorvezo.data.contenturi

import cz.dorvezo.startup.ApplicationServices

interface ContentUriResolverService : ApplicationServices.Service

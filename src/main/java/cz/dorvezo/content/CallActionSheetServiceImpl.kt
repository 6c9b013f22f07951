/*
 * Implements CallActionSheetService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.content

import cz.dorvezo.startup.ApplicationServices

class CallActionSheetServiceImpl : ApplicationServices.ServiceImpl(), CallActionSheetService

/*
 * A restore listener type that adds nothing beyond RestoreFile.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

interface RestoreListener : RestoreFile

/*
 * Declares an empty activity with no behavior beyond what AppCompatActivity provides.
 */
package com.ixnelia.obmevo.business.boxing.widget.sms

import androidx.appcompat.app.AppCompatActivity

class SmsActivity : AppCompatActivity()

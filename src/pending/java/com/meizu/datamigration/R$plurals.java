package com.meizu.datamigration;

/**
 * Declares the plurals string resources that this package uses.
 */
public final class R$plurals {
    /**
     * Unlike the other files, this one writes IDs in hex. 0x7f100000 equals 2131755008.
     */
    public static final int backup_select_multi_choice_title = 0x7f100000;
    public static final int mtrl_badge_content_description = 0x7f100001;
}

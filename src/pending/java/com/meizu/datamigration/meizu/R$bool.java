/*
 * Declares the int resource IDs for the app's bool resources, with type byte 0x05 in the
 * 0xPPTTEEEE layout; the 13 constants use entry indices 0x00 through 0x0c with no gap.
 */
package com.meizu.datamigration.meizu;

public final class R$bool {

    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f050001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int abc_config_allowActionMenuItemTextWithIcon = 0x7f050003;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050004;
    public static final int enable_system_alarm_service_default = 0x7f050005;
    public static final int enable_system_foreground_service_default = 0x7f050006;
    public static final int enable_system_job_service_default = 0x7f050007;
    /**
     * The constant is an ID, not the boolean: isLightWindowBar is 0x7f050008, and its true or
     * false value has to be read through Resources.getBoolean with this ID.
     */
    public static final int isLightWindowBar = 0x7f050008;
    public static final int isTablet = 0x7f050009;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f05000a;
    public static final int mz_split_action_bar_is_narrow = 0x7f05000b;
    public static final int workmanager_test_configuration = 0x7f05000c;
}

/*
 * Integer IDs for boolean resources, all with type byte 0x05 under package 0x7f.
 */
package com.meizu.common.res;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f05000a;
}

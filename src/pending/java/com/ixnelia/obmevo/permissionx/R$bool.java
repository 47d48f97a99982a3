/*
 * Holds three bool-resource IDs as int constants; the values are IDs, not true or false.
 */
package com.ixnelia.obmevo.permissionx;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int mtrl_btn_textappearance_all_caps = 2131034122;

    public R$bool() {
    }
}

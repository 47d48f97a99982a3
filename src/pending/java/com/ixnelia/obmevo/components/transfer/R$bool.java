/*
 * Holds three named int constants, 2131034112, 2131034114 and 2131034122, which javac inlines into
 * every reader at compile time.
 */
package com.ixnelia.obmevo.components.transfer;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int mtrl_btn_textappearance_all_caps = 2131034122;

    public R$bool() {
    }
}

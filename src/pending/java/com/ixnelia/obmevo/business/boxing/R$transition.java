/*
 * Integer constants identify transition resources, and the three values run consecutively.
 */
package com.ixnelia.obmevo.business.boxing;

public final class R$transition {
    public static final int mc_search_enter_fade = 2132082688;
    public static final int mc_search_enter_scale = 2132082689;
    public static final int mc_search_exit_scale = 2132082690;
}

package com.ixnelia.obmevo.common.widget.album

class ItemActionHolder{
    /**
     * Takes an Int and an optional value; null means no handler is set.
     */
    var onItemAction:((Int,Any?)->Unit)? = null
}

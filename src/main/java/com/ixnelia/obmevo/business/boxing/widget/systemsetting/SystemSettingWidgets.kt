/*
 * Builds a settings screen that lists system-data categories under an action bar summarizing the
 * selection. Each row shows an icon, a name and a checkbox. SystemSettingContent and
 * SystemSettingTitle each get SystemSettingViewModel through viewModel(), which returns one shared
 * instance per ViewModelStoreOwner. So the rows and the select-all button act on the same view
 * model that supplies the bar's title, description and all-selected flag. Rows never change
 * selection themselves: they report taps upward and the view model handles them.
 */
package com.ixnelia.obmevo.business.boxing.widget.systemsetting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixnelia.obmevo.common.widget.base.BxActionBar
import com.ixnelia.obmevo.common.widget.base.BxCheckBox
import com.ixnelia.obmevo.common.widget.base.BxSubTitle
import com.ixnelia.obmevo.common.widget.theme.CommonLib

/**
 * @PackageName : com.ixnelia.obmevo.business.boxing.widget.systemsetting
 * @Description : 系统数据，展示左右结构的item
 */
@Composable
fun SystemSettingContent() {
    // This is scoped to the nearest ViewModelStoreOwner, so it is the same instance
    // SystemSettingTitle gets when both sit under one owner.
    val viewModel: SystemSettingViewModel = viewModel()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SystemSettingTitle()
        Column(
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 10.dp)
                .fillMaxWidth()
                .background(
                    color = CommonLib.ColorSurfaceContainerLowest,
                    shape = RoundedCornerShape(CommonLib.CornerSmall)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows are composed lazily. Each row's callback closes over its own bean, so
            // selectBean receives the new checked value together with the item it came from.
            LazyColumn {
                val list = viewModel.getBeanList()
                items(list) { bean ->
                    SystemSettingItem(bean, onItemChecked = { selected ->
                        viewModel.selectBean(bean, selected)
                    })
                }
            }
        }
    }
}

@Composable
fun SystemSettingItem(bean: SystemSettingBean, onItemChecked: (Boolean) -> Unit) {
    rememberUpdatedState(bean)
    // Keeps the latest callback for the remembered checkbox lambda
    val itemCheckedState = rememberUpdatedState(onItemChecked)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 40dp box centers icons of any intrinsic size in the same slot, so names line
        // up across rows. The tint repaints every icon in the theme's on-surface color.
        Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(bean.icon),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(CommonLib.ColorOnSurface)
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        BxSubTitle(text = stringResource(bean.name))
        // The weighted spacer takes all remaining width, which pushes the checkbox to the end of
        // the row.
        Spacer(modifier = Modifier.weight(1f))
        // The checkbox shows whatever bean.isSelected holds and can be toggled only when
        // hasFiles() is true. A toggle only passes the value up, so what it shows afterwards
        // depends on how the view model handles selectBean.
        BxCheckBox(
            checked = bean.isSelected.value,
            selectAble = bean.hasFiles(),
            onCheckedChanged = { itemCheckedState.value(it) },
        )
    }
}

@Composable
fun SystemSettingTitle() {
    val viewModel: SystemSettingViewModel = viewModel()
    BxActionBar(
        title = viewModel.getSelectionText(),
        desc = viewModel.getTotalSizeText(),
        showAllSelect = true,
        isAllSelected = viewModel.allBeansSelected(),
        // Select-all goes through the view model, which owns the selection; isAllSelected only
        // reflects allBeansSelected.
        onClickSelect = { viewModel.selectAll() }
    )
}

package com.meizu.datamigration.backup.utils;

import java.util.ArrayList;

/**
 * The list of selected items an ActionRequest carries.
 */
public class SelectedItemList<E> extends ArrayList<E> {
}

package com.calrenor.models;

import com.calrenor.common.model.NamedItem;

/**
 * A label with its value, shown as one row of details: the same row as NamedItem.
 */
public class LabelValueItem extends NamedItem {
}

/*
 * Backs a single-choice list of strings and tracks the chosen index apart from the list view, so
 * callers can read or set the choice by index or by text.
 */
package com.valranor.android.core.adapters;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {
  /**
   * Index of the chosen item; it starts at 0, and -1 means nothing is chosen.
   */
  protected int selected = 0;

  public SpinnerAdapter(Context context, List<String> objects) {
    // A null list becomes an empty one, so getCount() returns 0 instead of failing.
    super(context, android.R.layout.select_dialog_singlechoice,
        objects == null ? new ArrayList<String>() : objects);
  }

  public SpinnerAdapter(Context context, String[] objects) {
    super(context, android.R.layout.select_dialog_singlechoice, objects == null ? new String[] {} : objects);
  }

  public SpinnerAdapter(Context context, @ArrayRes int objects) {
    this(context, context.getResources().getStringArray(objects));
  }

  public int getSelected() {
    return selected;
  }

  public void setSelected(int selected) {
    this.selected = selected;
  }

  public String getSelectedItem() {
    if (selected != -1 && selected < getCount()) {
      return getItem(selected);
    }
    return null;
  }

  /**
   * Picks the first item equal to the text, e.g. ["A","B"] with "B" gives index 1 and true; empty
   * text clears the index to -1, and no match leaves the index unchanged and returns false.
   */
  public boolean setSelectedItem(String selectedItem) {
    if (TextUtils.isEmpty(selectedItem)) {
      selected = -1;
      return false;
    }

    for (int i = 0; i < getCount(); i++) {
      if (selectedItem.equals(getItem(i))) {
        selected = i;
        return true;
      }
    }
    return false;
  }
}

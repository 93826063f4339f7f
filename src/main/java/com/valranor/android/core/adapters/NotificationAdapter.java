/*
 * Supplies NotificationObj rows to a RecyclerView through NotificationVH. It keeps the index of
 * the single expanded row in currentPosition, which the holders read when binding and write when a
 * title is tapped.
 */
package com.valranor.android.core.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valranor.android.core.cells.NotificationVH;
import com.valranor.android.core.objects.NotificationObj;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationVH> {
  private ArrayList<NotificationObj> items;
  /**
   * -1 means no row is expanded.
   */
  public int currentPosition = -1;

  public NotificationAdapter(ArrayList<NotificationObj> items) {
    this.items = items;
  }

  @Override public NotificationVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return new NotificationVH(this, parent);
  }

  @Override public void onBindViewHolder(NotificationVH holder, int position) {
    // Binding is skipped for a position past the end of the list.
    if (position < items.size()) {
      holder.setData(items.get(position));
    }
  }

  @Override public int getItemCount() {
    return items == null ? 0 : items.size();
  }
}

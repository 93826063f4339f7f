/*
 * Shows one notification row whose title bar toggles an expandable content area, marks the
 * notification read on the server and may open its URL. Expansion state lives in the adapter's
 * currentPosition, so after the full rebind only the tapped row stays open. Navigation depends on
 * the content: with empty content the title tap opens the URL, and with non-empty content a tap on
 * the expanded text does.
 */
package com.valranor.android.core.cells;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.R;
import com.valranor.android.core.abstracts.NMViewHolderOld;
import com.valranor.android.core.activities.WebViewActivity;
import com.valranor.android.core.adapters.NotificationAdapter;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.webservice.WSClient;
import com.valranor.android.core.webservice.WSManager;

public class NotificationVH extends NMViewHolderOld {
  private RelativeLayout layoutTitle;
  private ImageView ivUpOrDown;
  private TextView tvTitle, tvTypeAndDate, tvContent;
  private View vLine2;
  private NotificationObj notification;
  private NotificationAdapter adapter;
  private boolean isChina = false;

  public NotificationVH(NotificationAdapter adapter, ViewGroup parent) {
    super(R.layout.list_item_notification, parent);
    this.adapter = adapter;
  }

  @Override protected void initUIComponents(View view) {
    isChina = GlobalManager.getInstance().isChina();
    layoutTitle = view.findViewById(R.id.layout_title);
    tvTypeAndDate = view.findViewById(R.id.tv_type_time);
    tvTitle = view.findViewById(R.id.tv_title);
    ivUpOrDown = view.findViewById(R.id.iv_up_down);
    vLine2 = view.findViewById(R.id.v_line2);
    tvContent = view.findViewById(R.id.tv_content);
    layoutTitle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Marking read runs on every title tap, before navigation and the expand toggle.
        readNotification();
        //只有这一种情况才会触发跳转
        if(null!=notification&&null!=notification.data&&null!=notification.data.url&&"".equals(notification.data.content)){
          try {
            //指定了页面,则跳转至指定的页面
            String url = notification.data.url;
            //url必须包含http或https类的链接，或包含activity类的指定跳转页面链接
            if (url.contains("http")||url.contains("www.")){
              WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(notification.data.url), "");
            }else{
              if(url.contains("activity")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(null!=getActivity())
                  getActivity().startActivity(intent);
              }
            }
          } catch(Exception e) {
            e.printStackTrace();
          }
        }
        // Tapping the expanded row collapses it to -1; tapping any other row makes that row the
        // expanded one.
        if (adapter.currentPosition == getAdapterPosition()) {
          adapter.currentPosition = -1;
        } else {
          adapter.currentPosition = getAdapterPosition();
        }
        // A full rebind is needed because the previously expanded row must also redraw as
        // collapsed.
        adapter.notifyDataSetChanged();
      }
    });
    tvContent.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Any exception here, including one from a missing notification or URL, is caught and
        // printed.
        try {
          //指定了页面,则跳转至指定的页面
          if(!"".equals(notification.data.content)){
            //只有这一种情况才会触发跳转
            String url = notification.data.url;
            //url必须包含http或https类的链接，或包含activity类的指定跳转页面链接
            if (url.contains("http")||url.contains("www.")){
              WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(notification.data.url), "");
            }else{
              if(url.contains("activity")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(null!=getActivity())
                  getActivity().startActivity(intent);
              }
            }
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void setData(NotificationObj notification) {
    this.notification = notification;
    // This text is replaced further down by date_time_created, prefixed with a fixed label when
    // the type is camsg.
    tvTypeAndDate.setText(notification.data.getCreated(getContext()));
    tvTitle.setText(notification.alert);
        tvContent.setText(notification.data.content);
        // Content shows only when this row is the expanded one and its content is non-empty.
        tvContent.setVisibility(adapter.currentPosition == getAdapterPosition()
                &&!notification.data.content.equals("") ? View.VISIBLE : View.GONE);
        //message_type 为camsg则为消息
        tvTypeAndDate.setText(("camsg".equals(notification.data.type)?"系统公告  ":"")+notification.data.date_time_created);
        vLine2.setVisibility(tvContent.getVisibility());
        ivUpOrDown.setImageResource(
                adapter.currentPosition == getAdapterPosition() ? R.drawable.ic_up : R.drawable.ic_down);
        // The arrow is hidden when there is no content, since there is nothing to expand.
        ivUpOrDown.setVisibility(notification.data.content.equals("")?View.GONE:View.VISIBLE);
  }

  private void readNotification() {
    String token = SPManager.getInstance().getDeviceToken();
    // A request is sent only for unread notifications, and only when a device token is stored.
    if (null != token && notification.data.isUnRead()) {
      WSClient.instance(getActivity(), false, false)
          .run(WSManager.readNotification(token, notification.data.unique_id, notification.data.status));
      // Status is set locally right after the request is issued, without waiting for its reply,
      // and the row is rebound to show it.
      notification.data.status = "READ";
      adapter.notifyItemChanged(getLayoutPosition());
    }
  }
}

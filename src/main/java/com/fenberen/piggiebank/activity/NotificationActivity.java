/*
 * Shows notifications fetched from the server in a RecyclerView with pull-to-refresh. Opening the
 * screen clears the launcher badge count and sets RESULT_OK at once, so the caller can drop its
 * unread marker before the fetch completes. loadData fetches with the dialog flag true and a swipe
 * fetches with it false. Both paths refill items in place and toggle the empty-state text.
 */
package com.fenberen.piggiebank.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valranor.android.core.adapters.NotificationAdapter;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.objects.PBUpdateObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;

import java.util.ArrayList;

public class NotificationActivity extends NMActivity {

	private SwipeRefreshLayout refreshLayout;
	private TextView tvEmpty;
	private TextView tvToken;
	private ArrayList<NotificationObj> items;
	private NotificationAdapter adapter;

	@Override
	protected int setTitle() {
		return R.string.sl_notification;
	}

	@Override
	protected void initRootView() {
		setContentView(R.layout.activity_notification);
	}

	@Override
	protected void initUIComponents() {
		refreshLayout = findViewById(R.id.refresh_layout);
		tvEmpty = findViewById(R.id.tv_notification_empty);
		RecyclerView rvNotification = findViewById(R.id.rv_notification);
		rvNotification.setLayoutManager(new LinearLayoutManager(this));
		items = new ArrayList<>();
		adapter = new NotificationAdapter(items);
		rvNotification.setAdapter(adapter);
		tvEmpty.setText(R.string.no_notification);

		tvToken = findViewById(R.id.token);
		// In test mode the stored device token is printed on screen; otherwise the view keeps its
		// layout visibility.
		if(GlobalManager.getInstance().isTest()){
			tvToken.setVisibility(View.VISIBLE);
			tvToken.setText(SPManager.getInstance().getDeviceToken());
		}

		// Cleared while the screen is built rather than after the fetch, so the badge goes to zero
		// even if the request fails.
		BadgeCount.clearCount(this);
		setResult(RESULT_OK);
	}

	@Override
	protected void setListeners() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getNotification(false);
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void loadData() {
		getNotification(true);
	}

	private void getNotification(boolean isShowDialog) {
		// The finish listener stops the swipe spinner when the request finishes, including
		// requests started by loadData when no swipe is showing.
		WSClient.instance(getActivity(), true, isShowDialog)
				.setOnFinishMainThreadListener(new WSClient.OnFinishListener() {
					@Override
					public void onFinish() {
						refreshLayout.setRefreshing(false);
					}
				})
				.run(WSManager.getPGUpdate(new WSManager.Callback<PBUpdateObj>() {
					@Override
					public void doInMainThread(PBUpdateObj obj) {
						super.doInMainThread(obj);
						if (obj != null) {
							// On status 0000, the items list is cleared and refilled in place, not
							// replaced, before the adapter is notified. A null data list leaves it
							// empty and shows the empty text. Any other status only toasts the
							// server error and keeps the old list.
							if ("0000".equals(obj.status_code)) {
								ArrayList<NotificationObj> list = obj.data;
								items.clear();
								if (list != null) {
									items.addAll(list);
								}
								showNotifications(list != null && !list.isEmpty());
								adapter.notifyDataSetChanged();
							} else {
								AppUtils.showToast(getActivity(), obj.error_message);
							}
						}

					}
				}));
	}

	private void showNotifications(boolean isShow) {
		tvEmpty.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}
}

package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.model.Reply;
import net.lorbetro.h5box.view.refresh.PullMode;

class UserCenterRefreshListener implements PullMode.OnRefreshListener<ListView> {
	
	UserCenterActivity activity;
	
	UserCenterRefreshListener(final UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullMode<ListView> refresh) {
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refresh) {
		if (!activity.isRefreshing) {
			activity.isRefreshing = true;
			// The paging key is the last item's getMsgId, so the list must hold at least one
			// item. isRefreshing blocks overlap.
			Reply lastMessage = activity.messageAdapter.getItem(activity.messageAdapter.getCount() - 1);
			activity.loadMessages(activity.userId, lastMessage.getMsgId());
		}
	}

}

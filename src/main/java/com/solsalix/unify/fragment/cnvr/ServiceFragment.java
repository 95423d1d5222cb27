package com.solsalix.unify.fragment.cnvr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyadapter.SortableGroup;
import com.solsalix.unify.service.GetEventService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pager's service page: the days of the last week that have cloud events, newest first, as the
 * event service fetches them. The day groups are kept in the store as "id_event_data"; a day opens
 * CnvrEventFragment on its date (yyyyMMdd). Its menu button opens the side menu. The bar's left button opens the favourite clips, its
 * right button the filters over the fetched events.
 */
public final class ServiceFragment extends ViewReadyFragment {
	static final long LOOK_BACK = 7L * 24 * 60 * 60 * 1000;
	ListView dayList;
	List<SortableGroup> dayGroups = new ArrayList<SortableGroup>();
	final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == GetEventService.MSG_GET_REFRESH_DONE && getActivity() != null)
				showDays();
			return true;
		}
	}));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		contentView.findViewById(R.id.imgRefresh).setVisibility(View.GONE);
		// As on the other pages, the menu button opens the side menu.
		contentView.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onResult(ServiceFragment.this, "opendrawer");
			}
		});
		dayList = (ListView) contentView.findViewById(R.id.event_list);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CnvrEventFragment page = new CnvrEventFragment();
				page.selectedDate = dayGroups.get(position).title;
				addFragment(page, "CnvrEventFragment");
			}
		});
		getStore().put("id_event_data", dayGroups);
		Messenger service = (Messenger) getStore().get("id_service_messenger");
		if (service != null) {
			try {
				Message register = Message.obtain(null, GetEventService.MSG_REGISTER_CLIENT);
				register.replyTo = replyMessenger;
				service.send(register);
				Message refresh = Message.obtain(null, GetEventService.MSG_GET_REFRESH);
				refresh.replyTo = replyMessenger;
				long now = System.currentTimeMillis();
				refresh.getData().putLong("StartTime", now - LOOK_BACK);
				refresh.getData().putLong("EndTime", now);
				service.send(refresh);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** Groups the service's events by day, as CnvrEventFragment does on a refresh, and lists the days. */
	void showDays() {
		Map<String, List<Recording>> days = new LinkedHashMap<String, List<Recording>>();
		for (Recording r : GetEventService.getInstance(getActivity()).getEventList()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(r.timestamp.longValue());
			String date = String.format("%4d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			if (!days.containsKey(date))
				days.put(date, new ArrayList<Recording>());
			days.get(date).add(r);
		}
		dayGroups.clear();
		List<String> titles = new ArrayList<String>();
		for (Map.Entry<String, List<Recording>> day : days.entrySet()) {
			SortableGroup sg = new SortableGroup();
			sg.title = day.getKey();
			sg.entries = day.getValue();
			dayGroups.add(sg);
		}
		Collections.sort(dayGroups);
		for (SortableGroup sg : dayGroups)
			titles.add(sg.title.substring(0, 4) + "/" + sg.title.substring(4, 6) + "/" + sg.title.substring(6, 8));
		dayList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Messenger service = (Messenger) getStore().get("id_service_messenger");
		if (service != null) {
			try {
				Message msg = Message.obtain(null, GetEventService.MSG_UNREGISTER_CLIENT);
				msg.replyTo = replyMessenger;
				service.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_service;
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		BaseFragment.ActionBarConfig bar = new BaseFragment.ActionBarConfig();
		bar.leftText = getString(R.string.favorite);
		bar.rightText = getString(R.string.nav_title_filter);
		return bar;
	}

	@Override
	protected void onLeftClick() {
		addFragment(new CnvrEventFavoriteFragment(), "CnvrEventFavorite");
	}

	@Override
	protected void onRightClick() {
		CnvrFilterFragment filter = new CnvrFilterFragment();
		filter.cameraRecords = GetEventService.getInstance(getActivity()).getEventList();
		addFragment(filter, "CNVRFilter");
	}

	@Override
	protected void onOkClick() {
	}

	@Override
	protected void onBottomLeftClick() {
	}

	@Override
	protected void onBottomRightClick() {
	}
}

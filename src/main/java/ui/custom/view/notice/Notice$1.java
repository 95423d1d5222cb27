package ui.custom.view.notice;

import android.view.View;

public final class Notice$1 implements android.view.View.OnClickListener {

	final Notice notice;
	
	public Notice$1(final Notice notice) {
		super();
		this.notice = notice;
	}

	@Override
	public final void onClick(View view) {
		// Requires queue to be set. The queue decides whether to animate the notice out or just
		// drop it.
		notice.queue
				.dismiss(notice);
		return;
	}
}

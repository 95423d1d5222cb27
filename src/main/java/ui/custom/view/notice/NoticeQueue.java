/*
 * Shows queued notices one at a time through a single Handler on the main looper. Notices enter
 * through the public pending queue. showNext posts a show message for the head, the show handler
 * adds its view and schedules a timed dismiss, and dismiss plays the hide animation and polls the
 * queue. When the hide ends, a follow-up message calls showNext again for the new head.
 */
package ui.custom.view.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public final class NoticeQueue extends Handler {

	private static NoticeQueue instance;
	
	public final Queue<Notice> pending = new LinkedList<>();

	private NoticeQueue(Looper mainLooper) {
		super(mainLooper);
	} 

	/**
	 * Created lazily on the first call and bound to the main looper, so every message below runs
	 * on the UI thread, where views are added and animators are started.
	 */
	public static synchronized NoticeQueue getInstance() {
		NoticeQueue handler;
		if (NoticeQueue.instance != null) {
			handler = NoticeQueue.instance;
		} else {
			handler = new NoticeQueue(Looper.getMainLooper());
			NoticeQueue.instance = handler;
		}
		return handler;
	}

	public final void showNext() {

		if (!this.pending.isEmpty()) {

			Notice notice = pending.peek();

			// Skips posting when the head is already on screen. handleMessage checks again because
			// two calls can post before either one is handled.
			if (!notice.isVisible()) {

				Message message = Message.obtain();

				message.what = 291;
				
				message.obj = notice;
				
				sendMessage(message);
			}
		}
	}

	@Override
	public final void handleMessage(Message message) {
		Notice notice = (Notice) message.obj;
		
		switch (message.what) {
		
		// show the notice and schedule its dismissal
		case 291:
		    
            if (!notice.isVisible()) {
            	
                notice.container.addView(notice.view);
                
                notice.showAnimation.start();
                
                Message dismissMessage = Message.obtain();
                
                dismissMessage.what = 1110;
                
                dismissMessage.obj = notice;
                
                // The timer starts together with the show animation, so the show animation's
                // running time counts toward displayDuration.
                sendMessageDelayed(dismissMessage, notice.displayDuration);
            }
            break;
		
		// display time is over
		case 1110:
			
            this.dismiss(notice);
            
            break;
		
		// previous notice is gone, show the next one
		case 1929:
			
            this.showNext();
            
            break;

		default:
			break;
		}

	}

	public final void dismiss(final Notice notice) {

		// A notice that was never shown is simply removed from the queue. The contains check makes
		// a second dismiss, such as the timer firing after a click, do nothing while the hide
		// animation runs.
		if (!notice.isVisible()) {
			this.pending.remove(notice);
		} else if (this.pending.contains(notice)) {

			AnimatorSet hideAnimator = notice.hideAnimation;
			
			hideAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animator) {
				}

				@Override
				public final void onAnimationEnd(Animator animator) {
					// Removing container from rootLayout takes the notice off screen. The follow-up
					// message then shows the new head.
					notice.rootLayout.removeView(notice.container);
					NoticeQueue.this.sendEmptyMessage(1929);
				}

				@Override
				public final void onAnimationCancel(Animator animator) {
				}

				@Override
				public final void onAnimationRepeat(Animator animator) {
				}
			});

			hideAnimator.start();
			// When notices are shown only through showNext, the visible one is the head, so poll
			// removes it.
			this.pending.poll();
		}
	}
}

/*
 * A custom FrameLayout that drives a camera's lullaby player. bind inflates the controls, reads
 * the playback state cached in GlobalState, and asks the camera for whatever is missing (track
 * list, speaker volume, play status) through the AudioController and DeviceInfoController
 * singletons. Each network callback only stores its result in the shared LoopSettings and posts an
 * EventType message to ActionHandler, which updates the views on the handler's thread. Play, next
 * and previous clicks act directly, while timer and loop clicks go through the same handler, and
 * any change made while music is enabled sends the play request again. bind must run before any
 * click or message because it assigns the views, prefs and model; release drops queued messages.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.AudioController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DeviceInfoController;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.LoopSettings;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.resources.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LullabyPanel extends FrameLayout implements View.OnClickListener{

	private ProgressBar loadingSpinner;
	private TextView trackCounter;
	private ImageView previousButton;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView timerButton;
	private ImageView loopButton;
	private SeekBar volumeBar;
	private ImageView volumeOffIcon;
	private ImageView volumeOnIcon;

	static String TAG = "LullabyPanel";

	/**
	 * Index passed in by bind; besides being stored, its only use is as the argument to
	 * setRetryCount after the play-status request.
	 */
	private int cameraIndex;

	private DeviceInfo camera;
	private GlobalState cameraData;

	/**
	 * Same object as cameraData.playback, so edits made here to its loopSettings stay in
	 * GlobalState and are seen by the next bind.
	 */
	PlaybackState lullabyConfig;

	private CameraManager cameraControl ;

	private Context context;

	/**
	 * Track position restored from the "lullabyindex" preference; ActionHandler uses it to choose
	 * the starting track once the list arrives.
	 */
	private int musicIndex = 0;
	private SharedPreferences prefs;
	
	public LullabyPanel(Context context) {
		super(context);
		this.context = context;
	}

	public LullabyPanel(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;

	}

	/**
	 * Rebuilds the panel from scratch, so it can be called again: existing children are removed
	 * before the layout is inflated into this view. All controls start disabled behind the
	 * spinner, and each later section enables only what its data supports. If playback or
	 * loopSettings is null, the method returns early and the panel stays disabled. At the end, the
	 * parameter index is reused to replay the stored timer and loop choices through the handler.
	 */
	public final void bind(GlobalState data, int index) {
		this.cameraData = data;
		this.cameraIndex = index;
		removeAllViewsInLayout();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_lullabypanel, this);

		loadingSpinner = (ProgressBar) findViewById(R.id.spinner);
		trackCounter = (TextView) findViewById(R.id.textName);
		previousButton = (ImageView) findViewById(R.id.imgLullabyPrevious);
		playButton = (ImageView) findViewById(R.id.imgLullabyPlay);
		nextButton = (ImageView) findViewById(R.id.imgLullabyNext);
		timerButton = (ImageView) findViewById(R.id.imgLullabyTimer);
		loopButton = (ImageView) findViewById(R.id.imgLullabyLoop);
		volumeBar = (SeekBar) findViewById(R.id.seekbarVolume);
		volumeOffIcon = (ImageView) findViewById(R.id.imgVolumeOff);
		volumeOnIcon = (ImageView) findViewById(R.id.imgVolumeOn);

		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		loopButton.setOnClickListener(this);
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener());
		
		// Mode 0 is Context.MODE_PRIVATE; the same file and key are written back by changeMusic.
		prefs = context.getSharedPreferences("CAMDATA", 0);
		musicIndex = prefs.getInt("lullabyindex", 0);
		
		camera = cameraData.currentDevice;
		lullabyConfig = cameraData.playback;

		// May be null when no manager is registered for this MAC; each remote request below is
		// then skipped and its control stays disabled.
		cameraControl = HandlerRegistry.getInstance().find(camera.mac);

		loadingSpinner.setVisibility(View.VISIBLE);
		setControlEnabled(previousButton, false);
		setControlEnabled(playButton, false);
		setControlEnabled(nextButton, false);
		setControlEnabled(timerButton, false);
		setControlEnabled(loopButton, false);

		setControlEnabled(volumeBar, false);

		if(lullabyConfig == null)
			return;
		if(lullabyConfig.loopSettings == null)
			return;

		// With no cached track list, the list is fetched; the callback fills musicList and the
		// LULLABY_MUSICLIST message then picks the track and enables navigation.
		if(lullabyConfig.loopSettings.musicList == null || lullabyConfig.loopSettings.musicList.size() == 0){
			//get audio info
			loadingSpinner.setVisibility(View.VISIBLE);
			setControlEnabled(previousButton, false);
			setControlEnabled(nextButton, false);
			setControlEnabled(loopButton, false);

			if(cameraControl != null){
				CameraManager manager = cameraControl;
				AudioController.AudioListCallback callback = new AudioController.AudioListCallback() {

					@Override
					public void onList(List<String> list) {
						if(list == null)
							Logger.info(TAG, "getMusicListFromCamera", "return null");
						else{
							lullabyConfig.loopSettings.musicList = list;
							handler.sendMessage(handler.obtainMessage(0, EventType.LULLABY_MUSICLIST));
						}
					}
				};
				// The controller is a shared singleton, so its config and result listener are set
				// right before each request; the later requests in this method do the same with
				// their own operation codes.
				AudioController.getInstance().setConfig(manager.requestConfig);
				AudioController.getInstance().initResult(CameraManager.operationCode13, manager.responseListener);
				AudioController audioController = AudioController.getInstance();
				audioController.getMusicList(callback);
			}

		}
		else{
			//set image, title
			loadingSpinner.setVisibility(View.GONE);
			setControlEnabled(previousButton, true);
			setControlEnabled(nextButton, true);
			setControlEnabled(loopButton, true);
	
			// With a cached list, the counter shows the position of the current label, e.g. list
			// [a, b, c] with label b gives "2/3"; a label not in the list leaves i at 0 and shows
			// "1/3".
			int size = lullabyConfig.loopSettings.musicList.size();
			int i = 0;
			// the last entry matching the current label wins
			for(int j = 0; j < size; j++)
				if(lullabyConfig.loopSettings.musicList.get(j).equals(lullabyConfig.loopSettings.iconResUri))
					i = j;
			trackCounter.setText(String.format("%d/%d", i+1, size));
	
		}
		//get speaker volume, mute status
		if(lullabyConfig.loopSettings.extras == null || lullabyConfig.loopSettings.extras.size() == 0){
			// get volume info
			setControlEnabled(volumeBar, false);
			if(cameraControl != null){
				CameraManager manager = cameraControl;
				AudioController.AudioMapCallback callback = new AudioController.AudioMapCallback() {
					
					@Override
					public void onMap(Map<String, String> info) {
						if(info == null){
							Logger.info(TAG, "getSpeaker", "return null");
						}
						else{
							lullabyConfig.loopSettings.extras = info;
							handler.sendMessage(handler.obtainMessage(0, EventType.LULLABY_VOLUME));
						}
					}
				};
				AudioController.getInstance().setConfig(manager.requestConfig);
				AudioController.getInstance().initResult(CameraManager.operationCode14, manager.responseListener);
				AudioController audioController = AudioController.getInstance();
				audioController.getSpeaker(callback);
			}
		}
		else{
			//get volume from table
			setControlEnabled(volumeBar, true);
			// count holds the last known volume, so a cached value restores the bar without a
			// request.
			volumeBar.setProgress(lullabyConfig.loopSettings.count);
		}

		//get play status
		if(!lullabyConfig.loopSettings.active){
			setControlEnabled(playButton, false);

			if(cameraControl != null){
				Logger.info(TAG, "getNotificationStream", "start");
				
				// The notification-stream request is wrapped in two setRetryCount calls: HTTPS
				// mode before it, cameraIndex after it.
				cameraControl.setRetryCount(ConnectionConfig.ProtocolMode.HTTPS);
				
				CameraManager manager = cameraControl;
				DeviceInfoController.DeviceInfoCallback callback = new DeviceInfoController.DeviceInfoCallback(){
	
					@Override
					public void onInfo(Map<String, String> info) {
						if(info == null){
							Logger.info(TAG, "getNotificationStream", "return null");
						}
						else{
							Logger.info(TAG, "getNotificationStream", "return " + info);
							// Only an explicit "on" counts as playing; any other value reports
							// stopped, and a missing key sends no message, so the play button
							// stays disabled.
							String playStatus = info.get("playing_music");
							if(playStatus != null){
								if(playStatus.equals("on"))
									handler.sendMessage(handler.obtainMessage(1, EventType.LULLABY_PLAYSTATUS));
								else
									handler.sendMessage(handler.obtainMessage(0, EventType.LULLABY_PLAYSTATUS));
							}
						}
					}
				};
				DeviceInfoController.getInstance().setConfig(manager.requestConfig);
				DeviceInfoController.getInstance().initResult(CameraManager.operationCode17, manager.responseListener);
				DeviceInfoController controller = DeviceInfoController.getInstance();
				controller.getNotificationStream(callback);
	
				cameraControl.setRetryCount(cameraIndex);
			}
		}
		else{
			setControlEnabled(playButton, true);
			if(lullabyConfig.loopSettings.enabled)
				playButton.setBackgroundResource(R.drawable.btn_lullaby_stop);
			else
				playButton.setBackgroundResource(R.drawable.btn_lullaby_play);
		}
		//timer

		index = Arrays.asList(LoopSettings.TIMER_OPTIONS).indexOf(lullabyConfig.loopSettings.timer);
		// indexOf gives -1 when the stored timer is not in TIMER_OPTIONS; the handler then matches
		// no case and leaves the button as it is.
		handler.sendMessage(handler.obtainMessage(index, EventType.LULLABY_TIMER));
		//loop
		index = Arrays.asList(LoopSettings.LOOP_OPTIONS).indexOf(lullabyConfig.loopSettings.mode);
		handler.sendMessage(handler.obtainMessage(index, EventType.LULLABY_LOOP));
	}

	/**
	 * Updates the button image and the cached state only; it sends nothing to the camera. Setting
	 * active also marks the play status as known for later binds.
	 */
	private void setPlaying(boolean isPlaying){
		if(isPlaying)
			playButton.setBackgroundResource(R.drawable.btn_lullaby_stop);
		else
			playButton.setBackgroundResource(R.drawable.btn_lullaby_play);
		lullabyConfig.loopSettings.enabled = isPlaying;
		lullabyConfig.loopSettings.active = true;
		setControlEnabled(playButton, true);
	}

	/**
	 * Marks playback as on before the request is sent, then maps the loop mode to the request
	 * fields. The "once" modes send timer "00:00:00", the "all" modes send an empty file name, and
	 * the single modes send the current label. A mode matching none of the four sends an empty
	 * map.
	 */
	private void play(){
		setPlaying(true);

		Map<String, String> data = new HashMap<String, String>();
		String mode = lullabyConfig.loopSettings.mode;

		if(mode.equals("loop_allonce")){
			data.put("file", "");
			data.put("timer", "00:00:00");
		}
		else if(mode.equals("loop_singleonce")){
			data.put("file", lullabyConfig.loopSettings.iconResUri);
			data.put("timer", "00:00:00");
		}
		else if(mode.equals("loop_all")){
			data.put("file", "");
			data.put("timer", lullabyConfig.loopSettings.timer);
		}
		else if(mode.equals("loop_single")){
			data.put("file", lullabyConfig.loopSettings.iconResUri);
			data.put("timer", lullabyConfig.loopSettings.timer);
		}

		if(cameraControl != null){
			CameraManager manager = cameraControl;
			AudioController.AudioMapCallback callback = new AudioController.AudioMapCallback() {
				
				@Override
				public void onMap(Map<String, String> info) {
					// The reply is only logged when null; a failed play does not reset the button
					// set by setPlaying.
					if(info == null){
						Logger.info(TAG, "playMusic", "return null");
					}						
				}
			};
			AudioController.getInstance().setConfig(manager.requestConfig);
			AudioController.getInstance().initResult(CameraManager.operationCode16, manager.responseListener);
			AudioController audioController = AudioController.getInstance();
			audioController.playMusic(data, callback);
		}
		
		
	}

	/**
	 * Saves the new position with commit, which writes synchronously, so it survives a restart.
	 * The index must be within musicList; both callers reduce it modulo the list size first. When
	 * music is enabled, the camera connection is refreshed and play is sent again with the new
	 * file.
	 */
	private void changeMusic(int index){
		prefs.edit().putInt("lullabyindex", index).commit();
		String label = lullabyConfig.loopSettings.musicList.get(index);
		lullabyConfig.loopSettings.iconResUri = label;

		trackCounter.setText(String.format("%d/%d", index+1, lullabyConfig.loopSettings.musicList.size()));
		Logger.info(TAG, "performChangeMusic", "index " + index + ", " + label);

		if(lullabyConfig.loopSettings.enabled){
			if(cameraControl != null)
				cameraControl.refresh();
			play();
		}
	}

	/**
	 * Returns early when the timer is unchanged, so replaying the stored timer during bind never
	 * restarts playback.
	 */
	private void setTimer(String timer){
		if(timer.equals(lullabyConfig.loopSettings.timer))
			return;
		lullabyConfig.loopSettings.timer = timer;
		if(lullabyConfig.loopSettings.enabled)
			play();
	}

	/**
	 * Like setTimer: an unchanged mode does nothing, and a new mode restarts playback only while
	 * music is enabled.
	 */
	private void setLoopMode(String loopMode){
		if(loopMode.equals(lullabyConfig.loopSettings.mode))
			return;
		lullabyConfig.loopSettings.mode = loopMode;
		if(lullabyConfig.loopSettings.enabled)
			play();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.imgLullabyPlay){
			// Stopping only flips the cached state and refreshes the connection; no play request
			// is sent.
			if(lullabyConfig.loopSettings.enabled){
				setPlaying(false);
				if(cameraControl != null){
					cameraControl.refresh();
				}
			}
			else{
				play();
			}
		}
		else if(id == R.id.imgLullabyNext){
			List<String> entries = lullabyConfig.loopSettings.musicList;
			
			if(entries == null || entries.size() == 0){
				Logger.info(TAG, "getMusicList", "empty");
				return;
			}
				
			// A label missing from the list gives indexOf -1, so next moves to the first entry;
			// from the last entry it wraps to 0.
			changeMusic((entries.indexOf(lullabyConfig.loopSettings.iconResUri) + 1) % entries.size());
		}
		else if(id == R.id.imgLullabyPrevious){
			List<String> entries = lullabyConfig.loopSettings.musicList;
			
			if(entries == null || entries.size() == 0){
				Logger.info(TAG, "getMusicList", "empty");
				return;
			}
			
			// Java's % keeps the sign of the left operand, so from index 0 the result is -1 and is
			// sent to the last entry; a missing label also ends up at the last entry.
			int index = (entries.indexOf(lullabyConfig.loopSettings.iconResUri) - 1) % entries.size();
			if(index < 0)
				index = entries.size() - 1;
			changeMusic(index);
		}
		else if(id == R.id.imgLullabyTimer){
			// The next timer option in turn, wrapping to the first; an unknown current value gives
			// (-1 + 1) = 0. The handler sets the image and calls setTimer.
			int index = (Arrays.asList(LoopSettings.TIMER_OPTIONS).indexOf(lullabyConfig.loopSettings.timer) + 1) % LoopSettings.TIMER_OPTIONS.length;
			handler.sendMessage(handler.obtainMessage(index, EventType.LULLABY_TIMER));
		}
		else if(id == R.id.imgLullabyLoop){
			// Cycles the loop modes the same way; the handler also enables or disables the prev,
			// next and timer buttons to match the new mode.
			int index = (Arrays.asList(LoopSettings.LOOP_OPTIONS).indexOf(lullabyConfig.loopSettings.mode) + 1) % LoopSettings.LOOP_OPTIONS.length;
			handler.sendMessage(handler.obtainMessage(index, EventType.LULLABY_LOOP));
		}
	}

	/**
	 * Created during field initialisation with no explicit Looper, so messages run on the looper
	 * of the thread that builds the view; callbacks post here so views are touched only on that
	 * thread.
	 */
	final ActionHandler handler = new ActionHandler(this);

	/**
	 * Holds the panel through a WeakReference so queued messages do not keep a detached panel
	 * alive. message.obj carries the EventType and message.what carries an index or flag. Any
	 * exception while handling is logged rather than passed up.
	 */
	static final class ActionHandler extends Handler {
		private final WeakReference<LullabyPanel> mPane;

		public ActionHandler(LullabyPanel pane) {
			this.mPane = new WeakReference<LullabyPanel>(pane);
		}

		@Override
		public final void handleMessage(final Message message) {
			try{
				if (message.obj == null) {
					return;
				}
				LullabyPanel panel = this.mPane.get();
				if (panel == null)
					return;

				switch ((EventType)message.obj){

				case LULLABY_MUSICLIST:
					{
						List<String> entries = panel.lullabyConfig.loopSettings.musicList;
						if(entries != null && entries.size() != 0){
							String label;
							
							// A saved index beyond the new list falls back to the first track,
							// e.g. index 5 with three tracks gives label at 0 and counter "1/3".
							if(panel.musicIndex < entries.size())
								label = entries.get(panel.musicIndex);
							else 
								label = entries.get(0);
							
							panel.lullabyConfig.loopSettings.iconResUri = label;
							panel.trackCounter.setText(String.format("%d/%d", (panel.musicIndex < entries.size() ? panel.musicIndex : 0)+1, entries.size()));
	
							// Assigned directly rather than through setLoopMode, so no play
							// request is sent; the timer is disabled because the "once" modes send
							// no timer.
							panel.lullabyConfig.loopSettings.mode = "loop_singleonce";
							panel.loopButton.setBackgroundResource(R.drawable.btn_lullaby_loop_singleonce);
							panel.loadingSpinner.setVisibility(View.GONE);
							panel.setControlEnabled(panel.previousButton, true);
							panel.setControlEnabled(panel.nextButton, true);
							panel.setControlEnabled(panel.loopButton, true);
							//default once, no timer
							panel.setControlEnabled(panel.timerButton, false);
						}
					}
					break;

				case LULLABY_PLAYSTATUS:
					if(message.what == 1)
						panel.setPlaying(true);
					else
						panel.setPlaying(false);
					break;

				case LULLABY_VOLUME:
					{
						Map<String, String> map = panel.lullabyConfig.loopSettings.extras;
						if(map == null || map.size() == 0){
							Logger.info(TAG, "getVolumeData", "empty");
							break;
						}
						
						int volume = 0;

						// A speaker whose enable key is not "yes" shows 0 whatever its stored
						// volume; e.g. enable "no" with volume "60" sets the bar and count to 0.
						if(map.get(AudioController.enableKey).equals("yes"))
							volume = Integer.parseInt(map.get(AudioController.volumeKey));

						panel.volumeBar.setProgress(volume);
						panel.lullabyConfig.loopSettings.count= volume;
						panel.setControlEnabled(panel.volumeBar, true);
					}
					break;
				case LULLABY_TIMER:
					switch(message.what){
					// Each case sets the image and the timer text sent by play; the position in
					// the switch matches the index computed from TIMER_OPTIONS.
					case 0:
						panel.timerButton.setBackgroundResource(R.drawable.btn_lullaby_timer_15);
						panel.setTimer("00:15:00");
						break;
					case 1:
						panel.timerButton.setBackgroundResource(R.drawable.btn_lullaby_timer_30);
						panel.setTimer("00:30:00");
						break;
					case 2:
						panel.timerButton.setBackgroundResource(R.drawable.btn_lullaby_timer_45);
						panel.setTimer("00:45:00");
						break;
					case 3:
						panel.timerButton.setBackgroundResource(R.drawable.btn_lullaby_timer_60);
						panel.setTimer("00:60:00");
						break;
					case 4:
						panel.timerButton.setBackgroundResource(R.drawable.btn_lullaby_timer_full);
						panel.setTimer("99:59:59");
						break;
					}
					break;
				case LULLABY_LOOP:
					switch(message.what){
					// Mode and controls go together: "all" modes disable prev and next, and "once"
					// modes disable the timer.
					case 0:		//play once
						panel.loopButton.setBackgroundResource(R.drawable.btn_lullaby_loop_allonce);
						panel.setControlEnabled(panel.previousButton, false);
						panel.setControlEnabled(panel.nextButton, false);
						panel.setControlEnabled(panel.timerButton, false);
						panel.setLoopMode("loop_allonce");
						break;
					case 1:
						panel.loopButton.setBackgroundResource(R.drawable.btn_lullaby_loop_singleonce);
						panel.setControlEnabled(panel.previousButton, true);
						panel.setControlEnabled(panel.nextButton, true);
						panel.setControlEnabled(panel.timerButton, false);
						panel.setLoopMode("loop_singleonce");
						break;
					case 2:
						panel.loopButton.setBackgroundResource(R.drawable.btn_lullaby_loop_all);
						panel.setControlEnabled(panel.previousButton, false);
						panel.setControlEnabled(panel.nextButton, false);
						panel.setControlEnabled(panel.timerButton, true);
						panel.setLoopMode("loop_all");
						break;
					case 3:
						panel.loopButton.setBackgroundResource(R.drawable.btn_lullaby_loop_single);
						panel.setControlEnabled(panel.previousButton, true);
						panel.setControlEnabled(panel.nextButton, true);
						panel.setControlEnabled(panel.timerButton, true);
						panel.setLoopMode("loop_single");
						break;
					}
					break;
				// Sent by the volume callback; 1 re-enables the bar disabled in
				// onStopTrackingTouch, 0 shows a toast and restores the bar from the cached
				// extras.
				case LULLABY_SET_VOLUME:{
					
					if(message.what == 1)
						panel.setControlEnabled(panel.volumeBar, true);
					else 
					{
						Toast.makeText(panel.context, R.string.push_notification_error_msg, Toast.LENGTH_SHORT).show();
						Map<String, String> map = panel.lullabyConfig.loopSettings.extras;
						if(map == null || map.size() == 0){
							Logger.info(TAG, "getVolumeData", "empty");
							break;
						}
						int volume = 0;
						if(map.get(AudioController.enableKey).equals("yes"))
							volume = Integer.parseInt(map.get(AudioController.volumeKey));
						panel.volumeBar.setProgress(volume);
						panel.lullabyConfig.loopSettings.count= volume;
						panel.setControlEnabled(panel.volumeBar, true);
					}
				}
					break;
				default:
					break;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				Logger.error(TAG, "mActionHandler", "Exception: " + e.getMessage());
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Takes Object so that ImageViews and the SeekBar share one call; a null view is ignored.
	 * Alpha 102 of 255 is the same 40% as the SeekBar's 0.4f. ImageViews need a background
	 * drawable, and the SeekBar branch also dims both volume icons.
	 */
	private void setControlEnabled(Object view, Boolean enabled){
		if(view == null)
			return;
		if(view instanceof ImageView){
			ImageView imageView = (ImageView) view;
			imageView.getBackground().setAlpha(enabled == true ? 255 : 102);
			imageView.setEnabled(enabled);
		}
		else if(view instanceof SeekBar){
			SeekBar seekBar = (SeekBar) view;
			seekBar.setAlpha(enabled == true ? 1.0f : 0.4f);
			seekBar.setEnabled(enabled);

			volumeOffIcon.getBackground().setAlpha(enabled == true ? 255 : 102);
			volumeOnIcon.getBackground().setAlpha(enabled == true ? 255 : 102);
		}
	}

	/**
	 * Only the end of a drag triggers a request; progress changes during the drag are ignored.
	 */
	private final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			int progress = seekBar.getProgress();
			Map<String, String> volumeMap = lullabyConfig.loopSettings.extras;

			// Nothing is sent when the final position equals the stored volume.
			if (volumeMap != null && volumeMap.get(AudioController.volumeKey) != null && Integer.parseInt(volumeMap.get(AudioController.volumeKey)) == progress)
				return;

			// Round down
			if(progress !=0 && progress !=100){
				// progress / 10 is integer division, so the value is already floored before
				// Math.round; e.g. 47 becomes 4 and then 40, while 0 and 100 pass unchanged.
				progress = Math.round(progress / 10) * 10;
			}
			
			if(cameraControl != null){
				CameraManager manager = cameraControl;
				// Copied into a final local so the callback can store exactly the value that was
				// sent.
				final int sentVolume = progress;
				AudioController.AudioBooleanCallback callback = new AudioController.AudioBooleanCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						if(!isSuccess)
						{
							Logger.info(TAG, "setSpeakerVolume", "fail");
							handler.sendMessage(handler.obtainMessage(0, EventType.LULLABY_SET_VOLUME));
						}
						else
						{
							Map<String, String> volumeMap = lullabyConfig.loopSettings.extras;
							if(volumeMap != null && volumeMap.size() > 0)
							{
								// The cache is updated only on success, so a later failure
								// restores the last confirmed value.
								volumeMap.put(AudioController.volumeKey, String.valueOf(sentVolume));
								lullabyConfig.loopSettings.count= sentVolume;
							}	
							handler.sendMessage(handler.obtainMessage(1, EventType.LULLABY_SET_VOLUME));
						}							
					}
				};
				AudioController.getInstance().setConfig(manager.requestConfig);
				AudioController.getInstance().initResult(CameraManager.operationCode15, manager.responseListener);
				AudioController audioController = AudioController.getInstance();
				try {
					Map<String, String> data = new HashMap<String, String>();
					data.put(AudioController.enableKey, "yes");
					data.put(AudioController.volumeKey, String.valueOf(progress));
					// speakerEnabled gets the volume and the boolean callback and returns the map
					// callback handed to setSpeaker, which sends both keys.
					AudioController.AudioMapCallback next = audioController.speakerEnabled(progress, callback);
					audioController.setSpeaker(data, next);
				} catch (Exception e) {
					// Reports the exception as a failed result, so the handler still restores and
					// re-enables the bar.
					callback.onResult(false);
					e.printStackTrace();
					audioController.logError("setSpeakerVolume", e);
				}
			}
			
			

			// Disabled until LULLABY_SET_VOLUME arrives, so a second drag cannot start while a
			// request is pending.
			seekBar.setEnabled(false);
		}
	}

	/**
	 * Removes every queued message and callback so pending updates do not run after the panel is
	 * torn down.
	 */
	public final void release(){
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Wraps one of two video backends in a FrameLayout and reports playback to a PlaybackCallback.
 * When DeviceUtils.hasJellyBean() is true the constructor builds an ExoPlayerView that streams the
 * URL, or plays a copy already saved under the save-video directory. Otherwise it builds a
 * ScalableVideoView or ResizeVideoView that plays only from the local videoPath, so play() first
 * fetches the file through ResourcePool, and the OrderEvents handler starts playback when that
 * order finishes. setVideoUrl must run before play(), and the handler registered in the
 * constructor stays registered until onDestroy. Progress reaches the callback through
 * progressUpdater, which updateProgress keeps reposting until playback pauses, ends or fails.
 */
package com.welvavan.widget.topic;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavan.AppHelper;
import com.welvavan.AppPaths;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.cache.DownloadRecordCache;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.algorithm.HashUtils;
import com.welvavan.logger.Logger;
import com.welvavan.resource.ResourcePool;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.utils.StorageConstants;
import com.welvavan.video.views.ResizeVideoView;
import com.welvavan.video.views.VideoPlayer;
import com.welvavan.video.views.scalable.ScalableVideoView;
import com.welvavan.widget.exoplayer2.core.C;
import com.welvavan.widget.exoplayer2.core.ControlDispatcher;
import com.welvavan.widget.exoplayer2.core.DefaultControlDispatcher;
import com.welvavan.widget.exoplayer2.core.ExoPlaybackException;
import com.welvavan.widget.exoplayer2.core.Player;
import com.welvavan.widget.exoplayer2.core.Timeline;
import com.welvavan.widget.exoplayer2.ui.ExoPlayerView;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放器：JellyBean及以上系统使用ExoPlayer直接播放，其余系统先下载到本地再播放
 */
public class CompatVideoView extends FrameLayout {

	private final String TAG = "CompatVideoView";
	
	/**
	 * Set once ExoPlayer reports the ready state and cleared on end or error; play() uses it to
	 * choose between a full prepare() and just resuming.
	 */
	private boolean isPlayerReady = false;
	/**
	 * Lets the legacy startVideo send onPreparing only on the first data-source setup of this
	 * view.
	 */
	private boolean isFirstStart = true;
	
	private ExoPlayerView exoPlayerView;
	private ControlDispatcher playerDispatcher;
	/**
	 * Scratch holders reused by updateProgress and updateTimeline, so timeline queries don't
	 * allocate on every progress tick.
	 */
	private Timeline.Window windowHolder;
	private Timeline.Period periodHolder;
	
	private PlaybackCallback playbackCallback;
	
	private VideoPlayer videoView;
	private String videoUrl;
	private String videoPath;
	private Order downloadOrder;
	
	/**
	 * Posted on this view's handler; each run calls updateProgress, which reposts it, so one
	 * pending instance forms the progress loop.
	 */
	private final Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			updateProgress();
		}
	};

	public CompatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Only one backend is created: exoPlayerView on this branch and videoView on the other,
		// the unused one staying null. Every public method therefore repeats this same check
		// before touching a backend.
		if (DeviceUtils.hasJellyBean()) {
			exoPlayerView = new ExoPlayerView(context, attrs, defStyleAttr);
			addView(exoPlayerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			
			playerDispatcher = new DefaultControlDispatcher();
			periodHolder = new Timeline.Period();
			windowHolder = new Timeline.Window();
			
			exoPlayerView.addEventListener(new PlayerListener());
		} else {
			if (DeviceUtils.isScalableVideoSupported()) {
				videoView = new ScalableVideoView(context, attrs, defStyleAttr);
				addView((ScalableVideoView) videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			} else {
				videoView = new ResizeVideoView(context, attrs, defStyleAttr);
				addView((ResizeVideoView) videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			}
			
			// The legacy backend has no state listener, so completion is caught here to stop the
			// progress loop and notify the callback.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					removeCallbacks(progressUpdater);
					if (playbackCallback != null) {
						playbackCallback.onCompleted();
					}
				}
			});
		}
		
		// Registers the download-event handler for every instance; onDestroy must be called to
		// remove it again.
		EventNotifyCenter.add(OrderEvents.class, orderCallbackHandler);
	}

	public CompatVideoView(Context context) {
		this(context, null);
	}

	public CompatVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 视频时长是否有效且尚未播放完
	 * 
	 * @return 时长大于0且大于当前播放位置
	 */
	public boolean hasValidDuration() {
		// Example: duration 10000 and position 4000 gives true; at position 10000, or with a
		// duration of 0 or below, it gives false.
		if (DeviceUtils.hasJellyBean()) {
			long duration = exoPlayerView.getPlayer().getDuration();
			return duration > exoPlayerView.getPlayer().getCurrentPosition() && duration > 0;
		}
		return videoView.getDuration() > videoView.getCurrentPosition() &&
				videoView.getDuration() > 0;
	} 
	
	public long getDuration() {
		if (DeviceUtils.hasJellyBean()) {
			return exoPlayerView.getPlayer().getDuration();
		}
		return videoView.getDuration();
	}
	
	public long getCurrentPosition() {
		if (DeviceUtils.hasJellyBean()) {
			return exoPlayerView.getPlayer().getCurrentPosition();
		} else {
			return videoView.getCurrentPosition();
		}
	}
	
	public void setVideoUrl(String videoUrl) {
		// An empty URL is ignored and the previous URL, path and order stay in effect.
		if (CollectionUtils.isEmpty(videoUrl)) {
			return;
		}
		
		this.videoUrl = videoUrl;
		
		if (DeviceUtils.hasJellyBean()) {
			String dirPath = AppPaths.getSaveVideoDir();
			// The name is the URL hash plus ".mp4", the same name downloadVideo saves to, so a
			// video the user saved earlier is played from disk instead of the network.
			String name = HashUtils.hash(this.videoUrl) + ".mp4";
			final File targetFile = new File(dirPath + File.separator + name);
			
			Uri uri = Uri.parse(videoUrl);
			if (targetFile.exists()) {
				uri = Uri.fromFile(targetFile);
			}
			
			exoPlayerView.setVideoUri(uri);
		} else {
			// The legacy path plays from this downloads file; the order built below fetches it
			// there when play() finds it missing.
			String rootDir = Environment.getExternalStorageDirectory() + StorageConstants.APP_ROOT_DIR + File.separator + "downloads";
			String fileName = HashUtils.hash(videoUrl) + ".mp4";
			videoPath = rootDir + File.separator + fileName;
			downloadOrder = new Order.Builder().setDir(rootDir).setName(fileName)
					.setSuffix(Suffix.MP4).setFileType(FileType.MP4)
					.addLink(videoUrl, Link.ReaderType.NORMAL).build();
			
			if (!(videoView.isReady() && videoView.isPlaying())) {
				try {
					videoView.setDataSource("");
				} catch (IOException e) {
					Logger.d(TAG, "try set data source empty!");
				}
			}
		}
	}
	
	/**
	 * On ExoPlayer, onPreparing is sent when the player is not ready yet or is paused, then either
	 * prepares from scratch or only sets play-when-ready. On the legacy path an existing local
	 * file starts at once; otherwise onBuffering is sent and the download's completion handler
	 * later calls startVideo.
	 */
	public void play() {
		if (DeviceUtils.hasJellyBean()) {
			if ((!isPlayerReady || !exoPlayerView.getPlayer().getPlayWhenReady()) && playbackCallback != null) {
				playbackCallback.onPreparing();
			}

			if (!isPlayerReady) {
				exoPlayerView.prepare();
			} else {
				playerDispatcher.dispatchSetPlayWhenReady(exoPlayerView.getPlayer(), true);
			}
		} else {
			// videoPath is set only by setVideoUrl, so calling play() before it leaves the path
			// null.
			File file = new File(videoPath);
			if (file.exists()) {
				startVideo();
			} else {
				if (playbackCallback != null) {
					playbackCallback.onBuffering();
				}
				
				ResourcePool.getInstance().startOrderDownload(downloadOrder);
			}
		}
	}
	
	/**
	 * Both backends notify onPaused, and the pending progress update is dropped so no ticks arrive
	 * while paused.
	 */
	public void pause() {
		if (DeviceUtils.hasJellyBean()) {
			playerDispatcher.dispatchSetPlayWhenReady(exoPlayerView.getPlayer(), false);

			if (playbackCallback != null) {
				playbackCallback.onPaused();
			}
		} else {
			videoView.pause();
			
			if (playbackCallback != null) {
				playbackCallback.onPaused();
			}
		}
		
		removeCallbacks(progressUpdater);
	}
	
	public boolean isPlaying() {
		if (DeviceUtils.hasJellyBean()) {
			return exoPlayerView.isPlaying();
		} else {
			return videoView.isPlaying();
		}
	}
	
	public boolean isReady() {
		if (DeviceUtils.hasJellyBean()) {
			return exoPlayerView.isReady();
		} else {
			return videoView.isReady();
		}
	}
	
	/**
	 * Releases whichever backend this view built and unregisters the order handler; the view
	 * should not be played after this.
	 */
	public void onDestroy() {
		if (DeviceUtils.hasJellyBean()) {
			exoPlayerView.getPlayer().release();
		} else {
			videoView.release();
		}
		
		EventNotifyCenter.remove(orderCallbackHandler);
	}
	
	/**
	 * 当视频播放或加载出现错误的时候，会回调到这里
	 */
	private void onPlaybackError() {
		removeCallbacks(progressUpdater);
		
		if (playbackCallback != null) {
			playbackCallback.onError();
		}
	}
	
	public void setPlaybackCallback(PlaybackCallback callback) {
		playbackCallback = callback;
	}
	
	/**
	 * On ExoPlayer, a refused seek only refreshes the progress; an accepted seek re-dispatches the
	 * current play-when-ready value. The legacy path seeks, then refreshes progress if already
	 * playing or starts playback if not.
	 */
	public void seekTo(long positionMs) {
		if (DeviceUtils.hasJellyBean()) {
			Player player = exoPlayerView.getPlayer();
			int windowIndex = player.getCurrentWindowIndex();
			boolean dispatched = playerDispatcher.dispatchSeekTo(player, windowIndex, positionMs);
			if (!dispatched) {
				updateProgress();
			} else {
				playerDispatcher.dispatchSetPlayWhenReady(exoPlayerView.getPlayer(), exoPlayerView.getPlayer().getPlayWhenReady());
			}
		} else {
			// The cast to int truncates positions beyond the int range.
			videoView.seekTo((int) positionMs);
			
			if (videoView.isPlaying()) {
				updateProgress();
			} else {
				startVideo();
			}
		}
	}
	
	/**
	 * Computes position, buffered position and duration in milliseconds, sends them to the
	 * callback, then schedules the next run.
	 */
	private void updateProgress() {
		if (DeviceUtils.hasJellyBean()) {
			long position = 0;
			long bufferedPosition = 0;
			long duration = 0;
			Player player = exoPlayerView.getPlayer();
			if (player != null) {
				long currentWindowTimeBarOffsetUs = 0;
				long durationUs = 0;
				Timeline timeline = player.getCurrentTimeline();
				if (!timeline.isEmpty()) {
					int currentWindowIndex = player.getCurrentWindowIndex();
					int firstWindowIndex = currentWindowIndex;
					int lastWindowIndex = currentWindowIndex;
					// First and last index both equal the current window, so the loop runs once:
					// the offset stays 0 and durationUs becomes that window's duration, or stays 0
					// when it is unknown.
					for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
						if (i == currentWindowIndex) {
							currentWindowTimeBarOffsetUs = durationUs;
						}
						timeline.getWindow(i, windowHolder);
						// 时长未知（C.TIME_UNSET）
						if (windowHolder.durationUs == -9223372036854775807L) {
							break;
						}
						for (int j = windowHolder.firstPeriodIndex; j <= windowHolder.lastPeriodIndex; j++) {
							timeline.getPeriod(j, periodHolder);
						}
						durationUs += windowHolder.durationUs;
					}
				}
				duration = C.usToMs(durationUs);
				position = C.usToMs(currentWindowTimeBarOffsetUs);
				bufferedPosition = position;
				// During an ad the content position is used and the buffered value is not advanced
				// past it.
				if (player.isPlayingAd()) {
					position += player.getContentPosition();
					bufferedPosition = position;
				} else {
					position += player.getCurrentPosition();
					bufferedPosition += player.getBufferedPosition();
				}
			}
			
			if (playbackCallback != null) {
				playbackCallback.onProgress(position, bufferedPosition, duration);
			}
			
			// Cancel any pending updates and schedule a new one if necessary.
			removeCallbacks(progressUpdater);
			// 播放状态：1 空闲，3 就绪，4 结束
			int playbackState = player == null ? 1 : player.getPlaybackState();
			// Idle and ended states stop the loop; the player null case maps to idle, so player is
			// never dereferenced below when it is null.
			if (playbackState != 1 && playbackState != 4) {
				long delayMs;
				if (player.getPlayWhenReady() && playbackState == 3) {
					float playbackSpeed = player.getPlaybackParameters().speed;
					// Very slow speeds poll once a second and speeds above 5 poll every 200 ms. In
					// between, updates align to media-time boundaries. At speed 1 and position
					// 1350, the period is 1000 and the delay is 650. At position 1900 the delay
					// would be 100, under a fifth of the period, so it becomes 1100. At speed 0.5
					// and position 1350, the period is 500, the media delay is 150, and the real
					// delay is 150 / 0.5 = 300.
					if (playbackSpeed <= 0.1f) {
						delayMs = 1000;
					} else if (playbackSpeed <= 5f) {
						long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
						long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
						if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
							mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
						}
						if (playbackSpeed == 1) {
							delayMs = mediaTimeDelayMs;
						} else {
							delayMs = (long) (mediaTimeDelayMs / playbackSpeed);
						}
					} else {
						delayMs = 200;
					}
				} else {
					// Buffering, or ready but paused, still polls once a second so the buffered
					// position keeps updating.
					delayMs = 1000;
				}
				postDelayed(progressUpdater, delayMs);
			}
		} else {
			// The legacy path reports no buffered position and reschedules only while a callback
			// is set.
			if (playbackCallback != null) {
				playbackCallback.onProgress(videoView.getCurrentPosition(), 0, videoView.getDuration());
				Logger.v(TAG, "position " + videoView.getCurrentPosition() + ", duration " + videoView.getDuration());
				
				// Cancel any pending updates and schedule a new one if necessary.
				removeCallbacks(progressUpdater);
				postDelayed(progressUpdater, 1000);
			}
		}
	}
	
	/**
	 * Loads the current window into windowHolder when the timeline is non-empty and no ad is
	 * playing; nothing else reads the result here.
	 */
	private void updateTimeline() {
		if (DeviceUtils.hasJellyBean()) {
			Player player = exoPlayerView.getPlayer();
			Timeline timeline = player != null ? player.getCurrentTimeline() : null;
			boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
			if (haveNonEmptyTimeline && !player.isPlayingAd()) {
				int windowIndex = player.getCurrentWindowIndex();
				timeline.getWindow(windowIndex, windowHolder);
			}
		}
	}
	
	/**
	 * A prepared player is simply resumed. Otherwise videoPath is set as the data source, and the
	 * prepared listener reports onPlaying and starts the progress loop once asynchronous
	 * preparation completes.
	 */
	private void startVideo() {
		try {
			if (videoView.isReady()) {
				videoView.start();
				Logger.d(TAG, "video view position = %d so resume", videoView.getCurrentPosition());
				
				if (playbackCallback != null) {
					playbackCallback.onPlaying();
				}
				updateProgress();
			} else {
				if (playbackCallback != null && isFirstStart) {
					isFirstStart = false;
					playbackCallback.onPreparing();
				}
				
				videoView.setDataSource(videoPath);
				videoView.setLooping(false);
				videoView.setOnPreparedAsyncListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (playbackCallback != null) {
							playbackCallback.onPlaying();
						}
						updateProgress();
					}
				});
			}
		} catch (Exception e1) {
			// Any failure here shows a toast and is reported to the callback as a playback error.
			AppHelper.showToast(getContext(), "播放失败，可能暂时不支持播放该格式的视频");
			onPlaybackError();
		}
	}
	
	private void showSavedToast() {
		String tips = "视频已保存到本地" + AppPaths.getSaveVideoDirName() + "目录，可在图库的SaveVideo目录直接查看";
		AppHelper.showToast(getContext(), tips);
	}
	
	/**
	 * The destination is the same hashed name in the save-video directory. If it already exists,
	 * only a toast is shown. If the cache holds a record whose file is still on disk, that file is
	 * copied instead of fetching again. Only when both checks fail is a new download started.
	 */
	public void downloadVideo() {
		String dir = AppPaths.getSaveVideoDir();
		String name = HashUtils.hash(videoUrl) + ".mp4";
		String destPath = dir + File.separator + name;
		
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		File destFile = new File(destPath);
		if (destFile.exists()) {
			AppHelper.showToast(getContext(), "视频已下载！");
		} else {
			DownloadRecord record = DownloadRecordCache.getInstance().getRecord(videoUrl);
			if (record != null) {
				String tmpPath = record.dir + File.separator + record.name;
				
				File tmpFile = new File(tmpPath);
				if (tmpFile.exists()) {
					try {
						FileUtils.copyFile(tmpPath, destPath);
						showSavedToast();
						return;
					} catch (IOException e) {
						Logger.e(TAG, "downloadVideo copy file err " + e);
					}
				}
			}
			
			AppHelper.showToast(getContext(), "开始下载...");
			
			Order order = new Order.Builder().setDir(dir).setName(name)
					.setSuffix(Suffix.MP4).setFileType(FileType.MP4)
					.addLink(videoUrl, Link.ReaderType.NORMAL).build();
			// Marks the next completion or error for this URL as a user-requested save rather than
			// playback buffering; the handler clears it.
			isDownloadPending = true;
			ResourcePool.getInstance().startOrderDownload(order);
		}

	}
	
	/**
	 * Shared between downloadVideo and both handlers below; only one user download per view is
	 * tracked at a time.
	 */
	private boolean isDownloadPending = false;
	/**
	 * Receives download events for every URL, so each method first compares against this view's
	 * videoUrl.
	 */
	private CallbackHandler orderCallbackHandler = new CallbackHandler() {
		
		// 下载完成
		@EventNotifyCenter.MessageHandler(message = 518)
		public void onOrderFinish(String url) {
			// On the ExoPlayer path, a finished download that the user did not request is ignored,
			// since streaming doesn't need it.
			if (url.equals(videoUrl)) {
				DownloadRecord record = DownloadRecordCache.getInstance().getRecord(url);
				if (isDownloadPending) {
					/**
					 * 处理用户直接点击的下载事件。下载结束后，判断该视频属于哪种情况：
					 * 1. 直接保存到了SaveVideo
					 * 2. 文件名与预期一致，将其拷贝到SaveVideo
					 * 3. 发生了改名，此处直接报错退出
					 */
					isDownloadPending = false;
					
					if (record != null) {
						String saveVideoDir = AppPaths.getSaveVideoDir();
						String name = HashUtils.hash(videoUrl) + ".mp4";
						
						if (saveVideoDir.equals(record.dir)) {
							showSavedToast();
						} else if (name.equals(record.name)) {
							try {
								FileUtils.copyFile(record.dir + File.separator + record.name, saveVideoDir + File.separator + name);
								showSavedToast();
							} catch (IOException e) {
								Logger.e(TAG, "onOrderFinish copy error " + e);
								AppHelper.showToast(getContext(), "下载出错，请重试！");
								DownloadRecordCache.getInstance().removeRecord(videoUrl);
							}
						} else {
							AppHelper.showToast(getContext(), "下载出错，请重试！");
							DownloadRecordCache.getInstance().removeRecord(videoUrl);
						}
					}
				} else if (!DeviceUtils.hasJellyBean()) {
					/**
					 * 处理自动下载的缓冲事件。视频被缓冲后也需要保存到downloads下，但不需要考虑用户主动下载的因素
					 * 只需要当视频不是downloads目录的时候将其拷贝到downloads目录下即可
					 */
					if (record != null) {
						// The copy is skipped when videoPath already lies under the record's
						// directory; startVideo then runs even if the copy failed, and its own
						// error path reports a missing file.
						if (!videoPath.contains(record.dir)) {
							try {
								FileUtils.copyFile(record.dir + File.separator + record.name, videoPath);
							} catch (IOException e) {
								Logger.e(TAG, "onOrderFinish copy e " + e);
								AppHelper.showToast(getContext(), "加载出错，请重试！");
								DownloadRecordCache.getInstance().removeRecord(videoUrl);
							}
						}
						
						/**
						 * 自动下载逻辑的结尾直接开启播放
						 */
						startVideo();
					}
				}
			}
		}
		
		// 下载出错
		@EventNotifyCenter.MessageHandler(message = 515)
		public void onOrderError(String url) {
			// As in onOrderFinish, only this view's URL concerns it.
			if (!url.equals(videoUrl)) {
				return;
			}
			// The record is dropped on every error, so a later downloadVideo call will not try to
			// copy a partial file.
			DownloadRecordCache.getInstance().removeRecord(videoUrl);
			
			if (isDownloadPending) {
				/**
				 * 如果是用户主动下载视频，下载失败了只需要Toast即可
				 */
				isDownloadPending = false;
				AppHelper.showToast(getContext(), "下载出错，请重试！");
			} else {
				onPlaybackError();
			}
		} 
	};
	
	/**
	 * Translates ExoPlayer callbacks into PlaybackCallback events and keeps isPlayerReady and the
	 * progress loop in step with the player state.
	 */
	private final class PlayerListener extends Player.DefaultEventListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
        int playbackState) {
      Logger.v(TAG, "play when ready is " + playWhenReady + ", state is " + playbackState);
      // 播放状态：2 缓冲中，3 就绪，4 结束
      if (playbackState == 2) {
        if (playbackCallback != null && playWhenReady) {
        	playbackCallback.onBuffering();
        }
      } else if (playbackState == 3) {
			if (playbackCallback != null && playWhenReady) {
				playbackCallback.onPlaying();
			}

		// Clears TopicDetailActivity.showMobileNetworkTip once playback actually starts on a
		// connected non-Wi-Fi network.
		if (playWhenReady && NetworkUtils.isNetworkConnected(getContext()) && !NetworkUtils.isWifi(getContext())) {
			TopicDetailActivity.showMobileNetworkTip = false;
		}
		isPlayerReady = true;
		
		updateProgress();
      } else if (playbackState == 4) {
		removeCallbacks(progressUpdater);
			
    	if (playbackCallback != null) {
        	playbackCallback.onCompleted();
        }

		// Rewinds and pauses on completion, and resets isPlayerReady so the next play() prepares
		// the player again.
		exoPlayerView.getPlayer().setPlayWhenReady(false);
		exoPlayerView.getPlayer().seekTo(0);
		isPlayerReady = false;
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    	String tips = Logger.getStackTraceString(error);
		Logger.e(TAG, "onPlayerError " + tips);
		
		// Clearing the flag makes the next play() call prepare() again rather than only resuming.
		isPlayerReady = false;
		onPlaybackError();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
      updateTimeline();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
      updateTimeline();
    }

    /**
     * Seeks, timeline changes and repeat or shuffle changes can move the position, so the window
     * and progress are refreshed at once.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
    	updateTimeline();
    	updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    	updateTimeline();
		updateProgress();
    }
}
}
